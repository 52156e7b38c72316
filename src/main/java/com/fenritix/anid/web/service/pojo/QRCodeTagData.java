/*
 * Carries a partner's numeric id, external id and name; values come only through the constructor,
 * since the class has no setters.
 */
package com.fenritix.anid.web.service.pojo;

import java.io.Serializable;

public class QRCodeTagData implements Serializable{

    private static final long serialVersionUID = 1L;
    private long partnerId;
    private String partnerExtId;
    private String partnerName;

    /**
     * Only subclasses and same-package code can create an empty instance, which has partnerId 0
     * and null strings.
     */
    protected QRCodeTagData(){}

    public QRCodeTagData(long partnerId, String partnerExtId, String partnerName){
        this.partnerId = partnerId;
        this.partnerExtId = partnerExtId;
        this.partnerName = partnerName;
    }

    public String getPartnerExtId() {
        return partnerExtId;
    }

    public long getPartnerId() {
        return partnerId;
    }

    public String getPartnerName() {
        return partnerName;
    }
}
