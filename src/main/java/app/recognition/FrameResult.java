/*
 * Snapshot of a concluded recognition built by MatchAggregator: the chosen frame images wrapped in
 * MatHolder, the probe template, the selected FaceMatch and per-frame averages of search time,
 * comparisons and searched ids.
 */
package app.recognition;

import java.io.Serializable;

import app.matrix.MatHolder;

import com.fenritix.anid.opencv.algo.Detector;

import org.opencv.core.Mat;

public class FrameResult implements Serializable {

    private final MatHolder image;
    private final MatHolder gray;
    private final MatHolder mask;
    private final Detector template;
    private final FaceMatch bestMatch;
    /**
     * Milliseconds per frame, from integer division of the aggregator's totals.
     */
    private final long averageTime;
    private final int averageComparisons;
    /**
     * Averages SearchResult.getFaceCount, which FaceSearcher fills with the number of ids
     * searched.
     */
    private final int averageFaces;

    public FrameResult(Mat image, Mat gray, Mat mask, Detector template, final FaceMatch bestMatch, long averageTime, int averageComparisons, int averageFaces) {
        this.image = new MatHolder(image);
        this.gray = new MatHolder(gray);
        this.mask = new MatHolder(mask);
        this.template = template;
        this.bestMatch = bestMatch;
        this.averageTime = averageTime;
        this.averageComparisons = averageComparisons;
        this.averageFaces = averageFaces;
    }

    public long getAverageTime() {
        return averageTime;
    }

    public Mat getGray() {
        return gray.get();
    }

    public Mat getMask() {
        return mask.get();
    }

    public FaceMatch getBestMatch() {
        return bestMatch;
    }

    public int getAverageComparisons() {
        return averageComparisons;
    }

    public int getAverageFaces() {
        return averageFaces;
    }
}
