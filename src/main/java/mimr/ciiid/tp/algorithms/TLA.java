package mimr.ciiid.tp.algorithms;

import java.util.Vector;

import mimr.ciiid.tp.annotation.Feature;
import mimr.ciiid.tp.core.Algorithm;
import mimr.ciiid.tp.filetypes.JunctionFile;
import mimr.ciiid.tp.filetypes.Wig;

// SKELETON: to be written
public class TLA extends Algorithm {
    public TLA(Wig wig, JunctionFile jf, int height, int width, int tolerance, int lowCutOff) {
    }

    @Override
    public void run() {
    }

    @Override
    public Vector<Feature> getResults() {
        return new Vector<Feature>();
    }
}
