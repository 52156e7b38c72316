/*
 * Turns two oriented points into a Metric: the rounded Euclidean distance, and each point's angle
 * measured relative to the line joining them.
 */
package route;

import app.grid.Angles;
import app.grid.Point;
import numeric.FastMath;

public final class EdgeMath {

	public static void computeEdge(Point from, byte fromAngle, Point to, byte toAngle, Metric out) {
		// Compute delta in double, coerce to int at end
		
		var x = (double) (to.col - from.col);
		var y = (double) (to.row - from.row);
		var offset = 0;
		// Folds the delta into one quadrant with a half turn (0x80) and a quarter turn (0x40),
		// adding each to offset so the byte angle can be restored.
		if (y < 0) {
			x = -x;
			y = -y;
			offset += 0x80;
		}
		if (x < 0) {
			x = -x;
			var q = x;
			x = y;
			y = q;
			offset += 0x40;
		}
		
		var distance = (int) FastMath.round(FastMath.sqrt(x * x + y * y));
		byte startAngle;
		if (y > 0 || x > 0) {
			var angle = Angles.angleBetween(x, y);
			startAngle = (byte) (offset + Angles.floatToByte(angle));
		} else {
			// Identical points give a zero delta, so no rotation is added and the direction is 0.
			startAngle = (byte) offset;
		}
		var endAngle = Angles.oppositeAngle(startAngle);
		out.distance = distance;
		out.startAngle = Angles.subtractAngles(fromAngle, startAngle);
		out.endAngle = Angles.subtractAngles(toAngle, endAngle);
	}

}
