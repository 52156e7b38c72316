package com.fenritix.anid.opencv.algo;

import java.io.Serializable;

import org.opencv.core.Mat;

/**
 * Turns a normalised face into a template. A distance up to getSureThreshold is a sure match, up to
 * getMatchThreshold a possible one.
 */
public interface FaceRecognizer extends Serializable {

    double getSureThreshold();

    double getMatchThreshold();

    Detector extract(Mat face);
}
