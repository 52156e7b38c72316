/*
 * Keeps a recent device location from the network and GPS providers. startListening registers this
 * one listener with both providers, each in its own try block, so a missing provider only logs and
 * shows a toast. onLocationChanged decides whether a new fix replaces the stored one, and
 * getLocation returns that fix, or null before the first fix arrives. stopListening removes both
 * registrations in one call.
 */
package com.fenritix.anid.app.fingers.service;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.fenritix.anid.app.R;

import java.io.Serializable;

/**
 * Location listener
 */
public class LocListener implements LocationListener, Serializable {

    private static final long serialVersionUID = 1L;
    private static final String TAG = LocListener.class.getSimpleName();

    /**
     * Minimum time between updates in milliseconds: 5 * 60 * 1000 = 300000, or five minutes; the
     * distance below is in metres.
     */
    private static final int MIN_UPDATE_TIME = 5 * 60 * 1000;
    private static final int MIN_UPDATE_DISTANCE = 50;

    private LocationManager locationManager;
    private Location loc;

    public LocListener(Activity activity) {
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    public Location getLocation() {
        return loc;
    }

    @Override
    public void onLocationChanged(Location loc) {
        // The first fix is always taken. After that, a network fix never replaces a stored gps
        // fix, and any other new fix does, such as gps over network or network over network.
        if (this.loc == null
                || (!(this.loc.getProvider().equals("gps")
                && loc.getProvider().equals("network")))) {
            this.loc = loc;
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    public void startListening(Context context) {
        try {
            locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER,
                    MIN_UPDATE_TIME,
                    MIN_UPDATE_DISTANCE,
                    this);
        } catch (IllegalArgumentException ex) {
            Log.i(TAG, "No network location provider");
            Toast.makeText(context,
                    R.string.no_network_location_provider,
                    Toast.LENGTH_LONG).show();
        }
        try {
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    MIN_UPDATE_TIME,
                    MIN_UPDATE_DISTANCE,
                    this);
        } catch (IllegalArgumentException ex) {
            Log.i(TAG, "No gps provider");
            Toast.makeText(context,
                    R.string.no_gps_location_provider,
                    Toast.LENGTH_LONG).show();
        }
    }

    public void stopListening() {
        locationManager.removeUpdates(this);
    }
}
