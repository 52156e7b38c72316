/*
 * Turns OpenCV Mats into compressed bytes: fixed-size or bounded JPEG previews, plain JPEG,
 * grayscale PNG, and a gzip-compressed serialized Detector. Each encoder allocates its native
 * buffers locally and releases them after reading out a Java byte array, while the Mat passed in
 * stays with the caller.
 */
package app.imaging;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

import com.fenritix.anid.opencv.algo.Detector;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.MatOfInt;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

/**
 * Image encoding utils
 */
public final class ImageEncoder {


    /**
     * Stretches the image to 128x128 whatever its aspect ratio, then encodes it at JPEG quality
     * 60.
     */
    public static byte[] encodeThumbnail(Mat src) {
        Mat mat = new Mat();
        Imgproc.resize(src, mat, new Size(128, 128), 0, 0, Imgproc.INTER_LANCZOS4);
        byte[] output = encodeJpeg(mat, 60);
        mat.release();
        return output;
    }

    public static void resizeToThumbnail(Mat src, Mat dst) {
        Imgproc.resize(src, dst,new Size(128, 128), 0, 0, Imgproc.INTER_LANCZOS4);
    }

    public static byte[] encodeScaledJpeg(Mat src) {
        int canvas = 240;
        // Scales so the longer side becomes 240 while keeping the aspect ratio; a 640x480 input
        // gives ratio 0.375 and a 240x180 output.
        double ratio = canvas / (double)Math.max(src.width(), src.height());
        Mat mat = new Mat();
        Imgproc.resize(src, mat, new Size(src.width() * ratio, src.height() * ratio), 0, 0, Imgproc.INTER_LANCZOS4);
        MatOfByte bytes = new MatOfByte();
        MatOfInt params = new MatOfInt(Imgcodecs.IMWRITE_JPEG_QUALITY, 50);
        Imgcodecs.imencode(".jpg", mat, bytes, params);
        byte[] output = bytes.toArray();
        bytes.release();
        params.release();
        mat.release();
        return output;
    }

    /**
     * Unlike the other encoders, this neither resizes src nor releases it.
     */
    public static byte[] encodeJpeg(Mat src, int quality) {
        MatOfByte bytes = new MatOfByte();
        MatOfInt params = new MatOfInt(Imgcodecs.IMWRITE_JPEG_QUALITY, quality);
        Imgcodecs.imencode(".jpg", src, bytes, params);
        byte[] output = bytes.toArray();
        bytes.release();
        params.release();
        return output;
    }

    /**
     * Rejects any mat whose type() is neither CV_8U nor CV_8UC1, before anything is encoded.
     */
    public static byte[] encodePng(Mat input) {
        if(input.type() != CvType.CV_8U &&
                input.type() != CvType.CV_8UC1) {
            throw new IllegalArgumentException("mat type should be CV_8U or CV_8UC1");
        }
        MatOfByte bytes = new MatOfByte();
        // Level 9 is PNG's highest compression; PNG stays lossless, so this trades encoding time
        // for smaller output.
        MatOfInt params = new MatOfInt(Imgcodecs.IMWRITE_PNG_COMPRESSION, 9);

        Imgcodecs.imencode(".png", input, bytes, params);
        byte[] output = bytes.toArray();
        bytes.release();
        params.release();
        return output;
    }

    public static byte[] serializeTemplate(Detector template) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            // Data flows through the buffer, then gzip, into the in-memory array.
            GZIPOutputStream gzip = new GZIPOutputStream(bytes);
            BufferedOutputStream buffer = new BufferedOutputStream(gzip);
            DataOutputStream output = new DataOutputStream(buffer);

            template.write(output);

            // Closing the outer stream flushes the buffer and writes the gzip trailer, which must
            // happen before toByteArray reads the bytes.
            output.close();
            bytes.close();
        } catch (IOException err) {
            // IO failures surface unchecked, so callers need no throws clause.
            throw new RuntimeException(err);
        }
        return bytes.toByteArray();
    }
}
