// Stand-in for OpenCV's Android-only org.opencv.android.OpenCVLoader (not served on Maven Central): instead of
// binding the OpenCV Manager app it loads the natives of the served org.openpnp:opencv, then reports the status to
// the callback on the main thread, as the real loader does once the manager answers.
package org.opencv.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class OpenCVLoader {

    public static boolean initAsync(String Version, Context AppContext, final LoaderCallbackInterface Callback) {
        int status;
        try {
            nu.pattern.OpenCV.loadLocally();
            status = LoaderCallbackInterface.SUCCESS;
        } catch (RuntimeException | UnsatisfiedLinkError e) {
            Log.e("OpenCVLoader", "Cannot load OpenCV natives", e);
            status = LoaderCallbackInterface.INIT_FAILED;
        }
        final int result = status;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Callback.onManagerConnected(result);
            }
        });
        return true;
    }
}
