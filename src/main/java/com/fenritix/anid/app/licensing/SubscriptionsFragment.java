/*
 * Lets the user view and buy subscriptions by combining the device billing inventory with the
 * purchase records kept by the app's REST service. Attaching the fragment sets up the
 * BillingHelper. When setup succeeds, queryInventory runs inventoryListener. That listener fetches
 * the server's purchase list and then, in order, fills the owned-subscriptions table, fills the
 * SKU spinner and uploads any device purchases the server lacks. Buying, cancelling and each
 * successful upload all end by re-querying the inventory or re-rendering, so the screen is rebuilt
 * from both sources. Purchases are checked by comparing their developer payload with the current
 * username.
 */
package com.fenritix.anid.app.licensing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import billing.BillingHelper;
import billing.BillingResult;
import billing.Inventory;
import billing.Purchase;
import billing.SkuDetails;

import com.fenritix.anid.app.AnIDApplication;
import com.fenritix.anid.app.R;
import com.fenritix.anid.app.UserSession;
import com.fenritix.anid.web.service.pojo.GooglePurchasePojo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class SubscriptionsFragment extends Fragment {
    private static final List<String> testProductIds = Arrays.asList(
            "android.test.purchased",
            "android.test.canceled",
            "android.test.refunded",
            "android.test.item_unavailable"
    );
    private static final String TAG = SubscriptionsFragment.class.getSimpleName();
    /**
     * Fixed order of SKUs for both the inventory query and the purchase spinner;
     * populateSkuSpinner lists them in this order.
     */
    private static final List<String> subscriptionSkus = Arrays.asList(
            "anid.v1.workers_25",
            "anid.v1.workers_50",
            "anid.v1.workers_100",
            "anid.v1.workers_150",
            "anid.v1.workers_200",
            "anid.v2.workers_300",
            "anid.v2.workers_400",
            "anid.v1.workers_600",
            "anid.v1.workers_800",
            "anid.v1.workers_1000",
            "anid.v1.workers_1200",
            "anid.v1.workers_1400",
            "anid.v1.workers_1600"
    );

    /**
     * Current username, captured in onCreateView; it is sent with each purchase and must match in
     * verifyPurchase.
     */
    private String developerPayload;
    /**
     * Created by launchPurchase and hidden by purchaseListener, so it exists only once a purchase
     * flow has been started.
     */
    private ProgressDialog progressDialog;
    private BillingHelper billingHelper;
    private Spinner skuSpinner;
    private ArrayAdapter<SkuItem> skuAdapter;
    /**
     * Runs after every inventory query. The server list is requested only when the billing query
     * succeeded, so each render pairs a fresh inventory with fresh server records.
     */
    private BillingHelper.QueryInventoryFinishedListener inventoryListener = new BillingHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(BillingResult result, final Inventory inv) {
            if (result.isFailure()) {
                showError("Failed to query inventory: " + result);
                return;
            }
            AnIDApplication.restClient.purchaseService.googlePurchaseList().enqueue(new Callback<List<GooglePurchasePojo>>() {
                @Override
                public void onResponse(Call<List<GooglePurchasePojo>> call, Response<List<GooglePurchasePojo>> r) {
                    if (r.isSuccessful()) {
                        // Server records are looked up by order id, the key that links them to
                        // device purchases.
                        Map<String, GooglePurchasePojo> gPurchases = indexByOrderId(r.body());
                        renderSubscriptions(inv, gPurchases);
                        populateSkuSpinner(inv);
                        // Runs last, so the table is first drawn from the server's current records
                        // and then redrawn as each upload succeeds.
                        addMissingPurchases(inv, gPurchases);
                    } else {
                        showError("ERR googlePurchaseList: " + r.errorBody().toString());
                    }
                }

                @Override
                public void onFailure(Call<List<GooglePurchasePojo>> call, Throwable t) {
                    showError("ERR googlePurchaseList: " + t.getMessage());
                }
            });
        }
    };

    /**
     * Copies every field of the billing purchase into the request body used for googlePurchaseAdd.
     */
    private GooglePurchasePojo convertPurchase(Purchase purchase) {
        return new GooglePurchasePojo(
                purchase.getItemType(),
                purchase.getOrderId(),
                purchase.getPackageName(),
                purchase.getSku(),
                purchase.getPurchaseTime(),
                purchase.getPurchaseState(),
                purchase.getDeveloperPayload(),
                purchase.getToken(),
                purchase.getOriginalJson(),
                purchase.getSignature()
        );
    }

    /**
     * Sends one googlePurchaseAdd request for each device purchase whose order id has no server
     * record. Example: the device owns orders A and B and the server knows only A, so only B is
     * posted. On success, `updated` becomes {A, B} and the table is redrawn.
     */
    private void addMissingPurchases(final Inventory inv,
                                     final Map<String, GooglePurchasePojo> gPurchases) {
        // A copy shared by all the callbacks, so each successful upload adds to the earlier ones
        // instead of replacing them, while gPurchases stays the unchanged reference for the
        // missing-order check.
        final Map<String, GooglePurchasePojo> updated = new HashMap<>(gPurchases);
        for (Purchase p : inv.getAllPurchases()) {
            if (gPurchases.get(p.getOrderId()) == null) {
                final GooglePurchasePojo pojo = convertPurchase(p);
                AnIDApplication.restClient.purchaseService.googlePurchaseAdd(pojo).enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> r) {
                        if (r.isSuccessful()) {
                            updated.put(pojo.getOrderId(), pojo);
                            renderSubscriptions(inv, updated);
                        } else {
                            showError("ERR googlePurchaseAdd: " + r.errorBody().toString());
                        }
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        showError("ERR googlePurchaseAdd: " + t.getMessage());
                    }
                });
            }
        }
    }

    /**
     * If two records share an order id, the later one in the list wins.
     */
    private Map<String, GooglePurchasePojo> indexByOrderId(List<GooglePurchasePojo> list) {
        Map<String, GooglePurchasePojo> gPurchases = new HashMap<>();
        for (GooglePurchasePojo p : list) {
            gPurchases.put(p.getOrderId(), p);
        }
        return gPurchases;
    }

    private void buySelectedSubscription() {
        // The spinner is empty until populateSkuSpinner has run, so a tap before the inventory
        // arrives does nothing.
        if (skuSpinner.getSelectedItem() != null) {
            launchPurchase(((SkuItem) skuSpinner.getSelectedItem()).sku);
        }
    }

    /**
     * Reports the cancellation to the server and, on success, re-queries the inventory, which
     * re-fetches the server list and redraws the table.
     */
    private void cancelSubscription(String orderId) {
        AnIDApplication.restClient.purchaseService.googlePurchaseCancelled(orderId).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> r) {
                if (r.isSuccessful()) {
                    queryInventory();
                } else {
                    showError("ERR googlePurchaseCancelled: " + r.errorBody().toString());
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                showError("ERR googlePurchaseCancelled: " + t.getMessage());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // On API 23 and later the framework calls onAttach(Context), whose super call reaches this
        // method. The version check keeps billing from being set up twice.
        if (Build.VERSION.SDK_INT < 23) {
            setUpBilling(activity);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setUpBilling(context);
    }

    /**
     * Builds the helper with the embedded public key, then starts asynchronous setup. The first
     * inventory query happens only after setup reports success.
     */
    private void setUpBilling(Context context) {
        String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAziIvl1k7iEMkOsMrZTF+ZeglO/5m" +
                "PBB7TZkCKrsZGtxloXKJ7LZoNdL1ZapsXkrWr0+EOhjj/U4JMxns8nGflaqO6MfhAfd2zeOD" +
                "ko5A7BilPrEv3Q7R3DMecJGumMIYsFIin93Ng1drRJhY3UrRrZHPaYhJc/YwxdNrStlN9DC8" +
                "T7jDseeeDeH85S9bXu3KDNCljuaStpGvo3XV9bJkXRD6gYZJherGLFuCfBF6W5gEjToKMUlB" +
                "s+qouvXwjViG/W3q0wEiNRldFyuT44xHILe1KGVnlGYbvOmAzNtPrHd7ujtb/kaO8/BHI2yH" +
                "NQX01nC4ZfF6E0FWtwd9KJmwcQIDAQAB";

        // sanity check on two fragments of the key
        if (!base64EncodedPublicKey.contains("7R3DMecJGumMIYsFIi") || !base64EncodedPublicKey.contains("5gEjToKMUlB")) {
            throw new RuntimeException("Key was not constructed properly");
        }
        // Uses getActivity() rather than the context argument.
        billingHelper = new BillingHelper(getActivity(), base64EncodedPublicKey);

        // debug logging off
        billingHelper.enableDebugLogging(false);
        billingHelper.startSetup(new BillingHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(BillingResult result) {
                if (!result.isSuccess()) {
                    showError("Problem setting up in-app billing: " + result);
                    return;
                }

                queryInventory();
            }
        });
    }

    private void queryInventory() {
        try {
            // Checked billing exceptions are rethrown unchecked, so a failure to start the query
            // crashes instead of showing a dialog.
            billingHelper.queryInventoryAsync(true, null, subscriptionSkus, inventoryListener);
        } catch (BillingHelper.IabException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // the current username is sent as developer payload
        developerPayload = UserSession.getCurrentUsername(getActivity());

        View view = inflater.inflate(R.layout.subscriptions_activity, container, false);

        skuSpinner = (Spinner) view.findViewById(R.id.subscriptionBuySelectSpinner);
        // The adapter shows each SkuItem via its toString, which returns the title.
        skuAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line);
        skuSpinner.setAdapter(skuAdapter);
        Button button = (Button) view.findViewById(R.id.subscriptionBuyButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buySelectedSubscription();
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The helper is disposed only if setup finished; otherwise the reference is left as is.
        if (billingHelper != null && billingHelper.isSetupDone()) {
            billingHelper.dispose();
            billingHelper = null;
        }
    }

    // callback when a purchase is finished
    private BillingHelper.OnIabPurchaseFinishedListener purchaseListener = new BillingHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(BillingResult result, Purchase purchase) {
            // Hidden before any branch, so the progress dialog also closes on the silent return
            // below.
            progressDialog.hide();
            if (result.isFailure()) {
                // A failure with response code -1005 ends without an error dialog; any other
                // failure is shown to the user.
                if (result.getResponse() == -1005) {
                    return;
                }

                new AlertDialog.Builder(getActivity()).setMessage("Error purchasing: " + result).create().show();
                return;
            }

            // A purchase is accepted only if its developer payload equals the stored username.
            if (!verifyPurchase(purchase)) {
                new AlertDialog.Builder(getActivity()).setMessage("Error purchasing. Authenticity verification failed.").create().show();
                progressDialog.hide();
                return;
            }

            Log.d(TAG, "Purchase successful, updating server.");

            GooglePurchasePojo gp = convertPurchase(purchase);
            // Stores the new purchase on the server, then re-queries the inventory so the table
            // and spinner show it.
            AnIDApplication.restClient.purchaseService.googlePurchaseAdd(gp).enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> r) {
                    if (r.isSuccessful()) {
                        queryInventory();
                    } else {
                        showError("ERR googlePurchaseAdd: " + r.errorBody().toString());
                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    showError("ERR googlePurchaseAdd: " + t.getMessage());
                }
            });
        }
    };

    /**
     * Returns false for a null purchase or when no username was captured, so these cases count as
     * failed verification rather than throwing.
     */
    boolean verifyPurchase(Purchase p) {
        return p != null
                && developerPayload != null
                && developerPayload.equals(p.getDeveloperPayload());
    }

    private void launchPurchase(String sku) {
        // The username becomes the payload that verifyPurchase later compares against.
        String payload = developerPayload;
        // Shown before the flow starts; purchaseListener hides it when the flow reports back.
        progressDialog = ProgressDialog.show(getActivity(), "", "Purchasing...");
        try {
            billingHelper.launchSubscriptionPurchaseFlow(getActivity(), sku, 10001, purchaseListener, payload);
        } catch (BillingHelper.IabException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Fills the table of owned subscriptions.
     */
    private void renderSubscriptions(Inventory inventory, Map<String, GooglePurchasePojo> gPurchases) {
        Activity act = getActivity();
        // Returns without drawing if the fragment is detached, which can happen when a network
        // callback arrives late.
        if (act != null) {
            TableLayout tt = (TableLayout) act.findViewById(R.id.subsciptions_active_table);
            // The table is cleared first, so repeated calls rebuild it instead of appending
            // duplicate rows.
            tt.removeAllViews();
            for (String s : inventory.getAllOwnedSkus()) {
                SkuDetails sd = inventory.getSkuDetails(s);
                Purchase p = inventory.getPurchase(s);
                GooglePurchasePojo pojo = gPurchases.get(p.getOrderId());

                TableRow tr = (TableRow) LayoutInflater.from(act).inflate(R.layout.subscriptions_active_row, tt, false);
                TextView desc = (TextView) tr.findViewById(R.id.subscriptionDesc);
                Button cancelBtn = (Button) tr.findViewById(R.id.subscriptionCancelBtn);
                TextView nonRenewingText = (TextView) tr.findViewById(R.id.subscriptionNonRenewingText);

                String text;
                // No server record yet: the row shows only the title, and the cancel button is
                // tagged with the device order id.
                if (pojo == null) {
                    text = sd.getTitle();
                    cancelBtn.setVisibility(View.VISIBLE);
                    cancelBtn.setTag(p.getOrderId());
                    nonRenewingText.setVisibility(View.GONE);
                } else {
                    text = sd.getTitle();
                    if (pojo.getValidUntil() != null) {
                        // Example: a server end date is appended as ", ends on " followed by the
                        // date in day/month/year form, with US locale digits.
                        text += ", ends on " + new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(pojo.getValidUntil());
                    }

                    if (pojo.isAutoRenewing()) {
                        // The cancel button is hidden once the end date is before now. A missing
                        // end date keeps it visible.
                        if (pojo.getValidUntil() != null && pojo.getValidUntil().before(new Date())) {
                            cancelBtn.setVisibility(View.GONE);
                        } else {
                            cancelBtn.setVisibility(View.VISIBLE);
                        }
                        nonRenewingText.setVisibility(View.GONE);
                        cancelBtn.setTag(pojo.getOrderId());
                        cancelBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The order id is read from the tag, so each row cancels its own
                                // subscription.
                                String orderId = (String)v.getTag();
                                cancelSubscription(orderId);
                            }
                        });
                    } else {
                        // Non-renewing subscriptions get no cancel button; a note is shown
                        // instead.
                        cancelBtn.setVisibility(View.GONE);
                        nonRenewingText.setVisibility(View.VISIBLE);
                    }
                }
                tt.addView(tr);
                desc.setText(text);
            }
        }
    }

    /**
     * Rebuilds the spinner from scratch. SKUs for which the inventory returned no details are left
     * out.
     */
    private void populateSkuSpinner(Inventory inv) {
        skuAdapter.clear();
        for (String s : subscriptionSkus) {
            SkuDetails sd = inv.getSkuDetails(s);
            if (sd != null) {
                skuAdapter.add(new SkuItem(s, sd.getTitle()));
            }
        }
    }

    /**
     * Each error opens a separate dialog on the current activity.
     */
    private void showError(String message) {
        new AlertDialog.Builder(getActivity()).setMessage(message).create().show();
    }

    /**
     * Pairs the SKU sent to the purchase flow with the title shown in the spinner.
     */
    private class SkuItem {
        private String sku;
        private String title;

        public SkuItem(String sku, String title) {
            this.sku = sku;
            this.title = title;
        }

        @Override
        public String toString() {
            return title;
        }
    }
}
