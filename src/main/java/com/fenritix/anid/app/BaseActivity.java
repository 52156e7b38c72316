package com.fenritix.anid.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.widget.Toast;

/**
 * Base of the app's activities: a progress dialog, error and message display, and a content refresh hook.
 */
public class BaseActivity extends Activity {

    private ProgressDialog progressDialog;

    /**
     * Shows a progress dialog with the message resId until {@link #hideProgress()}.
     */
    public void showProgress(int resId) {
        hideProgress();
        progressDialog = ProgressDialog.show(this, null, getString(resId), true, false);
    }

    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void showError(String message) {
        new AlertDialog.Builder(this)
                .setTitle(android.R.string.dialog_alert_title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Hook for subclasses to reload what they show.
     */
    public void refreshContent() {
    }
}
