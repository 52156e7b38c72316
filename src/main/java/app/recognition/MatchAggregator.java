/*
 * Accumulates FaceSearcher results over successive frames until a decision can be made. addFrame
 * keeps the closest FaceMatch per id, copies of the frame with the lowest leading distance, and
 * running totals. buildResult or buildResultFor then turns that state into a FrameResult. A
 * five-second window, started by the first frame, lets a MAYBE match conclude only after it ends,
 * and reset clears everything for the next sequence.
 */
package app.recognition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.matrix.MatHolder;

import com.fenritix.anid.opencv.algo.Detector;

import org.opencv.core.Mat;

public class MatchAggregator implements Serializable {
    private long totalTime;
    private int totalComparisons;
    private int totalFaces;
    private long frameCount;
    /**
     * Keyed by record id; holds the lowest-distance match seen for each id.
     */
    private Map<Long, FaceMatch> bestMatches = new HashMap<Long, FaceMatch>();
    private Detector bestTemplate;
    /**
     * Null until the first frame, then that frame's creation time plus 5000 ms.
     */
    private Date deadline = null;
    private double bestDistance = Double.MAX_VALUE;

    private final MatHolder bestImage = new MatHolder();

    private final MatHolder bestGray = new MatHolder();

    private final MatHolder bestMask = new MatHolder();

    public synchronized FrameResult buildResult() {
        FrameResult result;
        List<FaceMatch> list = new ArrayList(bestMatches.values());
        if(list.size() == 0) {
            result = null;
        } else {
            // For example, SURE then MAYBE concludes at once, two SUREs never conclude, and MAYBE
            // then PROBABLE concludes only once isReady.
            Collections.sort(list, new FaceMatch.DistanceComparator());
            FaceMatch topMatch = list.get(0);
            boolean conclude =
                (topMatch.getLevel() == FaceMatch.MatchLevel.SURE && (
                    list.size() == 1 ||
                    list.get(1).getLevel() != FaceMatch.MatchLevel.SURE
                ))
                || (isReady() &&
                    topMatch.getLevel() == FaceMatch.MatchLevel.MAYBE && (
                        list.size() == 1 ||
                        list.get(1).getLevel() != FaceMatch.MatchLevel.MAYBE
                    ))
            ;

            if(conclude) {
                result = new FrameResult(
                        bestImage.get(), bestGray.get(), bestMask.get(),
                        bestTemplate,
                        topMatch,
                        totalTime / frameCount,
                        (int)(totalComparisons/frameCount),
                        (int)(totalFaces/frameCount)
                );
            } else {
                result = null;
            }
        }
        return result;
    }


    public synchronized void addFrame(final Mat srcImage, final Mat srcGray, final Mat mask, final SearchResult result) {
        totalTime += result.getDurationMillis();
        totalComparisons += result.getComparisons();
        totalFaces += result.getFaceCount();
        frameCount += 1;
        // Only the first frame after a reset sets the deadline.
        if(deadline == null) {
            deadline = new Date(result.getCreatedAt().getTime() + 5000);
        }
        {
            for (FaceMatch match : result.getMatches()) {
                FaceMatch previousMatch = bestMatches.get(match.getId());
                // A later frame replaces an id's match only with a strictly smaller distance.
                if (previousMatch == null || previousMatch.getDistance() > match.getDistance()) {
                    bestMatches.put(match.getId(), match);
                }
            }
            // && binds tighter than ||: the first frame is always captured, and frames without
            // matches keep replacing the images until some match sets bestDistance; after that,
            // only a frame whose closest match beats bestDistance replaces them.
            if(bestDistance == Double.MAX_VALUE || result.getMatches().size() > 0 && result.getMatches().get(0).getDistance() < bestDistance) {
                if(result.getMatches().size() > 0) {
                    bestDistance = result.getMatches().get(0).getDistance();
                }
                // Fresh Mats are allocated and copied into, so the held images do not share the
                // caller's buffers; the old copies are released first.
                if(bestImage.get() != null) bestImage.get().release();
                bestImage.set(new Mat(srcImage.rows(), srcImage.cols(), srcImage.type()));
                srcImage.copyTo(bestImage.get());

                if(bestGray.get() != null) bestGray.get().release();
                bestGray.set(new Mat(srcGray.rows(), srcGray.cols(), srcGray.type()));
                srcGray.copyTo(bestGray.get());

                if(bestMask.get() != null) bestMask.get().release();
                bestMask.set(mask.clone());
                // The probe kept is the one from the frame whose images are kept.
                bestTemplate = result.getProbe();
            }
        }
    }


    public synchronized void reset() {
        bestTemplate = null;
        bestGray.set(null);
        bestMask.set(null);
        bestImage.set(null);
        bestDistance = Double.MAX_VALUE;
        deadline = null;
        totalTime = 0;
        totalComparisons = 0;
        totalFaces = 0;
        frameCount = 0;
        bestMatches.clear();
    }

    public Mat getBestGray() {
        return bestGray.get();
    }

    public Detector getBestTemplate() {
        return bestTemplate;
    }

    public Mat getBestImage() {
        return bestImage.get();
    }

    /**
     * True before any frame and once the deadline has passed.
     */
    public synchronized boolean isReady() {
        return deadline == null || deadline.before(new Date());
    }

    /**
     * Unlike buildResult, returns the stored match for this id at any level, or null if the id
     * never matched.
     */
    public synchronized FrameResult buildResultFor(long id) {
        FrameResult result;
        FaceMatch match = bestMatches.get(id);
        if (match == null) {
            result = null;
        } else {
            result = new FrameResult(
                    bestImage.get(), bestGray.get(), bestMask.get(),
                    bestTemplate,
                    match,
                    totalTime / frameCount,
                    (int) (totalComparisons / frameCount),
                    (int) (totalFaces / frameCount)
            );
        }
        return result;
    }
}
