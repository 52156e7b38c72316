/*
 * Holds the result of a reassignment: an UpdateResult plus lists of OrgNodeLinkPojo and
 * PartnerRecord entries. The class has only the implicit no-arg constructor, so every field stays
 * null until its setter runs.
 */
package com.fenritix.anid.web.service.pojo.params;

import com.fenritix.anid.web.service.pojo.OrgNodeLinkPojo;
import com.fenritix.anid.web.service.pojo.PartnerRecord;
import com.fenritix.anid.web.service.pojo.UpdateResult;

import java.io.Serializable;
import java.util.List;

public class ReassignTeamOut implements Serializable {
    private static final long serialVersionUID = 1L;

    private UpdateResult result;
    /**
     * Both lists are kept exactly as given. For Java serialization the runtime list and each of
     * its elements must be Serializable, or writing throws NotSerializableException.
     */
    private List<OrgNodeLinkPojo> nouPartnerOrgNodeLinks;
    private List<PartnerRecord> newOrUpdatedPartners;

    public List<PartnerRecord> getNewOrUpdatedPartners() {
        return newOrUpdatedPartners;
    }

    public List<OrgNodeLinkPojo> getNouPartnerOrgNodeLinks() {
        return nouPartnerOrgNodeLinks;
    }

    public UpdateResult getResult() {
        return result;
    }

    public void setNewOrUpdatedPartners(List<PartnerRecord> newOrUpdatedPartners) {
        this.newOrUpdatedPartners = newOrUpdatedPartners;
    }

    public void setNouPartnerOrgNodeLinks(List<OrgNodeLinkPojo> nouPartnerOrgNodeLinks) {
        this.nouPartnerOrgNodeLinks = nouPartnerOrgNodeLinks;
    }

    public void setResult(UpdateResult result) {
        this.result = result;
    }

}
