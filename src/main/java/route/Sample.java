package route;

/**
 * An edge from an entry to one of its neighbors, the neighbor given by index.
 */
public final class Sample {
	public final int distance;
	public final byte startAngle;
	public final byte endAngle;
	public final int index;

	public Sample(int distance, byte startAngle, byte endAngle, int index) {
		this.distance = distance;
		this.startAngle = startAngle;
		this.endAngle = endAngle;
		this.index = index;
	}
}
