package route;

import app.config.Parameter;
import app.grid.Angles;
import java.util.ArrayList;
import java.util.List;

public final class CandidateFinder {
	
	public @Parameter int limit = 13;

	public @Parameter byte mask = Angles.degreesToByte(10);

	/**
	 * Both arrays must be in ascending distance order: firstInRange only moves forward, and the
	 * inner loop stops at the first start sample beyond maxDistance.
	 */
	public List<Candidate> findCandidates(Sample[] start, Sample[] finish) {

		// Angle differences are wrapped to 0..255 and pass when at most mask or at least the
		// negated mask, which is within mask either way.
		var maxStartAngle = mask & 0xFF;
		var maxEndAngle = Angles.negateAngle(mask) & 0xFF;
		
		var startCount = start.length;
		var firstInRange = 0;
		var result = new ArrayList<Candidate>();
		for (var endNeighbor : finish) {
			var distance = endNeighbor.distance;
			var startAngle = endNeighbor.startAngle;
			var endAngle = endNeighbor.endAngle;
			var minDistance = distance - limit;
			var maxDistance = distance + limit;
			var to = endNeighbor.index;
			
			for (int j = firstInRange; j < startCount; j++) {
				var startNeighbor = start[j];
				
				if (startNeighbor.distance > maxDistance) {
					break;
				}
				if (startNeighbor.distance < minDistance) {
					// Later end samples have no smaller distance, so this start sample is dropped
					// for them too.
					firstInRange++;
					continue;
				}

				var diff = startNeighbor.startAngle - startAngle;					
				diff &= 0xFF;

				if (diff > maxStartAngle && diff < maxEndAngle) {
					continue;
				}
				
				diff = startNeighbor.endAngle - endAngle;
				diff &= 0xFF;
				if (diff > maxStartAngle && diff < maxEndAngle) {
					continue;
				}
				
				var candidate = new Candidate();
				candidate.target = new GridPoint(startNeighbor.index, to);
				// The end sample's distance becomes the queue priority of this candidate.
				candidate.position = distance;
				result.add(candidate);
			}
		}
		
		return result;
	}

	/**
	 * Check if an edge is a candidate for mapping to a second edge
	 * @param distance Distance between edge endpoints
	 * @param startAngle Source location angle
	 * @param endAngle Destination location angle
	 * @param edge Edge for comparison
	 * @return True if the edge might be a fit, otherwise false.
	 */
	public boolean accepts(int distance, byte startAngle, byte endAngle, Metric edge) {
		
		// The distance tolerance includes limit on both sides.
		var diff = distance - edge.distance;
		if (diff < -limit || diff > limit) {
			return false;
		}
		var maxAngle = Angles.negateAngle(mask) & 0xFF;
		diff = Angles.subtractAngles(startAngle, edge.startAngle) & 0xFF;
		if (diff > mask && diff < maxAngle) {
			return false;
		}
		diff = Angles.subtractAngles(endAngle, edge.endAngle) & 0xFF;
		if (diff > mask && diff < maxAngle) {
			return false;
		}
		return true;
	}

	public static final class Candidate {
		public GridPoint target;
		public int position;
	}
}
