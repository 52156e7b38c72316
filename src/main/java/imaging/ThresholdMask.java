package imaging;

import app.grid.BitMatrix;
import app.grid.Occlusion;
import app.config.Parameter;

/**
 * Produces a binary mask by thresholding each pixel against a configurable
 * intensity level.
 */
public final class ThresholdMask {
    private static final Occlusion.Occluder shared = Occlusion.NONE;

    @Parameter public int threshold = 17;

    /**
     * Returns a bit matrix where bits are set at positions whose intensity is
     * below the configured threshold (i.e., dark pixels).
     */
    public BitMatrix threshold(final byte[][] pixels) {
        final BitMatrix mask = new BitMatrix(pixels[0].length, pixels.length);
        final int[][] bits = mask.bits;
        final int level = this.threshold;
        final int width = mask.height;

        // Here x walks pixel rows and y columns, matching pixels[row][col]; setBit takes the
        // column first. Values compare unsigned, so level 0 sets nothing and 256 sets every bit.
        for (int x = 0; x < width; x++) {
            final int height = mask.width;

            for (int y = 0; y < height; y++) {
                if ((pixels[x][y] & 0xFF) < level) {
                    BitMatrix.setBit(bits, y, x);
                }
            }
        }

        return mask;
    }
}
