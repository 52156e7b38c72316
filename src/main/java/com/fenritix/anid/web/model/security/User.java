package com.fenritix.anid.web.model.security;

import org.hibernate.validator.internal.constraintvalidators.hv.EmailValidator;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fenritix.anid.web.model.config.SoftwareUpdate;
import com.fenritix.anid.web.model.partner.Partner;
import com.fenritix.anid.web.model.utils.IEntityWithID;

import java.io.Serializable;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.LazyCollection;
import org.hibernate.annotations.LazyCollectionOption;

/**
 * Represents a mobile user 
 */
public class User implements IClientAccountEntity, SaltedHashPassword, IEntityWithID, Serializable {

	/** Users with IDs up to this value are exempt from the extended username constraints */
	private static final int EXTENDED_CONSTRAINTS_MIN_ID = 1332;
	
	/** Maximum length of a username */
	public static final int MAX_USERNAME_LENGTH = 100;
	
	/** Users with IDs up to the extended constraints threshold should have a minimal length */
	private static final int MIN_LEGACY_USERNAME_LENGTH = 4;
	
	/** Minimal length of a username for users beyond the extended constraints threshold */
	private static final int MIN_USERNAME_LENGTH = 7;
	
	private static final long serialVersionUID = 1L;

	/** Creates a new unsaved user */
	public static User newDummyInstance() {
		return new User();
	}
	
	private ClientAccount account;
	private UUID uuid;
	private Integer emailVerifyToken;
	private Long id;
	private Date passwordChangedAt; // when was password last changed
	private String permissions;		// permission flags
	private String salt;
	private String passwordHash;
	private String userName; // client user name
	private String suspenseReason;
	private int ver;
	private boolean removed = false;
	private boolean suspended = false;
	private Partner partner;
	private SecurityRole securityRole;
	private List<MobileDevice> mobileDevices = new ArrayList<>();
	private List<SoftwareUpdate> softwareUpdate;
	
	public User() { }
	
	/** Convenience constructor */
	public User(String userName, String salt, String passwordHash, Partner partner, ClientAccount account) {
		super();
		// Only this constructor assigns a random uuid. The no-arg constructor leaves uuid null.
		this.uuid = UUID.randomUUID();
		this.userName = userName;
		this.salt = salt;
		this.passwordHash = passwordHash;
		this.partner = partner;
		this.account = account;
	}
	
	public User(UUID uuid) {
		this.uuid = uuid;
	}
	
	/** Adds a new mobile device to this user */
	public void addMobileDevice(MobileDevice md) {
		// The back-reference is set before adding, so both sides of the association point at each
		// other.
		md.setUser(this);
		getMobileDevices().add(md);
	}
	
	/** Cancels email verification token, so that it's set to NULL */
	public void cancelEmailVerifyToken() {
		emailVerifyToken = null;
	}
	
