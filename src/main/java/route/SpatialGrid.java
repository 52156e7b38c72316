/*
 * Indexes every ordered pair of distinct entries as a Neighbor in a grid keyed by start-angle
 * bucket, end-angle bucket and distance bucket, sized from CandidateFinder's mask and limit. Each
 * pair is stored in all cells within one mask of its angles and one limit of its distance, so
 * CellIterator can read one cell instead of its neighbours. A cell holds null, one Neighbor, or an
 * ArrayList once a second arrives.
 */
package route;

import app.grid.Angles;
import app.grid.GeomUtil;
import db.FingerprintRecord;
import java.util.ArrayList;

public final class SpatialGrid {

	public SpatialGrid(FingerprintRecord model, CandidateFinder config) {

		this.config = config;
		var limit = config.limit;
		var mask = config.mask;

		// Allocate array based on mask and limit
		//
		var angleSlots = GeomUtil.ceilDiv(256, mask);
		// Distance buckets cover up to 720; the default limit 13 gives 55 slots.
		var distanceSlots = 720 / limit;
		cells = new Object[angleSlots][angleSlots][distanceSlots];
		var metric = new Metric();
		for (var startIndex = 0; startIndex < model.entries.length; startIndex++) {
			var startPoint = model.entries[startIndex].point;
			var startAngle = model.entries[startIndex].angle;
			for (var endIndex = 0; endIndex < model.entries.length; endIndex++) {
				if (startIndex == endIndex)
					continue;
				EdgeMath.computeEdge(startPoint, startAngle, model.entries[endIndex].point, model.entries[endIndex].angle, metric);
				var neighbor = new Neighbor(metric.distance, metric.startAngle, metric.endAngle, startIndex, endIndex);
				// A distance bucket range spans one limit either way: distance 100 with limit 13
				// covers buckets 6 to 8.
				var minDistance = (metric.distance - limit) / limit;
				var maxDistance = (metric.distance + limit) / limit;
				var minStart = (Angles.subtractAngles(metric.startAngle, mask) & 0xFF) / mask;
				// The upper angle bound is exclusive and taken modulo angleSlots, so a range
				// crossing zero wraps. The loops below wrap start and end the same way and stop on
				// reaching the bound.
				var maxStart = (Angles.addAngles(metric.startAngle, mask) & 0xFF) / mask + 1;
				maxStart %= angleSlots;
				var minEnd = (Angles.subtractAngles(metric.endAngle, mask) & 0xFF) / mask;
				var maxEnd = (Angles.addAngles(metric.endAngle, mask) & 0xFF) / mask + 1;
				maxEnd %= angleSlots;
				for (var distance = minDistance; distance <= maxDistance; distance++) {
					for (var start = minStart; start != maxStart; start++) {
						if (start >= angleSlots) {
							start %= angleSlots;
							if (start == maxStart)
								break;
						}
						for (var end = minEnd; end != maxEnd; end++) {
							if (end >= angleSlots) {
								end %= angleSlots;
								if (end == maxEnd)
									break;
							}
							var o = cells[start][end][distance];
							if (o == null) {
								cells[start][end][distance] = neighbor;
							} else if (o instanceof Neighbor) {
								var list = new ArrayList<Neighbor>();
								list.add((Neighbor) o);
								list.add(neighbor);
								cells[start][end][distance] = list;
							} else {
								@SuppressWarnings("unchecked")
								var list = (ArrayList<Neighbor>) o;
								list.add(neighbor);
							}
						}
					}
				}
			}
		}
	}
	protected final CandidateFinder config;
	protected final Object[][][] cells;
}
