package mimr.ciiid.tp.filetypes;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import mimr.ciiid.tp.core.Dbg;
import mimr.ciiid.tp.core.FileTools;

/**
 * The splice junctions of one chromosome strand in &lt;location&gt;/&lt;name&gt;.junctions: one
 * "first last reads" line per intron, with its first and last base and the number of reads that
 * support it.
 */
public class JunctionFile {
    /** One intron: its first and last base and the number of supporting reads */
    public static class Junction {
        public final int first;
        public final int last;
        public final int reads;

        public Junction(int first, int last, int reads) {
            this.first = first;
            this.last = last;
            this.reads = reads;
        }
    }

    private File file;

    /**
     * Names the junction file of chromosome chr, strand strand: &lt;location&gt;/&lt;name&gt;.junctions.
     */
    public JunctionFile(String chr, char strand, String location, String name) {
        file = new File(location, name + ".junctions");
    }

    public File getFile() {
        return file;
    }

    /**
     * @return the junctions in the file, ordered by first then last base; none when there is no file
     */
    public ArrayList<Junction> read() {
        ArrayList<Junction> junctions = new ArrayList<Junction>();
        if (!file.exists()) {
            return junctions;
        }
        try (BufferedReader br = FileTools.safeRead(file)) {
            String line;
            while ((line = br.readLine()) != null) {
                String[] f = line.trim().split("\\s+");
                if (f.length == 3) {
                    junctions.add(new Junction(Integer.parseInt(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2])));
                }
            }
        } catch (IOException e) {
            throw Dbg.fatalError(e, "Unable to read junction file: " + file);
        }
        return junctions;
    }
}
