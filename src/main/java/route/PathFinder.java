package route;

import app.config.Injected;
import app.config.Parameter;
import app.config.Pools;
import app.grid.Acceptor;
import app.grid.Occlusion;
import app.scoring.ScoreFeatures;
import app.scoring.ScoreWeights;
import app.scoring.SearchInput;
import db.FingerprintRecord;
import java.util.Locale;
import java.util.regex.Pattern;

public final class PathFinder {

	/**
	 * The neighbor table is cached on the text; the spatial grid is rebuilt each call.
	 */
	public SearchInput plan(FingerprintRecord text) {
		var options = Pools.acquire(neighborTable);
		options.prepare(text);
		
		var check = new SpatialGrid(text, filter);
		return new SearchInput(text, options, check);
	}

	/**
	 * Given a starting position create a new path by
	 * adding successive neighbors.
	 */
	void explore(FingerprintRecord text) {
		
		// Grows the path from the newest node, drops queued edges that reuse a point, then pushes
		// the next queued edge, until the queue is empty.
		while (true) {
			
			// Get candidates from current top of the stack and queue
			// them, then continue with the next queued edge.
			//
			extend(text);
			queue.prune(pathState);
			if (queue.size() == 0)
				break;
			pathState.push(queue.pop());
		}
	}

	/**
	 * Given the current position, find all the possibilities for
	 * extending the grid path by one layer. All valid expandable points
	 * will be added to the queue to be processed at another time.
	 */
	void extend(FingerprintRecord text) {
		// The head's column selects route neighbors and its row this text's neighbors, matching
		// the order findCandidates expects.
		var head = pathState.top().from;
		var lhs = route.model.neighbors[head.column];
		var rhs = this.table.neighbors[head.row];
		var candidates = this.filter.findCandidates(lhs, rhs);
		for (var candidate : candidates) {
			var end = candidate.target;
			// If either side has been used, then the same points
			// have to align
			if (pathState.hasStart(end.row) || pathState.hasEnd(end.column)) {
				if (pathState.hasEnd(end.column)) {
					// This edge has been part of another path
					PathNode prior = pathState.startNode(end.column);
					if (prior.from.row == end.row) {
						// It maps to the same point, so count
						// a hit for both ends
						pathState.touch(head.column);
						pathState.touch(end.column);
					}
				}
				continue;
			}
			// The candidate's distance is its priority in the queue.
			queue.add(new Edge(head, end), candidate.position);
		}
	}
	
	public float search(FingerprintRecord text) {
		
		// Walk all the crossing points. The results of each
		// path will be scored and the best one saved.
		//
		reset(text);
		this.iterations = 0;
		this.steps = 0;
		this.bestScore = 0;
		this.bestPoint = new GridPoint();
		// Each seed is scored by a full explore; iterations cap all seeds, while steps count only
		// seeds whose path reached three nodes.
		this.searcher.search(route, text, new Acceptor<GridPoint>() {
			@Override
			public boolean accepts(GridPoint c) {
				var v = scoreStep(c, text);
				if (v > bestScore) {
					bestScore = v;
					bestPoint = c;
				}
				iterations++;
				boolean cont = iterations < maxIterations;
				if (cont && pathState.size() >= 3) {
					steps++;
					cont = steps < maxSteps;
				}
				return cont;
			}
		});
		// pathState now holds the last seed's path, so the best one is rebuilt when an occluder is
		// reported.
		if (bestScore > 0 && factory.isOccluded()) {
			// Re-perform pass of best mapping against target
			//
			pathState.restart(bestPoint);
			explore(text);
		}
		return bestScore;
	}
	
	void reset(FingerprintRecord model) {
		pathState.clearStarts(model);
		queue.clear();
		table.prepare(model);		
	}
	
	/**
	 * Must run before search: sizes pathState for the route text and takes a separate pooled table
	 * for searched texts.
	 */
	public void setRoute(SearchInput route) {
		this.route = route;
		pathState.initialize(route.text);
		table = Pools.acquire(neighborTable);
	}

	@Override
	public String toString() {
		// The value order must match parseStats.
		return String.format(Locale.ROOT, "%d,%d RPS:%d,%d ET:%d,%d MA:%d,%.8f,%.8f MS:%.8f,%.8f,%.8f,%.8f,%.8f,%.8f,%.8f EL:%d,%d", maxIterations, maxSteps, searcher.minDistance, searcher.limit, neighborTable.searchRadius, neighborTable.neighborCount, scorer.threshold, scorer.xFactor, scorer.yFactor, stats.weightF, stats.weightI,
						stats.weightG, stats.weightH, stats.weightJ, stats.weightK, stats.weightL, filter.limit, filter.mask);
	}

	private static Pattern statsPattern;

	/**
	 * Reads values in toString order after skipping one leading number; labels are not matched,
	 * and too few numbers makes group throw.
	 */
	public void parseStats(String tags) {
		if (statsPattern == null) {
			statsPattern = Pattern.compile("(-?[\\d\\.]+)");
		}
		var m = statsPattern.matcher(tags);
		m.find();
		m.find();
		maxIterations = Integer.parseInt(m.group());
		m.find();
		maxSteps = Integer.parseInt(m.group());
		m.find();
		searcher.minDistance = Integer.parseInt(m.group());
		m.find();
		searcher.limit = Integer.parseInt(m.group());
		m.find();
		neighborTable.searchRadius = Integer.parseInt(m.group());
		m.find();
		neighborTable.neighborCount = Integer.parseInt(m.group());
		m.find();
		scorer.threshold = Integer.parseInt(m.group());
		m.find();
		scorer.xFactor = Float.parseFloat(m.group());
		m.find();
		scorer.yFactor = Float.parseFloat(m.group());
		m.find();
		stats.weightF = Float.parseFloat(m.group());
		m.find();
		stats.weightI = Float.parseFloat(m.group());
		m.find();
		stats.weightG = Float.parseFloat(m.group());
		m.find();
		stats.weightH = Float.parseFloat(m.group());
		m.find();
		stats.weightJ = Float.parseFloat(m.group());
		m.find();
		stats.weightK = Float.parseFloat(m.group());
		m.find();
		stats.weightL = Float.parseFloat(m.group());
		m.find();
		filter.limit = Integer.parseInt(m.group());
		m.find();
		filter.mask = (byte) Integer.parseInt(m.group());
	}
	
	/**
	 * Leaves pathState holding this seed's path.
	 */
	float scoreStep(GridPoint seed, FingerprintRecord text) {
		
		pathState.restart(seed);
		explore(text);
		
		// See how good this match is
		//
		scorer.analyze(pathState, filter, route.text, text);
		return stats.score(scorer);
	}

	public @Injected RouteSearch searcher = new RouteSearch();
	private SearchInput route;
	public @Injected PathState pathState = new PathState();
	public @Injected NeighborTable neighborTable = new NeighborTable();
	private NeighborTable table;
	public @Injected EdgeQueue queue = new EdgeQueue();
	public @Injected ScoreFeatures scorer = new ScoreFeatures();
	public @Injected ScoreWeights stats = new ScoreWeights();
	public @Injected CandidateFinder filter = new CandidateFinder();
	private int iterations, steps;
	private float bestScore;
	private GridPoint bestPoint;
	public @Parameter int maxIterations = 70;
	public @Parameter int maxSteps = 7538;
	public Occlusion.Occluder factory = Occlusion.NONE;
}
