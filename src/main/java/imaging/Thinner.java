/*
 * Repeatedly finds 2x2 windows that hold exactly one diagonal pair of set bits with the other two
 * bits clear, and clears all four pixels of each such window, until none remain. The caller's mask
 * is changed in place. Each pass clears at least one set bit, so the loop ends.
 */
package imaging;

import app.grid.BitMatrix;
import app.grid.Occlusion;

/**
 * Thins a binary mask by repeatedly removing pixels that match diagonal
 * 2x2 patterns until no such pixels remain.
 */
public final class Thinner {
    private static final Occlusion.Occluder shared = Occlusion.NONE;

    /**
     * Thins the binary mask in place.
     */
    public void thin(final BitMatrix mask) {
        final BitMatrix bitsLeft = new BitMatrix(mask.width, mask.height);
        final BitMatrix bitsRight = new BitMatrix(mask.width, mask.height);
        final BitMatrix a = new BitMatrix(mask.width, mask.height);
        final BitMatrix b = new BitMatrix(mask.width, mask.height);

        while (true) {
            // bitsLeft marks the window anchored at (x,y) when (x,y) and (x+1,y+1) are set and the
            // other diagonal is clear; bitsRight marks the mirrored pattern.
            bitsLeft.copyRegion(mask, 0, 0, mask.width - 1, mask.height - 1, 0, 0);
            bitsLeft.andRegion(mask, 1, 1, mask.width - 1, mask.height - 1, 0, 0);
            bitsLeft.andNotRegion(mask, 0, 1, mask.width - 1, mask.height - 1, 0, 0);
            bitsLeft.andNotRegion(mask, 1, 0, mask.width - 1, mask.height - 1, 0, 0);

            bitsRight.copyRegion(mask, 0, 1, mask.width - 1, mask.height - 1, 0, 0);
            bitsRight.andRegion(mask, 1, 0, mask.width - 1, mask.height - 1, 0, 0);
            bitsRight.andNotRegion(mask, 0, 0, mask.width - 1, mask.height - 1, 0, 0);
            bitsRight.andNotRegion(mask, 1, 1, mask.width - 1, mask.height - 1, 0, 0);

            a.copyFrom(bitsLeft);
            a.orWith(bitsRight);

            if (a.isEmpty()) {
                break;
            }

            b.copyFrom(a);
            // These three shifts spread each mark to the right, lower and lower-right neighbors,
            // so b covers the whole window.
            b.orRegion(a, 0, 0, a.width - 1, a.height - 1, 1, 0);
            b.orRegion(a, 0, 0, a.width - 1, a.height - 1, 0, 1);
            b.orRegion(a, 0, 0, a.width - 1, a.height - 1, 1, 1);
            mask.andNotWith(b);
        }
    }
}
