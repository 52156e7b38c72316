/*
 * Request carrying the caller's Auth and a list of QRCodeTagData entries, each with a partner id,
 * an external id and a name.
 */
package com.fenritix.anid.web.service.pojo.params;

import com.fenritix.anid.web.service.pojo.QRCodeTagData;

import java.io.Serializable;
import java.util.List;

public class CreateQrCodePdfIn implements Serializable{

    private static final long serialVersionUID = 1L;
    private Auth auth;
    private List<QRCodeTagData> dataTags;

    protected CreateQrCodePdfIn(){}

    /**
     * Keeps the given list itself, so later changes to that list show through getDataTags.
     */
    public CreateQrCodePdfIn(Auth auth, List<QRCodeTagData> dataTags) {
        this.auth = auth;
        this.dataTags = dataTags;
    }

    public Auth getAuth() {
        return auth;
    }

    public List<QRCodeTagData> getDataTags() {
        return dataTags;
    }

    public void setAuth(Auth auth) {
        this.auth = auth;
    }

    public void setDataTags(List<QRCodeTagData> dataTags) {
        this.dataTags = dataTags;
    }

}
