package imaging;

import app.grid.BitMatrix;
import app.grid.Occlusion;
import app.config.Parameter;

/**
 * Combines a bit mask with shifted copies of itself in a sequence of passes
 * whose shift distances add up to the configured total.
 */
public final class ShiftDilation {
    private static final Occlusion.Occluder shared = Occlusion.NONE;

    /** Total shift distance applied over all passes. */
    @Parameter public int iterations = 14;

    /**
     * Keeps a bit only where the bits shift away to the left, right, above and below were all set
     * in target. The result then replaces target.
     */
    private void shiftCombine(final BitMatrix buffer, final BitMatrix target, final int shift) {
        buffer.clear();
        buffer.copyRegion(target, shift, 0, target.width - shift, target.height, 0, 0);
        buffer.andRegion(target, 0, 0, target.width - shift, target.height, shift, 0);
        buffer.andRegion(target, 0, shift, target.width, target.height - shift, 0, 0);
        buffer.andRegion(target, 0, 0, target.width, target.height - shift, 0, shift);
        target.copyFrom(buffer);
    }

    /**
     * Returns a copy of the mask's interior after applying the shift-and-combine
     * passes; the shift doubles each pass and a final pass covers the rest.
     */
    public BitMatrix expand(final BitMatrix mask) {
        int limit = 1;
        final BitMatrix eroded = new BitMatrix(mask.width, mask.height);
        // Leaves the one-pixel border clear.
        eroded.copyRegion(mask, 1, 1, mask.width - 2, mask.height - 2, 1, 1);
        final BitMatrix buffer = new BitMatrix(mask.width, mask.height);

        if (this.iterations >= 1) {
            shiftCombine(buffer, eroded, 1);
        }

        // shift is the distance covered so far. With iterations 14 the passes use shifts 1, 1, 2,
        // 4 and 6, which add up to 14. With 0, only the border is cleared.
        int shift = 1;

        while (shift + limit <= this.iterations) {
            shiftCombine(buffer, eroded, limit);
            shift += limit;
            limit *= 2;
        }

        if (shift < this.iterations) {
            shiftCombine(buffer, eroded, this.iterations - shift);
        }

        return eroded;
    }
}
