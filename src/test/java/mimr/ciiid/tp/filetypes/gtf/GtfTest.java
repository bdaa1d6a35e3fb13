/*
 * Writes Features as GTF text into a temporary folder, reads them back with GtfLineIterator,
 * compares GTF files with TestAPI and checks the arithmetic of Stats. write stores each feature's
 * toString() and returns the file's path for the readers.
 */
package mimr.ciiid.tp.filetypes.gtf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;

import mimr.ciiid.tp.annotation.Feature;
import mimr.ciiid.tp.core.FileTools;
import mimr.ciiid.tp.tests.TestAPI;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GtfTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String write(String name, Feature... features) throws IOException {
        String path = new File(folder.getRoot(), name).getPath();
        // try-with-resources closes the writer, so the file is complete before any test reads it.
        try (BufferedWriter bw = FileTools.safeWrite(path)) {
            for (Feature f : features) {
                bw.write(f.toString());
            }
        }
        return path;
    }

    /**
     * The transcript id is the gene id plus ".1".
     */
    private static Feature exon(int start, int end, char strand, String gene, String number) {
        Feature f = new Feature("chr1", start, end, strand);
        f.getAttributes().put("gene_id", gene);
        f.getAttributes().put("transcript_id", gene + ".1");
        f.getAttributes().put("exon_number", number);
        return f;
    }

    @Test
    public void featuresWrittenAsGtfReadBackTheSame() throws IOException {
        Feature a = exon(100, 200, '+', "g1", "1");
        // A feature on strand '0' must also read back with the same location.
        Feature b = exon(300, 400, '0', "g2", "2");
        GtfLineIterator it = new GtfLineIterator(new File(write("a.gtf", a, b)));
        Feature readA = it.next();
        Feature readB = it.next();
        assertFalse(it.hasNext());
        it.close();
        assertTrue(readA.sameLocation(a));
        assertTrue(readB.sameLocation(b));
        assertEquals(a.getAttributes(), readA.getAttributes());
        assertEquals("g2.1", readB.transcript_id());
        // Equal toString output means that writing the read feature again gives the same GTF line.
        assertEquals(a.toString(), readA.toString());
    }

    @Test
    public void gtfFilesCompareIgnoringOrder() throws IOException {
        Feature a = exon(100, 200, '+', "g1", "1");
        Feature b = exon(300, 400, '-', "g2", "1");
        String ab = write("ab.gtf", a, b);
        // nearlyIdenticalGTFs accepts the same features in another order but rejects a changed or
        // missing feature. identicalFiles also requires the same order.
        assertTrue(TestAPI.nearlyIdenticalGTFs(ab, write("ba.gtf", b, a)));
        assertFalse(TestAPI.nearlyIdenticalGTFs(ab, write("ac.gtf", a, exon(500, 600, '-', "g2", "1"))));
        assertFalse(TestAPI.nearlyIdenticalGTFs(ab, write("a.gtf", a)));
        assertTrue(TestAPI.identicalFiles(ab, write("ab2.gtf", a, b)));
        assertFalse(TestAPI.identicalFiles(ab, write("ba2.gtf", b, a)));
    }

    @Test
    public void statsGivePrecisionRecallAndF() {
        Stats s = new Stats();
        s.TP = 8;
        s.FP = 2;
        s.FN = 8;
        // Precision is TP / (TP + FP) = 8 / 10 = 0.8 and recall is TP / (TP + FN) = 8 / 16 = 0.5.
        // F = 2PR / (P + R) = 0.8 / 1.3.
        assertEquals(0.8, s.Precision(), 1e-9);
        assertEquals(0.5, s.Recall(), 1e-9);
        assertEquals(0.8 / 1.3, s.F(), 1e-9);
    }
}
