/*
 * Carries what a client sends in one sync request: its Auth, app version and platform, the
 * revision and timestamp it last synced at, and lists of partners, fingerprints, faces,
 * activities, work sessions and logged events. It also carries a WorkHourSpec and a ClientAccount.
 * The public constructor sets all thirteen fields at once in parameter order, while the protected
 * one leaves them at their defaults for the setters to fill. No field is validated, copied or
 * derived from another.
 */
package com.fenritix.anid.web.service.pojo.params;

import com.fenritix.anid.web.model.config.PlatformsAnID;
import com.fenritix.anid.web.model.config.WorkHourSpec;
import com.fenritix.anid.web.model.security.ClientAccount;
import com.fenritix.anid.web.service.pojo.FaceImagePojo;
import com.fenritix.anid.web.service.pojo.FingerPrintPojo;
import com.fenritix.anid.web.service.pojo.LoggedEventPojo;
import com.fenritix.anid.web.service.pojo.PartnerActivity;
import com.fenritix.anid.web.service.pojo.PartnerRecord;
import com.fenritix.anid.web.service.pojo.session.WorkSessionPojo;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class SynchIn implements Serializable {
    /**
     * Java serialization compares this value when reading. Keeping it at 1L lets streams stay
     * readable across edits to the class, and changing it makes previously written streams fail
     * with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private Auth auth;

    private String appVersion;

    private PlatformsAnID platform;

    /** last known sync revision */
    private int lastSynchedRevision;
    /** last known date time of service call */
    private Date lastSynchedTimestamp;

    /**
     * Each list is kept by reference and is null when the protected constructor is used and no
     * setter is called. For Java serialization the runtime list classes and their elements must
     * all be Serializable.
     */
    private List<PartnerRecord> clientUpdatedPartners;
    private List<FingerPrintPojo> clientNewOrUpdatedFingers;
    private List<FaceImagePojo> clientNewOrUpdatedFaces;
    private List<PartnerActivity> clientNewActivities;
    private List<WorkSessionPojo> clientWorkSession;
    private List<LoggedEventPojo> clientLoggedEvents;

    private WorkHourSpec workHourSpec;

    private ClientAccount account;

    /**
     * Leaves the object fields null and lastSynchedRevision at 0, since an int cannot be null;
     * here a revision of 0 cannot be told apart from one that was never set.
     */
    protected SynchIn() {
    }

    public SynchIn(Auth auth, String appVersion, PlatformsAnID platform,
        int lastSynchedRevision,
            Date lastSynchedTimestamp,
            List<PartnerRecord> clientUpdatedPartners,
            List<FingerPrintPojo> clientNewOrUpdatedFingers,
            List<FaceImagePojo> clientNewOrUpdatedFaces,
            List<PartnerActivity> clientNewActivities,
            List<WorkSessionPojo> clientWorkSession,
            List<LoggedEventPojo> clientLoggedEvents,
            WorkHourSpec workHourSpec,
            ClientAccount account
            ) {
        // Calls Object's constructor, which the compiler would insert anyway; the assignments that
        // follow copy no list and no Date.
        super();
        this.auth = auth;
        this.appVersion = appVersion;
        this.platform = platform;
        this.lastSynchedRevision = lastSynchedRevision;
        this.lastSynchedTimestamp = lastSynchedTimestamp;
        this.clientUpdatedPartners = clientUpdatedPartners;
        this.clientNewOrUpdatedFingers = clientNewOrUpdatedFingers;
        this.clientNewOrUpdatedFaces = clientNewOrUpdatedFaces;
        this.clientNewActivities = clientNewActivities;
        this.clientWorkSession = clientWorkSession;
        this.clientLoggedEvents = clientLoggedEvents;
        this.workHourSpec = workHourSpec;
        this.account = account;
    }

    public ClientAccount getAccount() {
        return account;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public Auth getAuth() {
        return auth;
    }

    public List<LoggedEventPojo> getClientLoggedEvents() {
        return clientLoggedEvents;
    }

    public List<PartnerActivity> getClientNewActivities() {
        return clientNewActivities;
    }

    public List<FaceImagePojo> getClientNewOrUpdatedFaces() {
        return clientNewOrUpdatedFaces;
    }

    public List<FingerPrintPojo> getClientNewOrUpdatedFingers() {
        return clientNewOrUpdatedFingers;
    }

    /**
     * Returns the stored list itself, not a copy, so adding to or removing from it changes this
     * request.
     */
    public List<PartnerRecord> getClientUpdatedPartners() {
        return clientUpdatedPartners;
    }

    public List<WorkSessionPojo> getClientWorkSession() {
        return clientWorkSession;
    }

    /**
     * Returns a primitive int, so unlike SynchOut's Integer revision it can never be null.
     */
    public int getLastSynchedRevision() {
        return lastSynchedRevision;
    }

    /**
     * Returns the stored Date itself; Date is mutable, so a caller who calls setTime on it alters
     * this request.
     */
    public Date getLastSynchedTimestamp() {
        return lastSynchedTimestamp;
    }

    public PlatformsAnID getPlatform() {
        return platform;
    }

    public WorkHourSpec getWorkHourSpec() {
        return workHourSpec;
    }

    public void setAccount(ClientAccount account) {
        this.account = account;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setAuth(Auth auth) {
        this.auth = auth;
    }

    public void setClientLoggedEvents(List<LoggedEventPojo> clientLoggedEvents) {
        this.clientLoggedEvents = clientLoggedEvents;
    }

    public void setClientNewActivities(List<PartnerActivity> clientNewActivities) {
        this.clientNewActivities = clientNewActivities;
    }

    public void setClientNewOrUpdatedFaces(List<FaceImagePojo> clientNewOrUpdatedFaces) {
        this.clientNewOrUpdatedFaces = clientNewOrUpdatedFaces;
    }

    public void setClientNewOrUpdatedFingers(List<FingerPrintPojo> clientNewOrUpdatedFingers) {
        this.clientNewOrUpdatedFingers = clientNewOrUpdatedFingers;
    }

    public void setClientUpdatedPartners(List<PartnerRecord> clientUpdatedPartners) {
        this.clientUpdatedPartners = clientUpdatedPartners;
    }

    public void setClientWorkSession(List<WorkSessionPojo> clientWorkSession) {
        this.clientWorkSession = clientWorkSession;
    }

    /**
     * Accepts any int, negative values included; no range check is made.
     */
    public void setLastSynchedRevision(int lastSynchedRevision) {
        this.lastSynchedRevision = lastSynchedRevision;
    }

    public void setLastSynchedTimestamp(Date lastSynchedTimestamp) {
        this.lastSynchedTimestamp = lastSynchedTimestamp;
    }

    public void setPlatform(PlatformsAnID platform) {
        this.platform = platform;
    }

    public void setWorkHourSpec(WorkHourSpec workHourSpec) {
        this.workHourSpec = workHourSpec;
    }

}
