package db;

/**
 * Minutia types of ISO/IEC 19794-2.
 */
public enum MinutiaType {
	Other, Ending, Bifurcation
}
