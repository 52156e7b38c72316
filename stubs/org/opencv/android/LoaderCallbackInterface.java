// Stand-in for OpenCV's Android-only org.opencv.android.LoaderCallbackInterface (not served on Maven Central):
// the status codes and callback that OpenCVLoader.initAsync reports to.
package org.opencv.android;

public interface LoaderCallbackInterface {
    int SUCCESS = 0;
    int INIT_FAILED = 0xff;

    void onManagerConnected(int status);
}
