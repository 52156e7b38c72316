/*
 * JPA static metamodel of AuthToken: the persistence provider assigns these attributes at startup,
 * and criteria queries use them to name AuthToken's fields with checked types.
 */
package com.fenritix.anid.web.model.security;

import javax.persistence.metamodel.SingularAttribute;

import java.util.Date;

public abstract class AuthToken_ {

	public static volatile SingularAttribute<AuthToken, ClientAccount> account;
	public static volatile SingularAttribute<AuthToken, Date> expires;
	public static volatile SingularAttribute<AuthToken, String> id;
	public static volatile SingularAttribute<AuthToken, Date> issued;
	public static volatile SingularAttribute<AuthToken, AuthToken.AuthTokenType> type;
	public static volatile SingularAttribute<AuthToken, User> user;

}
