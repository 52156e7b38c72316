/*
 * Supplies the server base URL from the app's default shared preferences under the key
 * general_server_url, and falls back to a fixed default address when the key is unset.
 */
package com.fenritix.anid.app.fingers.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.server.ServerUrlProvider;

public class AndroidProxyAdaptor implements ServerUrlProvider {
    private final SharedPreferences prefs;

    public AndroidProxyAdaptor(Context applicationContext) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext);
    }

    @Override
    public String getServerBaseUrl() {
        return this.prefs.getString("general_server_url", "https://server.example");
    }

}
