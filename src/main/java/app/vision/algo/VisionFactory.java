/*
 * Chooses the concrete implementations: a cascade-based Detector and a feature-matching
 * FaceRecognizer, so callers depend only on the interfaces.
 */
package app.vision.algo;

import com.fenritix.anid.opencv.algo.Detector;
import com.fenritix.anid.opencv.algo.CascadeDetector;
import com.fenritix.anid.opencv.algo.FaceRecognizer;
import com.fenritix.anid.opencv.algo.FeatureMatcher;

public final class VisionFactory {

    public static Detector createDetector() {
        return new CascadeDetector();
    }

    public static FaceRecognizer createMatcher() {
        return new FeatureMatcher();
    }
}
