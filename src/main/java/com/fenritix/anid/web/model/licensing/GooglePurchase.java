/*
 * Extends GooglePurchasePojo with a link to the purchasing User. Each overridden getter only
 * returns the superclass value, so reads behave as in GooglePurchasePojo. The only new state is
 * purchasingUser.
 */
package com.fenritix.anid.web.model.licensing;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fenritix.anid.web.model.security.User;
import com.fenritix.anid.web.service.pojo.GooglePurchasePojo;

import java.util.Date;

/**
 * Entity implementation class for Entity: GooglePurchase
 *
 */

public class GooglePurchase extends GooglePurchasePojo {

    private User purchasingUser;

    public GooglePurchase() {
        super();
    }

    @Override
    public String getDeveloperPayload() {
        return super.getDeveloperPayload();
    }

    @Override
    public Date getInitiation() {
        return super.getInitiation();
    }

    @Override
    public String getItemType() {
        return super.getItemType();
    }

    @Override
    public Date getLastRefreshed() {
        return super.getLastRefreshed();
    }

    @Override
    public String getOrderId() {
        return super.getOrderId();
    }

    @Override
    public String getPackageName() {
        return super.getPackageName();
    }

    @Override
    public int getPurchaseState() {
        // Returns a primitive int, while the metamodel attribute purchaseState is typed Integer.
        return super.getPurchaseState();
    }

    @Override
    public long getPurchaseTime() {
        return super.getPurchaseTime();
    }

    /**
     * @return the purchasing user
     */
    @JsonIgnore
    public User getPurchasingUser() {
        // Returns the stored reference, which is null until setPurchasingUser is called.
        return purchasingUser;
    }

    @Override
    public String getSku() {
        return super.getSku();
    }

    @Override
    public String getToken() {
        return super.getToken();
    }

    @Override
    public Date getValidUntil() {
        return super.getValidUntil();
    }

    @Override
    public boolean isAutoRenewing() {
        return super.isAutoRenewing();
    }

    /**
     * @param purchase
     *        the purchasing user to set
     */
    public void setPurchasingUser(User purchase) {
        // The parameter named purchase is a User, and it replaces any earlier purchasing user.
        this.purchasingUser = purchase;
    }

}
