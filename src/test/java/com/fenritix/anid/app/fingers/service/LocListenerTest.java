/*
 * Checks that once LocListener holds a gps fix, a later network fix leaves it in place, while a
 * later gps fix replaces it. assertSame compares the exact Location objects passed in.
 */
package com.fenritix.anid.app.fingers.service;

import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocListenerTest {

	@Test
	public void aNetworkFixNeverReplacesAGpsFix() {
		LocListener listener = new LocListener(Robolectric.buildActivity(Activity.class).setup().get());
		Location gps = new Location("gps");
		Location network = new Location("network");
		Location laterGps = new Location("gps");

		listener.onLocationChanged(network);
		listener.onLocationChanged(gps);
		listener.onLocationChanged(network);
		assertSame(gps, listener.getLocation());
		listener.onLocationChanged(laterGps);
		assertSame(laterGps, listener.getLocation());
	}
}
