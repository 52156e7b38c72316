/*
 * Company node of the OrgNode hierarchy with no state of its own; its constructors forward to
 * OrgNode, and the account-and-name constructor assigns a random UUID.
 */
package com.fenritix.anid.web.model.organization;

import com.fenritix.anid.web.model.security.ClientAccount;

import java.util.UUID;

/**
 * Represents a company organization node.
 * 
 */
public class Company extends OrgNode {

    private static final long serialVersionUID = 1L;

    public Company() {
        super();
    }

    public Company(ClientAccount account, String name) {
        super(account, name);
    }

    public Company(UUID uuid) {
        super(uuid);
    }
}
