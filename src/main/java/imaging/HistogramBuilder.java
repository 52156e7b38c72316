package imaging;

import app.grid.Point;
import app.grid.ScaledGrid;

/**
 * Builds per-cell intensity histograms from the pixel array and combines the
 * histograms of adjacent cells.
 *
 * <p>For each scaled cell, the pixel histogram counts how many pixels in the
 * block have each intensity value (0-255). Histograms from cells at offsets
 * (0,0), (-1,0), (0,-1), and (-1,-1) are accumulated to create a smoothed
 * multi-cell estimate.
 */
public final class HistogramBuilder {
    /**
     * Reads the pixel values for each cell and accumulates them into a per-cell
     * 256-bin histogram.
     */
    public short[][][] buildHistograms(final ScaledGrid grid, final byte[][] bda) {
        // Bins are shorts, so a cell may hold at most 32767 pixels of one value. Cells outside the
        // scaled bounds stay empty.
        final short[][][] histograms = new short[grid.scaledSize.height][grid.scaledSize.width][256];
        final int[] xEdges = grid.scaledCells.map.xs;
        final int[] yEdges = grid.scaledCells.map.ys;
        final int bottom = grid.scaledBounds.bottom;
        final int left = grid.scaledBounds.x;
        final int right = grid.scaledBounds.right;

        for (int i = grid.scaledBounds.y; i < bottom; i++) {
            for (int x = left; x < right; x++) {
                int startX = xEdges[x];
                int startY = yEdges[i];
                int endX = xEdges[x + 1];
                int endY = yEdges[i + 1];
                final short[] h = histograms[i][x];

                for (int y = startY; y < endY; y++) {
                    for (int x0 = startX; x0 < endX; x0++) {
                        // Unsigned intensity, 0 to 255.
                        final int c = bda[y][x0] & 0xFF;

                        h[c]++;
                    }
                }
            }
        }

        return histograms;
    }

    /**
     * Produces smoothed histograms that sum the histograms of the cells at
     * offsets (0,0), (-1,0), (0,-1), and (-1,-1) lying within the scaled bounds.
     */
    public short[][][] smoothHistograms(final ScaledGrid grid, final short[][][] histograms0) {
        final Point[] steps = new Point[] {
                new Point(0, 0), new Point(-1, 0), new Point(0, -1), new Point(-1, -1)
        };
        // Entry (y0, x0) sums the scaled cells that share its cell's top-left corner. Neighbors
        // outside the scaled bounds are skipped, so the top-left corner of the bounds sums one
        // cell and interior corners sum four.
        final short[][][] smoothed = new short[grid.paddedSize.height][grid.paddedSize.width][256];
        final int bottom = grid.paddedBounds.bottom;
        final int left = grid.paddedBounds.x;
        final int right = grid.paddedBounds.right;

        for (int y0 = grid.paddedBounds.y; y0 < bottom; y0++) {
            for (int x0 = left; x0 < right; x0++) {
                for (final Point forwardStep : steps) {
                    final int x = x0 + forwardStep.col;
                    final int y = y0 + forwardStep.row;

                    // The cells summed into these short bins must together stay at or below 32767
                    // per value.
                    if (grid.scaledBounds.contains(x, y)) {
                        final short[] sh = smoothed[y0][x0];
                        final short[] hh = histograms0[y][x];

                        for (int i = 0; i < 256; i++) {
                            sh[i] += hh[i];
                        }
                    }
                }
            }
        }

        return smoothed;
    }
}
