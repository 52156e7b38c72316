package route;

/**
 * Distance and relative angles of the edge between two
 * crossing points.
 */
public final class Metric {
	/**
	 * Distance between the two crossings
	 */
	public int distance;
	/**
	 * The angle of the source crossing
	 */
	public byte startAngle;
	/**
	 * The angle of the destination crossing
	 */
	public byte endAngle;
}
