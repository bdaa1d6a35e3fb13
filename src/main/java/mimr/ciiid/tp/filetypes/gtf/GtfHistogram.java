package mimr.ciiid.tp.filetypes.gtf;

import java.io.File;
import java.util.ArrayList;

import mimr.ciiid.tp.annotation.Feature;

/**
 * Counts the feature lengths (end - start + 1) of a GTF file in ten bins of equal width, from 0
 * up to the longest length rounded up to a multiple of ten. Bins are in ascending order of their
 * upper bounds; an empty file gives no bins.
 */
public class GtfHistogram {
    private static final int BIN_COUNT = 10;

    public ArrayList<Bin> bins = new ArrayList<Bin>();

    public GtfHistogram(File gtfFile) {
        ArrayList<Integer> lengths = new ArrayList<Integer>();
        int longest = 0;
        GtfLineIterator it = new GtfLineIterator(gtfFile);
        while (it.hasNext()) {
            Feature f = it.next();
            int length = f.getEnd() - f.getStart() + 1;
            lengths.add(length);
            longest = Math.max(longest, length);
        }
        it.close();
        if (lengths.isEmpty()) {
            return;
        }

        int binWidth = Math.max(1, (longest + BIN_COUNT - 1) / BIN_COUNT);
        for (int i = 1; i <= BIN_COUNT; i++) {
            Bin b = new Bin();
            b.upperBound = i * binWidth;
            bins.add(b);
        }
        for (int length : lengths) {
            int index = Math.max(0, (length - 1) / binWidth);
            bins.get(index).frequency++;
        }
    }
}
