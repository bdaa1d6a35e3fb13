package mimr.ciiid.tp.algorithms;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import mimr.ciiid.tp.annotation.Feature;
import mimr.ciiid.tp.core.Algorithm;
import mimr.ciiid.tp.core.Dbg;
import mimr.ciiid.tp.filetypes.JunctionFile;
import mimr.ciiid.tp.filetypes.Wig;

/**
 * Finds features in the coverage of one chromosome strand. Cores are runs of coverage at or above
 * height, with dips shorter than tolerance bridged, that are at least width long. Each core's ends
 * then walk outward while coverage stays at or above lowCutOff (see {@link #walk}). Features that
 * overlap or touch are joined, and each one is a gene of its own with one transcript of one exon.
 * Junctions are not used.
 */
public class TLA extends Algorithm {
    protected final Wig wig;
    protected final JunctionFile jf;
    protected final int height;
    protected final int width;
    protected final int tolerance;
    protected final int lowCutOff;
    /** Walk rules of Transcripts, used only in strict walks; -1 disables them */
    protected int cutOffRatio = -1;
    protected int zeroReadPenalty = -1;
    private Vector<Feature> results = new Vector<Feature>();

    /**
     * @param wig
     *            the coverage, rewound for reading; features take its chromosome and strand
     * @param jf
     *            the junctions of the same chromosome strand (not used by TLA)
     */
    public TLA(Wig wig, JunctionFile jf, int height, int width, int tolerance, int lowCutOff) {
        this.wig = wig;
        this.jf = jf;
        this.height = height;
        this.width = width;
        this.tolerance = tolerance;
        this.lowCutOff = lowCutOff;
    }

    @Override
    public void run() {
        List<Feature> spans = new ArrayList<Feature>();
        for (int[] core : findCores()) {
            spans.add(walkCore(core, false));
        }
        List<List<Feature>> transcripts = new ArrayList<List<Feature>>();
        for (Feature f : merge(spans)) {
            transcripts.add(Collections.singletonList(f));
        }
        setResults(transcripts);
    }

    @Override
    public Vector<Feature> getResults() {
        return results;
    }

    /**
     * @return the cores as {start, end, highest coverage}, ascending
     */
    protected List<int[]> findCores() {
        List<int[]> cores = new ArrayList<int[]>();
        int[] positions = wig.getPositions();
        int[] values = wig.getValues();
        int[] run = null;
        for (int i = 0; i < positions.length; i++) {
            if (values[i] < height) {
                continue;
            }
            // The bases since the run's last base are all below height: a dip
            if (run != null && positions[i] - run[1] - 1 < tolerance) {
                run[1] = positions[i];
                run[2] = Math.max(run[2], values[i]);
            } else {
                addCore(cores, run);
                run = new int[] { positions[i], positions[i], values[i] };
            }
        }
        addCore(cores, run);
        return cores;
    }

    private void addCore(List<int[]> cores, int[] run) {
        if (run != null && run[1] - run[0] + 1 >= width) {
            logBorder("core " + run[0] + "-" + run[1]);
            cores.add(run);
        }
    }

    /**
     * Walks both ends of a core outward.
     * 
     * @param strict
     *            whether the rules of Transcripts (cutOffRatio, zeroReadPenalty) apply
     */
    protected Feature walkCore(int[] core, boolean strict) {
        Feature f = span(walk(core[0], -1, core[2], strict, Integer.MIN_VALUE),
                walk(core[1], 1, core[2], strict, Integer.MAX_VALUE));
        logBorder("core " + core[0] + "-" + core[1] + (strict ? " strictly" : "") + " walked to " + f.getStart()
                + "-" + f.getEnd());
        return f;
    }

