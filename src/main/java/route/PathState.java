/*
 * Holds the path PathFinder grows: a preallocated stack of PathNodes plus two lookup arrays.
 * byStart is indexed by a node's column and byEnd by its row, and together they show whether
 * either side of a pairing is already used. initialize must run first to size byStart and nodes,
 * and clearStarts to size byEnd. restart then seeds depth 1, and push adds nodes above it.
 */
package route;

import app.grid.Occlusion;
import db.FingerprintRecord;

/**
 * Maintains state data as a path is built.
 */
public final class PathState implements Cloneable {

	/**
	 * Reuses the preallocated node at depth and stores the edge reversed, so edge.to becomes from.
	 * Depth must stay below the entry count that sized nodes.
	 */
	public void push(Edge edge) {
		this.byEnd[edge.to.row] = this.byStart[edge.to.column] = nodes[depth];
		nodes[depth].from = edge.to;
		nodes[depth].to = edge.from;
		depth++;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return snapshot();
	}

	public void touch(int column) {
		byStart[column].hits++;
	}

	public PathState snapshot() {
		var result = new PathState();
		// Index arrays are copied and then pointed at the cloned nodes, not this state's
		// ones.
		result.byStart = (PathNode[]) this.byStart.clone();
		result.byEnd = (PathNode[]) this.byEnd.clone();
		result.nodes = new PathNode[this.nodes.length];
		for (var i = 0; i < nodes.length; i++) {
			if (nodes[i] != null) {
				result.nodes[i] = (PathNode) nodes[i].clone();
			}
		}
		for (var j = 0; j < result.byStart.length; j++) {
			result.byStart[j] = remap(result.byStart[j], result.nodes);
		}
		for (var j = 0; j < result.byEnd.length; j++) {
			result.byEnd[j] = remap(result.byEnd[j], result.nodes);
		}
		result.depth = depth;
		return result;
	}

	/**
	 * Finds node among this state's nodes by identity and returns the copy in the same slot. A
	 * node that isn't found, including null, is returned as is.
	 */
	private PathNode remap(PathNode node, PathNode[] copies) {
		for (var i = 0; node != null && i < nodes.length; i++) {
			if (nodes[i] == node) {
				return copies[i];
			}
		}
		return node;
	}

	PathNode[] byEnd, byStart;

	public PathNode startNode(int column) {
		return byStart[column];
	}

	public int size() {
		return depth;
	}

	public PathNode top() {
		return nodes[depth - 1];
	}

	public PathNode nodeAt(int i) {
		return nodes[i];
	}

	public boolean hasStart(int i) {
		return byEnd[i] != null;
	}

	public boolean hasEnd(int i) {
		return byStart[i] != null;
	}

	PathNode[] nodes;
	int depth;
	public Occlusion.Occluder factory = Occlusion.NONE;

	/**
	 * Unsets only the index slots registered from each live node's from, as push and restart
	 * record them, so no full sweep of the arrays is needed.
	 */
	public void restart(GridPoint seed) {
		for (var i = 0; i < depth; i++) {
			this.byEnd[nodes[i].from.row] = null;
			this.byStart[nodes[i].from.column] = null;
			nodes[i].hits = 0;
		}
		byEnd[seed.row] = byStart[seed.column] = nodes[0];
		nodes[0].from = seed;
		depth = 1;
	}

	public void clearStarts(FingerprintRecord data) {
		// Reallocates only when byEnd is missing or shorter than the record's entry count;
		// otherwise it reuses the array.
		if (byEnd == null || byEnd.length < data.entries.length) {
			byEnd = new PathNode[data.entries.length];
		} else {
			// Zap all information
			//
			for (var i = 0; i < byEnd.length; i++) {
				byEnd[i] = null;
			}
		}
	}

	public void initialize(FingerprintRecord model) {
		this.byStart = new PathNode[model.entries.length];
		nodes = new PathNode[model.entries.length];
		for (var i = 0; i < nodes.length; i++) {
			nodes[i] = new PathNode();
		}
		depth = 0;
	}

}
