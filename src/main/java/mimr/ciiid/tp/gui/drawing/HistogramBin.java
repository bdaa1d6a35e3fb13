package mimr.ciiid.tp.gui.drawing;

// SKELETON: to be written
public class HistogramBin {
    public HistogramBin(String title, int height, int start, int end) {
    }

    public String getTitle() {
        return null;
    }

    public int getHeight() {
        return 0;
    }

    public int getStart() {
        return 0;
    }

    public int getEnd() {
        return 0;
    }
}
