/*
 * Static JPA metamodel for User: each field names one persistent attribute of User with its Java
 * type, for type-safe criteria queries. The JPA provider fills these fields when the persistence
 * unit starts, so they are null before then.
 */
package com.fenritix.anid.web.model.security;

import javax.persistence.metamodel.ListAttribute;
import javax.persistence.metamodel.SingularAttribute;

import com.fenritix.anid.web.model.config.SoftwareUpdate;
import com.fenritix.anid.web.model.partner.Partner;

import java.util.Date;
import java.util.UUID;

public abstract class User_ {

	public static volatile SingularAttribute<User, ClientAccount> account;
	public static volatile SingularAttribute<User, Integer> emailVerifyToken;
	public static volatile SingularAttribute<User, Long> id;
	/**
	 * mobileDevices and softwareUpdate are lists in User, so they are ListAttribute rather than
	 * SingularAttribute.
	 */
	public static volatile ListAttribute<User, MobileDevice> mobileDevices;
	public static volatile SingularAttribute<User, Partner> partner;
	public static volatile SingularAttribute<User, Date> passwordChangedAt;
	public static volatile SingularAttribute<User, String> passwordHash;
	public static volatile SingularAttribute<User, String> permissions;
	/**
	 * User's primitive boolean and int fields appear here with the wrapper types Boolean and
	 * Integer.
	 */
	public static volatile SingularAttribute<User, Boolean> removed;
	public static volatile SingularAttribute<User, String> salt;
	public static volatile SingularAttribute<User, SecurityRole> securityRole;
	public static volatile ListAttribute<User, SoftwareUpdate> softwareUpdate;
	public static volatile SingularAttribute<User, Boolean> suspended;
	public static volatile SingularAttribute<User, String> suspenseReason;
	public static volatile SingularAttribute<User, String> userName;
	public static volatile SingularAttribute<User, UUID> uuid;
	public static volatile SingularAttribute<User, Integer> ver;

}
