package mimr.ciiid.tp.filetypes.gtf;

import java.io.File;
import java.util.ArrayList;

// SKELETON: to be written
public class GtfHistogram {
    public ArrayList<Bin> bins = new ArrayList<Bin>();

    public GtfHistogram(File gtfFile) {
    }
}
