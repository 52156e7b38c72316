/*
 * Checks both fields locally, then posts the sign-up through the application's shared REST client.
 * On success it stores the username and password in the default shared preferences under the
 * pending sign-up keys and closes. Otherwise it shows the HTTP status or a network error in the
 * result text.
 */
package com.fenritix.anid.app.account;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenritix.anid.app.AnIDApplication;
import com.fenritix.anid.app.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Signs up a new account with the server. The credentials are kept as the pending sign-up until the first
 * log-in with them succeeds.
 */
public class SignupActivity extends Activity {
    private EditText usernameField;
    private EditText passwordField;
    private TextView resultText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup_activity);
        usernameField = (EditText) findViewById(R.id.signup_username);
        passwordField = (EditText) findViewById(R.id.signup_password);
        resultText = (TextView) findViewById(R.id.signup_result);
    }

    /**
     * Has the public void(View) form that an XML android:onClick handler requires.
     */
    public void signUp(View v) {
        final String username = usernameField.getText().toString();
        final String password = passwordField.getText().toString();
        // Only one field is flagged; when both are empty, the username gets the error.
        if (username.isEmpty() || password.isEmpty()) {
            (username.isEmpty() ? usernameField : passwordField).setError(getString(R.string.mandatory));
            return;
        }
        // enqueue sends the request off the UI thread, and the client's callback executor brings
        // the callback back to the main thread, so views are updated directly.
        AnIDApplication.restClient.accountService.signUp(username, password).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // isSuccessful means a 2xx status; any other code, for example 400, is shown
                // through sign_up_refused.
                if (response.isSuccessful()) {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(SignupActivity.this).edit();
                    editor.putString("sign_up_pending_username", username);
                    editor.putString("sign_up_pending_password", password);
                    // apply writes in the background, and finish does not wait for it.
                    editor.apply();
                    finish();
                } else {
                    resultText.setText(getString(R.string.sign_up_refused, response.code()));
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable throwable) {
                // Reached on transport failures such as no connection, not on HTTP error statuses.
                resultText.setText(R.string.network_error);
            }
        });
    }
}
