package mimr.ciiid.tp.gui.drawing;

/**
 * One bar of a {@link Histogram}: its title, its height (frequency) and the numeric range it
 * covers on the x-axis.
 */
public class HistogramBin {
    private String title;
    private int height;
    private int start;
    private int end;

    public HistogramBin(String title, int height, int start, int end) {
        this.title = title;
        this.height = height;
        this.start = start;
        this.end = end;
    }

    public String getTitle() {
        return title;
    }

    public int getHeight() {
        return height;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}
