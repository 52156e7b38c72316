package com.fenritix.anid.web.model.security;

import bt.c_2;

/**
 * Holds one static field per SecurityRole attribute, named and typed to match.
 */
public abstract class SecurityRole_ {

	public static volatile c_2<SecurityRole, String> description;
	public static volatile c_2<SecurityRole, Integer> id;
	public static volatile c_2<SecurityRole, String> permissions;
	public static volatile c_2<SecurityRole, String> roleName;
	public static volatile c_2<SecurityRole, Integer> ver;

}