	/** Creates a new email verification token */
	public void createEmailVerifyToken() {
		// Always a value from 0 to 2147483646, never negative. Each call overwrites any earlier
		// token, so only the newest one is stored.
		emailVerifyToken = new SecureRandom().nextInt(Integer.MAX_VALUE);
	}
	
	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof User))
			return false;
		User other = (User) obj;
		// Equality rests on id alone. Two unsaved users (both ids null) are equal whatever their
		// uuid or userName, and two users with the same id are equal even if other fields differ.
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}

	@Override
	public ClientAccount getAccount() {
		return account;
	}
	public Integer getEmailVerifyToken() {
		return emailVerifyToken;
	}
	@Override
	public Long getId() {
		return id;
	}
	
	/** Gets the mobile device by its Android ID; returns NULL if not found */
	public MobileDevice getMobileDeviceByID(String androidID) {
		MobileDevice result = null;
		Iterator<MobileDevice> it = getMobileDevices().iterator();
		// Stops at the first device whose Android ID matches. Every device must have a non-null
		// Android ID, and a null argument never matches.
		while ((result == null) && it.hasNext()) {
			MobileDevice d = it.next();
			if (d.getAndroidId().equals(androidID)) {
				result = d;
			}
		}
		return result;
	}
	
	/**
	 * EXTRA lets Hibernate answer size and element queries without loading every device.
	 */
	@LazyCollection(LazyCollectionOption.EXTRA)
	@Cache(usage = CacheConcurrencyStrategy.TRANSACTIONAL)
	public List<MobileDevice> getMobileDevices() {
		return mobileDevices;
	}
	
	/** Gets all mobile devices which are neither archived nor special */
	public List<MobileDevice> getMobileDevicesNeedsLicense() {
		// Builds a new list, so changes to it do not touch the user's devices.
		List<MobileDevice> result = new ArrayList<MobileDevice>();
		for (MobileDevice d: getMobileDevices()) {
			if (!d.isArchived() && !d.isSpecial()) result.add(d);
		}
		return result;
	}
	
	/** Gets all mobile devices which are not archived */
	public List<MobileDevice> getMobileDevicesNonArchived() {
		List<MobileDevice> result = new ArrayList<MobileDevice>();
		for (MobileDevice d: getMobileDevices()) {
			if (!d.isArchived()) result.add(d);
		}
		return result;
	}
	
	/** Gets the mobile devices as an unmodifiable list */
	public List<MobileDevice> getMobileDevicesRO() {
		// A read-only view, not a copy. Later changes to the device list show through it.
		return Collections.unmodifiableList(getMobileDevices());
	}

	public Partner getPartner() {
		return partner;
	}
	public Date getPasswordChangedAt() {
		return passwordChangedAt;
	}
	@Override
	public String getPasswordHash() {
		return passwordHash;
	}
	public String getPermissions() {
		return permissions;
	}
	@Override
	public String getSalt() {
		return salt;
	}
	public SecurityRole getSecurityRole() {
		return securityRole;
	}
	@JsonIgnore
	public List<SoftwareUpdate> getSoftwareUpdate() {
		return softwareUpdate;
	}
	public String getSuspenseReason() {
		return suspenseReason;
	}

	/** Gets user name; returns a potentially NULL value! */
	public String getUserName() {
		return userName;
	}
	public UUID getUuid() {
		return uuid;
	}
	
	public int getVer() {
		return ver;
	}
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Must stay consistent with equals, so only id is hashed. A null id hashes to 31, and the
		// hash changes once setId is called, so don't keep unsaved users in hash-based collections
		// across saving.
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}
	
	/** Does this user belong to the same account as their partner does */
	public boolean isAccountSameAsPartners() {
		boolean userInSameAcc = true;
		if ((getPartner() != null) && (getAccount() != null)) {
			// Returns true when partner or account is missing, or when the partner's account has
			// no id yet. getPartner().getAccount() must be non-null here.
			if (getPartner().getAccount().getId() != null) {
				userInSameAcc = getPartner().getAccount().getId().equals(getAccount().getId());
			}
		}
		return userInSameAcc;
	}
	
	/** Makes sure minimum legacy username length has been preserved */
	public boolean isLegacyUsernameLengthMinimum() {
		// Passes for unsaved users and for ids above 1332. Ids up to 1332 need a username of at
		// least 4 characters, e.g. id 1000 with "abc" fails.
		return (getId() == null) || (getId() > EXTENDED_CONSTRAINTS_MIN_ID)
			|| ((getUserName() != null) && (getUserName().length() >= MIN_LEGACY_USERNAME_LENGTH));
	}
	public boolean isRemoved() {
		return removed;
	}
	public boolean isSuspended() {
		return suspended;
	}
	/** If the user is not suspended, makes sure there is no suspense reason */
	public boolean isSuspenseReasonEmpty() {
		// Always true while suspended. When not suspended, the reason must be null, and an empty
		// string fails.
		return isSuspended() || (getSuspenseReason() == null);
	}
	/** If the user is suspended, makes sure there is a suspense reason */
	public boolean isSuspenseReasonProvided() {
		// When suspended, the reason must be non-null and non-empty. A reason of only spaces still
		// passes.
		return !isSuspended() || ((getSuspenseReason() != null) && !getSuspenseReason().isEmpty());
	}
	/** Is username formatted like e-mail */
	public boolean isUsernameEmailFormatted() {
		// Ids up to 1332 skip the e-mail format check. Unsaved users (null id) are always checked.
		return ((getId() != null) && (getId() <= EXTENDED_CONSTRAINTS_MIN_ID))
			|| new EmailValidator().isValid(getUserName(), null);
	}
	/** Makes sure minimum username length has been preserved */
	public boolean isUsernameLengthMinimum() {
		return ((getId() != null) && (getId() <= EXTENDED_CONSTRAINTS_MIN_ID))
			||	((getUserName() != null) && (getUserName().length() >= MIN_USERNAME_LENGTH));
	}
	@Override
	public void setAccount(ClientAccount account) {
		this.account = account;
	}
	
	protected void setEmailVerifyToken(Integer emailVerifyToken) {
		this.emailVerifyToken = emailVerifyToken;
	}
	public void setId(Long id) {
		this.id = id;
	}
	
	protected void setMobileDevices(List<MobileDevice> mobileDevices) {
		this.mobileDevices = mobileDevices;
	}
	public void setPartner(Partner partner) {
		this.partner = partner;
	}
	@Override
	public void setPasswordChangedAt(Date passwordChangedAt) {
		this.passwordChangedAt = passwordChangedAt;
	}
	@Override
	public void setPasswordHash(String passwordHash) {
		this.passwordHash = passwordHash;
	}
	public void setPermissions(String permissions) {
		this.permissions = permissions;
	}
	public void setRemoved(boolean removed) {
		this.removed = removed;
	}
	@Override
	public void setSalt(String salt) {
		this.salt = salt;
	}
	public void setSecurityRole(SecurityRole securityRole) {
		this.securityRole = securityRole;
	}
	public void setSoftwareUpdate(List<SoftwareUpdate> softwareUpdate) {
		this.softwareUpdate = softwareUpdate;
	}
	public void setSuspended(boolean suspended) {
		this.suspended = suspended;
	}
	public void setSuspenseReason(String suspenseReason) {
		this.suspenseReason = suspenseReason;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
	public void setUuid(UUID uuid) {
		this.uuid = uuid;
	}
	
	protected void setVer(int ver) {
		this.ver = ver;
	}
	@Override
	public String toString() {
		// Only userName is printed. Salt and passwordHash stay out of the string.
		return "User [userName=" + getUserName() + "]";
	}
}
