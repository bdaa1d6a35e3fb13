/*
 * Runs Transcripts and TLA on small coverage and junction files written under LOCATION, then
 * checks the features they return: exon borders, gene and transcript ids, exon numbers, and how
 * the minimum junction read count changes the result. skippedExon builds the input shared by the
 * first two tests and runs Transcripts with the given minimum. clean deletes the folder before
 * each test, so files left by an earlier test or run are not read.
 */
package mimr.ciiid.tp.algorithms;

import java.io.File;
import java.util.Vector;

import mimr.ciiid.tp.annotation.Feature;
import mimr.ciiid.tp.core.Algorithm;
import mimr.ciiid.tp.core.FileTools;
import mimr.ciiid.tp.filetypes.JunctionFile;
import mimr.ciiid.tp.filetypes.JunctionWriter;
import mimr.ciiid.tp.filetypes.Wig;
import mimr.ciiid.tp.tests.TestAPI;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * Rules of Transcripts and TLA that MoreMultiPassTests does not cover.
 */
public class TranscriptsTest {
    private static final String LOCATION = "RNAeXpressTestResults/temp/TranscriptsTest";

    @Before
    public void clean() {
        FileTools.recursiveDelete(new File(LOCATION));
    }

    /**
     * Three exons with junctions 1-2 and 2-3 (two reads each) and 1-3 (one read), whose ends miss
     * the coverage's borders by a few bases.
     */
    private Vector<Feature> skippedExon(int minJunctionReads) {
        // The file names carry minJunctionReads, so the two tests that call this write differently
        // named Wig and junction files.
        Wig wig = new Wig("chr7", '+', LOCATION, "skip" + minJunctionReads);
        // The three blocks are the three exons: 1000-1200, 1500-1600 and 2000-2300.
        wig.writeBlock(1000, 1200, 60);
        wig.writeBlock(1500, 1600, 40);
        wig.writeBlock(2000, 2300, 50);
        JunctionFile jf = new JunctionFile("chr7", '+', LOCATION, "skip" + minJunctionReads);
        JunctionWriter jw = new JunctionWriter(jf);
        // Each pass adds junction 1-2 and junction 2-3 once, so each ends with two reads. Their
        // inner ends 1203, 1496, 1601 and 1997 lie 3, 4, 1 and 3 bases from the exon borders.
        for (int read = 0; read < 2; read++) {
            jw.add(900, 1203, 1496, 1550);
            jw.add(1550, 1601, 1997, 2100);
        }
        // Junction 1-3 gets a single read, with ends 1201 and 2002.
        jw.add(900, 1201, 2002, 2100);
        jw.close();
        wig.reset();
        Algorithm a = new Transcripts(wig, jf, 15, 20, 10, 5, 5, -1, minJunctionReads);
        a.run();
        return a.getResults();
    }

    @Test
    public void skippedExonGivesTwoTranscriptsOfOneGene() {
        // With a minimum of 0 all three junctions count, giving five exon features: the first and
        // last exons once per transcript, and the middle exon only in the transcript that keeps
        // it.
        Vector<Feature> result = skippedExon(0);
        Vector<Feature> expected = new Vector<Feature>();
        int[][] borders = { { 1000, 1200 }, { 1000, 1200 }, { 1500, 1600 }, { 2000, 2300 }, { 2000, 2300 } };
        for (int[] b : borders) {
            expected.add(new Feature("chr7", b[0], b[1], '+'));
        }
        TestAPI.assertVEquals(expected, result);
        // Every feature must carry the first feature's gene id, so both transcripts belong to one
        // gene.
        String gene = result.get(0).gene_id();
        for (Feature f : result) {
            Assert.assertEquals(gene, f.gene_id());
        }
        // The transcript with the middle exon numbers it 2 and its last exon 3
        Feature middle = result.get(2);
        Assert.assertEquals("2", middle.getAttributes().get("exon_number"));
        // A last exon in the transcript with the middle exon is numbered 3, and in the skipping
        // transcript 2.
        for (Feature f : result) {
            boolean full = f.transcript_id().equals(middle.transcript_id());
            if (f.getStart() == 2000) {
                Assert.assertEquals(full ? "3" : "2", f.getAttributes().get("exon_number"));
            }
        }
        // The two copies of the first exon must belong to different transcripts.
        Assert.assertNotEquals(result.get(0).transcript_id(), result.get(1).transcript_id());
    }

    @Test
    public void junctionsWithTooFewReadsAreIgnored() {
        // With a minimum of 2 the one-read junction 1-3 is ignored, leaving three exons that all
        // share one transcript id.
        Vector<Feature> result = skippedExon(2);
        Assert.assertEquals(3, result.size());
        for (Feature f : result) {
            Assert.assertEquals(result.get(0).transcript_id(), f.transcript_id());
        }
    }

    @Test
    public void geneIdsDifferBetweenChromosomesAndStrands() {
        // The three places differ in chromosome or strand. Each gets one block 100-200, and its
        // gene id must not match any earlier one.
        String[][] places = { { "chr1", "+" }, { "chr1", "-" }, { "chr2", "+" } };
        Vector<String> ids = new Vector<String>();
        for (String[] place : places) {
            char strand = place[1].charAt(0);
            Wig wig = new Wig(place[0], strand, LOCATION, place[0] + strand);
            wig.writeBlock(100, 200, 50);
            wig.reset();
            // The junction file "none" is never written, so TLA runs with coverage alone.
            Algorithm a = new TLA(wig, new JunctionFile(place[0], strand, LOCATION, "none"), 15, 20, 10, 5);
            a.run();
            String id = a.getResults().firstElement().gene_id();
            Assert.assertFalse(ids.contains(id));
            ids.add(id);
        }
    }
}
