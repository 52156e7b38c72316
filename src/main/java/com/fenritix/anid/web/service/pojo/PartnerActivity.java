/*
 * Serializable check-in or check-out event for a partner, keyed by a UUID in its
 * SynchronizedRecordUid base. It records how the partner was identified, where, by which scanner
 * and with what timings. Three convenience constructors each draw a random UUID, pass dirty true
 * and deleted false, and fix the identification type as TRUSTED, FINGER or FACE. Each delegates to
 * a constructor that unpacks a LocationProxy into five location fields, which in turn hands
 * everything to the full constructor that assigns the fields. The no-argument constructor and
 * setters offer a second way to fill the record.
 */
package com.fenritix.anid.web.service.pojo;

import java.util.Date;
import java.util.UUID;

public class PartnerActivity extends SynchronizedRecordUid {

    /**
     * Identification method chosen by the convenience constructors; the TRUSTED one passes null
     * for both finger and face id.
     */
    public enum IdentificationType {
        FINGER, FACE, TRUSTED
    }

    public enum ActivityType {
        CHECKIN, CHECKOUT
    }

    /**
     * Published limit of 30 characters for the scanner text; the constructors and setScanner in
     * this class store scanner unchanged without applying it.
     */
    public static final int MAX_SCANNER_FIELD_LENGTH = 30;

    private static final long serialVersionUID = 1L;

    /**
     * Set only through setLocationId; no constructor assigns it, so it stays null on every
     * constructor path.
     */
    private Long locationId;
    private Long partnerId;
    private Long creatorPartnerId;
    private Long activityOrgNodeId;
    private String task;
    private UUID fingerId;
    private UUID faceId;
    private ActivityType type;
    private IdentificationType identType;
    private Date dateTime;
    /**
     * Time zone kept as a string next to dateTime; nothing here parses or checks it.
     */
    private String tz;
    /**
     * The finger constructor can fill all three scores, while the face constructor puts its single
     * score in score1 and leaves score2 and score3 null.
     */
    private Float score1;
    private Float score2;
    private Float score3;
    private String locProvider;
    private Float locAccuracy;
    private Double locLatitude;
    private Double locLongitude;
    private Double locAltitude;
    private String scanner;
    private Integer scanningTime;
    private Integer extractTime;
    private Integer identifyTime;
    private Integer matchCompares;
    private Integer population;
    private Integer appVersion;
    private byte[] auditFrame;

    public PartnerActivity() {
        super();
    }

    /**
     * Trusted activity without a biometric match: finger id, face id, all scores, scanner,
     * timings, match statistics and audit frame are null. Only location and app version are kept
     * alongside the partner, node, task, type and time.
     */
    public PartnerActivity(Long partnerId, Long creatorPartnerId, Long activityOrgNodeId, String task,
                           ActivityType type, Date dateTime, String tz, LocationProxy locationProxy, Integer appVersion) {
        // The two nulls after task are fingerId and faceId; the three after tz are score1 to
        // score3, and the six after locationProxy run from scanner through population.
        this(UUID.randomUUID(), true, false, partnerId, creatorPartnerId, activityOrgNodeId, task, null, null, type, IdentificationType.TRUSTED, dateTime, tz,
                null, null, null, locationProxy, null, null, null, null, null, null, appVersion, null);
    }

    /**
     * Fingerprint activity: score1 to score3 and all four timings are kept, while faceId and
     * auditFrame are null.
     */
    public PartnerActivity(Long partnerId, Long creatorPartnerId, Long activityOrgNodeId, String task, UUID fingerId, ActivityType type, Date dateTime, String tz,
                           Float score1, Float score2, Float score3, LocationProxy locationProxy, String scanner, Integer scanningTime, Integer extractTime, Integer identifyTime,
                           Integer matchCompares, Integer population, Integer appVersion) {
        // fingerId lands in the fingerId slot and null in faceId; the trailing null is auditFrame.
        this(UUID.randomUUID(), true, false, partnerId, creatorPartnerId, activityOrgNodeId, task, fingerId, null, type, IdentificationType.FINGER, dateTime, tz, score1, score2,
                score3, locationProxy, scanner, scanningTime, extractTime, identifyTime, matchCompares, population, appVersion, null);
    }

