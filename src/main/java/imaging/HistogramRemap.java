/*
 * Equalizes contrast locally. buildCurves turns each cell histogram into a clamped cumulative
 * curve spanning -32768 to 32768. remapPixels sends each pixel of a masked scaled cell through the
 * curves at the cell's four corners and blends the four results bilinearly. Curves are indexed by
 * cell corner, so remapPixels also reads indices row+1 and col+1.
 */
package imaging;

import app.grid.BitMatrix;
import app.grid.Occlusion;
import app.grid.ScaledGrid;

/**
 * Remaps pixel values cell-by-cell using each scaled cell's cumulative
 * histogram, then interpolates bilinearly to get final enhanced pixel values.
 *
 * <p>Pre-computes lookup tables giving the lower and upper bound for each
 * mapped histogram value.
 */
public final class HistogramRemap {
    private static final Occlusion.Occluder shared = Occlusion.NONE;
    private static final int[] lowerLimits = new int[256];
    private static final int[] upperLimits = new int[256];

    private static final int[] identityRamp = new int[256];

    static {
        for (int i = 0; i < 256; i++) {
            // The ramp is 65536*i/255 in integer arithmetic; 0 gives 0, 128 gives 32896 and 255
            // gives 65536.
            identityRamp[i] = 0x010000 * i / 255;
        }

        for (int i = 0; i < 256; i++) {
            // Builds a band that pins level 0 to -32768 and level 255 to 32768; for example, level
            // 128 is clamped to [-24576, 24640].
            lowerLimits[i] = (int) Math.max(i * 64.0f + -32768.0f,
                    32768.0f - (255 - i) * 1021.44f);
            upperLimits[i] = (int) Math.min(i * 1021.44f + -32768.0f,
                    32768.0f - (255 - i) * 64.0f);
        }
    }

    private int[][][] buildCurves(final ScaledGrid grid, final short[][][] histograms, final BitMatrix mask) {
        final int[][][] result = new int[grid.paddedSize.height][grid.paddedSize.width][256];
        final int bottom = grid.paddedBounds.bottom;
        final int left = grid.paddedBounds.x;
        final int right = grid.paddedBounds.right;
        final int[] ramp = identityRamp;
        final int[] lower = lowerLimits;
        final int[] upper = upperLimits;

        for (int a = grid.paddedBounds.y; a < bottom; a++) {
            for (int i = left; i < right; i++) {
                // Every corner of a set cell passes this test, so remapPixels reads only curves
                // built here.
                if (mask.getBitOr(i, a, false) || mask.getBitOr(i - 1, a, false)
                        || mask.getBitOr(i, a - 1, false) || mask.getBitOr(i - 1, a - 1, false)) {
                    final short[] counts = histograms[a][i];
                    int total = 0;

                    for (int i1 = 0; i1 < 256; i1++) {
                        total += counts[i1];
                    }

                    // The total must be nonzero. With a total of 100, scale is 655 and the entries
                    // sum to 65500, so cumulative ends at 32732, just under 32768.
                    final int scale = 0x010000 / total;
                    int cumulative = -0x8000;

                    for (int i1 = 0; i1 < 256; i1++) {
                        final int entry = counts[i1] * scale;
                        // The mapped value is the mass below this level plus i/255 of this level's
                        // own mass; at level 0 it equals the mass below, and at 255 it includes
                        // the whole level.
                        final int mapped = cumulative + (int) ((long) entry * ramp[i1] / 0x010000);

                        cumulative += entry;

                        if (mapped < lower[i1]) {
                            result[a][i][i1] = lower[i1];
                        } else if (mapped > upper[i1]) {
                            result[a][i][i1] = upper[i1];
                        } else {
                            result[a][i][i1] = mapped;
                        }
                    }
                }
            }
        }

        return result;
    }

    public int[][] remap(final ScaledGrid grid, final byte[][] sourcePixels, final short[][][] histograms,
            final BitMatrix mask) {
        final int[][][] curves = buildCurves(grid, histograms, mask);
        return remapPixels(grid, sourcePixels, curves, mask);
    }

    private int[][] remapPixels(final ScaledGrid grid,
            final byte[][] sourcePixels,
            final int[][][] curves,
            final BitMatrix mask) {
        final int[][] result = new int[grid.sourceSize.height][grid.sourceSize.width];
        final int[] xEdges = grid.scaledCells.map.xs;
        final int[] yEdges = grid.scaledCells.map.ys;
        final int[][] bits = mask.bits;
        final int bottom = grid.scaledBounds.bottom;
        final int left = grid.scaledBounds.x;
        final int right = grid.scaledBounds.right;

        for (int row = grid.scaledBounds.y; row < bottom; row++) {
            for (int col = left; col < right; col++) {
                // Unset cells are skipped, so their pixels stay 0 in result.
                if (!BitMatrix.bitAt(bits, col, row)) {
                    continue;
                }

                final int cellLeft = xEdges[col];
                final int cellTop = yEdges[row];
                final int cellRight = xEdges[col + 1];
                final int cellBottom = yEdges[row + 1];
                final int width = cellRight - cellLeft;
                final int height = cellBottom - cellTop;

                for (int y = cellTop; y < cellBottom; y++) {
                    for (int x = cellLeft; x < cellRight; x++) {
                        final int pixelValue = sourcePixels[y][x] & 0xFF;
                        final int p00 = curves[row][col][pixelValue];
                        final int p10 = curves[row][col + 1][pixelValue];
                        final int p01 = curves[row + 1][col][pixelValue];
                        final int p11 = curves[row + 1][col + 1][pixelValue];

                        // Fractions are in units of 1/65536; at x = cellLeft and y = cellTop both
                        // are 0, so that pixel takes p00 exactly.
                        final int fracX = 0x010000 * (x - cellLeft) / width;
                        final int fracY = 0x010000 * (y - cellTop) / height;

                        // topLerp blends the right-hand corners p10 and p11 by fracY, and
                        // bottomLerp the left-hand corners p00 and p01; the long products keep a
                        // span of up to 65536 times a fraction of up to 65536 from overflowing
                        // int.
                        final int topLerp = (int) ((long) (p11 - p10) * fracY / 0x010000) + p10;
                        final int bottomLerp = (int) ((long) (p01 - p00) * fracY / 0x010000) + p00;

                        // Blends from the left-hand value to the right-hand value by fracX.
                        result[y][x] = bottomLerp + (int) (((long) (topLerp - bottomLerp) * fracX) / 0x010000);
                    }
                }
            }
        }

        return result;
    }
}
