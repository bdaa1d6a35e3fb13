package mimr.ciiid.tp.algorithms;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.Vector;

import mimr.ciiid.tp.annotation.Feature;
import mimr.ciiid.tp.datastructures.TernaryTree;
import mimr.ciiid.tp.filetypes.JunctionFile;
import mimr.ciiid.tp.filetypes.JunctionFile.Junction;
import mimr.ciiid.tp.filetypes.Wig;

/**
 * Finds transcripts in the coverage and the splice junctions of one chromosome strand. Features
 * are found as in {@link TLA}; those that junction ends touch are walked by the strict rules
 * (cutOffRatio, zeroReadPenalty). A junction end (the last base of the exon before the intron, or
 * the first base after it) snaps to a feature border on its own side within tolerance, cuts the
 * feature it lies in, or else, in coverage at or above lowCutOff, starts a new feature walked away
 * from the intron. The transcripts are all the paths through the pieces, joined by junctions and by
 * touching neighbours, from pieces with nothing before them to pieces with nothing after. Touching
 * pieces merge into one exon, which may not hold a whole intron.
 */
public class Transcripts extends TLA {
    private final int minJunctionReads;

    /** The pieces, ascending; for each, the pieces a path may go on to */
    private List<Feature> pieces;
    private List<TreeSet<Integer>> next;
    /** For each piece, the highest first base of an intron that ends at the piece's end */
    private int[] intronStart;
    private List<List<Feature>> transcripts;

    /**
     * @param cutOffRatio
     *            a walk of an exon that junctions touch stops being good where the highest coverage
     *            so far divided by the coverage is above it; -1 disables it
     * @param zeroReadPenalty
     *            the bad bases that a zero-coverage base counts as in such a walk; -1 counts one
     * @param minJunctionReads
     *            junctions with fewer supporting reads are ignored
     */
    public Transcripts(Wig wig, JunctionFile jf, int height, int width, int tolerance, int lowCutOff, int cutOffRatio,
            int zeroReadPenalty, int minJunctionReads) {
        super(wig, jf, height, width, tolerance, lowCutOff);
        this.cutOffRatio = cutOffRatio;
        this.zeroReadPenalty = zeroReadPenalty;
        this.minJunctionReads = minJunctionReads;
    }

    @Override
    public void run() {
        List<Junction> junctions = new ArrayList<Junction>();
        List<Feature> ends = new ArrayList<Feature>();
        for (Junction j : jf.read()) {
            if (j.reads >= minJunctionReads) {
                junctions.add(j);
                ends.add(span(j.first - 1, j.first - 1));
                ends.add(span(j.last + 1, j.last + 1));
            }
        }
        TernaryTree endTree = tree(ends);
        List<Feature> base = new ArrayList<Feature>();
        for (int[] core : findCores()) {
            Feature f = walkCore(core, false);
            base.add(endTree.getOverlaps(f, tolerance).isEmpty() ? f : walkCore(core, true));
        }
        base = merge(base);

        TernaryTree baseTree = tree(base);
        List<Feature> walks = new ArrayList<Feature>();
        for (Junction j : junctions) {
            if (!inData(j.first - 1) && !inData(j.last + 1)) {
                throw new Error("No coverage information found at " + wig.getChr() + " " + (j.first - 1) + " or " + (j.last + 1));
            }
            walkFrom(baseTree, j.first - 1, true, walks);
            walkFrom(baseTree, j.last + 1, false, walks);
        }
        List<Feature> features = new ArrayList<Feature>(base);
        features.addAll(merge(walks));

        // Junction ends snap to the borders of the cores' features and of the new ones
        TernaryTree borders = tree(features);
        List<int[]> links = new ArrayList<int[]>();
        TreeSet<Integer> cuts = new TreeSet<Integer>();
        for (Junction j : junctions) {
            Integer e = resolve(borders, j.first - 1, true);
            Integer s = resolve(borders, j.last + 1, false);
            if (e == null || s == null || s <= e + 1) {
                logBorder("junction " + j.first + "-" + j.last + " joins no features");
                continue;
            }
            links.add(new int[] { e, s });
            cuts.add(e);
            cuts.add(s - 1);
        }
        cut(merge(features), cuts);
        boolean[] hasBefore = link(links);

        transcripts = new ArrayList<List<Feature>>();
        for (int i = 0; i < pieces.size(); i++) {
            int start = pieces.get(i).getStart();
            if (!hasBefore[i] && intronStart[i] < start) {
                follow(i, start, new ArrayList<Feature>());
            }
        }
        setResults(transcripts);
    }

    private TernaryTree tree(List<Feature> features) {
        TernaryTree tree = new TernaryTree();
        tree.addAll(new ArrayList<Feature>(features));
        return tree;
    }

