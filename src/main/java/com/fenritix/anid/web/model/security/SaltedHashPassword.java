package com.fenritix.anid.web.model.security;

import java.util.Date;

/**
 * Mixin for objects that contain a salted password hash.
 */
public interface SaltedHashPassword {

	String getPasswordHash();

	String getSalt();

	/**
	 * Implementors record when the password changed; no matching getter is required here.
	 */
	void setPasswordChangedAt(Date passwordChangedAt);

	void setPasswordHash(String passwordHash);

	void setSalt(String salt);

}
