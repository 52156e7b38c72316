// Stand-in for OpenCV's Android-only org.opencv.android.BaseLoaderCallback (not served on Maven Central):
// the default handling of a status that is not SUCCESS.
package org.opencv.android;

import android.content.Context;
import android.util.Log;

public abstract class BaseLoaderCallback implements LoaderCallbackInterface {
    protected Context mAppContext;

    public BaseLoaderCallback(Context AppContext) {
        mAppContext = AppContext;
    }

    public void onManagerConnected(int status) {
        Log.e("OpenCVLoader/BaseLoaderCallback", "OpenCV loading failed, status " + status);
    }
}
