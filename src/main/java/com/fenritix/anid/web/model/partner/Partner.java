/*
 * Represents a person inside a client account, with identity fields, contact and physical data,
 * biometric lists, recorded activities and dated organization links. One constructor draws a
 * random UUID and sets name, externalId and account, and another takes a given UUID. addActivity
 * and addFinger set this partner on each child before adding it, so both sides refer to each
 * other. Read-only views and filtered copies expose the lists, and getEffectiveOrgNodeLink scans
 * orgNodeLinks for the link covering a date. equals and hashCode rest on id alone.
 */
package com.fenritix.anid.web.model.partner;

import com.fenritix.anid.web.model.biometric.FaceImage;
import com.fenritix.anid.web.model.biometric.FingerPrint;
import com.fenritix.anid.web.model.organization.OrgNode;
import com.fenritix.anid.web.model.organization.OrgNodeLink;
import com.fenritix.anid.web.model.recorded.RecordedActivity;
import com.fenritix.anid.web.model.security.ClientAccount;
import com.fenritix.anid.web.model.security.IClientAccountEntity;
import com.fenritix.anid.web.model.security.User;
import com.fenritix.anid.web.model.utils.IEntityWithID;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.LazyCollection;
import org.hibernate.annotations.LazyCollectionOption;
import org.hibernate.annotations.SortNatural;

public class Partner implements IClientAccountEntity,IEntityWithID, Serializable {

	private static final long serialVersionUID = 1L;
	public static final int MAX_EXTERNALID_LENGTH = 30;
	/**
	 * As a whole-string match it accepts exactly six ASCII digits, so 012345 passes and 12345 or
	 * 1234567 fail; setPin in this class does not apply it.
	 */
	public static final String PIN_REGEX = "[0-9]{6}";

	@Getter @Setter
	private Long id ;

	@Getter
	private int ver;

	@Getter @Setter
	private UUID uuid;
	
	/**
	 * Only the getter is generated here; setAccount is written out below because it overrides an
	 * interface method.
	 */
	@Getter
	private ClientAccount account;

	@Getter @Setter
	private Address address;

	@Getter @Setter
	private Address mailingAddress;

	@Getter @Setter
	private String externalId;

	@Getter @Setter
	private OrgNode orgAssignedTo;

	@Getter @Setter
	private OrgNodeLink orgNodeActiveLink;

	@Getter @Setter
    private User user;

	@Getter @Setter
	private String pin;

	/** 
	 * Soft delete flag.
	 */
	@Getter @Setter
	private boolean removed = false;

	@Getter @Setter
	private String title;

	@Getter @Setter
	private String name;

	@Getter @Setter
	private Date dateOfBirth;
	
	@Getter @Setter
	private String citizenship;

	@Getter @Setter
	private MaritalStatus  maritalStatus;
	
	@Getter @Setter
    private String residence;

	@Getter @Setter
	private Gender gender;

    @Getter @Setter
	private Float height;
	 
    @Getter @Setter
	private Float weight;
	 
    @Getter @Setter
	private Float bmi;
	
    @Getter @Setter
	private Boolean smoker;

    @Getter @Setter
	private String occupation;
	
    @Getter @Setter
	private String occupationClass;

    @Getter @Setter
	private String homePhone;
	
    @Getter @Setter
	private String officePhone;

    @Getter @Setter
	private String mobilePhone;

    @Getter @Setter
	private String email;
    
    @Getter @Setter
	private String secondaryId;
    
    @Getter @Setter
	private FaceImage profilePicture;

    /**
     * EXTRA lazy loading lets Hibernate answer size() with a count query, so getFingerCount need
     * not load each element.
     */
    @Getter @Setter
	@LazyCollection(LazyCollectionOption.EXTRA)
	private List<FingerPrint> fingerPrint = new ArrayList<FingerPrint>();
	
    @Getter @Setter
	@LazyCollection(LazyCollectionOption.EXTRA)
	private List<FaceImage> faceImage = new ArrayList<FaceImage>();

	/**
	 * Has no Lombok accessors, so outside code reaches it only through addActivity,
	 * getActivitiesRO and getActivityCount.
	 */
	@LazyCollection(LazyCollectionOption.EXTRA)
	private List<RecordedActivity> activities = new ArrayList<RecordedActivity>();

    /**
     * The generated getter returns the live list, while getOrgNodeLinksRO wraps the same list
     * read-only; the collection uses the transactional second-level cache strategy.
     */
    @Getter
	@Cache(usage = CacheConcurrencyStrategy.TRANSACTIONAL)
	@SortNatural 
	private List<OrgNodeLink> orgNodeLinks = new ArrayList<OrgNodeLink>();

