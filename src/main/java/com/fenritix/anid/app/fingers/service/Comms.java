/*
 * Bundles the calling Activity with what server calls need: the stored user name and auth token
 * from the default shared preferences, and the device's ANDROID_ID. Every value is read once in
 * the constructor, so an existing instance does not see later changes to the preferences.
 */
package com.fenritix.anid.app.fingers.service;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

import app.server.ServerClient;

/**
 * Holds communication context related data and services.
 */
public class Comms {

    private final Activity activity;
    private final SharedPreferences prefs;
    private final String username;
    private final String androidId;
    private final String authToken;

    public Comms(Activity activity) {
        this.activity = activity;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        // An empty string means no stored user; the same empty default applies to authToken below.
        this.username = this.prefs.getString("authUser", "");
        this.androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        this.authToken = this.prefs.getString("authToken", "");
    }

    public Activity getActivity() {
        return this.activity;
    }

    public String getAndroidId() {
        return this.androidId;
    }

    public String getAuthToken() {
        return this.authToken;
    }

    public SharedPreferences getPrefs() {
        return this.prefs;
    }

    /**
     * Both go to the process-wide ServerClient, not to anything held by this instance.
     */
    public ServerClient getProxy() {
        return ServerClient.getInstance();
    }

    public String getServerUrl() {
        return ServerClient.getApiBaseUrl();
    }

    public String getUsername() {
        return this.username;
    }

}
