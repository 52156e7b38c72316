/*
 * Loads the native OpenCV library first, then the cascade classifiers, which need it.
 */
package app.vision.algo;

import app.vision.cascades.CascadeClassifiers;

public final class OpenCvLoader {

    public static void loadLibraries() {
        nu.pattern.OpenCV.loadLocally();
        CascadeClassifiers.loadCascades();
    }
}