	@Getter @Setter
	private boolean allowNoVerify = false;

	@Getter @Setter
	private boolean askProject = false;
	
	/**
	 * No-args constructor
	 */
	public Partner() {
		
	}

	/**
     * Creates a partner with a new random UUID.
     * @param name The partner name
     * @param externalId External ID of the partner
     * @param account The account where this partner belongs
     */
	public Partner(String name, String externalId, ClientAccount account) {
		// A fresh random UUID is drawn on every call, unlike Partner(UUID), which keeps the
		// caller's value and leaves name and account null.
		this.uuid = UUID.randomUUID();
		this.name = name;
		this.externalId = externalId;
		this.account = account;
	}
	
	public Partner(UUID uuid) {
		this.uuid = uuid;
	}

	public void addActivity(RecordedActivity activity) {
		// The back-reference is set before the add, so the child already points to this partner
		// once it is in the list.
		activity.setPartner(this);
		activities.add(activity);
	}

	public void addFinger(FingerPrint finger) {
		finger.setPartner(this);
		this.fingerPrint.add(finger);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof Partner))
			return false;
		Partner other = (Partner) obj;
		// Two null ids count as equal, so two partners without an id compare equal.
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		
		return true;
	}

	public List<RecordedActivity> getActivitiesRO() {
		// The view is backed by the list, so activities added later through addActivity show up in
		// it.
		return Collections.unmodifiableList(activities);
	}
	
	public int getActivityCount() {
		return activities.size();
	}

	/**
	 * Get the {@link OrgNode} effective at the given date
	 * @param date
	 * @return the org node, or null if no link is effective
	 */
	public OrgNode getEffectiveOrgNode(Date date) {
		OrgNodeLink lnk = getEffectiveOrgNodeLink(date);
		return lnk == null ? null : lnk.getOrgNode();
	}

	/**
	  * Get the first OrgNodeLink whose effective range contains the given date
	  * @param date
	  * @return the link, or null if none
	 */
	public OrgNodeLink getEffectiveOrgNodeLink(Date date) {
		// Walks orgNodeLinks in list order and returns the first link whose range covers date,
		// with both ends inclusive and a null effTo meaning open-ended; a date equal to effTo
		// still matches, one after it does not. A link with a null effFrom throws
		// NullPointerException.
		for (final OrgNodeLink lnk : orgNodeLinks){
			if (lnk.getEffFrom().compareTo(date) <= 0 && (lnk.getEffTo() == null || lnk.getEffTo().compareTo(date) >= 0))
				return lnk;
		}
		return null;
	}

	public List<FaceImage> getFaceImageActive(){
		// Builds a new list rather than a view, skipping every image whose isRemoved() is true.
		List<FaceImage> faceImageActive = new ArrayList<FaceImage>();
		for (FaceImage faceImageElt : faceImage){
			if (!faceImageElt.isRemoved()){
				faceImageActive.add(faceImageElt);
			}
		}
		return faceImageActive;
	}

	public int getFingerCount() {
		// Counts every fingerprint, including ones flagged removed that getFingerPrintActive
		// leaves out.
		return fingerPrint.size();
	}
	
	public List<FingerPrint> getFingerPrintActive(){
		// This local list shadows the field, so the loop reads this.fingerPrint explicitly.
		List<FingerPrint> fingerPrint = new ArrayList<FingerPrint>();
		for (FingerPrint fingerElt : this.fingerPrint){
			if (!fingerElt.isRemoved()){
				fingerPrint.add(fingerElt);
			}
		}
		return fingerPrint;
	}
	
	public List<OrgNodeLink> getOrgNodeLinksRO() {
		return Collections.unmodifiableList(orgNodeLinks);
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null id gives 31; otherwise 31 plus the id's hash, as equals compares id only.
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		
		return result;
	}
	
	public boolean isAccountSameAsAssignedTo(){
		// Returns true when either side is unset; otherwise true only when the node's account id
		// equals this partner's account id. A node with no account, or an account with a null id,
		// throws NullPointerException.
		return orgAssignedTo == null || account == null ? true : 
			// accounts are compared by id
			orgAssignedTo.getAccount().getId().equals(account.getId());
	}
	
	@Override
	public void setAccount(ClientAccount account) {
		this.account = account;
	}
	
	
	@Override
	public String toString() {
		// Prints only externalId, name and dateOfBirth; the date uses its own toString.
		return "Partner [externalId=" + externalId + ", name=" + name + ", dateOfBirth=" + dateOfBirth + "]";
	}

}
