/*
 * Immutable record of one FaceSearcher.search call: the probe, matches sorted by ascending
 * distance, elapsed milliseconds, comparisons made and ids searched, stamped with its creation
 * time.
 */
package app.recognition;

import java.util.Date;
import java.util.List;

import com.fenritix.anid.opencv.algo.Detector;

public class SearchResult {
    private final Date createdAt;
    private final Detector probe;
    private final List<FaceMatch> matches;
    private final long durationMillis;
    private final int comparisons;
    private final int faceCount;

    {
        // The instance initializer runs before the constructor body, so createdAt is the
        // construction moment; MatchAggregator derives its deadline from it.
        createdAt = new Date();
    }

    public SearchResult(Detector probe, List<FaceMatch> matches, long durationMillis, int comparisons, int faceCount) {
        this.probe = probe;
        this.matches = matches;
        this.durationMillis = durationMillis;
        this.comparisons = comparisons;
        this.faceCount = faceCount;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Detector getProbe() {
        return probe;
    }

    public long getDurationMillis() {
        return durationMillis;
    }

    public int getComparisons() {
        return comparisons;
    }

    public List<FaceMatch> getMatches() {
        return matches;
    }

    public int getFaceCount() {
        return faceCount;
    }
}
