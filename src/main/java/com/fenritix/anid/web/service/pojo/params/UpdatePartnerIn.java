/*
 * Holds the inputs of a partner update: an Auth, a PartnerRecord, a UserPojo and two new password
 * strings. All five are stored as given by the public constructor or the setters, with no copy and
 * no check.
 */
package com.fenritix.anid.web.service.pojo.params;

import com.fenritix.anid.web.service.pojo.PartnerRecord;
import com.fenritix.anid.web.service.pojo.UserPojo;

import java.io.Serializable;

public class UpdatePartnerIn implements Serializable {
    private static final long serialVersionUID = 1L;

    private Auth auth;

    private PartnerRecord partner;
    private UserPojo partnerUser;

    /**
     * Both password fields are plain Strings, and since neither is transient, Java serialization
     * writes them along with the rest of the object. This class never compares newPassword with
     * newPasswordReentry.
     */
    private String newPassword;
    private String newPasswordReentry;

    /**
     * Leaves all five fields null, both password fields included.
     */
    protected UpdatePartnerIn() {
    }

    public UpdatePartnerIn(Auth auth,
        PartnerRecord partner,
        UserPojo partnerUser,
        String newPassword,
        String newPasswordReentry) {
        this.auth = auth;
        this.partner = partner;
        this.partnerUser = partnerUser;
        this.newPassword = newPassword;
        this.newPasswordReentry = newPasswordReentry;
    }

    public Auth getAuth() {
        return auth;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public String getNewPasswordReentry() {
        return newPasswordReentry;
    }

    public PartnerRecord getPartner() {
        return partner;
    }

    public UserPojo getPartnerUser() {
        return partnerUser;
    }

    public void setAuth(Auth auth) {
        this.auth = auth;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public void setNewPasswordReentry(String newPasswordReentry) {
        this.newPasswordReentry = newPasswordReentry;
    }

    public void setPartner(PartnerRecord partner) {
        this.partner = partner;
    }

    public void setPartnerUser(UserPojo partnerUser) {
        this.partnerUser = partnerUser;
    }

}
