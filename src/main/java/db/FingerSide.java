package db;

/**
 * Hand of a finger position; UNKNOWN for a finger of unknown position.
 */
public enum FingerSide {
	UNKNOWN, RIGHT, LEFT
}
