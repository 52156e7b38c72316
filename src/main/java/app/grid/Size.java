/*
 * An immutable pair of integer width and height values.
 */
package app.grid;

public final class Size {
	public final int width, height;

	public Size(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
