/*
 * Combines the features gathered by ScoreFeatures into one linear score with tunable weights
 * marked @Parameter, adding normalized edge terms when the path has at least one edge.
 */
package app.scoring;

import app.grid.Occlusion;
import app.config.Parameter;

public final class ScoreWeights {

    private static final Occlusion.Occluder defaults = Occlusion.NONE;

    @Parameter(digits = 3)
    public float weightF = 0.032f;
    @Parameter
    public float weightI = 8.98f;
    @Parameter(digits = 3)
    public float weightG = 0.629f;
    @Parameter(digits = 3)
    public float weightH = 0.193f;
    @Parameter(digits = 3)
    public float weightJ = 0.265f;
    @Parameter
    public float weightK = 9.9f;
    @Parameter
    public float weightL = 2.79f;

    public float score(ScoreFeatures features) {
        float score = (0.0f + this.weightF * (float) features.count) + this.weightG * (float) features.sameCount +
                this.weightH * (float) features.aboveCount + this.weightI * features.ratio +
                this.weightJ * (float) features.lengthSum;
        // With width 100 and 5 nodes, maxDistanceSum is 400, so a distanceSum of 100 adds weightK
        // * 300 / 400.
        if (features.count >= 2) {
            int maxDistanceSum = features.width * (features.count - 1);
            float currentDistanceDiff = maxDistanceSum - features.distanceSum;
            score = score + this.weightK * currentDistanceDiff / (float) maxDistanceSum;
            // Counts two angles per edge, matching the start and end angle penalties that
            // ScoreFeatures adds for each edge.
            int maxPenaltySum = features.height * (features.count - 1) * 2;
            float currentPenaltyDiff = maxPenaltySum - features.penaltySum;
            score = score + this.weightL * currentPenaltyDiff / (float) maxPenaltySum;
        }
        return score;
    }
}
