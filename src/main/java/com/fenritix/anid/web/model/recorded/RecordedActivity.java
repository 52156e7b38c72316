/*
 * Holds the fields shared by every recorded user activity from the mobile app: who created it, on
 * which device and in which org nodes, where it happened, biometric scan metrics, and two versions
 * of its timestamp. activityDate holds the wall-clock fields as seen on the device, and
 * activityServerDate holds the matching instant on the server. updateByLocalActivityDate and
 * updateByServerActivityDate set one date from the other through localToServerDate or
 * serverToLocalDate, using the tz offset string. Identity for equals and hashCode rests only on
 * the uuid.
 */
package com.fenritix.anid.web.model.recorded;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import com.fenritix.anid.web.model.biometric.FaceImage;
import com.fenritix.anid.web.model.biometric.FingerPrint;
import com.fenritix.anid.web.model.geo.GeoCode;
import com.fenritix.anid.web.model.geo.GeoLocation;
import com.fenritix.anid.web.model.organization.OrgNode;
import com.fenritix.anid.web.model.partner.Partner;
import com.fenritix.anid.web.model.security.ClientAccount;
import com.fenritix.anid.web.model.security.IClientAccountEntity;
import com.fenritix.anid.web.model.security.MobileDevice;
import com.fenritix.anid.web.model.security.User;
import com.fenritix.anid.web.model.session.WorkSession;
import com.fenritix.anid.web.model.utils.IEntityWithUID;
import com.fenritix.anid.web.service.pojo.PartnerActivity;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

import org.hibernate.annotations.Type;

/**
 * Абстрактный класс для хранения активностей пользователей, совершаемых в МП
 * АНИД
 */
public abstract class RecordedActivity implements IClientAccountEntity, IEntityWithUID, Serializable {

    /**
     * Longest location-provider string kept; setLocProvider cuts longer input to this many
     * characters.
     */
    private static final int MAX_LOCPROVIDER_LENGTH = 20;

    private static final long serialVersionUID = 1L;

    /**
     * Public length limits for the scanner and task strings; setScanner and setTask in this class
     * store those values as given.
     */
    public static final int SCANNER_MAX_LENGTH = 30;

    public static final int TASK_MAX_LENGTH = 15;

    /**
     * Sole basis of equals and hashCode; it stays null until the UUID constructor or setUuid
     * assigns it.
     */
    private UUID uuid;

    private int ver;

    /**
     * Wall-clock time of the activity as shown on the device; its setter is protected, so other
     * callers change it through the update methods, which keep it in step with activityServerDate.
     */
    private Date activityDate;

    private Date activityServerDate;

    private User creator;

    private String task;

    private Date synchronizedDate;

    private MobileDevice device;

    private Integer appVersion;

    private OrgNode creatorOrgNode;

    private OrgNode orgNode;

    private ClientAccount account;

    private WorkSession session;

    /**
     * Both flags start false; a true manual flag alone makes isFingerProvidedAsNeeded return true.
     */
    private boolean removed = false;

    private boolean manual = false;

    private Double locLatitude;

    private Double locLongitude;

    // массив байтов, представляющий аудит-фрейм
    private byte[] auditFrame;

    private Double locAltitude;

    private Float locAccuracy;

    private String locProvider;

    private String scanner;

    private Integer scanningTime;

    private Float score1;

    private Float score2;

    private Float score3;

    private Integer extractTime;

    private Integer identifyTime;

    private Integer matchCompares;

    private FingerPrint finger;

    private FaceImage face;

    private PartnerActivity.IdentificationType identType;

    private GeoLocation geoLocation;

    private GeoCode geoCode;

    private Partner partner;

    /**
     * Offset such as +03:00 used to convert between the two activity dates; when it is null or
     * empty the update methods make both dates equal.
     */
    private String tz;

    private Integer population;

    /**
     * Points to another activity of the same base type; it plays no part in equals or hashCode.
     */
    private RecordedActivity linkedActivity;

    /**
     * Leaves uuid null, and all such instances compare equal to each other until setUuid gives
     * them distinct values.
     */
    public RecordedActivity() {

    }

    public RecordedActivity(UUID uuid) {
        this.uuid = uuid;
    }

