/*
 * Runs the pipeline that a "key = value" configuration file describes, over the stages from
 * startPoint to endPoint. The Coverage stage merges the reads of all BAM files in coordinate
 * order. For each chromosome strand it keeps a map of coverage changes and writes finished
 * stretches of bases to a wig file, along with the introns of the reads to a junction file. The
 * Features stage finds the algorithm's constructor by reflection and fills its parameters from the
 * configuration, using the names that algorithm.xml gives. It then runs the algorithm once per wig
 * file and appends every result to one GTF file. run() fills config, which value() and intValue()
 * read, and another thread may set earlyTerminate while run() works.
 */
package mimr.ciiid.tp.core;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import htsjdk.samtools.AlignmentBlock;
import htsjdk.samtools.CigarElement;
import htsjdk.samtools.CigarOperator;
import htsjdk.samtools.MergingSamRecordIterator;
import htsjdk.samtools.SAMFileHeader;
import htsjdk.samtools.SAMRecord;
import htsjdk.samtools.SamFileHeaderMerger;
import htsjdk.samtools.SamReader;
import htsjdk.samtools.SamReaderFactory;
import mimr.ciiid.tp.annotation.Feature;
import mimr.ciiid.tp.filetypes.JunctionFile;
import mimr.ciiid.tp.filetypes.JunctionWriter;
import mimr.ciiid.tp.filetypes.Wig;
import mimr.ciiid.tp.gui.MainBase;
import mimr.ciiid.tp.gui.algorithm.xml.AlgorithmRecord;
import mimr.ciiid.tp.gui.algorithm.xml.AlgorithmXmlReader;
import mimr.ciiid.tp.gui.algorithm.xml.ParameterMap;

/**
 * Runs the analysis pipeline of a configuration file: Coverage turns the BAM files into per-strand
 * coverage (wig) and junction files, Features runs the chosen algorithm on them and writes the
 * features to features.gtf.
 */
public class Workflow implements Runnable {
    /** The pipeline's stages, in order */
    public static final String[] STAGES = { "Coverage", "Features" };

    /** The feature detection algorithms that the Features stage can run */
    public static final String[] ALGORITHMS = { "Transcripts", "TLA" };

    private String configFile;
    private MainBase gui;
    private Map<String, String> config;
    /**
     * Volatile, so a write from another thread is seen by the check between stages in run().
     */
    private volatile boolean earlyTerminate = false;

    /**
     * Reads the configuration file and runs its stages at once.
     */
    public Workflow(String configFile) {
        this.configFile = configFile;
        // With no gui, a failure in run() is thrown as an Error out of this constructor.
        run();
    }

    /**
     * Prepares a run that {@link #run()} carries out, reporting to the GUI.
     */
    public Workflow(String configFile, MainBase gui) {
        this.configFile = configFile;
        this.gui = gui;
    }

