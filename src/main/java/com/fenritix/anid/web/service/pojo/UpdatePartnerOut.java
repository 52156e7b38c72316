/*
 * Reply to a partner update, holding the partner record, its user, an UpdateResult code and a
 * message; every field starts null and is filled by setters after the no-arg constructor.
 */
package com.fenritix.anid.web.service.pojo;

import java.io.Serializable;

public class UpdatePartnerOut implements Serializable{

    private static final long serialVersionUID = 1L;
    private PartnerRecord partner;
    private UserPojo partnerUser;
    /**
     * Nothing in this class ties the code to which of partner or partnerUser gets filled.
     */
    private UpdateResult result;
    private String resultMessage;

    public PartnerRecord getPartner() {
        return partner;
    }
    public UserPojo getPartnerUser() {
        return partnerUser;
    }
    public UpdateResult getResult() {
        return result;
    }
    public String getResultMessage() {
        return resultMessage;
    }
    public void setPartner(PartnerRecord partner) {
        this.partner = partner;
    }
    public void setPartnerUser(UserPojo partnerUser) {
        this.partnerUser = partnerUser;
    }
    public void setResult(UpdateResult result) {
        this.result = result;
    }
    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }
}
