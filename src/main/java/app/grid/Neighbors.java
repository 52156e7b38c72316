/*
 * Fixed (col, row) offsets for the four edge-sharing neighbors and all eight surrounding cells,
 * each array ordered by row then column.
 */
package app.grid;

public final class Neighbors {
	/**
	 * The offsets of the four neighboring points
	 */
	public static final Point[] cardinalOffsets = { new Point(0, -1), new Point(-1, 0),
			new Point(1, 0), new Point(0, 1) };
	
	public static final Point[] allOffsets = { new Point(-1, -1), new Point(0, -1), new Point(1, -1),
		new Point(-1, 0), new Point(1, 0),
		new Point(-1, 1), new Point(0, 1), new Point(1, 1) };

}