    /**
     * Reads "key = value" lines; blank lines and lines starting with # are ignored.
     */
    public static LinkedHashMap<String, String> parseConfig(String contents) {
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        for (String line : contents.split("\n")) {
            // A line needs an '=' after at least one character; text after the first '=' is the
            // value, so "a = b=c" maps "a" to "b=c". A repeated key keeps its last value, and
            // trim() also drops a trailing carriage return.
            int eq = line.indexOf('=');
            if (!line.trim().startsWith("#") && eq > 0) {
                map.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        }
        return map;
    }

    /**
     * @return the algorithm's parameters (those after the Wig and the JunctionFile) as algorithm.xml
     *         describes them
     */
    public static AlgorithmRecord getAlgorithmRecord(String algorithm) {
        Class<?>[] types = algorithmConstructor(algorithm).getParameterTypes();
        ArrayList<String> typeNames = new ArrayList<String>();
        // Index 2 on skips the Wig and the JunctionFile, so Transcripts' constructor gives seven
        // names and TLA's four.
        for (int i = 2; i < types.length; i++) {
            typeNames.add(types[i].getSimpleName());
        }
        return new AlgorithmXmlReader().getAlgorithmParameters(algorithm, typeNames, 1, 0);
    }

    private static Constructor<?> algorithmConstructor(String algorithm) {
        for (String name : ALGORITHMS) {
            // Matching ignores case, but the class is loaded by the spelling in ALGORITHMS.
            if (name.equalsIgnoreCase(algorithm)) {
                try {
                    for (Constructor<?> c : Class.forName("mimr.ciiid.tp.algorithms." + name).getConstructors()) {
                        Class<?>[] types = c.getParameterTypes();
                        // The first public constructor that takes a Wig and then a JunctionFile is
                        // used.
                        if (types.length >= 2 && types[0] == Wig.class && types[1] == JunctionFile.class) {
                            return c;
                        }
                    }
                } catch (ClassNotFoundException e) {
                    break;
                }
            }
        }
        throw new Error("Unknown algorithm: " + algorithm + ". Choose one of " + Arrays.toString(ALGORITHMS));
    }

    /**
     * Asks the run to stop before its next stage.
     */
    public void setEarlyTerminate(boolean earlyTerminate) {
        this.earlyTerminate = earlyTerminate;
    }

    /**
     * Runs the stages from startPoint to endPoint.
     */
    @Override
    public void run() {
        int stage = 0;
        try {
            notifyGui(() -> gui.notifyRunStart());
            Dbg.print("Running Workflow", 1);
            config = parseConfig(new String(Files.readAllBytes(new File(configFile).toPath())));
            // endPoint is a count of stages and startPoint counts from 1. For example, startPoint
            // 2 and endPoint 2 run only stage index 1, Features.
            int endPoint = config.containsKey("endPoint") ? intValue("endPoint") : STAGES.length;
            for (stage = config.containsKey("startPoint") ? intValue("startPoint") - 1 : 0; stage < endPoint; stage++) {
                // The flag is checked only between stages, so a stage already running is finished
                // first.
                if (earlyTerminate) {
                    Dbg.print("Successfully Terminated Workflow before " + STAGES[stage], 1);
                    // The index of the stage before the one that would run next, or -1 when that
                    // is the first stage.
                    final int lastDone = stage - 1;
                    notifyGui(() -> gui.notifyRunTerminate(lastDone));
                    return;
                }
                Dbg.print("Running " + STAGES[stage], 1);
                if (stage == 0) {
                    coverage();
                } else {
                    features();
                }
                Dbg.print("Completed " + STAGES[stage], 1);
                // Lambdas need an effectively final copy, because stage changes on each pass.
                final int done = stage;
                notifyGui(() -> gui.notifyStatusUpdate(done));
            }
            Dbg.print("Completed Running Workflow", 1);
            notifyGui(() -> gui.notifyRunComplete(true));
        } catch (Throwable t) {
            // constructor.newInstance wraps an exception thrown by the algorithm's constructor, so
            // its cause is reported instead.
            if (t instanceof InvocationTargetException) {
                t = t.getCause();
            }
            if (t instanceof ThreadDeath) {
                // A forced stop is the user's choice: the thread ends with no error.
                throw (ThreadDeath) t;
            }
            final String message = t instanceof IOException ? "Unable to read " + t.getMessage() : t.getMessage();
            Dbg.printError(message);
            Dbg.log(Dbg.stackString(t));
            // Without a GUI the failure is rethrown; with one, it is reported with the failing
            // stage's index and run() returns normally.
            if (gui == null) {
                throw new Error(message, t);
            }
            final int failed = stage;
            notifyGui(() -> gui.notifyError(failed, message));
        }
    }

    private void notifyGui(Runnable r) {
        // The lambda is never run when gui is null, so its calls on gui cannot fail there.
        if (gui != null) {
            gui.getDisplay().syncExec(r);
        }
    }

    private String value(String key) {
        String value = config.get(key);
        // An empty value counts as missing.
        if (value == null || value.isEmpty()) {
            throw new Error("Missing configuration value: " + key);
        }
        return value;
    }

    private int intValue(String key) {
        try {
            return Integer.parseInt(value(key));
        } catch (NumberFormatException e) {
            throw new Error("The configuration value " + key + " must be a whole number, not " + config.get(key));
        }
    }

    /** Coverage and junctions of one chromosome strand while its reads are read */
    private static class StrandCoverage {
        Wig wig;
        JunctionWriter junctions;
        /** Coverage changes at positions not yet written */
        TreeMap<Integer, Integer> changes = new TreeMap<Integer, Integer>();
        /**
         * The coverage in effect from position up to the next key in changes.
         */
        int coverage = 0;
        int position = 0;
    }

    /**
     * Stage 1: reads every BAM file in bamFolder and writes &lt;chr&gt;.positive/negative wig and
     * junction files into outputFolder.
     */
    private void coverage() throws IOException {
        File bamFolder = new File(value("bamFolder"));
        String outputFolder = value("outputFolder");
        int wigCutOff = intValue("wigCutOff");
        File[] bams = bamFolder.listFiles((dir, name) -> name.endsWith(".bam"));
        if (bams == null || bams.length == 0) {
            throw new Error("No BAM files found in bamFolder " + bamFolder.getAbsolutePath());
        }
        List<SamReader> readers = new ArrayList<SamReader>();
        List<SAMFileHeader> headers = new ArrayList<SAMFileHeader>();
        for (File bam : bams) {
            SamReader reader = SamReaderFactory.makeDefault().open(bam);
            readers.add(reader);
            headers.add(reader.getFileHeader());
        }
        SamFileHeaderMerger merger = new SamFileHeaderMerger(SAMFileHeader.SortOrder.coordinate, headers, true);
        // The flushing in write() relies on this coordinate order: once a read starts at p, later
        // reads of the chromosome add nothing before p.
        MergingSamRecordIterator records = new MergingSamRecordIterator(merger, readers, true);
        Map<String, StrandCoverage> strands = new HashMap<String, StrandCoverage>();
        String chr = null;
        while (records.hasNext()) {
            SAMRecord read = records.next();
            if (read.getReadUnmappedFlag()) {
                continue;
            }
            // A new chromosome flushes and closes every open strand before its reads are counted.
            if (!read.getReferenceName().equals(chr)) {
                finish(strands, wigCutOff);
                chr = read.getReferenceName();
            }
            char strand = read.getReadNegativeStrandFlag() ? '-' : '+';
            String name = chr + (strand == '+' ? ".positive" : ".negative");
            StrandCoverage sc = strands.get(name);
            // Files are created on a strand's first read, so a strand with no reads gets no wig or
            // junction file.
            if (sc == null) {
                sc = new StrandCoverage();
                sc.wig = new Wig(chr, strand, outputFolder, name);
                sc.junctions = new JunctionWriter(new JunctionFile(chr, strand, outputFolder, name));
                strands.put(name, sc);
            }
            // Changes before this read's start are final on both strands, so both are flushed.
            for (StrandCoverage s : strands.values()) {
                write(s, read.getAlignmentStart(), wigCutOff);
            }
            // Alignment blocks leave out deletions and skipped (N) regions, so introns add no
            // coverage. For example, a block at 100 of length 50 adds +1 at 100 and -1 at 150,
            // covering bases 100 to 149.
            for (AlignmentBlock block : read.getAlignmentBlocks()) {
                sc.changes.merge(block.getReferenceStart(), 1, Integer::sum);
                sc.changes.merge(block.getReferenceStart() + block.getLength(), -1, Integer::sum);
            }
            int pos = read.getAlignmentStart();
            // pos follows the reference base at the start of each CIGAR element; elements that do
            // not consume reference bases, such as soft clips and insertions, leave it in place.
            for (CigarElement e : read.getCigar().getCigarElements()) {
                if (e.getOperator() == CigarOperator.N) {
                    // The intron runs from pos to pos + length - 1, its first and last bases,
                    // passed with the read's aligned start and end.
                    sc.junctions.add(read.getAlignmentStart(), pos, pos + e.getLength() - 1, read.getAlignmentEnd());
                }
                if (e.getOperator().consumesReferenceBases()) {
                    pos += e.getLength();
                }
            }
        }
        finish(strands, wigCutOff);
        records.close();
    }

    /**
     * Writes the coverage of every base before upTo whose coverage is above wigCutOff.
     */
    private void write(StrandCoverage sc, int upTo, int wigCutOff) {
        // Each popped change closes the block from position to the base before the change. For
        // example, with position 100, coverage 2 and a -1 at 150, bases 100 to 149 are written at
        // 2 when wigCutOff is below 2, then coverage becomes 1 from 150.
        while (!sc.changes.isEmpty() && sc.changes.firstKey() < upTo) {
            Map.Entry<Integer, Integer> change = sc.changes.pollFirstEntry();
            // Only coverage strictly above wigCutOff is written. Before the first change coverage
            // is 0 from position 0, so that stretch is written only if wigCutOff is negative.
            if (sc.coverage > wigCutOff) {
                sc.wig.writeBlock(sc.position, change.getKey() - 1, sc.coverage);
            }
            sc.coverage += change.getValue();
            sc.position = change.getKey();
        }
    }

    /**
     * Writes and closes the files of the chromosome just read.
     */
    private void finish(Map<String, StrandCoverage> strands, int wigCutOff) {
        for (StrandCoverage sc : strands.values()) {
            // An upper bound of Integer.MAX_VALUE drains every remaining change.
            write(sc, Integer.MAX_VALUE, wigCutOff);
            sc.wig.close();
            sc.junctions.close();
        }
        // Clearing lets the next chromosome start with new writers.
        strands.clear();
    }

    /**
     * Stage 2: runs the algorithm on every wig and junction file pair in outputFolder and writes all
     * features to &lt;outputFolder&gt;/features.gtf.
     */
    private void features() throws IOException, ReflectiveOperationException {
        String outputFolder = value("outputFolder");
        String algorithm = value("algorithm");
        Constructor<?> constructor = algorithmConstructor(algorithm);
        Class<?>[] types = constructor.getParameterTypes();
        ArrayList<ParameterMap> parameters = getAlgorithmRecord(algorithm).getParameterMap();
        // The parameters that algorithm.xml describes must match the constructor's parameters
        // after the first two, one for one and in order.
        if (parameters.size() != types.length - 2) {
            throw new Error("algorithm.xml does not describe the parameters of " + algorithm);
        }
        Object[] args = new Object[types.length];
        for (int i = 2; i < types.length; i++) {
            String name = parameters.get(i - 2).getParamName();
            // int parameters are parsed with intValue; any other type gets the raw string.
            args[i] = types[i] == int.class ? (Object) intValue(name) : value(name);
        }
        File[] wigs = new File(outputFolder).listFiles((dir, name) -> name.endsWith(".wig"));
        if (wigs == null || wigs.length == 0) {
            throw new Error("No coverage (.wig) files found in outputFolder " + outputFolder + ". Run the Coverage stage first.");
        }
        // Sorting by file name fixes the order of the chromosome strands in the GTF.
        Arrays.sort(wigs);
        // safeWrite opens features.gtf without appending, so each Features run replaces it.
        try (BufferedWriter gtf = FileTools.safeWrite(new File(outputFolder, "features.gtf").getPath())) {
            for (File wigFile : wigs) {
                Wig wig = new Wig(wigFile);
                // Dropping ".wig" leaves a name such as "chr1.positive", the same base name the
                // Coverage stage gave the junction file.
                String name = wigFile.getName().substring(0, wigFile.getName().length() - 4);
                // args is reused: slots 2 on stay fixed, and only the Wig and JunctionFile change
                // per file.
                args[0] = wig;
                args[1] = new JunctionFile(wig.getChr(), wig.getStrand(), outputFolder, name);
                Algorithm a = (Algorithm) constructor.newInstance(args);
                a.run();
                for (Feature f : a.getResults()) {
                    gtf.write(f.toString());
                }
            }
        }
    }
}
