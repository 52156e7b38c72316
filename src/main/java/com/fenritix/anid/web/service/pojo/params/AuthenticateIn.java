/*
 * Authentication request that uses either a username and password hash or a temporary UUID token,
 * plus phone and device details in both cases. Each constructor sets one way and nulls the other's
 * fields. The setters can fill any mix, so the object itself does not enforce that only one way is
 * present.
 */
package com.fenritix.anid.web.service.pojo.params;

import java.io.Serializable;
import java.util.UUID;

public class AuthenticateIn implements Serializable{

    private static final long serialVersionUID = 1L;
    private String username;
    private String passwordHash;
    /**
     * Null in the credential form; set only by the token constructor or by setTempAuthToken.
     */
    private UUID tempAuthToken;
    /**
     * Both constructors set this and the device fields that follow.
     */
    private String phoneId;
    private String androidId;
    private String deviceName;
    private String phoneManufacturer;
    private String phoneModel;

    /**
     * Public, unlike the protected empty constructors of the other request classes, so any caller
     * can build one field by field.
     */
    public AuthenticateIn(){}

    /**
     * Credential form: getTempAuthToken returns null afterwards.
     */
    public AuthenticateIn(String username, String passwordHash, String phoneId, String androidId, String deviceName, String phoneManufacturer, String phoneModel) {
        this.username = username;
        this.passwordHash = passwordHash;
        this.tempAuthToken = null;
        this.phoneId = phoneId;
        this.androidId = androidId;
        this.deviceName = deviceName;
        this.phoneManufacturer = phoneManufacturer;
        this.phoneModel = phoneModel;
    }

    /**
     * Token form: username and passwordHash are null afterwards, so code reading them must handle
     * null.
     */
    public AuthenticateIn(UUID tempAuthToken, String phoneId, String androidId, String deviceName, String phoneManufacturer, String phoneModel) {
        this.username = null;
        this.passwordHash = null;
        this.tempAuthToken = tempAuthToken;
        this.phoneId = phoneId;
        this.androidId = androidId;
        this.deviceName = deviceName;
        this.phoneManufacturer = phoneManufacturer;
        this.phoneModel = phoneModel;
    }

    public String getAndroidId() {
        return androidId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getPasswordHash() {
        return passwordHash;
    }

    public String getPhoneId() {
        return phoneId;
    }

    public String getPhoneManufacturer() {
        return phoneManufacturer;
    }

    public String getPhoneModel() {
        return phoneModel;
    }

    public UUID getTempAuthToken() {
        return tempAuthToken;
    }

    public String getUsername() {
        return username;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setPasswordHash(String passwordHash) {
        this.passwordHash = passwordHash;
    }

    public void setPhoneId(String phoneId) {
        this.phoneId = phoneId;
    }

    public void setPhoneManufacturer(String phoneManufacturer) {
        this.phoneManufacturer = phoneManufacturer;
    }

    public void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }

    public void setTempAuthToken(UUID tempAuthToken) {
        this.tempAuthToken = tempAuthToken;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Lists every field except tempAuthToken and prints passwordHash as stored.
     */
    @Override
    public String toString() {
        return "AuthenticateIn [username=" + username + ", passwordHash=" + passwordHash + ", phoneId=" + phoneId
                + ", androidId=" + androidId + ", deviceName=" + deviceName + ", phoneManufacturer=" + phoneManufacturer + ", phoneModel=" + phoneModel + "]";
    }
}
