package mimr.ciiid.tp.filetypes.gtf;

import java.io.Serializable;

/**
 * Stores simple stats for GTF files
 */
public class Stats implements Serializable {
    private static final long serialVersionUID = 1L;

    /** True Positives */
    public int TP;

    /** False Positives */
    public int FP;

    /** False Negatives */
    public int FN;

    /**
     * Computes and returns precision
     * 
     * @return precision
     */
    public double Precision() {
        // Double division, so a TP+FP of zero gives NaN rather than an exception. For example, TP
        // 8 and FP 2 give 0.8.
        return (double) TP / (double) (TP + FP);
    }

    /**
     * Computes and returns recall
     * 
     * @return recall
     */
    public double Recall() {
        return (double) TP / (double) (TP + FN);
    }

    /**
     * Compute F measure
     * 
     * @return F measure (harmonic mean between {@link #Precision()} and
     *         {@link #Recall()})
     */
    public double F() {
        // Precision 0.8 and recall 0.5 give 0.8 / 1.3, about 0.615.
        return 2.0 * Precision() * Recall() / (Precision() + Recall());
    }
}
