/*
 * Writes a five-exon GTF to a temporary file and checks the upper bounds and frequencies of the
 * bins GtfHistogram builds from its feature lengths.
 */
package mimr.ciiid.tp.filetypes.gtf;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Bins and counts of feature lengths of a small GTF file.
 */
public class GtfHistogramTest {

    @Test
    public void lengthsFallIntoTenEqualBins() throws Exception {
        File gtf = File.createTempFile("lengths", ".gtf");
        gtf.deleteOnExit();
        StringBuilder s = new StringBuilder("# lengths 1, 10, 11, 55, 100\n");
        // Lengths are end - start + 1: 5-5 gives 1, 1-10 gives 10, 20-30 gives 11, 46-100 gives 55
        // and 101-200 gives 100.
        for (int[] f : new int[][] { { 5, 5 }, { 1, 10 }, { 20, 30 }, { 46, 100 }, { 101, 200 } }) {
            s.append("chr1\ttp\texon\t" + f[0] + "\t" + f[1] + "\t.\t+\t.\tgene_id \"g\";\n");
        }
        Files.writeString(gtf.toPath(), s);

        GtfHistogram h = new GtfHistogram(gtf);
        int[] bounds = new int[h.bins.size()];
        int[] counts = new int[h.bins.size()];
        for (int i = 0; i < bounds.length; i++) {
            bounds[i] = h.bins.get(i).upperBound;
            counts[i] = h.bins.get(i).frequency;
        }
        // Ten bins of width 10 up to the longest length, 100. Lengths 1 and 10 fall in the first
        // bin (its bound is inclusive), 11 in the second, 55 in the sixth and 100 in the last.
        assertArrayEquals(new int[] { 10, 20, 30, 40, 50, 60, 70, 80, 90, 100 }, bounds);
        assertArrayEquals(new int[] { 2, 1, 0, 0, 0, 1, 0, 0, 0, 1 }, counts);
    }
}