    /**
     * Face activity: the single score becomes score1, scanningTime and extractTime are null, and
     * auditFrame keeps the given array reference.
     */
    public PartnerActivity(Long partnerId, Long creatorPartnerId, Long activityOrgNodeId, String task, UUID faceId, ActivityType type, Date dateTime, String tz,
                           Float score, LocationProxy locationProxy, String scanner, Integer identifyTime, Integer matchCompares, Integer population, Integer appVersion,
                           byte[] auditFrame) {
        // score fills the score1 slot; the two nulls after it are score2 and score3, and the two
        // after scanner are scanningTime and extractTime.
        this(UUID.randomUUID(), true, false, partnerId, creatorPartnerId, activityOrgNodeId, task, null, faceId, type, IdentificationType.FACE, dateTime, tz, score, null,
                null, locationProxy, scanner, null, null, identifyTime, matchCompares, population, appVersion, auditFrame);
    }

    /**
     * locationProxy must be non-null, because its five getters are called directly while building
     * the delegating call. A null argument throws NullPointerException before any field is set,
     * and every convenience constructor routes through here, so each has the same requirement.
     */
    public PartnerActivity(UUID uuid, Boolean dirty, Boolean deleted, Long partnerId, Long creatorPartnerId, Long activityOrgNodeId, String task, UUID fingerId, UUID faceId,
                           ActivityType type, IdentificationType identType, Date dateTime, String tz, Float score1, Float score2, Float score3, LocationProxy locationProxy, String scanner,
                           Integer scanningTime, Integer extractTime, Integer identifyTime, Integer matchCompares, Integer population, Integer appVersion, byte[] auditFrame) {
        // The location values follow the order provider, accuracy, latitude, longitude, altitude,
        // matching the parameter order of the full constructor.
        this(uuid, dirty, deleted, partnerId, creatorPartnerId, activityOrgNodeId, task, fingerId, faceId, type, identType, dateTime, tz, score1, score2, score3,
                locationProxy.getProvider(), locationProxy.getAccuracy(), locationProxy.getLatitude(), locationProxy.getLongitude(),
                locationProxy.getAltitude(), scanner, scanningTime, extractTime, identifyTime, matchCompares, population, appVersion, auditFrame);
    }

    public PartnerActivity(UUID uuid, Boolean dirty, Boolean deleted, Long partnerId, Long creatorPartnerId, Long activityOrgNodeId, String task, UUID fingerId, UUID faceId,
                           ActivityType type, IdentificationType identType, Date dateTime, String tz, Float score1, Float score2, Float score3, String locProvider, Float locAccuracy,
                           Double locLatitude, Double locLongitude, Double locAltitude, String scanner, Integer scanningTime, Integer extractTime, Integer identifyTime,
                           Integer matchCompares, Integer population, Integer appVersion, byte[] auditFrame) {
        // Assigns every value as passed, without copying auditFrame and without checking that
        // fingerId or faceId agrees with identType; uuid, dirty and deleted go to the base class
        // first.
        super(uuid, dirty, deleted);
        this.partnerId = partnerId;
        this.creatorPartnerId = creatorPartnerId;
        this.activityOrgNodeId = activityOrgNodeId;
        this.task = task;
        this.fingerId = fingerId;
        this.faceId = faceId;
        this.type = type;
        this.identType = identType;
        this.dateTime = dateTime;
        this.tz = tz;
        this.score1 = score1;
        this.score2 = score2;
        this.score3 = score3;
        this.locProvider = locProvider;
        this.locAccuracy = locAccuracy;
        this.locLatitude = locLatitude;
        this.locLongitude = locLongitude;
        this.locAltitude = locAltitude;
        this.scanner = scanner;
        this.scanningTime = scanningTime;
        this.extractTime = extractTime;
        this.identifyTime = identifyTime;
        this.matchCompares = matchCompares;
        this.population = population;
        this.appVersion = appVersion;
        this.auditFrame = auditFrame;
    }

    public Long getActivityOrgNodeId() {
        return activityOrgNodeId;
    }

    public Integer getAppVersion() {
        return appVersion;
    }

    /**
     * Returns the stored audit frame array itself, so changes made by the caller reach this
     * record.
     */
    public byte[] getAuditFrame() {
        return auditFrame;
    }

    public Long getCreatorPartnerId() {
        return creatorPartnerId;
    }

    public Date getDateTime() {
        return dateTime;
    }

    public Integer getExtractTime() {
        return extractTime;
    }