    /**
     * Переводит дату из локального формата (пригодного для отображения на МП) в
     * серверный формат
     *
     * @param tz формат вида +03:00
     */
    public static Date localToServerDate(Date localActivityDate, String tz) {
        // serverToLocalDate uses the same chain with the two DateTimeZone arguments swapped. Change both
        // methods together so the conversions stay mirrored.
        return new DateTime(localActivityDate)
                .withZone(DateTimeZone.getDefault())
                .withZoneRetainFields(DateTimeZone.forID(tz))
                .toDate();
    }

    /**
     * Переводит дату из серверного формата в локальный
     *
     * @param tz формат вида +03:00
     */
    public static Date serverToLocalDate(Date serverActivityDate, String tz) {
        // Reads the instant's wall-clock fields in tz, then keeps those fields but attaches them
        // to the server default zone; localToServerDate does the reverse, reading fields in the
        // default zone and attaching them to tz. Example with a UTC server: 09:00 UTC with tz
        // +03:00 reads as 12:00 and comes back as 12:00 UTC, and localToServerDate turns that
        // 12:00 back into 09:00 UTC. DateTimeZone.forID throws IllegalArgumentException for an id
        // it does not recognise.
        return new DateTime(serverActivityDate)
                .withZone(DateTimeZone.forID(tz))
                .withZoneRetainFields(DateTimeZone.getDefault())
                .toDate();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Because of instanceof, activities of different concrete subclasses with the same uuid
        // compare equal.
        if (!(obj instanceof RecordedActivity)) {
            return false;
        }
        RecordedActivity other = (RecordedActivity) obj;
        // Two null uuids count as equal, matching the null branch of hashCode.
        if (getUuid() == null) {
            if (other.getUuid() != null) {
                return false;
            }
        } else if (!getUuid().equals(other.getUuid())) {
            return false;
        }
        return true;
    }

    @Override
    public ClientAccount getAccount() {
        return account;
    }

    public Date getActivityDate() {
        return activityDate;
    }

    public Date getActivityServerDate() {
        return activityServerDate;
    }

    public Integer getAppVersion() {
        return appVersion;
    }

    /**
     * Maps the byte array with Hibernate's BinaryType.
     */
    @Type(type = "org.hibernate.type.BinaryType")
    public byte[] getAuditFrame() {
        return auditFrame;
    }

    /**
     * Returns the runtime subclass name, since this class is abstract and every instance is of
     * some subclass.
     */
    public String getClassSimpleName() {
        return this.getClass().getSimpleName();
    }

    public User getCreator() {
        return creator;
    }

    public OrgNode getCreatorOrgNode() {
        return creatorOrgNode;
    }

    public MobileDevice getDevice() {
        return device;
    }

    public Integer getExtractTime() {
        return extractTime;
    }

    public FaceImage getFace() {
        return face;
    }

    public FingerPrint getFinger() {
        return finger;
    }

    public GeoCode getGeoCode() {
        return geoCode;
    }

    public GeoLocation getGeoLocation() {
        return geoLocation;
    }

    public Integer getIdentifyTime() {
        return identifyTime;
    }

    public PartnerActivity.IdentificationType getIdentType() {
        return identType;
    }

    public RecordedActivity getLinkedActivity() {
        return linkedActivity;
    }

    public Float getLocAccuracy() {
        return locAccuracy;
    }

