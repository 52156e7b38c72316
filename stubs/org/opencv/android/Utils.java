// Stand-in for OpenCV's Android-only org.opencv.android.Utils (not served on Maven Central): matToBitmap copies
// the pixels of an 8-bit gray, RGB or RGBA Mat into a Bitmap of the same size.
package org.opencv.android;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Utils {

    public static void matToBitmap(Mat mat, Bitmap bmp) {
        int width = mat.width();
        int height = mat.height();
        int channels = mat.channels();
        if (mat.depth() != CvType.CV_8U || (channels != 1 && channels != 3 && channels != 4))
            throw new IllegalArgumentException("Mat type should be CV_8UC1, CV_8UC3 or CV_8UC4");
        if (bmp.getWidth() != width || bmp.getHeight() != height)
            throw new IllegalArgumentException("Bitmap size should match the Mat size");
        byte[] data = new byte[width * height * channels];
        (mat.isContinuous() ? mat : mat.clone()).get(0, 0, data);
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int o = i * channels;
            int r = data[o] & 0xff;
            int g = channels == 1 ? r : data[o + 1] & 0xff;
            int b = channels == 1 ? r : data[o + 2] & 0xff;
            int a = channels == 4 ? data[o + 3] & 0xff : 0xff;
            pixels[i] = Color.argb(a, r, g, b);
        }
        bmp.setPixels(pixels, 0, width, 0, 0, width, height);
    }
}
