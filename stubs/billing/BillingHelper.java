// Stand-in for Google Play in-app billing (not served here). It answers unpaid: setup succeeds,
// the store knows the products asked about but nothing is owned, and every purchase fails with
// "billing unavailable". Callbacks arrive on the main looper, never inside the call.
package billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BillingHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    private static final String TAG = "BillingHelper";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(BillingResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(BillingResult result, Purchase info);
    }

    public static class IabException extends Exception {
        public IabException(String message) {
            super(message);
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Context context;
    private boolean debugLog;
    private boolean setupDone;

    /**
     * The key would verify the signatures of purchases; this stand-in never has one to verify.
     */
    public BillingHelper(Context context, String base64PublicKey) {
        this.context = context;
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    public boolean isSetupDone() {
        return setupDone;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        setupDone = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new BillingResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    /**
     * The inventory holds details for every SKU asked about (when querySkuDetails) and no purchase.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus,
                                    final QueryInventoryFinishedListener listener) throws IabException {
        if (!setupDone) {
            throw new IabException("Billing helper is not set up.");
        }
        final Inventory inventory = new Inventory();
        if (querySkuDetails) {
            addDetails(inventory, ITEM_TYPE_INAPP, moreItemSkus);
            addDetails(inventory, ITEM_TYPE_SUBS, moreSubsSkus);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new BillingResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
                                               final OnIabPurchaseFinishedListener listener, String extraData) throws IabException {
        if (!setupDone) {
            throw new IabException("Billing helper is not set up.");
        }
        logDebug("Purchase of " + sku + " for " + context.getPackageName() + " refused: billing unavailable.");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabPurchaseFinished(new BillingResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                        "Billing service unavailable on device."), null);
            }
        });
    }

    /**
     * No purchase flow ever starts an activity here, so no result belongs to this helper.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        logDebug("Disposing.");
        setupDone = false;
    }

    private void addDetails(Inventory inventory, String itemType, List<String> skus) {
        for (String sku : skus == null ? new ArrayList<String>() : skus) {
            inventory.addSkuDetails(new SkuDetails(itemType, sku, sku), sku);
        }
    }

    private void logDebug(String message) {
        if (debugLog) {
            Log.d(TAG, message);
        }
    }
}
