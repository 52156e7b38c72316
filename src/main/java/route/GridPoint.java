package route;

/**
 * Represents a pair of crossings to be mapped to one another.
 */
public final class GridPoint implements Cloneable {
	/**
	 * Both fields are final, so copy and clone always yield an equal pair.
	 */
	public final int column, row;

	@Override
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}
	
	public GridPoint() {
		column = 0;
		row = 0;
	}
	
	public GridPoint(int from, int to) {
		this.column = from;
		this.row = to;
	}

	public GridPoint copy() {
		return new GridPoint(column, row);
	}
}
