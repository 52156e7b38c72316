package imaging;

import app.grid.ScaledGrid;
import app.config.Parameter;

/**
 * Computes a per-scaled-cell contrast range by clipping the top and bottom of
 * each histogram and measuring the remaining intensity span.
 */
public final class ContrastRange {
    @Parameter public float clipFraction = 0.08f;

    /**
     * Returns a per-cell contrast range byte array, mapping each scaled cell
     * within the scaled bounds to the difference between the clipped
     * histogram bounds.
     */
    public byte[][] computeRanges(final ScaledGrid grid, final short[][][] histograms) {
        final byte[][] ranges = new byte[grid.scaledSize.height][grid.scaledSize.width];
        final int bottom = grid.scaledBounds.bottom;
        final int left = grid.scaledBounds.x;
        final int right = grid.scaledBounds.right;

        for (int d = grid.scaledBounds.y; d < bottom; d++) {
            for (int u = left; u < right; u++) {
                final short[] histogram = histograms[d][u];
                int total = 0;

                for (int i = 0; i < 256; i++) {
                    total += histogram[i];
                }

                // Truncated toward zero: 100 pixels at 0.08 give target 8, so each bound is the
                // first bin where the running count exceeds 8.
                final int target = (int) (total * clipFraction);
                int running = 0;
                // Falls back to the top bin when the target is never exceeded.
                int minBin = 255;

                for (int i = 0; i < 256; i++) {
                    running += histogram[i];

                    if (running > target) {
                        minBin = i;
                        break;
                    }
                }

                running = 0;
                // Falls back to the bottom bin when the target is never exceeded.
                int maxBin = 0;

                for (int i = 255; i >= 0; i--) {
                    running += histogram[i];

                    if (running > target) {
                        maxBin = i;
                        break;
                    }
                }

                // When maxBin is at least minBin the span is 0 to 255, so spans above 127 come out
                // negative in the byte and must be read with & 0xFF. Cells outside the scaled
                // bounds stay 0.
                ranges[d][u] = (byte) (maxBin - minBin);
            }
        }

        return ranges;
    }
}
