/*
 * Round-trips a QR code. QRCodeActivity renders a command string as a bitmap, and the test turns
 * that bitmap into a one-channel OpenCV Mat. QrDecoder must return the same string from it, and
 * null from a plain white frame.
 */
package com.fenritix.anid.app.face.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import app.vision.algo.OpenCvLoader;

import com.fenritix.anid.app.R;
import com.fenritix.anid.app.common.QRCodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QrDecoderTest {

    @Test
    public void readsTheCodeThatQrCodeActivityShows() {
        // QrDecoder works on OpenCV Mats, so the native libraries are loaded before any Mat is
        // built.
        OpenCvLoader.loadLibraries();
        String command = "W:{\"ssid\":\"Office\",\"password\":\"s3cret\"}";
        QRCodeActivity activity = Robolectric.buildActivity(QRCodeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QRCodeActivity.class).putExtra("qr_code_to_show", command)).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.viewQrCode)).getDrawable()).getBitmap();

        int[] pixels = new int[shown.getWidth() * shown.getHeight()];
        shown.getPixels(pixels, 0, shown.getWidth(), 0, 0, shown.getWidth(), shown.getHeight());
        byte[] gray = new byte[pixels.length];
        // The cast keeps the low byte of each ARGB int, its blue channel, which the Mat then holds
        // as the gray level.
        for (int i = 0; i < pixels.length; i++)
            gray[i] = (byte) pixels[i];
        Mat frame = new Mat(shown.getHeight(), shown.getWidth(), CvType.CV_8UC1);
        // The Mat is rows by columns, height first. put fills it row-major from the origin,
        // matching getPixels' stride of one bitmap width.
        frame.put(0, 0, gray);
        assertEquals(command, QrDecoder.decode(frame));

        assertNull(QrDecoder.decode(new Mat(400, 400, CvType.CV_8UC1, new Scalar(255))));
    }
}
