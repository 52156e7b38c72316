package com.fenritix.anid.opencv.algo;

import java.util.ArrayDeque;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * Passes on frames only while the camera image is steady (no motion blur), and tells a live face,
 * whose position shifts a little from frame to frame, from a still picture.
 */
public class MotionFilter {

    /** Mean gray-level change between two frames above which a frame counts as blurred by motion. */
    static final double MAX_STEADY_SCORE = 12;
    /** Shift of the face centre, in pixels, over the recent positions that counts as moving. */
    static final double MIN_SHIFT = 1.5;
    static final int POSITIONS = 10;
    static final int SMALL_WIDTH = 80;

    private Mat frame;
    private Mat small;
    private double score = Double.MAX_VALUE;
    private final ArrayDeque<Rect> positions = new ArrayDeque<>();

    /**
     * Keeps a copy of the frame and scores its change from the previous one: the mean absolute
     * difference of the two, scaled down to SMALL_WIDTH columns.
     */
    public void feed(Mat gray) {
        Mat next = new Mat();
        Imgproc.resize(gray, next, new Size(SMALL_WIDTH, Math.max(1, gray.rows() * SMALL_WIDTH / gray.cols())), 0, 0, Imgproc.INTER_AREA);
        if (small != null && small.size().equals(next.size())) {
            Mat diff = new Mat();
            Core.absdiff(small, next, diff);
            score = Core.mean(diff).val[0];
            diff.release();
            small.release();
        } else {
            if (small != null)
                small.release();
            score = Double.MAX_VALUE;
        }
        small = next;
        if (frame != null)
            frame.release();
        frame = gray.clone();
    }

    public void feed(Rect position) {
        positions.addLast(position);
        if (positions.size() > POSITIONS)
            positions.removeFirst();
    }

    /** True when the last frame differs little from the one before. */
    public boolean isReady() {
        return score <= MAX_STEADY_SCORE;
    }

    /** A copy of the last frame; the caller releases it. */
    public Mat getFilteredFrame() {
        return frame.clone();
    }

    /** True when the face centre has shifted by at least MIN_SHIFT from one of the recent positions. */
    public boolean isMoving(Rect position) {
        double x = position.x + position.width / 2.0;
        double y = position.y + position.height / 2.0;
        for (Rect previous : positions) {
            if (Math.hypot(previous.x + previous.width / 2.0 - x, previous.y + previous.height / 2.0 - y) >= MIN_SHIFT)
                return true;
        }
        return false;
    }

    public double getScore() {
        return score;
    }
}
