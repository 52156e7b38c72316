/*
 * Reply to an authentication request, holding an AuthResult, the token string, the user, a mobile
 * device id and the user's partner id. All are set through setters after the implicit no-arg
 * constructor.
 */
package com.fenritix.anid.web.service.pojo.params;

import com.fenritix.anid.web.service.pojo.AuthResult;
import com.fenritix.anid.web.service.pojo.UserPojo;

import java.io.Serializable;

public class AuthenticateOut implements Serializable {

    private static final long serialVersionUID = 1L;

    private AuthResult authResult;

    private String authToken;

    private UserPojo authUser;

    /**
     * A Long rather than a long, so it can stay null; toString leaves this field out.
     */
    private Long mobileDeviceId;

    private Long userPartnerId;

    public AuthResult getAuthResult() {
        return authResult;
    }

    public Long getMobileDeviceId() {
        return mobileDeviceId;
    }

    public String getAuthToken() {
        return authToken;
    }

    public UserPojo getAuthUser() {
        return authUser;
    }

    public Long getUserPartnerId() {
        return userPartnerId;
    }

    public void setAuthResult(AuthResult authResult) {
        this.authResult = authResult;
    }

    public void setMobileDeviceId(Long mobileDeviceId) {
        this.mobileDeviceId = mobileDeviceId;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setAuthUser(UserPojo authUser) {
        this.authUser = authUser;
    }

    public void setUserPartnerId(Long userPartnerId) {
        this.userPartnerId = userPartnerId;
    }

    /**
     * Prints authUser through UserPojo.toString, which adds the user's id, names and role to this
     * line.
     */
    @Override
    public String toString() {
        return "AuthenticateOut [userPartnerId=" + userPartnerId + ", authResult=" + authResult + ", authToken="
                + authToken + ", authUser=" + authUser + "]";
    }
}
