package route;

/**
 * An edge between the entries from and to of one record.
 */
public final class Neighbor {
	public final int distance;
	public final byte startAngle;
	public final byte endAngle;
	public final int from;
	public final int to;

	public Neighbor(int distance, byte startAngle, byte endAngle, int from, int to) {
		this.distance = distance;
		this.startAngle = startAngle;
		this.endAngle = endAngle;
		this.from = from;
		this.to = to;
	}
}
