package mimr.ciiid.tp.tests;

/**
 * Marker interface used to indicate slow tests.
 */
public interface Slow {

}
