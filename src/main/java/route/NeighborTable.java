/*
 * For each entry of a FingerprintRecord, builds a distance-sorted array of up to neighborCount
 * other entries. Each is kept as a Sample holding edge distance, relative angles and target index.
 * prepare reuses the table cached on the record and builds one only when the record has none, then
 * stores it back, locking the record for both accesses.
 */
package route;

import app.config.Parameter;
import app.grid.GeomUtil;
import app.grid.Occlusion;
import db.FingerprintRecord;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

public final class NeighborTable {

	public static Occlusion.Occluder sorter = Occlusion.NONE;
	
	public Sample[][] neighbors;

	public @Parameter int searchRadius = 490;
	
	public @Parameter int neighborCount = 9;

	private void buildNeighbors(FingerprintRecord data) {

		neighbors = new Sample[data.entries.length][];

		var choices = new ArrayList<Sample>();
		var distances = new int[data.entries.length];
		var distance = new Metric();
		
		for (var i = 0; i < neighbors.length; i++) {
			
			// Gather up all valid neighbors
			//
			var source = data.entries[i].point;
			// The default cutoff is searchRadius squared (490 gives 240100), matching the squared
			// distances compared below.
			var maxDistance = searchRadius * searchRadius;
			// With more other entries than neighborCount, the cutoff becomes the squared distance
			// at sorted position neighborCount. Position 0 is the entry itself at 0, so with
			// neighborCount 9 this is the 9th closest other entry.
			if (data.entries.length - 1 > neighborCount) {
				// Too many crossings to consider all of them,
				// so only accept those within the squared distance
				// of the neighborCount-th closest crossing
				for (var j = 0; j < data.entries.length; j++) {
					distances[j] = GeomUtil.squaredDistance(source, data.entries[j].point);
				}
				Arrays.sort(distances);
				// Ties at the cutoff can admit more than neighborCount entries; the trim after
				// sorting cuts them back.
				maxDistance = distances[neighborCount];
			}
			var startAngle = data.entries[i].angle;
			for (var j = 0; j < data.entries.length; j++) {
				var target = data.entries[j].point;
				if (j == i)
					continue;
				if (GeomUtil.squaredDistance(source, target) <= maxDistance) {
					EdgeMath.computeEdge(source, startAngle, target, data.entries[j].angle, distance);
					choices.add(new Sample(distance.distance, distance.startAngle, distance.endAngle, j));
				}
			}

			// Sort neighbors by distance, keep the closest subset
			//
			Collections.sort(choices, new Comparator() {
				@Override
				public int compare(Object o1, Object o2) {
					var t1 = (Sample) o1;
					var t2 = (Sample) o2;
					return compareSamples(t1, t2);
				}
				// Ordering by distance and then by index keeps equal-distance neighbors in a fixed
				// order.
				public int compareSamples(Sample t1, Sample t2) {
					var i = GeomUtil.compareInts(t1.distance, t2.distance);
					if (i == 0) {
						i = GeomUtil.compareInts(t1.index, t2.index);
					}
					return i;
				}
			});
			if (choices.size() > neighborCount) {
				choices.subList(neighborCount, choices.size()).clear();
			}
			var nt = new Sample[choices.size()];
			neighbors[i] = choices.toArray(nt);
			choices.clear();
		}
	}

	public void prepare(FingerprintRecord model) {
		synchronized (model) {
			neighbors = model.neighbors;
		}
		if (neighbors == null) {
			buildNeighbors(model);
			synchronized (model) {
				model.neighbors = neighbors;
			}
		}
	}
}
