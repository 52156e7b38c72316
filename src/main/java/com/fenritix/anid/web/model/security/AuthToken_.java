package com.fenritix.anid.web.model.security;

import bt.c_2;

import java.util.Date;

/**
 * Holds one static field per AuthToken attribute, with the same name and value type. Keep it in
 * step with the entity.
 */
public abstract class AuthToken_ {

	public static volatile c_2<AuthToken, ClientAccount> account;
	public static volatile c_2<AuthToken, Date> expires;
	public static volatile c_2<AuthToken, String> id;
	public static volatile c_2<AuthToken, Date> issued;
	public static volatile c_2<AuthToken, AuthToken.AuthTokenType> type;
	public static volatile c_2<AuthToken, User> user;

}
