/*
 * Static integer-geometry helpers over Point and Size: negation, line rasterizing, squared
 * distance, ceiling division and area, plus a list shuffle driven by the caller's Random.
 */
package app.grid;

import numeric.FastMath;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

public final class GeomUtil {
	
	public static Point negate(Point point) {
		return new Point(-point.col, -point.row);
	}

	public static int compareInts(int x, int y) {
		if (x < y)
			return -1;
		else if (x > y)
			return 1;
		else
			return 0;
	}
	
	/**
	 * Steps one unit along the longer axis and truncates the other axis's scaled offset, returning
	 * |major| + 1 points with both ends included: (0,0) to (4,2) gives
	 * (0,0),(1,0),(2,1),(3,1),(4,2). Equal endpoints give just a.
	 */
	public static Point[] lineBetween(Point a, Point b) {
		Point[] result;
		int c = b.col - a.col;
		int r = b.row - a.row;
		if (FastMath.abs(c) >= FastMath.abs(r)) {
			result = new Point[FastMath.abs(c) + 1];
			if (c > 0) {
				for (int col = 0; col <= c; col++) {
					result[col] = new Point(a.col + col,
							a.row + (int) (col * ((float) r / c)));
				}
			}
			else if (c < 0) {
				for (int col = 0; col <= -c; col++) {
					result[col] = new Point(a.col - col,
							a.row - (int) (col * ((float) r / c)));
				}
			}
			else {
				// c == 0
				result[0] = a;
			}
		}
		else {
			result = new Point[FastMath.abs(r) + 1];
			if (r > 0) {
				for (int row = 0; row <= r; row++) {
					result[row] = new Point(a.col + (int) (row * ((float) c / r)),
							a.row + row);
				}
			}
			else if (r < 0) {
				for (int row = 0; row <= -r; row++) {
					result[row] = new Point(a.col - (int) (row * ((float) c / r)),
							a.row - row);
				}
			}
			else {
				// r == 0
				result[0] = a;
			}
		}
		return result;
	}

	/**
	 * Returns a shuffled copy of the input.
	 */
	public static <T> List<T> shuffled(List<T> list, Random random) {
		// Runs Fisher-Yates on a copied array, so the input list keeps its order; the result is a
		// fixed-size list over that array.
		Object[] array = list.toArray();
		for (int i = array.length - 1; i > 0; i--) {
	        int index = random.nextInt(i + 1);
	        Object a = array[i];
	        array[i] = array[index];
	        array[index] = a;
	    }
		return (List<T>) Arrays.asList(array);
	}

	public static int squaredDistance(Point p0, Point p1) {
		// A null point counts as the origin, so the other point's squared length is returned.
		if (p0 == null)
			return p1.col * p1.col + p1.row * p1.row;
		if (p1 == null)
			return p0.col * p0.col + p0.row * p0.row;
		int c = p0.col - p1.col;
		int r = p0.row - p1.row;
		return c * c + r * r;
	}
	
	private static final byte[] bitLengths = buildBitLengths();

	/**
	 * Entry i holds the bit length of i, found by shifting right until zero: 5 gives 3, and 0
	 * gives 0.
	 */
	private static byte[] buildBitLengths() {
		byte[] result = new byte[0x100];
		for (int i = 0; i < 0x100; i++) {
			int zeros = 0;
			for (int j = i; j > 0; j >>= 1) {
				zeros++;
			}
			result[i] = (byte) zeros;
		}
		return result;
	}

	/**
	 * Rounds up for positive arguments: 10 and 4 give 13 / 4 = 3.
	 */
	public static int ceilDiv(int n, int divisor) {
		return (n + divisor - 1) / divisor;
	}

	public static int area(Size matrixSize) {
		return matrixSize.width * matrixSize.height;
	}

	public static float snapToStep(float step, float value, float maxStep) {
			return step * (float) FastMath.limit(value / step, maxStep); 
	}

}
