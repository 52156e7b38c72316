/*
 * Drives the sign-in screen against the StandInFixture server, which is started before each test
 * and stopped after it. One test types a user name and a wrong password and triggers the login
 * menu item. It waits for the result text to become visible, then checks the shown message, that
 * the screen stays open and that no authToken was saved. The other test asks for a forgotten
 * password and waits until the server has recorded the request.
 */
package com.fenritix.anid.app.fingers.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenritix.anid.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import server.StandInFixture;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AuthenticationActivityTest {

	/**
	 * Kept so the forgotten-password test can read the recoveries the server recorded.
	 */
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = StandInFixture.start();
	}

	@After
	public void tearDown() {
		StandInFixture.stop();
	}

	@Test
	public void aWrongPasswordIsRefusedWithTheAppsMessage() throws Exception {
		AuthenticationActivity activity = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.username)).setText("emp");
		((EditText) activity.findViewById(R.id.password)).setText("wrong");
		TextView result = (TextView) activity.findViewById(R.id.auth_result);

		shadowOf(activity).clickMenuItem(R.id.login);
		// The answer does not arrive during the click itself, so the test polls until the result
		// view is shown instead of asserting straight away.
		StandInFixture.waitFor(() -> result.getVisibility() == View.VISIBLE);

		assertEquals(activity.getString(R.string.authentication_rejected), result.getText().toString());
		assertFalse(activity.isFinishing());
		// A refused login must leave no authToken in the shared preferences.
		assertEquals("", StandInFixture.prefs().getString("authToken", ""));
	}

	@Test
	public void aForgottenPasswordIsAskedOfTheServer() throws Exception {
		AuthenticationActivity activity = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.username)).setText("emp");

		activity.findViewById(R.id.forgotten_password).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StandInFixture.waitFor(() -> !server.getStore().passwordRecoveries.isEmpty());

		assertEquals(Collections.singletonList("emp"), server.getStore().passwordRecoveries);
	}
}
