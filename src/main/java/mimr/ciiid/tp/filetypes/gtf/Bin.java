package mimr.ciiid.tp.filetypes.gtf;

/**
 * One bin of a {@link GtfHistogram}: how many feature lengths fall in it and its absolute upper
 * bound (inclusive). The bin starts just above the previous bin's upper bound.
 */
public class Bin {
    public int frequency;
    public int upperBound;
}
