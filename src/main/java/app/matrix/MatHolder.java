package app.matrix;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.opencv.core.Mat;

/**
 * Holds a Mat (or null) where a Serializable is needed, as in Bundles: it is written as rows, cols,
 * type and the 8-bit pixel data.
 */
public class MatHolder implements Serializable {

    private transient Mat mat;

    public MatHolder() {
    }

    public MatHolder(Mat mat) {
        this.mat = mat;
    }

    public Mat get() {
        return mat;
    }

    public void set(Mat mat) {
        this.mat = mat;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeBoolean(mat != null);
        if (mat != null) {
            byte[] data = new byte[(int) (mat.total() * mat.elemSize())];
            mat.get(0, 0, data);
            out.writeInt(mat.rows());
            out.writeInt(mat.cols());
            out.writeInt(mat.type());
            out.write(data);
        }
    }

    private void readObject(ObjectInputStream in) throws IOException {
        if (in.readBoolean()) {
            mat = new Mat(in.readInt(), in.readInt(), in.readInt());
            byte[] data = new byte[(int) (mat.total() * mat.elemSize())];
            in.readFully(data);
            mat.put(0, 0, data);
        }
    }
}
