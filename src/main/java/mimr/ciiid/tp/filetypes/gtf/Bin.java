package mimr.ciiid.tp.filetypes.gtf;

// SKELETON: to be written
public class Bin {
    public int frequency;
    public int upperBound;
}
