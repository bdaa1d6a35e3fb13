/*
 * Runs Workflow on a BAM written into a temporary folder, using a config file that config() builds
 * from fixed settings plus extra lines. The tests check the Wig and junction files of the coverage
 * stage, the features.gtf of the whole pipeline, the error messages for bad settings, and early
 * termination. writeBam runs before each test, so every test starts from the same reads. out is
 * not created here, so its absence can show that no stage ran.
 */
package mimr.ciiid.tp.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

import htsjdk.samtools.SAMFileHeader;
import htsjdk.samtools.SAMFileWriter;
import htsjdk.samtools.SAMFileWriterFactory;
import htsjdk.samtools.SAMRecord;
import htsjdk.samtools.SAMSequenceRecord;
import mimr.ciiid.tp.annotation.Feature;
import mimr.ciiid.tp.filetypes.Wig;
import mimr.ciiid.tp.filetypes.gtf.GtfLineIterator;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WorkflowTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File bams;
    private File out;

    /**
     * Writes a small BAM: on chr1 '+' two exons (1000-1099, 2000-2099) joined by 5 spliced reads,
     * on chr2 '-' one exon (500-599).
     */
    @Before
    public void writeBam() throws IOException {
        bams = folder.newFolder("bam");
        out = new File(folder.getRoot(), "out");
        SAMFileHeader header = new SAMFileHeader();
        header.setSortOrder(SAMFileHeader.SortOrder.coordinate);
        header.addSequence(new SAMSequenceRecord("chr1", 100000));
        header.addSequence(new SAMSequenceRecord("chr2", 100000));
        // The false argument tells htsjdk that the records are not presorted, so the writer sorts
        // the interleaved chr1 and chr2 reads into the header's coordinate order.
        SAMFileWriter writer = new SAMFileWriterFactory().makeBAMWriter(header, false, new File(bams, "reads.bam"));
        // Each exon gets 20 unspliced reads, so each of its bases has coverage 20.
        for (int i = 0; i < 20; i++) {
            writer.addAlignment(read(header, "chr1", 1000, "100M", false));
            writer.addAlignment(read(header, "chr1", 2000, "100M", false));
            writer.addAlignment(read(header, "chr2", 500, "100M", true));
        }
        for (int i = 0; i < 5; i++) {
            // 50M900N50M from 1050 aligns 1050-1099, skips 1100-1999 and aligns 2000-2049. This
            // raises the coverage of those bases to 25 and gives the junction 1100-1999 five
            // reads.
            writer.addAlignment(read(header, "chr1", 1050, "50M900N50M", false));
        }
        writer.close();
    }

    private static SAMRecord read(SAMFileHeader header, String chr, int start, String cigar, boolean negative) {
        SAMRecord r = new SAMRecord(header);
        // A random suffix gives the reads different names.
        r.setReadName("r" + Math.random());
        r.setReferenceName(chr);
        r.setAlignmentStart(start);
        r.setCigarString(cigar);
        r.setMappingQuality(60);
        r.setReadNegativeStrandFlag(negative);
        // 100 bases of sequence and quality match the 100 bases that each CIGAR aligns, counting
        // 50 + 50 for the spliced read.
        r.setReadString("A".repeat(100));
        r.setBaseQualityString("I".repeat(100));
        return r;
    }

    private String config(String... lines) throws IOException {
        File config = new File(folder.getRoot(), "config.ini");
        // The extra lines follow the fixed settings, each on its own line. Every call overwrites
        // the same config.ini.
        Files.write(config.toPath(), ("bamFolder = " + bams + "\noutputFolder = " + out + "\nwigCutOff = 0\n"
                + "algorithm = Transcripts\nheight = 15\nwidth = 20\ntolerance = 10\nlowCutOff = 5\ncutOffRatio = 5\n"
                + "zeroReadPenalty = -1\nminJunctionReads = 1\n" + String.join("\n", lines) + "\n").getBytes());
        return config.getPath();
    }

    @Test
    public void coverageStageWritesWigAndJunctionsPerChromosomeStrand() throws IOException {
        // startPoint = 1 and endPoint = 1 run only the coverage stage, so no features.gtf is
        // written.
        new Workflow(config("startPoint = 1", "endPoint = 1"));
        Wig plus = new Wig(new File(out, "chr1.positive.wig"));
        assertEquals('+', plus.getStrand());
        // Worked coverage: 999 lies before the reads (0), 1000 has the 20 unspliced reads, 1099
        // adds the 5 spliced reads (25), 1100 is in the gap (0), 2049 is 25, 2050 is back to 20,
        // and the last covered base is 2099.
        assertEquals(0, plus.getCoverage(999));
        assertEquals(20, plus.getCoverage(1000));
        assertEquals(25, plus.getCoverage(1099));
        assertEquals(0, plus.getCoverage(1100));
        assertEquals(25, plus.getCoverage(2049));
        assertEquals(20, plus.getCoverage(2050));
        assertEquals(2099, plus.getLastPosition());
        assertEquals(20, new Wig(new File(out, "chr2.negative.wig")).getCoverage(599));
        // The junction file holds one line per junction: the skipped bases 1100-1999 and their 5
        // reads.
        assertEquals("1100\t1999\t5\n", new String(Files.readAllBytes(new File(out, "chr1.positive.junctions").toPath())));
        // No chr1 reads are on the negative strand, so no file is written for it.
        assertFalse(new File(out, "chr1.negative.wig").exists());
        assertFalse(new File(out, "features.gtf").exists());
    }

    @Test
    public void wholePipelineWritesFeaturesOfEveryStrand() throws IOException {
        new Workflow(config());
        ArrayList<Feature> features = new ArrayList<Feature>();
        GtfLineIterator it = new GtfLineIterator(new File(out, "features.gtf"));
        while (it.hasNext()) {
            features.add(it.next());
        }
        it.close();
        // The spliced reads join the two chr1 exons into one transcript. The chr2 exon stands
        // alone and must get a different gene id.
        assertEquals(3, features.size());
        assertTrue(features.get(0).sameLocation(new Feature("chr1", 1000, 1099, '+')));
        assertTrue(features.get(1).sameLocation(new Feature("chr1", 2000, 2099, '+')));
        assertTrue(features.get(2).sameLocation(new Feature("chr2", 500, 599, '-')));
        assertEquals(features.get(0).transcript_id(), features.get(1).transcript_id());
        assertNotEquals(features.get(0).gene_id(), features.get(2).gene_id());
    }

    /**
     * Expects the constructor to throw an Error whose message contains the given text. A failing
     * test reports the actual message.
     */
    private void assertFails(String config, String message) {
        try {
            new Workflow(config);
            fail("no error");
        } catch (Error e) {
            assertTrue(e.getMessage(), e.getMessage().contains(message));
        }
    }

    @Test
    public void badConfigurationsEndInAClearError() throws IOException {
        assertFails(config("height = high"), "height must be a whole number");
        // The unknown algorithm name must be rejected by name when the run starts at stage 2.
        assertFails(config("algorithm = Magic", "startPoint = 2"), "Unknown algorithm: Magic");
        // Deleting the only BAM leaves the BAM folder empty.
        Files.delete(new File(bams, "reads.bam").toPath());
        assertFails(config(), "No BAM files found");
    }

    @Test
    public void earlyTerminateStopsBeforeTheNextStage() throws IOException {
        // The two-argument constructor does not run the pipeline by itself, so early termination
        // can be set before run(). With it set, no stage writes output and out is never created.
        Workflow w = new Workflow(config(), null);
        w.setEarlyTerminate(true);
        w.run();
        assertFalse(out.exists());
    }
}
