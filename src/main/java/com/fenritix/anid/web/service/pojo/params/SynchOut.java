/*
 * Carries the server's answer to a sync: a SynchResult, the server's current revision and
 * timestamp, and lists of orgs, partners, partner org node links, users, fingerprints, faces,
 * activities, sessions and logged events. It also holds seven String fields of deleted ids, a
 * WorkHourSpec, a set of geo locations, an account, a VersionCheckOut, user team ids, devRev and
 * several Boolean flags. Only the implicit no-arg constructor exists, so every field starts null
 * and is filled piece by piece through setters. None is checked or derived from another, and
 * getters hand back the stored references unchanged.
 */
package com.fenritix.anid.web.service.pojo.params;

import com.fenritix.anid.web.model.config.WorkHourSpec;
import com.fenritix.anid.web.model.licensing.Subscription;
import com.fenritix.anid.web.model.security.ClientAccount;
import com.fenritix.anid.web.service.pojo.FaceImagePojo;
import com.fenritix.anid.web.service.pojo.FingerPrintPojo;
import com.fenritix.anid.web.service.pojo.GeoLocationPojo;
import com.fenritix.anid.web.service.pojo.LoggedEventPojo;
import com.fenritix.anid.web.service.pojo.OrgNodeLinkPojo;
import com.fenritix.anid.web.service.pojo.OrgNodePojo;
import com.fenritix.anid.web.service.pojo.PartnerActivity;
import com.fenritix.anid.web.service.pojo.PartnerRecord;
import com.fenritix.anid.web.service.pojo.SynchResult;
import com.fenritix.anid.web.service.pojo.UserPojo;
import com.fenritix.anid.web.service.pojo.session.WorkSessionPojo;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class SynchOut implements Serializable {
    /**
     * Fixed at 1L so that Java serialization accepts streams written before later edits to the
     * class; a different value makes reading old streams fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Null until setSynchResult runs; nothing in this class ties its value to which other fields
     * are filled.
     */
    private SynchResult synchResult;

    /**
     * An Integer rather than an int, so it is null when never set; unboxing it into an int while
     * it is null throws NullPointerException.
     */
    private Integer currentRevision;
    /**
     * Stored by reference; Date is mutable, so changes made through either holder of the reference
     * show in both.
     */
    private Date currentTimestamp;

    /**
     * Each list is null until its setter runs, and an empty list is a different value from null;
     * this class never turns one into the other.
     */
    private List<OrgNodePojo> newOrUpdatedOrgs;
    private List<PartnerRecord> newOrUpdatedPartners;
    private List<OrgNodeLinkPojo> nouPartnerOrgNodeLinks;

    private List<UserPojo> nouUsers;

    private List<FingerPrintPojo> serverNewOrUpdatedFingers;
    private List<FaceImagePojo> serverNewOrUpdatedFaces;
    private List<PartnerActivity> serverNewOrUpdatedActivities;
    private List<WorkSessionPojo> serverNewOrUpdatedSessions;
    private List<LoggedEventPojo> serverNewOrUpdatedLoggedEvents;

    /**
     * The deleted ids travel as single Strings rather than lists. This class neither builds nor
     * parses them, so their layout is whatever the caller of each setter puts in.
     */
    private String deletedOrgIDs;
    private String deletedPartnerIDs;
    private String deletedFingerIDs;
    private String deletedFaceIDs;
    private String deletedActivityIDs;
    private String deletedSessionIDs;
    private String deletedUserIDs;

    private WorkHourSpec workHourSpec;
    /**
     * A Set, unlike the other collections, so it holds no two elements that are equal by
     * GeoLocationPojo's equals. For serialization the concrete set and each element must be
     * Serializable.
     */
    private Set<GeoLocationPojo> geoLocations;

    private ClientAccount account;

    private VersionCheckOut versionCheckOut;

    /**
     * These are Boolean objects, not boolean, so each flag has three states: true, false, and null
     * when never set. Unboxing one, as in if (getWipeDbRequested()), throws NullPointerException
     * when it is null.
     */
    private Boolean sendDebugRequested;
    private Boolean wipeDbRequested;

    /**
     * Another String field; this class neither splits nor checks it.
     */
    private String userTeamIDs;

    /**
     * A Long wrapper that stays null until setDevRev runs; this class keeps no link between it and
     * currentRevision.
     */
    private Long devRev;

    /**
     * Like the other flags, a Boolean that is null until setDeviceArchived runs, so readers must
     * test for null before unboxing.
     */
    private Boolean deviceArchived;

    @Deprecated
    private Subscription subscription;

    public ClientAccount getAccount() {
        return account;
    }

    public Integer getCurrentRevision() {
        return currentRevision;
    }

    public Date getCurrentTimestamp() {
        return currentTimestamp;
    }

    public String getDeletedActivityIDs() {
        return deletedActivityIDs;
    }

    public String getDeletedFaceIDs() {
        return deletedFaceIDs;
    }

    public String getDeletedFingerIDs() {
        return deletedFingerIDs;
    }

    public String getDeletedOrgIDs() {
        return deletedOrgIDs;
    }

    public String getDeletedPartnerIDs() {
        return deletedPartnerIDs;
    }

    public String getDeletedSessionIDs() {
        return deletedSessionIDs;
    }

    public String getDeletedUserIDs() {
        return deletedUserIDs;
    }

    public Boolean getDeviceArchived() {
        return deviceArchived;
    }

    public Long getDevRev() {
        return devRev;
    }

    /**
     * Returns the stored set itself, so adding to it changes this result.
     */
    public Set<GeoLocationPojo> getGeoLocations() {
        return geoLocations;
    }

    public List<OrgNodePojo> getNewOrUpdatedOrgs() {
        return newOrUpdatedOrgs;
    }

    public List<PartnerRecord> getNewOrUpdatedPartners() {
        return newOrUpdatedPartners;
    }

    public List<OrgNodeLinkPojo> getNouPartnerOrgNodeLinks() {
        return nouPartnerOrgNodeLinks;
    }

    public List<UserPojo> getNouUsers() {
        return nouUsers;
    }

    public Boolean getSendDebugRequested() {
        return sendDebugRequested;
    }

    public List<PartnerActivity> getServerNewOrUpdatedActivities() {
        return serverNewOrUpdatedActivities;
    }

    public List<FaceImagePojo> getServerNewOrUpdatedFaces() {
        return serverNewOrUpdatedFaces;
    }

    public List<FingerPrintPojo> getServerNewOrUpdatedFingers() {
        return serverNewOrUpdatedFingers;
    }

    public List<LoggedEventPojo> getServerNewOrUpdatedLoggedEvents() {
        return serverNewOrUpdatedLoggedEvents;
    }

    public List<WorkSessionPojo> getServerNewOrUpdatedSessions() {
        return serverNewOrUpdatedSessions;
    }

    @Deprecated
    public Subscription getSubscription() {
        return subscription;
    }

    public SynchResult getSynchResult() {
        return synchResult;
    }

    public String getUserTeamIDs() {
        return userTeamIDs;
    }

    public VersionCheckOut getVersionCheckOut() {
        return versionCheckOut;
    }

    public Boolean getWipeDbRequested() {
        return wipeDbRequested;
    }

    public WorkHourSpec getWorkHourSpec() {
        return workHourSpec;
    }

    public void setAccount(ClientAccount account) {
        this.account = account;
    }

    /**
     * Accepts null and keeps it as is, so a later getCurrentRevision returns null.
     */
    public void setCurrentRevision(Integer currentRevision) {
        this.currentRevision = currentRevision;
    }

    public void setCurrentTimestamp(Date currentTimestamp) {
        this.currentTimestamp = currentTimestamp;
    }

    public void setDeletedActivityIDs(String deletedActivityIDs) {
        this.deletedActivityIDs = deletedActivityIDs;
    }

    public void setDeletedFaceIDs(String deletedFaceIDs) {
        this.deletedFaceIDs = deletedFaceIDs;
    }

    public void setDeletedFingerIDs(String deletedFingerIDs) {
        this.deletedFingerIDs = deletedFingerIDs;
    }

    public void setDeletedOrgIDs(String deletedOrgIDs) {
        this.deletedOrgIDs = deletedOrgIDs;
    }

    public void setDeletedPartnerIDs(String deletedPartnerIDs) {
        this.deletedPartnerIDs = deletedPartnerIDs;
    }

    public void setDeletedSessionIDs(String deletedSessionIDs) {
        this.deletedSessionIDs = deletedSessionIDs;
    }

    public void setDeletedUserIDs(String deletedUserIDs) {
        this.deletedUserIDs = deletedUserIDs;
    }

    public void setDeviceArchived(Boolean deviceArchived) {
        this.deviceArchived = deviceArchived;
    }

    public void setDevRev(Long devRev) {
        this.devRev = devRev;
    }

    public void setGeoLocations(Set<GeoLocationPojo> geoLocations) {
        this.geoLocations = geoLocations;
    }

    public void setNewOrUpdatedOrgs(List<OrgNodePojo> newOrUpdatedOrgs) {
        this.newOrUpdatedOrgs = newOrUpdatedOrgs;
    }

    public void setNewOrUpdatedPartners(List<PartnerRecord> newOrUpdatedPartners) {
        this.newOrUpdatedPartners = newOrUpdatedPartners;
    }

    public void setNouPartnerOrgNodeLinks(List<OrgNodeLinkPojo> nouPartnerOrgNodeLinks) {
        this.nouPartnerOrgNodeLinks = nouPartnerOrgNodeLinks;
    }

    public void setNouUsers(List<UserPojo> nouUsers) {
        this.nouUsers = nouUsers;
    }

    public void setSendDebugRequested(Boolean sendDebugRequested) {
        this.sendDebugRequested = sendDebugRequested;
    }

    public void setServerNewOrUpdatedActivities(List<PartnerActivity> serverNewOrUpdatedActivities) {
        this.serverNewOrUpdatedActivities = serverNewOrUpdatedActivities;
    }

    public void setServerNewOrUpdatedFaces(List<FaceImagePojo> serverNewOrUpdatedFaces) {
        this.serverNewOrUpdatedFaces = serverNewOrUpdatedFaces;
    }

    public void setServerNewOrUpdatedFingers(List<FingerPrintPojo> serverNewOrUpdatedFingers) {
        this.serverNewOrUpdatedFingers = serverNewOrUpdatedFingers;
    }

    public void setServerNewOrUpdatedLoggedEvents(List<LoggedEventPojo> serverNewOrUpdatedLoggedEvents) {
        this.serverNewOrUpdatedLoggedEvents = serverNewOrUpdatedLoggedEvents;
    }

    public void setServerNewOrUpdatedSessions(List<WorkSessionPojo> serverNewOrUpdatedSessions) {
        this.serverNewOrUpdatedSessions = serverNewOrUpdatedSessions;
    }

    public void setSubscription(Subscription subscription) {
        this.subscription = subscription;
    }

    public void setSynchResult(SynchResult synchResult) {
        this.synchResult = synchResult;
    }

    public void setUserTeamIDs(String userTeamIDs) {
        this.userTeamIDs = userTeamIDs;
    }

    public void setVersionCheckOut(VersionCheckOut versionCheckOut) {
        this.versionCheckOut = versionCheckOut;
    }

    public void setWipeDbRequested(Boolean wipeDbRequested) {
        this.wipeDbRequested = wipeDbRequested;
    }

    public void setWorkHourSpec(WorkHourSpec workHourSpec) {
        this.workHourSpec = workHourSpec;
    }

}
