package db;

import android.graphics.Point;

/**
 * A minutia: its position in pixels, its direction in 1/256 turns (clockwise in image
 * coordinates) and its type.
 */
public class Minutia {
	public final Point position;
	public final byte direction;
	public final MinutiaType type;

	public Minutia(Point position, byte direction, MinutiaType type) {
		this.position = position;
		this.direction = direction;
		this.type = type;
	}
}
