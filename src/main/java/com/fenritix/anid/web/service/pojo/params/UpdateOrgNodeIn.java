/*
 * Holds an Auth and one OrgNodePojo for an org node update request. Both are stored by reference
 * through the public constructor or the setters, and the protected constructor leaves them null.
 */
package com.fenritix.anid.web.service.pojo.params;

import com.fenritix.anid.web.service.pojo.OrgNodePojo;

import java.io.Serializable;

public class UpdateOrgNodeIn implements Serializable {
    private static final long serialVersionUID = 1L;

    private Auth auth;

    private OrgNodePojo orgNode;

    protected UpdateOrgNodeIn() {
    }

    public UpdateOrgNodeIn(Auth auth, OrgNodePojo orgNode) {
        this.auth = auth;
        this.orgNode = orgNode;
    }

    public Auth getAuth() {
        return auth;
    }

    public OrgNodePojo getOrgNode() {
        return orgNode;
    }

    public void setAuth(Auth auth) {
        this.auth = auth;
    }

    public void setOrgNode(OrgNodePojo orgNode) {
        this.orgNode = orgNode;
    }

}
