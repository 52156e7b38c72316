/*
 * Verifies a partner by fingerprint, matching one scanner capture against the UUIDs of that
 * partner's stored fingerprints. Captures and match results arrive as event-bus callbacks, which
 * are received only between onStart and onStop, while the activity is subscribed and the scanner
 * is enabled. A successful capture goes to the shared match thread in verify mode. A match with at
 * least one candidate finishes with RESULT_OK, the partner id and the scan result. Otherwise the
 * failure message and image are shown, and another capture can be tried.
 */
package com.fenritix.anid.app.fingers.app.verify;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import com.fenritix.anid.app.R;
import com.fenritix.anid.app.common.help.HelpActivity;
import com.fenritix.anid.app.database.AppDatabase;
import com.fenritix.anid.app.fingers.app.FingerScanFragment;
import com.fenritix.anid.app.fingers.app.FingerScannerManager;
import com.fenritix.anid.app.fingers.app.scan.CaptureCompletedEvent;
import com.fenritix.anid.app.fingers.app.scan.FingerprintMatchThread;
import com.fenritix.anid.app.fingers.app.scan.MatchCompletedEvent;
import com.fenritix.anid.app.fingers.app.scan.ScanResult;
import com.fenritix.anid.app.fingers.app.scan.StatusChangedEvent;
import com.fenritix.anid.util.EventBusFacade;
import com.fenritix.anid.web.service.pojo.FingerPrintPojo;
import com.fenritix.anid.web.service.pojo.PartnerRecord;

import db.FingerPosition;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FingerVerifyActivity extends Activity {
    private ScanResult scanResult;

    private TextView unknownsText;
    private TextView failMessage;
    private ImageView failImage;

    // UUIDs of the partner's fingerprints
    private List<UUID> uuids;
    private long partnerId;

    /**
     * Builds the launch intent; onCreate reads partner_id back and falls back to Long.MIN_VALUE
     * when it is absent.
     */
    public static Intent createIntent(Context context, long partnerId) {
        Intent intent = new Intent(context, FingerVerifyActivity.class);
        intent.putExtra("partner_id", partnerId);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the last matched scan result that onSaveInstanceState stored before the
        // activity was recreated.
        if (savedInstanceState != null) {
            scanResult = (ScanResult) savedInstanceState.getSerializable("scanner_result");
        }

        setContentView(R.layout.finger_verify_activity);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle("Verify Person");

        partnerId = getIntent().getLongExtra("partner_id", Long.MIN_VALUE);

        PartnerRecord partner = AppDatabase.getInstance().getPartnerTable().findById(PartnerRecord.class, partnerId);
        TextView employeeName = (TextView) findViewById(R.id.employee_name);
        employeeName.setText(partner.getName());

        List<FingerPrintPojo> fingers = AppDatabase.getInstance().getFingerTable()
                .listByPartner(partnerId, false);

        // Collect the fingerprint UUIDs and count the unknown fingers
        unknownsText = (TextView) findViewById(R.id.finger_no_of_unknowns);
        uuids = new ArrayList<>(fingers.size());
        int noOfUnknowns = 0;
        // Every fingerprint adds its UUID to the verify sample list, and those at the unknown
        // finger position are also counted. For example, two unknown fingers out of five stored
        // show a count of 2 in the unknowns label.
        for (FingerPrintPojo finger : fingers) {
            uuids.add(finger.getUuid());

            if (finger.getFingerPos() == FingerPosition.UNKNOWN_FINGER.getValue()) {
                ++noOfUnknowns;
            }
        }

        // With no unknown fingers the label is removed from the layout rather than showing zero.
        if (noOfUnknowns == 0) {
            unknownsText.setVisibility(View.GONE);
        } else {
            unknownsText.setText(getString(R.string.finger_no_of_unknown, noOfUnknowns));
        }

        failMessage = (TextView) findViewById(R.id.finger_verify_fail_message);
        failImage = (ImageView) findViewById(R.id.finger_verify_fail_image);

        // Starts with the failure message and image hidden until a match fails.
        setFailureVisible(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.help_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;

        switch(item.getItemId()) {
        case android.R.id.home:
            finish();
            break;
        case R.id.menu_help:
            startActivity(HelpActivity.createIntent(this));
            break;
        default:
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("scanner_result", scanResult);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        // Subscribing here and unsubscribing in onStop limits the @Subscribe callbacks below to
        // that span, and the scanner is enabled for the same span.
        EventBusFacade.subscribe(this);
        FingerScannerManager.getInstance().setEnabled(true);

        super.onStart();
    }

    @Override
    protected void onStop() {
        EventBusFacade.unsubscribe(this);
        FingerScannerManager.getInstance().setEnabled(false);

        super.onStop();
    }

    // true hides both the failure message and the failure image
    private void setFailureVisible(boolean show)
    {
        failMessage.setVisibility(show ? View.GONE : View.VISIBLE);
        failImage.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    @Subscribe
    public void scannerDone(CaptureCompletedEvent ce){
        ScanResult result = ce.getScanResult();
        // Each new capture clears any earlier failure display before matching begins.
        setFailureVisible(true);

        // A capture with no error message becomes a verify request against this partner's
        // fingerprint UUIDs and is queued on the match thread, which reports back through
        // scannerProcessorDone. A failed capture is only logged, and the screen waits for the next
        // one.
        if (result.getErrorMessage() == null){
            result.setMatchSettings(FingerScanFragment.Operation.VERIFY);
            result.setSampleIds(uuids);
            result.setMatched(true);

            FingerprintMatchThread.getInstance(this).submit(result);
        } else {
            FingerScanFragment.logScannerError(result);
        }
    }

    @Subscribe
    public void scannerProcessorDone(MatchCompletedEvent me){
        // A result with no template, or with an empty candidate list, counts as a failed
        // verification and shows the failure views without finishing.
        if(me.getScanResult().getTemplate() != null){
            // Kept in the field so onSaveInstanceState can store it.
            scanResult = me.getScanResult();

            // verify if there are some minutiae
            if (scanResult.getCandidates().size() > 0) {
                Intent intent = new Intent();
                intent.putExtra("partner_id", partnerId);
                intent.putExtra("scanner_result", scanResult);
                setResult(RESULT_OK, intent);

                finish();
            } else {
                setFailureVisible(false);
            }
        } else {
            setFailureVisible(false);
        }
    }

    @Subscribe
    public void scannerProgressUpdate(StatusChangedEvent sce) {
        // Show progress
        FingerScannerManager.ScannerRowView rowView = FingerScannerManager.getInstance().getRowFor(sce.getScanner());

        // Status events for a scanner that has no row view are dropped.
        if (rowView != null) {
            rowView.setStatus(sce.getStatusText());
        }
    }
}
