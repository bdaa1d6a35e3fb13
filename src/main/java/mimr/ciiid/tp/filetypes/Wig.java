package mimr.ciiid.tp.filetypes;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import mimr.ciiid.tp.core.Dbg;
import mimr.ciiid.tp.core.FileTools;

/**
 * Coverage of one chromosome strand in &lt;location&gt;/&lt;name&gt;.wig: a header naming the
 * chromosome and strand, then one "position value" line per written base, ascending. Bases not
 * written have coverage 0.
 */
public class Wig {
    private String chr;
    private char strand;
    private File file;
    private BufferedWriter writer = null;

    /** Written positions and their values, ascending, once read */
    private int[] positions = null;
    private int[] values = null;

    /**
     * Starts a new wig file for writing.
     */
    public Wig(String chr, char strand, String location, String name) {
        this.chr = chr;
        this.strand = strand;
        file = new File(location, name + ".wig");
        writer = FileTools.safeWrite(file.getPath());
        try {
            writer.write("variableStep chrom=" + chr + " strand=" + strand + "\n");
        } catch (IOException e) {
            throw Dbg.fatalError(e, "Unable to write wig file: " + file);
        }
    }

    /**
     * Opens an existing wig file for reading.
     */
    public Wig(File file) {
        this.file = file;
        read();
    }

    public String getChr() {
        return chr;
    }

    public char getStrand() {
        return strand;
    }

    /**
     * Writes the coverage of one base. Bases must be written in ascending order.
     */
    public void write(int pos, int value) {
        try {
            writer.write(pos + " " + value + "\n");
        } catch (IOException e) {
            throw Dbg.fatalError(e, "Unable to write wig file: " + file);
        }
    }

    /**
     * Writes the same coverage for every base from start to end inclusive.
     */
    public void writeBlock(int start, int end, int value) {
        for (int pos = start; pos <= end; pos++) {
            write(pos, value);
        }
    }

    /**
     * Finishes writing and rewinds the file for reading.
     */
    public void reset() {
        close();
        read();
    }

    public void close() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
                Dbg.printError("Unable to close wig file: " + file);
            }
            writer = null;
        }
    }

    private void read() {
        int n = 0;
        positions = new int[1024];
        values = new int[1024];
        try (BufferedReader br = FileTools.safeRead(file)) {
            String line;
            while ((line = br.readLine()) != null) {
                if (line.startsWith("variableStep")) {
                    for (String field : line.split("\\s+")) {
                        if (field.startsWith("chrom=")) {
                            chr = field.substring(6);
                        } else if (field.startsWith("strand=")) {
                            strand = field.charAt(7);
                        }
                    }
                } else if (!line.trim().isEmpty() && !line.startsWith("track") && !line.startsWith("#")) {
                    String[] pv = line.trim().split("\\s+");
                    if (n == positions.length) {
                        positions = Arrays.copyOf(positions, n * 2);
                        values = Arrays.copyOf(values, n * 2);
                    }
                    positions[n] = Integer.parseInt(pv[0]);
                    values[n] = (int) Double.parseDouble(pv[1]);
                    n++;
                }
            }
        } catch (IOException e) {
            throw Dbg.fatalError(e, "Unable to read wig file: " + file);
        }
        positions = Arrays.copyOf(positions, n);
        values = Arrays.copyOf(values, n);
    }

    /**
     * @return the coverage at pos: 0 where nothing was written
     */
    public int getCoverage(int pos) {
        int i = Arrays.binarySearch(positions, pos);
        return i >= 0 ? values[i] : 0;
    }

    /**
     * @return the written bases, ascending (the wig's own array, not a copy)
     */
    public int[] getPositions() {
        return positions;
    }

    /**
     * @return the coverage of each base of {@link #getPositions()} (the wig's own array, not a copy)
     */
    public int[] getValues() {
        return values;
    }

    /**
     * @return the first written base, or 0 when the wig is empty
     */
    public int getFirstPosition() {
        return positions.length == 0 ? 0 : positions[0];
    }

    /**
     * @return the last written base, where the data ends, or -1 when the wig is empty
     */
    public int getLastPosition() {
        return positions.length == 0 ? -1 : positions[positions.length - 1];
    }
}
