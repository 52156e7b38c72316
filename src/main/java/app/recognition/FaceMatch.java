/*
 * Immutable, serializable outcome of matching a probe against one record id: the id, the UUID of
 * its closest stored face, a confidence level and the distance, where lower means closer.
 */
package app.recognition;

import java.io.Serializable;
import java.util.Comparator;
import java.util.UUID;

/**
 * 얼굴 검색 대상
 */

public class FaceMatch implements Serializable {
    private final long id;
    private final UUID uuid;
    private final MatchLevel level;
    private final double distance;

    public FaceMatch(long id, UUID uuid, MatchLevel level, double distance) {
        this.id = id;
        this.uuid = uuid;
        this.level = level;
        this.distance = distance;
    }

    /**
     * FaceSearcher assigns SURE, MAYBE or PROBABLE by distance, checking the tightest threshold
     * first.
     */
    public static enum MatchLevel {
        SURE,
        MAYBE,
        PROBABLE,
        CLOSEST_NONMATCH
    }

    public MatchLevel getLevel() {
        return level;
    }

    public double getDistance() {
        return distance;
    }

    public UUID getUuid() {
        return uuid;
    }

    public long getId() {
        return id;
    }

    public static class DistanceComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareDistance((FaceMatch)o1, (FaceMatch)o2);
        }

        /**
         * Orders by ascending distance; equal distances, and any NaN, compare as 0.
         */
        public int compareDistance(FaceMatch a, FaceMatch b) {
            return
                    a.getDistance() < b.getDistance() ? -1 :
                    a.getDistance() > b.getDistance() ? 1 : 0;
        }
    }
}
