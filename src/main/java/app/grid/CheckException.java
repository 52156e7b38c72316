/*
 * Throws a plain RuntimeException with the text when the condition is false.
 */
package app.grid;

public final class CheckException extends RuntimeException {
	
	public static void check(boolean condition, String text) {
		if (condition == false) {
			throw new RuntimeException(text);
		}
	}

}
