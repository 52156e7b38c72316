/*
 * Immutable pairing of a stored face's UUID with its Detector feature; FaceSearcher measures a
 * probe against getFeature and reports getUuid of the closest record.
 */
package app.recognition;

import java.util.UUID;

import com.fenritix.anid.opencv.algo.Detector;

public class FaceRecord {
    private final Long recordId;
    private final UUID uuid;
    private final Detector feature;

    public FaceRecord(Long recordId, UUID uuid, Detector feature) {
        this.recordId = recordId;
        this.uuid = uuid;
        this.feature = feature;
    }

    public UUID getUuid() {
        return uuid;
    }

    public Detector getFeature() {
        return feature;
    }
}
