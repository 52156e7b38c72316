/*
 * Generates seed pairings for PathFinder by walking edges between the probe record's entries and
 * finding matching stored edges through CellIterator. search first attaches the iterator to the
 * input's grid. It then scans edges of at least minDistance, and shorter ones only if the first
 * pass didn't stop. Scanning halts when the acceptor declines a seed or count reaches limit, and
 * count carries across both passes.
 */
package route;

import app.config.Parameter;
import app.grid.Acceptor;
import app.grid.Chooser;
import app.grid.Occlusion;
import app.scoring.SearchInput;
import db.FingerprintRecord;

public final class RouteSearch {

	public boolean scan(SearchInput input, FingerprintRecord text, Chooser<Metric> filter, Acceptor<GridPoint> output) {

		var more = true;
		if (count >= limit) {
			more = false;
		}
		else {
			var distance = new Metric();
			// For each span s, i0 runs in s+1 interleaved strides and pairs with i0+s, wrapped
			// modulo the entry count. With 5 entries and s 1, j 0 visits 0, 2, 4 and j 1 visits 1,
			// 3, so each entry starts one edge per span.
			for (var crossingSpan = 1; crossingSpan < text.entries.length; crossingSpan++) {
				for (var j = 0; j < crossingSpan + 1; j++) {
					for (var i0 = j; i0 < text.entries.length; i0 += crossingSpan + 1) {
						var i1 = (i0 + crossingSpan) % text.entries.length;
						EdgeMath.computeEdge(text.entries[i0].point, text.entries[i0].angle, text.entries[i1].point, text.entries[i1].angle, distance);
						if (!filter.accepts(distance)) {
							continue;
						}
						Neighbor n;
						for (n = candidates.seek(distance); n != null; n = candidates.next()) {
							var c = new GridPoint(n.from, i0);
							if (!output.accepts(c)) {
								return false;
							}
							count++;
							if (count >= limit) {
								return false;
							}
						}
					}
				}
			}
		}
		return more;
	}

	public void search(SearchInput input, FingerprintRecord text, Acceptor<GridPoint> output) {
		
		// Two passes: first the edges at least minDistance long,
		// then the shorter ones.
		//
		
		count = 0;
		candidates.attach(input.options);
		if (!scan(input, text, new Chooser<Metric>() {
			@Override
			public boolean accepts(Metric m) {
				return m.distance >= minDistance;
			}
		}, output)) {
			return;
		}
		if (scan(input, text, new Chooser<Metric>() {
			@Override
			public boolean accepts(Metric m) {
				return m.distance < minDistance;
			}
		}, output)) {
			return;
		}
	}

	int count;
	
	public @Parameter int minDistance = 58;
	public @Parameter int limit = 1633;
	final CellIterator candidates = new CellIterator();
	public Occlusion.Occluder factory = Occlusion.NONE;
	
}
