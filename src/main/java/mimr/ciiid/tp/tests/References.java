package mimr.ciiid.tp.tests;

/**
 * Marker interface for reference tests.
 */
public interface References {
	
}
