/*
 * Runs one background request for a one-time auth token. It then either shows an error dialog that
 * closes the activity, or encrypts the action and token into a QR payload, hands it to
 * QRCodeActivity and finishes. Comms supplies the stored username, Android id and session token
 * for the request. The progress dialog covers the whole round trip and is dismissed on the UI
 * thread.
 */
package com.fenritix.anid.app.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fenritix.anid.app.R;
import com.fenritix.anid.app.common.QRCodeActivity;
import com.fenritix.anid.app.fingers.service.Comms;
import com.fenritix.anid.web.model.security.AuthToken;
import com.fenritix.anid.web.service.pojo.UpdateResult;
import com.fenritix.anid.web.service.pojo.commands.CmdEncrypt;
import com.fenritix.anid.web.service.pojo.params.Auth;
import com.fenritix.anid.web.service.pojo.params.CreateAuthTokenIn;
import com.fenritix.anid.web.service.pojo.params.CreateAuthTokenOut;

import java.util.Locale;

import app.server.ServerClient;
import deviceauth.DeviceAuthMessages;

/**
 * Authorises or de-authorises another device through its camera: asks the server for a one-time
 * token, then shows the request (extra "action_to_send", a DeviceAuthAction ordinal) as a QR code
 * for that device to read. The "A:" prefix marks it the way "W:" marks the Wi-Fi command.
 */
public class DeviceCamAuthActivity extends Activity {

    private static final String TAG = DeviceCamAuthActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra holds the enum's ordinal, and an absent extra gives 0, the first constant; any
        // other value must be a valid ordinal or the array lookup throws.
        final DeviceAuthMessages.DeviceAuthAction action =
                DeviceAuthMessages.DeviceAuthAction.values()[getIntent().getIntExtra("action_to_send", 0)];
        final Comms comms = new Comms(this);
        final ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(R.string.please_wait));

        // createAuthToken returns its result directly, so it runs in doInBackground off the UI
        // thread; onPostExecute then runs back on the UI thread.
        new AsyncTask<Void, Void, CreateAuthTokenOut>() {
            @Override
            protected CreateAuthTokenOut doInBackground(Void... params) {
                return ServerClient.getInstance().createAuthToken(new CreateAuthTokenIn(
                        new Auth(comms.getUsername(), comms.getAndroidId(), comms.getAuthToken()),
                        AuthToken.AuthTokenType.ONETIME));
            }

            @Override
            protected void onPostExecute(CreateAuthTokenOut out) {
                // If the activity was destroyed while the request ran, nothing is shown, because a
                // dialog or startActivity on a destroyed activity would fail.
                if (isDestroyed()) return;
                progressDialog.dismiss();
                if (out == null) {
                    showErrorAndFinish(getString(R.string.need_to_be_online_to_use_this_function));
                } else if (out.getResult() != UpdateResult.OK) {
                    // AUTH_INVALID gets a fixed localized message; every other failure shows the
                    // server's own result message.
                    showErrorAndFinish(out.getResult() == UpdateResult.AUTH_INVALID
                            ? getString(R.string.authentication_rejected) : out.getResultMessage());
                } else {
                    String encodedQR;
                    try {
                        // The "A:" prefix is joined to the JSON before encryption, so it is part
                        // of the encrypted text and not visible in the QR image.
                        encodedQR = CmdEncrypt.encrypt(String.format(Locale.US, "%s%s", "A:", ServerClient.mapper
                                .writeValueAsString(new DeviceAuthMessages.DeviceAuthRequest(action, out.getAuthToken()))));
                    } catch (JsonProcessingException e) {
                        throw new RuntimeException(e);
                    }
                    Intent intent = new Intent(DeviceCamAuthActivity.this, QRCodeActivity.class);
                    intent.putExtra("qr_code_to_show", encodedQR);
                    intent.putExtra("activity_title", getString(action == DeviceAuthMessages.DeviceAuthAction.AUTH
                            ? R.string.show_to_device_to_authorise : R.string.show_to_device_to_deauthorise));
                    startActivity(intent);
                    // Finishing here takes this activity off the back stack, so going back from
                    // the QR screen skips it.
                    finish();
                }
            }
        }.execute();
    }

    /**
     * Every error path ends here. The activity finishes when the dialog is dismissed by any means,
     * and String.valueOf logs a null message as "null".
     */
    private void showErrorAndFinish(String message) {
        Log.e(TAG, String.valueOf(message));
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                })
                .create()
                .show();
    }
}
