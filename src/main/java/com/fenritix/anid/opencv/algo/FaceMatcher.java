package com.fenritix.anid.opencv.algo;

import org.opencv.core.Mat;

/**
 * Distance of two normalised faces, 0 same to 1 unrelated.
 */
public final class FaceMatcher {

    public static double distance(Mat face, Mat other) {
        FeatureMatcher matcher = new FeatureMatcher();
        return matcher.extract(face).distance(matcher.extract(other));
    }

    private FaceMatcher() {}
}
