/*
 * Holds the inputs of a team reassignment request: an Auth, a list of partner ids, an org node id
 * and an effFrom date. The public constructor sets all four at once, and the setters set them one
 * by one. No field is checked or copied, so a caller who later changes the list or the Date also
 * changes this object.
 */
package com.fenritix.anid.web.service.pojo.params;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class ReassignTeamIn implements Serializable {
    private static final long serialVersionUID = 1L;
    private Auth auth;

    private List<Long> partnerIds;
    private Long orgNodeId;
    private Date effFrom;

    /**
     * Leaves all four fields null until the setters fill them.
     */
    protected ReassignTeamIn() {
    }

    public ReassignTeamIn(Auth auth, List<Long> partnerIds, Long orgNodeId, Date effFrom) {
        this.auth = auth;
        this.partnerIds = partnerIds;
        this.orgNodeId = orgNodeId;
        this.effFrom = effFrom;
    }

    public Auth getAuth() {
        return auth;
    }

    public Date getEffFrom() {
        return effFrom;
    }

    public Long getOrgNodeId() {
        return orgNodeId;
    }

    public List<Long> getPartnerIds() {
        return partnerIds;
    }

    public void setAuth(Auth auth) {
        this.auth = auth;
    }


    public void setEffFrom(Date effFrom) {
        this.effFrom = effFrom;
    }

    public void setOrgNodeId(Long orgNodeId) {
        this.orgNodeId = orgNodeId;
    }

    public void setPartnerIds(List<Long> partnerIds) {
        this.partnerIds = partnerIds;
    }

}
