/*
 * Checks on Robolectric that the subscriptions screen, once signed in against the StandInServer
 * that StandInFixture starts, lists its products in a spinner, and that pressing buy ends in an
 * error dialog while the server's store records no purchase. The test starts the server, signs in
 * and only then builds the activity.
 */
package com.fenritix.anid.app.licensing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Spinner;
import android.widget.TableLayout;

import com.fenritix.anid.app.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import server.StandInFixture;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionsActivityTest {

    @After
    public void tearDown() {
        // JUnit runs this after every test, failing ones included, so a server started by one test
        // is not left running for the next.
        StandInFixture.stop();
    }

    @Test
    public void offersTheProductsAndAPurchaseEndsUnpaid() throws Exception {
        StandInServer server = StandInFixture.start();
        StandInFixture.signIn("admin", "admin-pw");
        SubscriptionsActivity activity = Robolectric.buildActivity(SubscriptionsActivity.class).setup().get();
        Spinner products = (Spinner) activity.findViewById(R.id.subscriptionBuySelectSpinner);
        // The product list arrives after setup returns, so the spinner is polled until all 13
        // entries are there before the default selection is read.
        StandInFixture.waitFor(() -> products.getAdapter().getCount() == 13);
        assertEquals("anid.v1.workers_25", products.getSelectedItem().toString());
        // Before any purchase the account shows no active subscription rows.
        assertEquals(0, ((TableLayout) activity.findViewById(R.id.subsciptions_active_table)).getChildCount());

        activity.findViewById(R.id.subscriptionBuyButton).performClick();

        StandInFixture.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() != null);
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // Only the prefix and one substring of the message are pinned, so the rest of the error
        // text may vary.
        assertTrue(message, message.startsWith("Error purchasing: ") && message.contains("response: 3"));
        // The failed purchase must leave the server with no stored purchase at all.
        assertTrue(server.getStore().purchases().isEmpty());
    }
}
