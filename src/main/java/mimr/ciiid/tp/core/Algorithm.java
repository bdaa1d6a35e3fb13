package mimr.ciiid.tp.core;

import java.util.Vector;

import mimr.ciiid.tp.annotation.Feature;

/**
 * A feature detection algorithm: run it, then take its results.
 */
public abstract class Algorithm {

    /**
     * Detects the features.
     */
    public abstract void run();

    /**
     * @return the features found by {@link #run()}
     */
    public abstract Vector<Feature> getResults();
}