    public Double getLocAltitude() {
        return locAltitude;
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

    public OrgNode getOrgNode() {
        return orgNode;
    }

    public Partner getPartner() {
        return partner;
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

    public WorkSession getSession() {
        return session;
    }

    public Date getSynchronizedDate() {
        return synchronizedDate;
    }

    public String getTask() {
        return task;
    }

    /**
     * @return смещение временного пояса вида +HH:MM
     */
    public String getTz() {
        return tz;
    }

    @Override
    public UUID getUuid() {
        return uuid;
    }

    public int getVer() {
        return ver;
    }

    @Override
    public int hashCode() {
        // Uses only uuid, in step with equals: a null uuid gives 31, otherwise the result is 31 +
        // uuid.hashCode().
        final int prime = 31;
        int result = 1;
        result = prime * result + ((getUuid() == null) ? 0 : getUuid().hashCode());
        return result;
    }

    public boolean isFingerProvidedAsNeeded() {
        // False only when the activity is not manual, has no finger and identType is exactly
        // FINGER; a null identType is not FINGER, so it yields true.
        return manual || (null != finger) || (identType != PartnerActivity.IdentificationType.FINGER);
    }

    public boolean isManual() {
        return manual;
    }

    public boolean isRemoved() {
        return removed;
    }

    @Override
    public void setAccount(ClientAccount account) {
        this.account = account;
    }

    /**
     * The date setters are protected, so code outside the package and subclasses sets dates
     * through the update methods, which keep both dates consistent.
     */
    protected void setActivityDate(Date activityDate) {
        this.activityDate = activityDate;
    }

    protected void setActivityServerDate(Date activityServerDate) {
        this.activityServerDate = activityServerDate;
    }

    public void setAppVersion(Integer appVersion) {
        this.appVersion = appVersion;
    }

    public void setAuditFrame(byte[] auditFrame) {
        this.auditFrame = auditFrame;
    }

    public void setCreator(User creator) {
        this.creator = creator;
    }

    public void setCreatorOrgNode(OrgNode creatorOrgNode) {
        this.creatorOrgNode = creatorOrgNode;
    }

    public void setDevice(MobileDevice device) {
        this.device = device;
    }

    public void setExtractTime(Integer extractTime) {
        this.extractTime = extractTime;
    }

    public void setFace(FaceImage face) {
        this.face = face;
    }

    public void setFinger(FingerPrint finger) {
        this.finger = finger;
    }

    public void setGeoCode(GeoCode geoCode) {
        this.geoCode = geoCode;
    }

    public void setGeoLocation(GeoLocation geoLocation) {
        this.geoLocation = geoLocation;
    }

    public void setIdentifyTime(Integer identifyTime) {
        this.identifyTime = identifyTime;
    }

    public void setIdentType(PartnerActivity.IdentificationType identType) {
        this.identType = identType;
    }

    public void setLinkedActivity(RecordedActivity linkedActivity) {
        this.linkedActivity = linkedActivity;
    }

    public void setLocAccuracy(Float locAccuracy) {
        this.locAccuracy = locAccuracy;
    }

    public void setLocAltitude(Double locAltitude) {
        this.locAltitude = locAltitude;
    }

    public void setLocLatitude(Double locLatitude) {
        this.locLatitude = locLatitude;
    }

    public void setLocLongitude(Double locLongitude) {
        this.locLongitude = locLongitude;
    }

    public void setLocProvider(String locProvider) {
        // A 25-character provider keeps only its first 20 characters; null and strings of 20 or
        // fewer pass through unchanged.
        if ((locProvider != null) && (locProvider.length() > MAX_LOCPROVIDER_LENGTH)) {
            this.locProvider = locProvider.substring(0, MAX_LOCPROVIDER_LENGTH);
        } else {
            this.locProvider = locProvider;
        }
    }

    public void setManual(boolean manual) {
        this.manual = manual;
    }

    public void setMatchCompares(Integer matchCompares) {
        this.matchCompares = matchCompares;
    }

    public void setOrgNode(OrgNode orgNode) {
        this.orgNode = orgNode;
    }

    public void setPartner(Partner partner) {
        this.partner = partner;
    }

    public void setPopulation(Integer population) {
        this.population = population;
    }

    public void setRemoved(boolean removed) {
        this.removed = removed;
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

    public void setSession(WorkSession session) {
        this.session = session;
    }

    public void setSynchronizedDate(Date synchronizedDate) {
        this.synchronizedDate = synchronizedDate;
    }

    public void setTask(String task) {
        this.task = task;
    }

    /**
     * @param tz смещение временного пояса вида +HH:MM
     */
    public void setTz(String tz) {
        this.tz = tz;
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    protected void setVer(int ver) {
        this.ver = ver;
    }

    /**
     * Stores tz before testing it, so getTz sees the new value. With a null or empty tz,
     * activityServerDate is set to the very same Date object as activityDate; otherwise it is
     * derived with localToServerDate.
     */
    public void updateByLocalActivityDate(Date activityDate, String tz) {
        setActivityDate(activityDate);
        setTz(tz);
        if ((getTz() == null) || getTz().isEmpty()) {
            setActivityServerDate(activityDate);
        } else {
            setActivityServerDate(localToServerDate(activityDate, tz));
        }
    }

    /**
     * Mirror of updateByLocalActivityDate: the server date is authoritative here, and the local
     * date is either the same Date object or the result of serverToLocalDate.
     */
    public void updateByServerActivityDate(Date activityServerDate, String tz) {
        setActivityServerDate(activityServerDate);
        setTz(tz);
        if ((getTz() == null) || getTz().isEmpty()) {
            setActivityDate(activityServerDate);
        } else {
            setActivityDate(serverToLocalDate(activityServerDate, tz));
        }
    }

}
