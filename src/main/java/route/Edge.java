/*
 * An immutable pair of grid points, queued by EdgeQueue and pushed onto PathState.
 */
package route;

public final class Edge {
	public Edge(GridPoint from, GridPoint to) {
		this.from = from;
		this.to = to;
	}
	
	public final GridPoint from, to;
}