    public UUID getFaceId() {
        return faceId;
    }

    public UUID getFingerId() {
        return fingerId;
    }

    public Integer getIdentifyTime() {
        return identifyTime;
    }

    public IdentificationType getIdentType() {
        return identType;
    }

    public Float getLocAccuracy() {
        return locAccuracy;
    }

    public Double getLocAltitude() {
        return locAltitude;
    }

    public Long getLocationId() {
        return locationId;
    }

    public Double getLocLatitude() {
        return locLatitude;
    }

    public Double getLocLongitude() {
        return locLongitude;
    }

    public String getLocProvider() {
        return locProvider;
    }

    public Integer getMatchCompares() {
        return matchCompares;
    }

    public Long getPartnerId() {
        return partnerId;
    }

    public Integer getPopulation() {
        return population;
    }

    public String getScanner() {
        return scanner;
    }

    public Integer getScanningTime() {
        return scanningTime;
    }

    public Float getScore1() {
        return score1;
    }

    public Float getScore2() {
        return score2;
    }

    public Float getScore3() {
        return score3;
    }

    public String getTask() {
        return task;
    }

    public ActivityType getType() {
        return type;
    }

    public String getTz() {
        return tz;
    }

    public void setActivityOrgNodeId(Long activityOrgNodeId) {
        this.activityOrgNodeId = activityOrgNodeId;
    }

    public void setAppVersion(Integer appVersion) {
        this.appVersion = appVersion;
    }

    public void setAuditFrame(byte[] auditFrame) {
        this.auditFrame = auditFrame;
    }

    public void setCreatorPartnerId(Long creatorPartnerId) {
        this.creatorPartnerId = creatorPartnerId;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    public void setExtractTime(Integer extractTime) {
        this.extractTime = extractTime;
    }

    public void setFaceId(UUID faceId) {
        this.faceId = faceId;
    }

    public void setFingerId(UUID fingerId) {
        this.fingerId = fingerId;
    }

    public void setIdentifyTime(Integer identifyTime) {
        this.identifyTime = identifyTime;
    }

    public void setIdentType(IdentificationType identType) {
        this.identType = identType;
    }

    public void setLocAccuracy(Float locAccuracy) {
        this.locAccuracy = locAccuracy;
    }

    public void setLocAltitude(Double locAltitude) {
        this.locAltitude = locAltitude;
    }

    public void setLocationId(Long locationId) {
        this.locationId = locationId;
    }

    public void setLocLatitude(Double locLatitude) {
        this.locLatitude = locLatitude;
    }

    public void setLocLongitude(Double locLongitude) {
        this.locLongitude = locLongitude;
    }

    public void setLocProvider(String locProvider) {
        this.locProvider = locProvider;
    }

    public void setMatchCompares(Integer matchCompares) {
        this.matchCompares = matchCompares;
    }

    public void setPartnerId(Long partnerId) {
        this.partnerId = partnerId;
    }

    public void setPopulation(Integer population) {
        this.population = population;
    }

    public void setScanner(String scanner) {
        this.scanner = scanner;
    }

    public void setScanningTime(Integer scanningTime) {
        this.scanningTime = scanningTime;
    }

    public void setScore1(Float score1) {
        this.score1 = score1;
    }

    public void setScore2(Float score2) {
        this.score2 = score2;
    }

    public void setScore3(Float score3) {
        this.score3 = score3;
    }

    public void setTask(String task) {
        this.task = task;
    }

    public void setType(ActivityType type) {
        this.type = type;
    }

    public void setTz(String tz) {
        this.tz = tz;
    }

    /**
     * Lists identifiers, type, time, scores, location accuracy and timings. It omits faceId, task,
     * tz, scanner, most location fields, match statistics and the audit frame bytes.
     */
    @Override
    public String toString() {
        return "PartnerActivity [getUuid()=" + getUuid() + ", partnerId=" + partnerId + ", activityOrgNodeId="
                + activityOrgNodeId + ", fingerId=" + fingerId + ", type=" + type + ", identType=" + identType + ", dateTime="
                + dateTime + ", score1=" + score1 + ", score2=" + score2 + ", score3=" + score3 + ", locAccuracy=" + locAccuracy
                + ", scanningTime=" + scanningTime + ", extractTime=" + extractTime + ", identifyTime=" + identifyTime
                + "]";
    }

}
