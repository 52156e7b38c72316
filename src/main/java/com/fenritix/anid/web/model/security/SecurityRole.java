/*
 * Stores a named security role with description and permissions text, and converts it to the
 * UserRole value with the same role name. Identity is the database id alone; id and ver have
 * getters but no setters here.
 */
package com.fenritix.anid.web.model.security;

import com.fenritix.anid.web.service.pojo.UserRole;

import java.io.Serializable;

public class SecurityRole implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Scans the UserRole values in declaration order and returns the first whose role name equals
	 * the entity's. A null entity role name matches nothing, and no match throws a
	 * RuntimeException that carries the entity.
	 */
	public static UserRole toUserRole(SecurityRole entity) {
		for (UserRole role : UserRole.values()) {
			if (role.getRoleName().equals(entity.getRoleName())) { return role; }
		}
		throw new RuntimeException("Not implemented: " + entity);
	}

	private String description;

	private Integer id;

	private String permissions;

	private String roleName;

	private int ver;

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (!(obj instanceof SecurityRole)) return false;
		SecurityRole other = (SecurityRole) obj;
		if (getId() == null) {
			if (other.getId() != null) return false;
		}
		else if (!getId().equals(other.getId())) return false;
		return true;
	}

	public String getDescription() {
		return description;
	}

	public Integer getId() {
		return id;
	}

	public String getPermissions() {
		return permissions;
	}

	public String getRoleName() {
		return roleName;
	}

	public int getVer() {
		return ver;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setPermissions(String permissions) {
		this.permissions = permissions;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

}
