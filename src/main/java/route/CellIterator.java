/*
 * Finds stored neighbors in a SpatialGrid whose distance and angles pass CandidateFinder.accepts
 * for a given edge. attach must run first to take the grid's cells and finder. seek picks one cell
 * from the edge's start angle, end angle and distance, and returns the first match. next continues
 * through that cell's list and returns null once the list is used up.
 */
package route;

import java.util.ArrayList;

/**
 * Looks for existing routes in a {@code Neighbor} array that
 * roughly match a specified route edge.
 */
public final class CellIterator {

	public Neighbor next() {
		if (bucket != null) {
			while (index < bucket.size()) {
				var n = bucket.get(index);
				if (config.accepts(n.distance, n.startAngle, n.endAngle, probe)) {
					return bucket.get(index++);
				}
				index++;
			}
		}
		return null;
	}

	public void attach(SpatialGrid model) {
		config = model.config;
		cells = model.cells;
	}

	public Neighbor seek(Metric edge) {
		var def = cells[(edge.startAngle & 0xFF) / config.mask][(edge.endAngle & 0xFF) / config.mask][edge.distance / config.limit];
		Neighbor result = null;
		if (def != null) {
			// A cell holding a single Neighbor leaves bucket null, so next returns null straight
			// after seek.
			bucket = def instanceof ArrayList ? (ArrayList<Neighbor>) def : null;
			if (bucket != null) {
				index = 0;
				while (index < bucket.size()) {
					var n = bucket.get(index);
					if (config.accepts(n.distance, n.startAngle, n.endAngle, edge)) {
						probe = edge;							
						return bucket.get(index++);
					}
					index++;
				}
			} else {
				var n = (Neighbor) def;
				if (config.accepts(n.distance, n.startAngle, n.endAngle, edge)) {
					return n;
				}
			}
		}
		return result;
	}

	int index;
	private CandidateFinder config;
	private Object[][][] cells;
	private ArrayList<Neighbor> bucket;
	private Metric probe;
}
