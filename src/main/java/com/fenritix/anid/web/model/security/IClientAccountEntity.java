package com.fenritix.anid.web.model.security;

/**
 * Mixin tag for entity objects that belong to a client account
 */
public interface IClientAccountEntity {

	/**
	 * Implementors must expose the owning account for both reading and assignment.
	 */
	ClientAccount getAccount();

	void setAccount(ClientAccount account);

}
