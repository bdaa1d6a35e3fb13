package mimr.ciiid.tp.annotation;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One GTF record: seqname, source, feature type, start, end, score, strand, frame and attributes.
 */
public class Feature implements Comparable<Feature> {

    /** How a key lies against a feature; see {@link Feature#overlapType(Feature, int)} */
    public enum OverlapType {
        CLOSE, LCS, LCB, RCS, RCB, SMALLER, BIGGER, LEFT_OVERLAP, RIGHT_OVERLAP, LEFT_CLOSE_NONE, RIGHT_CLOSE_NONE
    }

    /** The result of {@link Feature#overlapType(Feature, int)} */
    public static class Overlap {
        public final OverlapType type;

        Overlap(OverlapType type) {
            this.type = type;
        }
    }

    private String seqname;
    private String source = "tp";
    private String featureType = "exon";
    private int start;
    private int end;
    private String score = ".";
    private char strand;
    private String frame = ".";
    private Map<String, String> attributes = new LinkedHashMap<String, String>();

    /**
     * @param strand
     *            '+', '-' or '0' for unknown
     */
    public Feature(String seqname, int start, int end, char strand) {
        this.seqname = seqname;
        this.start = start;
        this.end = end;
        this.strand = strand;
    }

    /**
     * Reads one GTF line.
     */
    public Feature(String gtfLine) {
        String[] f = gtfLine.split("\t");
        seqname = f[0];
        source = f[1];
        featureType = f[2];
        start = Integer.parseInt(f[3]);
        end = Integer.parseInt(f[4]);
        score = f[5];
        strand = f[6].equals(".") ? '0' : f[6].charAt(0);
        frame = f[7];
        if (f.length > 8) {
            for (String attribute : f[8].split(";")) {
                String a = attribute.trim();
                int space = a.indexOf(' ');
                if (space > 0) {
                    attributes.put(a.substring(0, space), a.substring(space + 1).replace("\"", ""));
                }
            }
        }
    }

    public String getSeqname() {
        return seqname;
    }

    public Integer getStart() {
        return start;
    }

    public Integer getEnd() {
        return end;
    }

    public char getStrand() {
        return strand;
    }

    public void setStrand(char strand) {
        this.strand = strand;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public String gene_id() {
        return attributes.get("gene_id");
    }

    public String transcript_id() {
        return attributes.get("transcript_id");
    }

    /**
     * @return the GTF line, ending in a newline
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(seqname).append('\t').append(source).append('\t').append(featureType).append('\t').append(start)
                .append('\t').append(end).append('\t').append(score).append('\t').append(strand == '0' ? '.' : strand)
                .append('\t').append(frame).append('\t');
        for (Map.Entry<String, String> e : attributes.entrySet()) {
            sb.append(e.getKey()).append(" \"").append(e.getValue()).append("\"; ");
        }
        return sb.toString().trim() + "\n";
    }

    /**
     * Orders by seqname, strand, start, then end.
     */
    @Override
    public int compareTo(Feature o) {
        int c = seqname.compareTo(o.seqname);
        if (c == 0) {
            c = Character.compare(strand, o.strand);
        }
        if (c == 0) {
            c = Integer.compare(start, o.start);
        }
        if (c == 0) {
            c = Integer.compare(end, o.end);
        }
        return c;
    }

    /**
     * @return true when both lie on the same seqname, strand, start and end
     */
    public boolean sameLocation(Feature o) {
        return seqname.equals(o.seqname) && strand == o.strand && start == o.start && end == o.end;
    }

    /**
     * @return -1 when this lies wholly before o, 1 when wholly after, 0 when they overlap; features on
     *         another seqname or strand order by those first
     */
    public int strictCompareTo(Feature o) {
        int c = seqname.compareTo(o.seqname);
        if (c == 0) {
            c = Character.compare(strand, o.strand);
        }
        if (c != 0) {
            return Integer.signum(c);
        }
        if (end < o.start) {
            return -1;
        }
        if (start > o.end) {
            return 1;
        }
        return 0;
    }

    /**
     * Tells how key lies against this feature. Borders within close bases of each other count as equal.
     */
    public Overlap overlapType(Feature key, int close) {
        boolean sameStart = Math.abs(start - key.start) <= close;
        boolean sameEnd = Math.abs(end - key.end) <= close;
        OverlapType t;
        if (sameStart && sameEnd) {
            t = OverlapType.CLOSE;
        } else if (sameStart) {
            t = end < key.end ? OverlapType.LCS : OverlapType.LCB;
        } else if (sameEnd) {
            t = start > key.start ? OverlapType.RCS : OverlapType.RCB;
        } else if (key.end < start) {
            t = OverlapType.LEFT_CLOSE_NONE;
        } else if (key.start > end) {
            t = OverlapType.RIGHT_CLOSE_NONE;
        } else if (key.start < start && key.end > end) {
            t = OverlapType.SMALLER;
        } else if (key.start > start && key.end < end) {
            t = OverlapType.BIGGER;
        } else if (key.start < start) {
            t = OverlapType.LEFT_OVERLAP;
        } else {
            t = OverlapType.RIGHT_OVERLAP;
        }
        return new Overlap(t);
    }
}
