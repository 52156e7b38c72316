/*
 * Mutable integer point whose equality uses both coordinates and whose natural order is row-major,
 * comparing row first and then column.
 */
package app.grid;

import java.io.Serializable;

/**
 * Describes a point on a two-dimensional coordinate system.
 */
public final class Point implements Serializable, Comparable {

	public int col, row;

	public Point(int col, int row) {
		this.col = col;
		this.row = row;
	}
	
	public int hashCode() {
		// Point(3, 2) hashes to 20003; changing col or row while the point sits in a hashed
		// collection breaks lookup.
		return col + row * 10000;
	}

	public boolean equals(Object other) {
		return other instanceof Point &&
				col == ((Point) other).col &&
				row == ((Point) other).row;
	}

	public String toString() {
		// Prints the row before the column: Point(3, 2) gives [2, 3].
		return "[" + row + ", " + col + "]";
	}
	
	public int compareRowMajor(Point other) {
		if (this.row < other.row)
			return -1;
		else if (this.row > other.row)
			return 1;
		else {
			if (this.col < other.col)
				return -1;
			else if (this.col > other.col)
				return 1;
			else
				return 0;
		}
	}

	@Override
	public int compareTo(Object o) {
		return compareRowMajor((Point) o);
	}
}
