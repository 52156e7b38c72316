/*
 * Groups a fingerprint record with the neighbor table and spatial grid that ParallelMatcher passes
 * to each PathFinder as its route.
 */
package app.scoring;

import db.FingerprintRecord;
import route.NeighborTable;
import route.SpatialGrid;

public final class SearchInput {

    public final FingerprintRecord text;
    public final NeighborTable model;
    public final SpatialGrid options;

    public SearchInput(FingerprintRecord text, NeighborTable model, SpatialGrid options) {
        this.text = text;
        this.model = model;
        this.options = options;
    }
}
