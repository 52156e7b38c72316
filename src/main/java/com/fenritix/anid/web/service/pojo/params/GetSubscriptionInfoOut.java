/*
 * Reply listing existing purchases as GooglePurchasePojo objects.
 */
package com.fenritix.anid.web.service.pojo.params;

import com.fenritix.anid.web.service.pojo.GooglePurchasePojo;

import java.io.Serializable;
import java.util.List;

public class GetSubscriptionInfoOut implements Serializable{

    private static final long serialVersionUID = 1L;
    /**
     * Null until setExistingPurchases is called; the getter returns the stored list itself.
     */
    private List<GooglePurchasePojo> existingPurchases;

    public List<GooglePurchasePojo> getExistingPurchases() {
        return existingPurchases;
    }
    public void setExistingPurchases(List<GooglePurchasePojo> existingPurchases) {
        this.existingPurchases = existingPurchases;
    }
}
