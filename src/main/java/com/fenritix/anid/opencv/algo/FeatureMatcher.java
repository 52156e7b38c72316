package com.fenritix.anid.opencv.algo;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * LBP-histogram face recognizer: the face is scaled to SIZE x SIZE, each pixel gets its 8-neighbour
 * local binary pattern, and the uniform patterns (58, plus one bin for all others) are counted in a
 * GRID x GRID grid of cells.
 */
public class FeatureMatcher implements FaceRecognizer {

    static final int SIZE = 96;
    static final int GRID = 8;
    static final int BINS = 59;

    /** Bin of each 8-bit pattern: the uniform ones (at most two 0/1 changes round the circle) in order, the rest last. */
    private static final int[] BIN = new int[256];

    static {
        int next = 0;
        for (int code = 0; code < 256; code++) {
            int changes = Integer.bitCount((code ^ ((code >> 1) | ((code & 1) << 7))) & 0xff);
            BIN[code] = changes <= 2 ? next++ : BINS - 1;
        }
    }

    @Override
    public double getSureThreshold() {
        return 0.2;
    }

    @Override
    public double getMatchThreshold() {
        return 0.3;
    }

    @Override
    public Detector extract(Mat face) {
        Mat scaled = new Mat();
        Imgproc.resize(face, scaled, new Size(SIZE, SIZE), 0, 0, Imgproc.INTER_AREA);
        if (scaled.type() != CvType.CV_8UC1)
            throw new IllegalArgumentException("face should be CV_8UC1");
        byte[] pixels = new byte[SIZE * SIZE];
        scaled.get(0, 0, pixels);
        scaled.release();

        CascadeDetector template = new CascadeDetector();
        template.histograms = new float[GRID * GRID * BINS];
        int cell = (SIZE - 2) / GRID;
        int[] dy = {-1, -1, -1, 0, 1, 1, 1, 0};
        int[] dx = {-1, 0, 1, 1, 1, 0, -1, -1};
        for (int y = 1; y <= GRID * cell; y++) {
            for (int x = 1; x <= GRID * cell; x++) {
                int center = pixels[y * SIZE + x] & 0xff;
                int code = 0;
                for (int k = 0; k < 8; k++) {
                    if ((pixels[(y + dy[k]) * SIZE + x + dx[k]] & 0xff) >= center)
                        code |= 1 << k;
                }
                int c = ((y - 1) / cell) * GRID + (x - 1) / cell;
                template.histograms[c * BINS + BIN[code]]++;
            }
        }
        for (int i = 0; i < template.histograms.length; i++)
            template.histograms[i] /= cell * cell;
        return template;
    }
}
