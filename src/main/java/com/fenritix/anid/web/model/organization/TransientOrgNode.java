package com.fenritix.anid.web.model.organization;

import com.fenritix.anid.web.model.security.ClientAccount;

import java.io.Serializable;

/**
 * Org node instance created with a given id, not meant to be persisted.
 * 
 */
public class TransientOrgNode extends OrgNode implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The caller supplies the id; uuid stays null because this OrgNode constructor sets none.
     */
    public TransientOrgNode(ClientAccount account, String name, Long id) {
        super(account, name, id);
    }
}