    /**
     * @return where a junction end lies among the features: the nearest border on its own side
     *         within tolerance, else the end itself when a feature holds it, else null
     */
    private Integer resolve(TernaryTree tree, int pos, boolean exonEnd) {
        Integer snap = null;
        Integer inside = null;
        for (Feature f : tree.getOverlaps(span(pos, pos), tolerance)) {
            int border = exonEnd ? f.getEnd() : f.getStart();
            if (Math.abs(border - pos) <= tolerance && (snap == null || Math.abs(border - pos) < Math.abs(snap - pos))) {
                snap = border;
            }
            if (f.getStart() <= pos && pos <= f.getEnd()) {
                inside = pos;
            }
        }
        if (snap != null && snap.intValue() != pos) {
            logBorder("junction end " + pos + " snaps to " + snap);
        }
        return snap != null ? snap : inside;
    }

    /**
     * Adds a new feature for a junction end that no feature holds, walked away from the intron
     * when the end's coverage is at or above lowCutOff.
     */
    private void walkFrom(TernaryTree tree, int pos, boolean exonEnd, List<Feature> walks) {
        int coverage = wig.getCoverage(pos);
        if (coverage < lowCutOff || resolve(tree, pos, exonEnd) != null) {
            return;
        }
        Feature here = span(pos, pos);
        Vector<Feature> near = exonEnd ? tree.nextFeatureBefore(here) : tree.nextFeatureAfter(here);
        int stop = exonEnd ? Integer.MIN_VALUE : Integer.MAX_VALUE;
        if (!near.isEmpty()) {
            stop = exonEnd ? near.get(0).getEnd() : near.get(0).getStart();
        }
        int border = walk(pos, exonEnd ? -1 : 1, coverage, true, stop);
        Feature f = exonEnd ? span(border, pos) : span(pos, border);
        logBorder("new feature " + f.getStart() + "-" + f.getEnd() + " from junction end " + pos);
        walks.add(f);
    }

    /**
     * Cuts the features into pieces after each of the cut positions.
     */
    private void cut(List<Feature> features, TreeSet<Integer> cuts) {
        pieces = new ArrayList<Feature>();
        for (Feature f : features) {
            int start = f.getStart();
            for (int c : cuts.subSet(f.getStart(), true, f.getEnd(), false)) {
                logBorder("cut after " + c);
                pieces.add(span(start, c));
                start = c + 1;
            }
            pieces.add(span(start, f.getEnd()));
        }
    }

    /**
     * Links touching pieces and the pieces that junctions {exon end, exon start} join.
     * 
     * @return for each piece, whether anything comes before it
     */
    private boolean[] link(List<int[]> links) {
        int n = pieces.size();
        Map<Integer, Integer> byStart = new HashMap<Integer, Integer>();
        Map<Integer, Integer> byEnd = new HashMap<Integer, Integer>();
        next = new ArrayList<TreeSet<Integer>>();
        boolean[] hasBefore = new boolean[n];
        intronStart = new int[n];
        Arrays.fill(intronStart, Integer.MIN_VALUE);
        for (int i = 0; i < n; i++) {
            byStart.put(pieces.get(i).getStart(), i);
            byEnd.put(pieces.get(i).getEnd(), i);
            next.add(new TreeSet<Integer>());
            if (i > 0 && touch(i - 1, i)) {
                next.get(i - 1).add(i);
                hasBefore[i] = true;
            }
        }
        for (int[] l : links) {
            int to = byStart.get(l[1]);
            next.get(byEnd.get(l[0])).add(to);
            hasBefore[to] = true;
            Integer last = byEnd.get(l[1] - 1);
            if (last != null) {
                intronStart[last] = Math.max(intronStart[last], l[0] + 1);
            }
        }
        return hasBefore;
    }

    private boolean touch(int a, int b) {
        return pieces.get(b).getStart() == pieces.get(a).getEnd() + 1;
    }

    /**
     * Follows every path on from piece q, whose exon started at exonStart, and adds each complete
     * one to the transcripts.
     * 
     * @param exons
     *            the path's exons before the current one
     */
    private void follow(int q, int exonStart, List<Feature> exons) {
        Feature exon = span(exonStart, pieces.get(q).getEnd());
        if (next.get(q).isEmpty()) {
            List<Feature> t = new ArrayList<Feature>(exons);
            t.add(exon);
            transcripts.add(t);
            return;
        }
        for (int to : next.get(q)) {
            boolean touching = touch(q, to);
            int start = touching ? exonStart : pieces.get(to).getStart();
            if (intronStart[to] >= start) {
                continue; // the exon would hold a whole intron
            }
            if (!touching) {
                exons.add(exon);
            }
            follow(to, start, exons);
            if (!touching) {
                exons.remove(exons.size() - 1);
            }
        }
    }
}
