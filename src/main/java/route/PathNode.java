package route;

/**
 * Represents an edge in a path. A path is built
 * by traversing each point from a starting position,
 * which is identified by the position column.
 *
 */
public final class PathNode implements Cloneable {
	
	@Override
	public Object clone() {
		var result = new PathNode();
		if (from != null) {
			result.from = from.copy();
		}
		result.hits = hits;
		if (to != null) {
			result.to = to.copy();
		}
		return result;
	}
	
	/**
	 * from is the pair this node adds and to the pair it came from; either may be null, which
	 * clone allows for.
	 */
	public GridPoint from, to;
	/**
	 * Number of times a later candidate edge matched
	 * this node again.
	 */
	public int hits;
}
