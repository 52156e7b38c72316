package com.fenritix.anid.opencv.algo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The LBP template of a face: one normalised histogram of uniform patterns per cell of a grid, the
 * cells read row by row. Two templates are compared by the chi-square distance of their cells.
 */
public class CascadeDetector implements Detector {

    float[] histograms = new float[0];

    /**
     * Mean over the cells of half the chi-square distance of the two histograms, so 0 for equal
     * templates and 1 for templates that share no pattern.
     */
    @Override
    public double distance(Detector other) {
        float[] a = histograms;
        float[] b = ((CascadeDetector) other).histograms;
        if (a.length != b.length || a.length == 0)
            return 1.0;
        double sum = 0;
        for (int i = 0; i < a.length; i++) {
            float s = a[i] + b[i];
            if (s > 0) {
                float d = a[i] - b[i];
                sum += d * d / s;
            }
        }
        return sum / 2 / (a.length / FeatureMatcher.BINS);
    }

    @Override
    public void read(DataInputStream in) throws IOException {
        histograms = new float[in.readInt()];
        for (int i = 0; i < histograms.length; i++)
            histograms[i] = in.readFloat();
    }

    @Override
    public void write(DataOutputStream out) throws IOException {
        out.writeInt(histograms.length);
        for (float value : histograms)
            out.writeFloat(value);
    }
}
