package imaging;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import app.grid.Angles;
import app.grid.GeomUtil;
import app.grid.Point;
import numeric.FastMath;
import app.config.Parameter;

/**
 * Builds a table of neighbor offsets along several angular directions at a
 * series of decreasing radii.
 *
 * <p>The angular resolution and radial spread are parameterized by
 * {@code angles}, {@code levels}, and {@code ratio}.
 */
public final class OffsetTable {
    private Point[][] table;

    private int cachedAngles;

    private int cachedLevels;

    private float cachedRatio;

    /** Number of angular directions for neighbor sampling. */
    @Parameter public int angles = 32;

    /** Largest radius of the sampled offsets. */
    @Parameter public int levels = 7;

    /** Divisor applied to the radius between successive offsets. */
    @Parameter public float ratio = 1.5f;

    /**
     * Returns the cached table until angles, levels or ratio change; callers share the same
     * arrays.
     */
    public Point[][] buildTable() {
        if (this.table == null || cachedAngles != this.angles
                || this.cachedLevels != this.levels || cachedRatio != this.ratio) {
            final int angles = this.angles;
            final float maxLevel = this.levels;
            final float ratio = this.ratio;
            final Point[][] result = new Point[angles][];

            for (int x = 0; x < angles; x++) {
                final List<Point> list = new ArrayList<Point>();

                // Every direction includes the origin.
                list.add(new Point(0, 0));

                final double angle = Angles.sectorMidRadians(x, angles * 2);
                final float dx = (float) FastMath.cos(angle);
                final float dy = (float) FastMath.sin(angle);

                // Radii shrink by ratio until they fall below 0.5: levels 7 with ratio 1.5 gives
                // 7, 4.67, 3.11, 2.07, 1.38, 0.92 and 0.61. ratio must exceed 1, or the loop never
                // ends.
                for (float level = maxLevel; level >= 0.5f; level /= ratio) {
                    final Point vector =
                            new Point(FastMath.round(level * dx), FastMath.round(level * dy));

                    // Small radii can round to an offset already listed. Such an offset is added
                    // once, together with its negation.
                    if (!list.contains(vector)) {
                        list.add(vector);
                        list.add(GeomUtil.negate(vector));
                    }
                }

                Collections.sort(list);
                result[x] = list.toArray(new Point[list.size()]);
            }

            this.table = result;
            cachedAngles = this.angles;
            this.cachedLevels = this.levels;
            cachedRatio = this.ratio;
        }

        return this.table;
    }
}
