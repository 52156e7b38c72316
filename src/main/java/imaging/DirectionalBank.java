/*
 * Estimates an orientation angle for each masked cell of a pixel image. filter runs four stages in
 * order. accumulate compares each pixel against pairs of neighbors at offsets drawn from a seeded
 * random bank and adds the positive excess into two weighted buffers. sumBlocks totals those
 * buffers over each masked scaled cell, sumWindows adds the cell totals over a square neighborhood
 * of masked cells, and toBytes turns each summed pair into an angle byte. buildBank keeps the
 * offset bank in cache and rebuilds it only when one of the four bank parameters changes.
 */
package imaging;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import app.grid.Angles;
import app.grid.BitMatrix;
import app.grid.GeomUtil;
import app.grid.Occlusion;
import app.grid.ScaledGrid;
import app.grid.Vector2;
import numeric.FastMath;
import app.config.Parameter;

/**
 * Directional pixel-difference filter bank. For each pixel, the amount by
 * which it exceeds the larger of two neighbors along each sampled offset is
 * accumulated into two orientation-weighted sums, which are then summed per
 * scaled cell, summed over neighboring cells and converted to an angle byte.
 *
 * <p>The bank holds a fixed, seeded set of random offsets organized into
 * groups; each pixel row uses one group.
 */
public final class DirectionalBank {
    /** A directional offset pair with its precomputed cosine and sine weights. */
    private static final class Orientation implements Comparable {
        /**
         * Offset from the center pixel; the pixel is compared with the neighbors at (x-dx, y-dy)
         * and (x+dx, y+dy).
         */
        public int dx;
        public int dy;

        /**
         * Set to max(|dx|, |dy|); accumulate uses it as the margin that keeps both neighbor
         * indices inside the image.
         */
        public int radius;

        /**
         * Cosine and sine of an angle derived from the offset's direction, in fixed point scaled
         * by 512; sumBlocks divides by 512 to undo the scaling.
         */
        public int weightA;
        public int weightB;

        @Override public int compareTo(final Object o) {
            return compareOffsets((Orientation) o);
        }

        /**
         * Orders by dy first, then dx, and returns 0 exactly when equals holds.
         */
        public int compareOffsets(final Orientation other) {
            return dy < other.dy ? -1
                    : (dy > other.dy ? 1
                            : (dx < other.dx ? -1
                                    : (dx > other.dx) ? 1 : 0));
        }

        /**
         * Equality compares only dx and dy, so group.contains in buildBank finds repeated offsets
         * by position alone.
         */
        @Override public boolean equals(final Object o) {
            return o instanceof Orientation && o != null && dx == ((Orientation) o).dx
                    && dy == ((Orientation) o).dy;
        }
    }

    private static final Occlusion.Occluder shared = Occlusion.NONE;

    /**
     * This field and the next two are the parameter values seen at the last build, compared by
     * buildBank.
     */
    private int cachedPerGroup;

    private float cachedMinScale;

    private float cachedMaxScale;

    /** Minimum scale factor for randomized orientation offsets. */
    @Parameter public float minScale = 2.0f;

    /** Maximum scale factor for randomized orientation offsets. */
    @Parameter public float maxScale = 6.0f;

    /** Number of orientation groups in the filter bank. */
    @Parameter public int groupCount = 50;

    /** Number of randomized orientations per group. */
    @Parameter public int perGroup = 20;

    /** Spatial smoothing radius for the summation window. */
    @Parameter public int radius = 1;

    /**
     * buildBank clears and refills this list in place, so a list returned earlier sees the new
     * bank.
     */
    private List<List<Orientation>> cache = new ArrayList<List<Orientation>>();

    /**
     * Starts at -1, which differs from the default groupCount, so the first buildBank call builds
     * the bank.
     */
    private int cachedGroupCount = -1;

