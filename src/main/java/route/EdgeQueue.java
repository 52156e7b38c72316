/*
 * Holds candidate edges by float score; PathFinder.extend fills it. prune drops front edges whose
 * target column or row is already taken in the PathState. When a dropped edge repeats an existing
 * mapping, it credits a hit to both nodes.
 */
package route;

import app.grid.FloatPriorityQueue;

public final class EdgeQueue {
	
	public void clear() {
		heap.clear();
	}
	
	public Edge pop() { return heap.poll(); }
	
	public void add(Edge e, float score) {
		heap.add(score, e);
	}

	private final FloatPriorityQueue<Edge> heap = new FloatPriorityQueue<>();

	public int size() {
		return heap.size();
	}

	public void prune(PathState state) {
		while (heap.size() > 0 && (state.hasEnd(heap.peek().to.column) || state.hasStart(heap.peek().to.row))) {
			var front = heap.poll();
			if (state.hasEnd(front.to.column)) {
				var prior = state.startNode(front.to.column);
				if (prior.from.row == front.to.row) {
					// Matching start and end for this node
					state.touch(front.from.column);
					state.touch(front.to.column);
				}
			}
		}		
	}
}
