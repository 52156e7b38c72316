/*
 * Describes a user with a partner link, login name, display name, removed and suspended flags with
 * a reason, and a UserRole. It builds on the id, update stamps and dirty flags of
 * SynchronizedRecord. The long constructor hands the id and both flags to the parent and sets the
 * rest itself. configHashCode depends on the role alone, so two users with the same role give the
 * same value.
 */
package com.fenritix.anid.web.service.pojo;

public class UserPojo extends SynchronizedRecord {

	/**
	 * Hashes the role's name alone and adds 31, so a null role gives 31; the value is the same in
	 * every run.
	 */
	public int configHashCode() {
		// Example: role EMPLOYEE hashes the string "EMPLOYEE", not the display name or flags, so
		// renaming a constant changes the result; adding 31 wraps around on int overflow.
		int result = (role == null) ? 0 : role.name().hashCode();
		final int prime = 31;
		result = result + prime;
		return result;
	}

	private static final long serialVersionUID = 1L;

	private Long partnerId;
	
	private String userName;

	private String name;

	private boolean removed;

	private boolean suspended;

	private String suspenseReason;

	/**
	 * May be null; toString then prints null.
	 */
	private UserRole role;

	public UserPojo() {
		super();
	}
	
	public UserPojo(
			Long id,
			Boolean localDirty,
			Boolean localDeleted,
			Long partnerId,
			String userName,
			String name,
			boolean removed,
			boolean suspended,
			String suspenseReason,
			UserRole role
			) {
		super(id, localDirty, localDeleted);
		this.partnerId = partnerId;
		this.userName = userName;
		this.name = name;
		this.removed = removed;
		this.suspended = suspended;
		this.suspenseReason = suspenseReason;
		this.role = role;
	}
	
	public String getName() {
		return name;
	}

	public Long getPartnerId() {
		return partnerId;
	}

	public UserRole getRole() {
		return role;
	}

	public String getSuspenseReason() {
		return suspenseReason;
	}

	public String getUserName() {
		return userName;
	}

	public boolean isRemoved() {
		return removed;
	}

	public boolean isSuspended() {
		return suspended;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPartnerId(Long partnerId) {
		this.partnerId = partnerId;
	}

	public void setRemoved(boolean removed) {
		this.removed = removed;
	}

	public void setRole(UserRole role) {
		this.role = role;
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

	/**
	 * Leaves out the dirty, deleted and last-updated fields and prints only the id from the
	 * parent.
	 */
	@Override
	public String toString() {
		return "UserPojo [partnerId=" + partnerId + ", userName=" + userName
				+ ", name=" + name + ", removed=" + removed + ", suspended="
				+ suspended + ", suspenseReason=" + suspenseReason + ", role="
				+ role + ", getId()=" + getId() + "]";
	}

}
