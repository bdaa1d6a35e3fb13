package mimr.ciiid.tp.filetypes;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import mimr.ciiid.tp.core.Dbg;
import mimr.ciiid.tp.core.FileTools;

/**
 * Collects spliced reads and writes them to a {@link JunctionFile} when closed.
 */
public class JunctionWriter {
    private JunctionFile jf;

    /** Supporting reads per intron, keyed by first base, then last base */
    private TreeMap<Integer, TreeMap<Integer, Integer>> counts = new TreeMap<Integer, TreeMap<Integer, Integer>>();
    private boolean closed = false;

    public JunctionWriter(JunctionFile jf) {
        this.jf = jf;
    }

    /**
     * Records one spliced read.
     * 
     * @param a
     *            the read's outer start (not used)
     * @param b
     *            the intron's first base
     * @param c
     *            the intron's last base
     * @param d
     *            the read's outer end (not used)
     */
    public void add(int a, int b, int c, int d) {
        counts.computeIfAbsent(b, k -> new TreeMap<Integer, Integer>()).merge(c, 1, Integer::sum);
    }

    /**
     * Writes the junctions to the file. Later calls do nothing.
     */
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        try (BufferedWriter bw = FileTools.safeWrite(jf.getFile().getPath())) {
            for (Map.Entry<Integer, TreeMap<Integer, Integer>> first : counts.entrySet()) {
                for (Map.Entry<Integer, Integer> last : first.getValue().entrySet()) {
                    bw.write(first.getKey() + "\t" + last.getKey() + "\t" + last.getValue() + "\n");
                }
            }
        } catch (IOException e) {
            throw Dbg.fatalError(e, "Unable to write junction file: " + jf.getFile());
        }
    }
}
