/*
 * Checks how Feature.overlapType classifies a key against the fixed feature 100-200 on chr1 '+',
 * and how strictCompareTo orders features by seqname, strand and position.
 */
package mimr.ciiid.tp.annotation;

import static org.junit.Assert.assertEquals;

import mimr.ciiid.tp.annotation.Feature.OverlapType;

import org.junit.Test;

public class FeatureTest {

    /**
     * Compares the key with 100-200 on the same seqname and strand, using the given closeness
     * margin, and keeps only the type.
     */
    private static OverlapType type(int keyStart, int keyEnd, int close) {
        return new Feature("chr1", 100, 200, '+').overlapType(new Feature("chr1", keyStart, keyEnd, '+'), close).type;
    }

    @Test
    public void overlapTypeTellsHowTheKeyLies() {
        assertEquals(OverlapType.CLOSE, type(100, 200, 0));
        // Both ends of 95-205 lie within 5 bases of 100 and 200, so with close 5 the key counts as
        // CLOSE.
        assertEquals(OverlapType.CLOSE, type(95, 205, 5));
        assertEquals(OverlapType.LCS, type(100, 300, 0));
        assertEquals(OverlapType.LCB, type(100, 150, 0));
        assertEquals(OverlapType.RCS, type(50, 200, 0));
        assertEquals(OverlapType.RCB, type(150, 200, 0));
        assertEquals(OverlapType.SMALLER, type(50, 300, 0));
        assertEquals(OverlapType.BIGGER, type(120, 180, 0));
        assertEquals(OverlapType.LEFT_OVERLAP, type(50, 150, 0));
        assertEquals(OverlapType.RIGHT_OVERLAP, type(150, 300, 0));
        assertEquals(OverlapType.LEFT_CLOSE_NONE, type(10, 50, 0));
        assertEquals(OverlapType.RIGHT_CLOSE_NONE, type(250, 300, 0));
    }

    @Test
    public void strictCompareToOrdersOtherSeqnamesAndStrandsFirst() {
        Feature f = new Feature("chr2", 100, 200, '+');
        // A key starting after the feature's end gives -1, one ending before its start gives 1,
        // and one sharing base 200 gives 0.
        assertEquals(-1, f.strictCompareTo(new Feature("chr2", 201, 300, '+')));
        assertEquals(1, f.strictCompareTo(new Feature("chr2", 10, 99, '+')));
        assertEquals(0, f.strictCompareTo(new Feature("chr2", 200, 300, '+')));
        // A different seqname or strand settles the result even when positions are equal: chr2
        // against chr1 gives 1, and '+' against '-' gives -1.
        assertEquals(1, f.strictCompareTo(new Feature("chr1", 100, 200, '+')));
        assertEquals(-1, f.strictCompareTo(new Feature("chr2", 100, 200, '-')));
    }
}
