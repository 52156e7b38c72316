// Stand-in for the device camera's image sensor (a device, not served; under Robolectric android.hardware.Camera is
// its shadow): makes the NV21 preview frames that a camera pointed at a photo gives. Each frame is shifted a pixel
// or two from the one before, as a live subject never holds perfectly still; the colour planes are neutral gray.
package camera;

import java.util.Arrays;

import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

public class PhotoCamera {

    private static final int[][] SHIFTS = {{0, 0}, {2, 1}, {0, 2}, {-2, 1}};
    private static final int MARGIN = 2;

    private final Mat photo = new Mat();
    private final int width;
    private final int height;
    private int frame;

    /** The photo is scaled to cover width x height (plus the shift margin) and centred. */
    public PhotoCamera(String photoFile, int width, int height) {
        this.width = width;
        this.height = height;
        Mat gray = Imgcodecs.imread(photoFile, Imgcodecs.IMREAD_GRAYSCALE);
        if (gray.empty())
            throw new IllegalArgumentException("Cannot read " + photoFile);
        double scale = Math.max((width + 2.0 * MARGIN) / gray.cols(), (height + 2.0 * MARGIN) / gray.rows());
        Imgproc.resize(gray, photo, new Size(Math.ceil(gray.cols() * scale), Math.ceil(gray.rows() * scale)), 0, 0, Imgproc.INTER_LINEAR);
        gray.release();
    }

    /** The next preview frame: width x height luma bytes, then width x height / 2 bytes of interleaved V/U. */
    public byte[] nextFrame() {
        int[] shift = SHIFTS[frame++ % SHIFTS.length];
        int left = (photo.cols() - width) / 2 + shift[0];
        int top = (photo.rows() - height) / 2 + shift[1];
        Mat luma = photo.submat(top, top + height, left, left + width).clone();
        byte[] data = new byte[width * height * 3 / 2];
        luma.get(0, 0, data);
        luma.release();
        Arrays.fill(data, width * height, data.length, (byte) 128);
        return data;
    }
}
