/*
 * Request to cancel a purchase, named by orderId, together with the caller's Auth.
 */
package com.fenritix.anid.web.service.pojo.params;

import java.io.Serializable;

public class CancelPurchaseIn implements Serializable{

    private static final long serialVersionUID = 1L;
    private Auth auth;
    private String orderId;

    /**
     * Only subclasses and this package can use it; other callers must pass both fields.
     */
    protected CancelPurchaseIn(){}

    public CancelPurchaseIn(Auth auth, String orderId) {
        this.auth = auth;
        this.orderId = orderId;
    }

    public Auth getAuth() {
        return auth;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setAuth(Auth auth) {
        this.auth = auth;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
