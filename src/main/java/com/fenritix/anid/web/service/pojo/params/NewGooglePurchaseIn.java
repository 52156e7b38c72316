/*
 * Request carrying a GooglePurchasePojo and the caller's Auth.
 */
package com.fenritix.anid.web.service.pojo.params;

import com.fenritix.anid.web.service.pojo.GooglePurchasePojo;

import java.io.Serializable;

public class NewGooglePurchaseIn implements Serializable{

    private static final long serialVersionUID = 1L;
    private Auth auth;
    private GooglePurchasePojo googlePurchasePojo;

    /**
     * Only subclasses and same-package code can create an empty instance.
     */
    protected NewGooglePurchaseIn(){}

    /**
     * Stores both references as given, without checking either for null.
     */
    public NewGooglePurchaseIn(Auth auth, GooglePurchasePojo googlePurchasePojo) {
        this.auth = auth;
        this.googlePurchasePojo = googlePurchasePojo;
    }

    public Auth getAuth() {
        return auth;
    }

    public GooglePurchasePojo getGooglePurchasePojo() {
        return googlePurchasePojo;
    }

    public void setAuth(Auth auth) {
        this.auth = auth;
    }

    public void setGooglePurchasePojo(GooglePurchasePojo googlePurchasePojo) {
        this.googlePurchasePojo = googlePurchasePojo;
    }
}
