/*
 * Represents an authentication token tied to a user and that user's account, with an issue time
 * and an expiry taken from its type. Tokens are built by newInstance. The constructor and setters
 * are protected, so only this class, its subclasses and its package can change a token afterwards.
 */
package com.fenritix.anid.web.model.security;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

public class AuthToken implements Serializable {

	public static enum AuthTokenType {

		/**
		 * Lifetimes in milliseconds: 1800000 is 30 minutes, 300000 is 5 minutes and 86400000 is
		 * one day.
		 */
		TEMPORARY(1800000L), ONETIME(300000L), //
		TEMPORARY_7DAYS(86400000L * 7), //
		TEMPORARY_1DAY(86400000L), //
		;

		private Long expiryMillis;

		private AuthTokenType(Long expiryMillis) {
			this.expiryMillis = expiryMillis;
		}

		public Long getExpiryMillis() {
			return expiryMillis;
		}

	}

	/**
	 * Fails with NullPointerException on a null user, because the account is read from it.
	 * Example: a ONETIME token issued at t expires at t + 300000; a null lifetime would leave
	 * expires null.
	 */
	public static AuthToken newInstance(User user, AuthTokenType type) {
		AuthToken instance = new AuthToken();

		instance.setId(UUID.randomUUID().toString());
		instance.setUser(user);
		instance.setAccount(user.getAccount());
		instance.setType(type);

		instance.setIssued(new Date());

		if (type.getExpiryMillis() != null) {
			instance.setExpires(new Date(instance.getIssued().getTime() + type.getExpiryMillis()));
		}

		return instance;
	}

	private static final long serialVersionUID = 1L;

	private ClientAccount account;
	private Date expires;
	private String id;
	private Date issued;
	private AuthTokenType type;
	private User user;

	protected AuthToken() {
	}

	/**
	 * Left out of Jackson's JSON output, as is the user.
	 */
	@JsonIgnore
	public ClientAccount getAccount() {
		return account;
	}

	public Date getExpires() {
		return expires;
	}

	public String getId() {
		return id;
	}

	public Date getIssued() {
		return issued;
	}

	public AuthTokenType getType() {
		return type;
	}

	@JsonIgnore
	public User getUser() {
		return user;
	}

	protected void setAccount(ClientAccount account) {
		this.account = account;
	}

	protected void setExpires(Date expires) {
		this.expires = expires;
	}

	protected void setId(String id) {
		this.id = id;
	}

	protected void setIssued(Date issued) {
		this.issued = issued;
	}

	protected void setType(AuthTokenType type) {
		this.type = type;
	}

	protected void setUser(User user) {
		this.user = user;
	}

}
