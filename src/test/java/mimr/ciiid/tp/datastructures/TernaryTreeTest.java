/*
 * Checks TernaryTree against a brute-force answer computed from a plain list. It covers overlap
 * queries on trees built by addAll and by insert, removal at the root and inside the tree,
 * rebalancing, and the nearest-feature lookups. features() supplies the shared input, and
 * expected() gives what getOverlaps must return for a key.
 */
package mimr.ciiid.tp.datastructures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Random;
import java.util.TreeSet;

import mimr.ciiid.tp.annotation.Feature;

import org.junit.Test;

public class TernaryTreeTest {

    /** Features on two chromosomes and three strands, many overlapping each other */
    private static ArrayList<Feature> features() {
        // The fixed seed gives the same 60 features on every run.
        Random random = new Random(7);
        ArrayList<Feature> list = new ArrayList<Feature>();
        for (int i = 0; i < 60; i++) {
            int start = random.nextInt(2000);
            // i % 2 alternates the chromosome and i % 3 cycles the strand through '+', '-' and
            // '0'. Starts run 0-1999 and lengths 0-299, so ends reach at most 2298.
            list.add(new Feature(i % 2 == 0 ? "chr1" : "chr2", start, start + random.nextInt(300), "+-0".charAt(i % 3)));
        }
        return list;
    }

    /** The features that getOverlaps must return: same seqname, key's strand or '0', within close */
    private static TreeSet<Feature> expected(ArrayList<Feature> all, Feature key, int close) {
        TreeSet<Feature> result = new TreeSet<Feature>();
        for (Feature f : all) {
            // A '0' strand on either side matches any strand. close widens the key on both sides:
            // key 100-150 with close 25 takes features that end at 75 or later and start at 175 or
            // earlier.
            if (f.getSeqname().equals(key.getSeqname()) && (key.getStrand() == '0' || f.getStrand() == '0' || f.getStrand() == key.getStrand())
                    && f.getStart() <= key.getEnd() + close && f.getEnd() >= key.getStart() - close) {
                result.add(f);
            }
        }
        return result;
    }

    @Test
    public void getOverlapsFindsEveryOverlappingFeatureAndNoOther() {
        ArrayList<Feature> all = features();
        TernaryTree added = new TernaryTree();
        added.addAll(new ArrayList<Feature>(all));
        TernaryTree inserted = new TernaryTree();
        for (Feature f : all) {
            inserted.insert(f);
        }
        // Both ways of building the tree must give the same answers.
        for (TernaryTree tree : new TernaryTree[] { added, inserted }) {
            assertEquals(60, tree.size());
            // Keys 50 bases long start every 37 bases, up to 2294, past every end. Comparing
            // ArrayLists also checks that getOverlaps returns features in TreeSet order.
            for (int start = 0; start < 2300; start += 37) {
                for (char strand : "+-0".toCharArray()) {
                    Feature key = new Feature("chr1", start, start + 50, strand);
                    for (int close : new int[] { 0, 25 }) {
                        assertEquals(key + " close " + close, new ArrayList<Feature>(expected(all, key, close)),
                                new ArrayList<Feature>(tree.getOverlaps(key, close)));
                        assertEquals(strand, key.getStrand());
                    }
                }
            }
        }
    }

    @Test
    public void featureReachingPastAnotherIsFoundBesideIt() {
        TernaryTree tree = new TernaryTree();
        tree.insert(new Feature("chr1", 100, 200, '+'));
        tree.insert(new Feature("chr1", 150, 400, '+'));
        // 150-400 reaches past 100-200, so key 300-350 must find it. With close 100, key 10-20
        // widens to -90..120 and finds only 100-200.
        assertEquals(1, tree.getOverlaps(new Feature("chr1", 300, 350, '+'), 0).size());
        assertEquals(1, tree.getOverlaps(new Feature("chr1", 10, 20, '+'), 100).size());
    }

    @Test
    public void removeRootAndInnerNodesKeepsTheRest() {
        ArrayList<Feature> all = features();
        TernaryTree tree = new TernaryTree();
        tree.addAll(new ArrayList<Feature>(all));
        TreeSet<Feature> left = new TreeSet<Feature>(all);
        for (int i = 0; i < 60; i += 3) {
            // Even steps remove whatever feature is at the root, and odd steps the i-th feature of
            // the list. left mirrors each removal, so the sizes must agree after every step.
            Feature victim = i % 2 == 0 ? tree.feature : all.get(i);
            tree.remove(victim);
            left.remove(victim);
            assertEquals(left.size(), tree.size());
        }
        TreeSet<Feature> iterated = new TreeSet<Feature>();
        // Iteration must give exactly the remaining features, and contains must find each of them.
        for (Feature f : tree) {
            assertTrue(tree.contains(f));
            iterated.add(f);
        }
        assertEquals(left, iterated);
        // No chr3 feature was ever added.
        assertFalse(tree.contains(new Feature("chr3", 1, 2, '+')));

        // Three features at the root's location, beside features on the left and right
        TernaryTree same = new TernaryTree();
        same.insert(new Feature("chr1", 300, 400, '+'));
        same.insert(new Feature("chr1", 100, 200, '+'));
        same.insert(new Feature("chr1", 500, 600, '+'));
        same.insert(new Feature("chr1", 300, 400, '+'));
        same.insert(new Feature("chr1", 300, 400, '+'));
        // Removing the root's feature, one of three equal copies, must keep the other two copies
        // and both neighbours: 4.
        same.remove(same.feature);
        assertEquals(4, same.size());
    }

    @Test
    public void rebalanceKeepsFeaturesFindable() {
        TernaryTree tree = new TernaryTree();
        // Inserts 100 features in ascending order with MAX_STICK_LENGTH lowered to 8. The depth
        // must end below 50, and every feature must still be found.
        tree.MAX_STICK_LENGTH = 8;
        for (int i = 0; i < 100; i++) {
            tree.insert(new Feature("chr1", i * 10, i * 10 + 5, '+'));
        }
        assertTrue(tree.depth() < 50);
        assertEquals(100, tree.size());
        // Base 503 lies inside 500-505 and no other feature.
        assertEquals(1, tree.getOverlaps(new Feature("chr1", 503, 503, '+'), 0).size());
        // The last feature is 990-995.
        assertEquals(new Integer(995), tree.lastElement().getEnd());
    }

    @Test
    public void nextFeatureAfterAndBeforeAreTheNearestOnTheStrand() {
        TernaryTree tree = new TernaryTree();
        tree.insert(new Feature("chr1", 100, 200, '+'));
        tree.insert(new Feature("chr1", 300, 400, '+'));
        tree.insert(new Feature("chr1", 300, 350, '+'));
        tree.insert(new Feature("chr1", 250, 260, '-'));
        tree.insert(new Feature("chr1", 500, 600, '+'));
        // From 220-230 on '+', both features starting at 300 come next, and 100-200 is the nearest
        // before. The '-' feature 250-260 lies in between but is on the other strand.
        Feature position = new Feature("chr1", 220, 230, '+');
        assertEquals(2, tree.nextFeatureAfter(position).size());
        assertEquals(new Integer(300), tree.nextFeatureAfter(position).firstElement().getStart());
        assertEquals(new Integer(100), tree.nextFeatureBefore(position).firstElement().getStart());
    }
}
