/*
 * Reads a GTF file lazily, always holding one line ahead: the constructor loads the first feature
 * line, hasNext reports whether one is held, and next parses it into a Feature before loading the
 * following one. The reader stays open until close is called.
 */
package mimr.ciiid.tp.filetypes.gtf;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import mimr.ciiid.tp.annotation.Feature;
import mimr.ciiid.tp.core.Dbg;
import mimr.ciiid.tp.core.FileTools;

/**
 * Reads the features of a GTF file one line at a time. Blank lines and lines starting with # are
 * skipped.
 */
public class GtfLineIterator implements Iterator<Feature> {
    private BufferedReader reader;
    /**
     * The next feature line to parse, or null once the file is exhausted.
     */
    private String nextLine;

    public GtfLineIterator(File file) {
        reader = FileTools.safeRead(file);
        advance();
    }

    private void advance() {
        try {
            do {
                nextLine = reader.readLine();
            } while (nextLine != null && (nextLine.trim().isEmpty() || nextLine.startsWith("#")));
        } catch (IOException e) {
            throw Dbg.fatalError(e, "Unable to read GTF file");
        }
    }

    @Override
    public boolean hasNext() {
        return nextLine != null;
    }

    @Override
    public Feature next() {
        Feature f = new Feature(nextLine);
        advance();
        return f;
    }

    /**
     * Reaching the end of the file does not close the reader, so callers close it themselves.
     */
    public void close() {
        try {
            reader.close();
        } catch (IOException e) {
            Dbg.printError("Unable to close GTF file");
        }
    }
}
