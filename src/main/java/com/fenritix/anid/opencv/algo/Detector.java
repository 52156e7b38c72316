package com.fenritix.anid.opencv.algo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 * A face template: compared with another by distance (0 same, 1 unrelated), and stored as bytes.
 */
public interface Detector extends Serializable {

    double distance(Detector other);

    void read(DataInputStream in) throws IOException;

    void write(DataOutputStream out) throws IOException;
}
