/*
 * Abstract Company whose getParentOrg override returns the inherited parent unchanged.
 */
package com.fenritix.anid.web.model.organization;

public abstract class ParentedCompany extends Company {

    private static final long serialVersionUID = 1L;

    @Override
    public OrgNode getParentOrg() {
        return super.getParentOrg();
    }
}
