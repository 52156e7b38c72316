/*
 * Four outcome constants; as an enum it is already Serializable.
 */
package com.fenritix.anid.web.service.pojo;

import java.io.Serializable;

public enum AuthResult implements Serializable{
	REJECTED, AUTHENTICATED,ACCOUNT_SUSPENDED,PHONE_ARCHIVED
}
