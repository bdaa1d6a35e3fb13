package mimr.ciiid.tp.filetypes.gtf;

import java.util.ArrayList;

// SKELETON: to be written
public class GtfHistogram {
    public ArrayList<Bin> bins = new ArrayList<Bin>();
}
