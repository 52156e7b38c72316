/*
 * Maps a source area onto a coarser grid with cellSize times fewer cells per axis, rounded up.
 * Edge arrays give each coarse cell's bounds in source coordinates. A second map holds each cell's
 * centre, and a padded grid puts its edges at those centres, with 0 and the source size at the
 * ends. buildToSource reads scaledCells and buildPaddedCells reads scaledToSource, so the
 * constructor's order must stay.
 */
package app.grid;

public final class ScaledGrid {
	public final Size sourceSize, scaledSize, paddedSize;
	public final Box scaledBounds, paddedBounds;
	public final AxisMap toScaled;
	public final CellGrid scaledCells;
	public final AxisMap scaledToSource;
	public final CellGrid paddedCells;

	public ScaledGrid(Size sourceSize, int cellSize) {
		this.sourceSize = sourceSize;
		scaledSize = new Size(GeomUtil.ceilDiv(sourceSize.width, cellSize),
				GeomUtil.ceilDiv(sourceSize.height, cellSize));
		paddedSize = padSize(scaledSize);
		scaledBounds = new Box(scaledSize);
		paddedBounds = new Box(paddedSize);
		toScaled = buildToScaled();
		scaledCells = new CellGrid(toScaled);
		scaledToSource = buildToSource();
		paddedCells = buildPaddedCells();
	}

	private static Size padSize(Size size) {
		return new Size(size.width + 1, size.height + 1);
	}

	private AxisMap buildToScaled() {
		AxisMap result = new AxisMap(paddedSize);
		for (int i = 0; i < paddedSize.height; i++)
			result.ys[i] = sourceSize.height * i / scaledSize.height;
		for (int i = 0; i < paddedSize.width; i++)
			result.xs[i] = sourceSize.width * i / scaledSize.width;
		return result;
	}

	private AxisMap buildToSource() {
		AxisMap result = new AxisMap(scaledSize);
		Box bounds = new Box();
		for (int i = 0; i < scaledSize.height; i++) {
			scaledCells.fillBounds(0, i, bounds);
			result.ys[i] = bounds.centerY();
		}
		for (int i = 0; i < scaledSize.width; i++) {
			scaledCells.fillBounds(i, 0, bounds);
			result.xs[i] = bounds.centerX();
		}
		return result;
	}
	
	private CellGrid buildPaddedCells() {
		// Holds scaledSize + 2 entries per axis: 0, each cell centre, then the source size.
		AxisMap map = new AxisMap(new Size(paddedSize.width + 1, paddedSize.height + 1));
		map.ys[0] = 0;
		for (int i = 0; i < scaledSize.height; i++)
			map.ys[i + 1] = scaledToSource.ys[i];
		map.ys[scaledSize.height + 1] = sourceSize.height;
		map.xs[0] = 0;
		for (int i = 0; i < scaledSize.width; i++)
			map.xs[i + 1] = scaledToSource.xs[i];
		map.xs[scaledSize.width + 1] = sourceSize.width;
		return new CellGrid(map);
	}
	

	public static final class AxisMap {
		public final int[] xs, ys;

		public AxisMap(Size size) {
			this.xs = new int[size.width];
			this.ys = new int[size.height];
		}
	}

	public static final class CellGrid {
		public final AxisMap map;

		public CellGrid(AxisMap map) {
			this.map = map;
		}

		/**
		 * Cell (col, row) spans entries col..col+1 and row..row+1, so each map needs one more
		 * entry than there are cells.
		 */
		private void fillBounds(int col, int row, Box result) {
			result.setBounds(map.xs[col], map.ys[row], map.xs[col + 1], map.ys[row + 1]);
		}
	}
	

}
