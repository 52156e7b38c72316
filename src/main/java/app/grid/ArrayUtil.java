/*
 * Reverses count elements from startIndex in place by swapping mirrored pairs; an odd middle
 * element stays put.
 */
package app.grid;

public final class ArrayUtil {
	
	public static void reverseRange(Object[] array, int startIndex, int count) {
		int i = startIndex + count - 1;
		for (int j = 0; j < count / 2; j++) {
			Object c = array[startIndex + j];
			array[startIndex + j] = array[i - j];
			array[i - j] = c;
		}
	}

}
