package mimr.ciiid.tp.core;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * File helpers.
 */
public class FileTools {

    /**
     * Deletes a file, or a folder with everything in it. A missing file is ignored.
     */
    public static void recursiveDelete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                recursiveDelete(child);
            }
        }
        file.delete();
    }

    /**
     * Opens a file for reading.
     */
    public static BufferedReader safeRead(File file) {
        try {
            return new BufferedReader(new FileReader(file));
        } catch (IOException e) {
            throw Dbg.fatalError(e, "Unable to read file: " + file);
        }
    }

    /**
     * Opens a file for writing, creating its folders.
     */
    public static BufferedWriter safeWrite(String fileName) {
        File file = new File(fileName).getAbsoluteFile();
        file.getParentFile().mkdirs();
        try {
            return new BufferedWriter(new FileWriter(file));
        } catch (IOException e) {
            throw Dbg.fatalError(e, "Unable to write file: " + file);
        }
    }

    /**
     * Counts the lines of a file.
     */
    public static int countLines(File file) {
        int n = 0;
        try (BufferedReader br = safeRead(file)) {
            while (br.readLine() != null) {
                n++;
            }
        } catch (IOException e) {
            throw Dbg.fatalError(e, "Unable to read file: " + file);
        }
        return n;
    }
}