    private void accumulate(final int[][] pixels, final BitMatrix mask, final ScaledGrid grid, final int[][] bufferA, final int[][] bufferB) {
        final int[] xEdges = grid.scaledCells.map.xs;
        final int[] yEdges = grid.scaledCells.map.ys;
        // Needs at least one group, because the group for a row is chosen modulo the group count.
        final List<List<Orientation>> groups = buildBank();
        final int width = pixels[0].length;
        final int height = pixels.length;
        final int maxRow = mask.height;

        for (int row = 0; row < maxRow; row++) {
            int col = mask.nextSetBit(row, 0);

            if (col < 0) {
                continue;
            }

            // The pixel span runs from the left edge of the first set cell to the right edge of
            // the last set cell in this row, so unset cells between them are scored too.
            final int startX = xEdges[col];
            // One past the last set bit indexes that cell's right edge in xEdges.
            int endX = mask.previousSetBit(row, mask.width - 1) + 1;
            endX = xEdges[endX];
            final int startY = yEdges[row];
            final int endY = yEdges[row + 1];

            for (int y = startY; y < endY; y++) {
                final int[] outA = bufferA[y];
                final int[] outB = bufferB[y];
                final int[] pixelRow = pixels[y];
                // Rows cycle through the groups; with the default 50 groups, pixel rows 0, 50 and
                // 100 use the same offsets.
                final List<Orientation> orientations = groups.get(y % groups.size());

                for (final Orientation o : orientations) {
                    final int r = o.radius;

                    // Skips offsets whose neighbor rows y-dy or y+dy would leave the image;
                    // because radius is at least |dy|, this check covers both rows.
                    if (y - r < 0 || y + r >= height) {
                        continue;
                    }

                    // Clamping xa to [r, width-r) keeps xa-dx and xa+dx inside the row. For
                    // example, dx = -2, r = 3 and width = 100 give xa from 3 to 96, with neighbor
                    // columns 5..98 and 1..94.
                    int xa = Math.max(r, startX);
                    int xb = Math.min(width - r, endX);
                    final int dx = o.dx;
                    final int w0 = o.weightA;
                    final int w1 = o.weightB;
                    final int[] topNeighbors = pixels[y - o.dy];
                    final int[] bottomNeighbors = pixels[y + o.dy];

                    while (xa < xb) {
                        // Only a pixel brighter than both neighbors contributes; for example, a
                        // value of 90 with neighbors 70 and 80 adds 10*weightA and 10*weightB.
                        final int diff = pixelRow[xa]
                                - Math.max(topNeighbors[xa - dx], bottomNeighbors[xa + dx]);

                        if (diff > 0) {
                            outA[xa] += diff * w0;
                            outB[xa] += diff * w1;
                        }

                        xa++;
                    }
                }
            }
        }
    }

    /**
     * Applies the full directional filter bank to the pixel image, returning
     * an angle byte for each set bit of the mask.
     */
    public byte[][] filter(final int[][] pixels,
            final BitMatrix mask,
            final ScaledGrid grid) {
        // The buffers start at zero and accumulate only adds to them, so pixels outside the scored
        // spans stay zero.
        final int[][] bufA = new int[pixels.length][pixels[0].length];
        final int[][] bufB = new int[pixels.length][pixels[0].length];
        accumulate(pixels, mask, grid, bufA, bufB);

        // Entries for cells that are unset or outside the scaled bounds stay zero, so sumWindows
        // adds nothing for them.
        final int[][] blockSumsA = new int[grid.scaledSize.height][grid.scaledSize.width];
        final int[][] blockSumsB = new int[grid.scaledSize.height][grid.scaledSize.width];
        sumBlocks(bufA, bufB, grid, mask, blockSumsA, blockSumsB);

        final int[][] resultA = new int[mask.height][mask.width];
        final int[][] resultB = new int[mask.height][mask.width];
        sumWindows(blockSumsA, blockSumsB, mask, resultA, resultB);

        return toBytes(resultA, resultB, mask);
    }

    private List<List<Orientation>> buildBank() {
        // The bank is rebuilt when any of the four parameters differs from its value at the last
        // build; otherwise the cached lists are returned unchanged.
        if (cachedGroupCount != this.groupCount
                || this.cachedPerGroup != this.perGroup
                || this.cachedMinScale != minScale
                || this.cachedMaxScale != maxScale) {
            // The fixed seed makes every rebuild with the same parameters produce the same bank.
            final Random r = new Random(0L);
            final List<List<Orientation>> bank = this.cache;
            bank.clear();
            final Vector2 vb = new Vector2(0.0f, 0.0f);

            for (int i = 0; i < this.groupCount; i++) {
                final List<Orientation> group = new ArrayList<Orientation>();

                for (int i0 = 0; i0 < this.perGroup; i0++) {
                    final Orientation o = new Orientation();
                    int dx;
                    int dy;

                    // Rejects the zero offset, which would compare a pixel with itself, and
                    // offsets with negative dy; each comparison uses both the offset and its
                    // negation, so a negative-dy offset would repeat the neighbor pair of its
                    // negation.
                    do {
                        final float xt = Angles.fractionToRadians(0.5f * (float) r.nextDouble());
                        final float length =
                                GeomUtil.snapToStep(this.minScale, this.maxScale, (float) r.nextDouble());

                        Angles.fillVectorFromRadians(xt, vb);
                        vb.vx *= length;
                        vb.vy *= length;
                        dx = FastMath.round(vb.vx);
                        dy = FastMath.round(vb.vy);
                    } while ((dx == 0 && dy == 0) || dy < 0);

                    o.dx = dx;
                    o.dy = dy;

                    // Repeated offsets are dropped rather than redrawn, so a group can hold fewer
                    // than perGroup entries.
                    if (!group.contains(o)) {
                        o.radius = Math.max(Math.abs(dx), Math.abs(dy));

                        final float xt = Angles.addRadians(
                                Angles.mirrorFraction(Angles.angleBetween((double) dx, (double) dy)),
                                Angles.PI);

                        // The cast truncates toward zero; for example, a cosine of 0.7071 gives
                        // 362.
                        o.weightA = (int) (FastMath.cos(xt) * 512.0);
                        o.weightB = (int) (FastMath.sin(xt) * 512.0);
                        group.add(o);
                    }
                }

                Collections.sort(group);
                bank.add(group);
            }

            // The snapshot is recorded only after the whole bank is built.
            this.cachedGroupCount = this.groupCount;
            this.cachedPerGroup = this.perGroup;
            this.cachedMinScale = this.minScale;
            this.cachedMaxScale = this.maxScale;
        }

        return this.cache;
    }

