/*
 * Walks a matched path between two fingerprint records and fills the feature fields that
 * ScoreWeights.score combines: path length, hit counts, how many node pairs share an entry type,
 * and how much each edge between consecutive nodes differs between the two records. analyze
 * overwrites every field on each call, so one instance can be reused. width and height come from
 * the finder and act as per-edge scales in the score.
 */
package app.scoring;

import app.grid.Angles;
import numeric.FastMath;
import app.config.Parameter;
import db.FingerprintRecord;
import route.CandidateFinder;
import route.EdgeMath;
import route.Metric;
import route.PathNode;
import route.PathState;

public final class ScoreFeatures {

    public int width;
    public byte height;
    public int count;
    public int sameCount;
    public int aboveCount;
    public float ratio;
    public int lengthSum;
    public int distanceSum;
    public int penaltySum;

    @Parameter
    public int threshold = 1;
    @Parameter
    public float xFactor = 0.69f;
    @Parameter
    public float yFactor = 0.27f;

    public void analyze(PathState path, CandidateFinder finder, FingerprintRecord p0, FingerprintRecord p1) {
        this.width = finder.limit;
        this.height = finder.mask;
        int xl = FastMath.round(this.xFactor * this.width);
        int yl = FastMath.round(this.yFactor * this.height);
        this.count = path.size();
        this.lengthSum = 0;
        this.aboveCount = 0;
        this.sameCount = 0;
        this.distanceSum = 0;
        this.penaltySum = 0;
        Metric metric0 = new Metric();
        Metric metric1 = new Metric();
        for (int k = 0; k < this.count; k++) {
            PathNode node = path.nodeAt(k);
            if (node.hits >= this.threshold) {
                this.aboveCount++;
            }
            // Each node adds hits + 1, so a node with 0 hits still counts as 1.
            this.lengthSum += node.hits + 1;
            if (p0.entries[node.from.column].type == p1.entries[node.from.row].type) {
                this.sameCount++;
            }
            // Edges start at the second node; each edge is measured in both records, with
            // from.column and to.column indexing p0 and from.row and to.row indexing p1.
            if (k > 0) {
                EdgeMath.computeEdge(p0.entries[node.to.column].point, p0.entries[node.to.column].angle, p0.entries[node.from.column].point, p0.entries[node.from.column].angle, metric0);
                EdgeMath.computeEdge(p1.entries[node.to.row].point, p1.entries[node.to.row].angle, p1.entries[node.from.row].point, p1.entries[node.from.row].angle, metric1);
                this.distanceSum += FastMath.abs(metric0.distance - metric1.distance);
                // Each angle difference, masked to its low 8 bits, is floored at xl or yl: with
                // width 100, xl is 69, so any smaller difference still adds 69.
                this.penaltySum += Math.max(xl, Angles.angleDistance(metric0.startAngle, metric1.startAngle) & 0xFF);
                this.penaltySum += Math.max(yl, Angles.angleDistance(metric0.endAngle, metric1.endAngle) & 0xFF);
            }
        }
        // Averages the path's share of each record's entries: 10 nodes against 20 and 40 entries
        // gives (0.5 + 0.25) / 2 = 0.375.
        this.ratio = ((float) this.count / p0.entries.length + (float) this.count / p1.entries.length) / 2.0F;
    }
}
