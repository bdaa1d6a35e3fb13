package mimr.ciiid.tp.core;

import java.util.LinkedHashMap;

import mimr.ciiid.tp.gui.MainBase;
import mimr.ciiid.tp.gui.algorithm.xml.AlgorithmRecord;

// SKELETON: to be written
public class Workflow implements Runnable {
    /** The pipeline's stages, in order */
    public static final String[] STAGES = { "Coverage", "Features" };

    /** The feature detection algorithms that stage 2 can run */
    public static final String[] ALGORITHMS = { "Transcripts", "TLA" };

    public Workflow(String configFile) {
    }

    public Workflow(String configFile, MainBase gui) {
    }

    /**
     * Reads "key = value" lines; blank lines and lines starting with # are ignored.
     */
    public static LinkedHashMap<String, String> parseConfig(String contents) {
        return new LinkedHashMap<String, String>();
    }

    /**
     * @return the algorithm's parameters (after the Wig and the JunctionFile) as algorithm.xml
     *         describes them
     */
    public static AlgorithmRecord getAlgorithmRecord(String algorithm) {
        return new AlgorithmRecord(algorithm);
    }

    public void setEarlyTerminate(boolean earlyTerminate) {
    }

    @Override
    public void run() {
    }
}