    /**
     * For each set mask bit, sums the block sums of set bits in a square window of side
     * 2*radius+1, clipped to the mask; with radius 1, an interior cell adds up to nine cells. Here
     * width holds the row count and height the column count.
     */
    private void sumWindows(final int[][] blockSumsA,
            final int[][] blockSumsB,
            final BitMatrix mask,
            final int[][] out,
            final int[][] out1) {
        final int width = mask.height;
        final int height = mask.width;

        for (int i = 0; i < width; i++) {
            for (int x = mask.nextSetBit(i, 0); x >= 0; x = mask.nextSetBit(i, x + 1)) {
                int blockSum0 = 0;
                int blockSum1 = 0;
                int xa = Math.max(0, x - this.radius);
                int ya = Math.max(0, i - this.radius);
                int xb = Math.min(height, 1 + x + this.radius);
                final int yb = Math.min(width, 1 + i + this.radius);

                while (ya < yb) {
                    // The loop stops at the first set bit at or past xb, so only set cells within
                    // the window's columns are added.
                    for (int x0 = mask.nextSetBit(ya, xa); x0 >= 0 && x0 < xb; x0 = mask
                            .nextSetBit(ya, x0 + 1)) {
                        blockSum0 += blockSumsA[ya][x0];
                        blockSum1 += blockSumsB[ya][x0];
                    }

                    ya++;
                }

                out[i][x] = blockSum0;
                out1[i][x] = blockSum1;
            }
        }
    }

    /**
     * For each set cell inside the scaled bounds, totals the pixel buffers over that cell's pixel
     * rectangle given by the edge maps.
     */
    private void sumBlocks(final int[][] summedA,
            final int[][] summedB,
            final ScaledGrid grid,
            final BitMatrix mask,
            final int[][] out,
            final int[][] out1) {
        final int[] xEdges = grid.scaledCells.map.xs;
        final int[] yEdges = grid.scaledCells.map.ys;
        final int bottom = grid.scaledBounds.bottom;
        final int left = grid.scaledBounds.x;
        final int right = grid.scaledBounds.right;

        for (int row = grid.scaledBounds.y; row < bottom; row++) {
            for (int col =
                    mask.nextSetBit(row, left); col >= 0 && col < right; col =
                    mask.nextSetBit(row, col + 1)) {
                int startX = xEdges[col];
                int ya = yEdges[row];
                int endX = xEdges[col + 1];
                final int yb = yEdges[row + 1];
                int blockSum0 = 0;
                int blockSum1 = 0;

                while (ya < yb) {
                    for (int xa = startX; xa < endX; xa++) {
                        // Each pixel is divided by 512 before summing, which truncates it toward
                        // zero; for example, a buffer value of 1000 adds 1.
                        blockSum0 += summedA[ya][xa] / 512;
                        blockSum1 += summedB[ya][xa] / 512;
                    }

                    ya++;
                }

                out[row][col] = blockSum0;
                out1[row][col] = blockSum1;
            }
        }
    }

    /**
     * Converts the summed pair at each set bit into an angle byte through Angles; unset positions
     * stay 0.
     */
    private byte[][] toBytes(final int[][] summedA,
            final int[][] summedB,
            final BitMatrix mask) {
        final byte[][] result = new byte[mask.height][mask.width];
        final int width = result.length;

        for (int y = 0; y < width; y++) {
            int x = mask.nextSetBit(y, 0);

            while (x >= 0) {
                result[y][x] =
                        Angles.floatToByte(Angles.angleBetween((double) summedA[y][x], (double) summedB[y][x]));

                // Stepping past x before calling nextSetBit keeps the same bit from being found
                // again.
                x++;
                x = mask.nextSetBit(y, x);
            }
        }

        return result;
    }
}