    /**
     * Walks from a feature's border outward. A base is bad below lowCutOff, and in a strict walk
     * also when walkMax / coverage is above cutOffRatio. The border moves to the last good base
     * before each dip; a dip of tolerance bad bases stops the walk (in a strict walk with
     * zeroReadPenalty &gt;= 0 a zero-coverage base counts as that many bad bases). Reaching the end
     * of the wig's data in a good run does not move the border.
     * 
     * @param dir
     *            1 to walk right, -1 to walk left
     * @param walkMax
     *            the highest coverage of the feature so far
     * @param stop
     *            the nearest base of another feature in the walk's way: reaching it joins that
     *            feature
     * @return the new border
     */
    protected int walk(int border, int dir, int walkMax, boolean strict, int stop) {
        int lastGood = border;
        int bad = 0;
        for (int p = border + dir;; p += dir) {
            if (p == stop) {
                return p - dir;
            }
            if (!inData(p)) {
                return border;
            }
            int c = wig.getCoverage(p);
            walkMax = Math.max(walkMax, c);
            boolean ratioBad = strict && cutOffRatio >= 0 && (c == 0 || walkMax / c > cutOffRatio);
            if (c >= lowCutOff && !ratioBad) {
                lastGood = p;
                bad = 0;
                continue;
            }
            if (bad == 0) {
                border = lastGood;
            }
            bad += c == 0 && strict && zeroReadPenalty >= 0 ? zeroReadPenalty : 1;
            if (bad >= tolerance) {
                return border;
            }
        }
    }

    /**
     * @return whether pos lies between the wig's first and last written bases
     */
    protected boolean inData(int pos) {
        return wig.getFirstPosition() <= pos && pos <= wig.getLastPosition();
    }

    /**
     * @return a feature on the wig's chromosome and strand
     */
    protected Feature span(int start, int end) {
        return new Feature(wig.getChr(), start, end, wig.getStrand());
    }

    /**
     * @return the features joined where they overlap or touch, ascending
     */
    protected List<Feature> merge(List<Feature> features) {
        List<Feature> sorted = new ArrayList<Feature>(features);
        Collections.sort(sorted);
        List<Feature> merged = new ArrayList<Feature>();
        for (Feature f : sorted) {
            int last = merged.size() - 1;
            if (last >= 0 && f.getStart() <= merged.get(last).getEnd() + 1) {
                merged.set(last, span(merged.get(last).getStart(), Math.max(merged.get(last).getEnd(), f.getEnd())));
            } else {
                merged.add(f);
            }
        }
        return merged;
    }

    /**
     * Makes the results from transcripts, each a list of exons in ascending order. Transcripts
     * whose spans overlap share a gene. gene_id is the chromosome and strand followed by a number
     * (for example "chr5-.3"), transcript_id is "&lt;gene_id&gt;.&lt;n&gt;" and exon_number counts
     * from 1 in the transcript's direction. Results are sorted by start, then end.
     */
    protected void setResults(List<List<Feature>> transcripts) {
        List<List<Feature>> sorted = new ArrayList<List<Feature>>(transcripts);
        sorted.sort((a, b) -> Integer.compare(a.get(0).getStart(), b.get(0).getStart()));
        results = new Vector<Feature>();
        int gene = 0;
        int n = 0;
        int geneEnd = Integer.MIN_VALUE;
        for (List<Feature> t : sorted) {
            if (t.get(0).getStart() > geneEnd) {
                gene++;
                n = 0;
            }
            geneEnd = Math.max(geneEnd, t.get(t.size() - 1).getEnd());
            n++;
            String geneId = wig.getChr() + wig.getStrand() + "." + gene;
            for (int i = 0; i < t.size(); i++) {
                Feature exon = span(t.get(i).getStart(), t.get(i).getEnd());
                exon.getAttributes().put("gene_id", geneId);
                exon.getAttributes().put("transcript_id", geneId + "." + n);
                exon.getAttributes().put("exon_number", String.valueOf(wig.getStrand() == '-' ? t.size() - i : i + 1));
                results.add(exon);
            }
        }
        Collections.sort(results);
    }

    /**
     * Logs a border decision when the debug section "AlgorithmBorders" is on.
     */
    protected static void logBorder(String msg) {
        if ("AlgorithmBorders".equals(Dbg.section)) {
            Dbg.log(msg);
        }
    }
}
