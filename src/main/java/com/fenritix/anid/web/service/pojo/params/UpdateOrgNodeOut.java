/*
 * Holds a reply that pairs an OrgNodePojo with an UpdateResult and a free-text resultMessage; with
 * only the implicit constructor, each field stays null until its setter runs.
 */
package com.fenritix.anid.web.service.pojo.params;

import com.fenritix.anid.web.service.pojo.OrgNodePojo;
import com.fenritix.anid.web.service.pojo.UpdateResult;

import java.io.Serializable;

public class UpdateOrgNodeOut implements Serializable {
    private static final long serialVersionUID = 1L;

    private OrgNodePojo orgNode;
    private UpdateResult result;
    /**
     * A plain String kept beside the UpdateResult; this class keeps no rule that ties the two
     * together.
     */
    private String resultMessage;

    public OrgNodePojo getOrgNode() {
        return orgNode;
    }

    public UpdateResult getResult() {
        return result;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public void setOrgNode(OrgNodePojo orgNode) {
        this.orgNode = orgNode;
    }

    public void setResult(UpdateResult result) {
        this.result = result;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }

}
