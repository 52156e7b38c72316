/*
 * Bundles the username, device id and token that several request objects in this package carry as
 * their auth field.
 */
package com.fenritix.anid.web.service.pojo.params;

import java.io.Serializable;

public class Auth implements Serializable{

    private static final long serialVersionUID = 1L;
    private String username;
    private String androidId;
    private String authToken;

    /**
     * Only subclasses and same-package code can build an empty instance, which the setters then
     * fill.
     */
    protected Auth(){}

    public Auth(String username, String androidId, String authToken) {
        this.username = username;
        this.androidId = androidId;
        this.authToken = authToken;
    }

    public String getAndroidId() {
        return androidId;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getUsername() {
        return username;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Prints all three fields as stored, authToken included.
     */
    @Override
    public String toString() {
        return "Auth [username=" + username + ", androidId=" + androidId + ", authToken=" + authToken + "]";
    }
}
