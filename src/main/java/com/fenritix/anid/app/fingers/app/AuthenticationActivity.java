/*
 * Signs this device in to the server with a username and password, and also offers logout, signup
 * and password recovery. LoginTask calls the server on a background thread and maps the returned
 * AuthResult to a status message. On success it stores the token, mobile device id, user name and
 * partner id in the default shared preferences, may wipe local data, saves the user, requests a
 * sync and finishes. attemptLogin decides whether to wipe: logging in as a different user than the
 * one saved in preferences clears data, and asks for confirmation first when unsynced finger or
 * activity records exist. When a user session already exists, the credential inputs are hidden and
 * the menu offers logout instead of login.
 */
package com.fenritix.anid.app.fingers.app;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenritix.anid.app.AnIDApplication;
import com.fenritix.anid.app.R;
import com.fenritix.anid.app.UserSession;
import com.fenritix.anid.app.account.SignupActivity;
import com.fenritix.anid.app.database.AppDatabase;
import com.fenritix.anid.app.employees.EmployeeEditActivity;
import com.fenritix.anid.app.fingers.service.ConnectionService;
import com.fenritix.anid.web.service.pojo.AuthResult;
import com.fenritix.anid.web.service.pojo.UserPojo;
import com.fenritix.anid.web.service.pojo.params.AuthenticateIn;
import com.fenritix.anid.web.service.pojo.params.AuthenticateOut;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.util.Locale;

import app.network.NetworkUtils;

import app.server.ServerClient;

public class AuthenticationActivity extends Activity {
  private static final String TAG = AuthenticationActivity.class.getSimpleName();
  private ProgressBar progressBar;
  private EditText usernameField;
  private EditText passwordField;
  private TextView resultText;
  private String savedUsername;

  /**
   * The constructor runs on the UI thread and captures the device identifiers and credentials.
   * doInBackground then uses them off the main thread.
   */
  private class LoginTask extends AsyncTask<Void, Void, AuthResult> {
    private final String androidId;
    private final boolean clearData;
    private final String password;
    /**
     * response is written in doInBackground and read in onPostExecute. AsyncTask runs
     * onPostExecute only after doInBackground returns, and only for the authenticated branch.
     */
    private AuthenticateOut response;
    private final TelephonyManager telephonyManager;
    private final String username;

    LoginTask(String username, String password, boolean clearData) {
      telephonyManager =
          (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
      androidId =
          Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
      this.username = username;
      this.password = password;
      this.clearData = clearData;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      progressBar.setVisibility(View.VISIBLE);
      resultText.setVisibility(View.GONE);
    }

    @Override
    protected AuthResult doInBackground(Void... arg0) {
      // A null result is reported as a network error in onPostExecute. It stays null when
      // authenticate throws IOException, because result is assigned only after a response arrives.
      AuthResult result = null;
      try {
        response = ServerClient.getInstance().authenticate(
            new AuthenticateIn(username, password, telephonyManager.getDeviceId(),
                androidId, null, Build.MANUFACTURER, Build.MODEL));
        result = response.getAuthResult();
      } catch(IOException ioe) {
      }
      return result;
    }

    @Override
    protected void onPostExecute(AuthResult result) {
      super.onPostExecute(result);
      resultText.setVisibility(View.VISIBLE);
      // In the authenticated branch the progress bar is left visible because the activity finishes
      // right away; every other branch hides it.
      if (result == null) {
        progressBar.setVisibility(View.GONE);
        resultText.setText(R.string.network_error);
      } else if (result == AuthResult.AUTHENTICATED) {
        resultText.setText(R.string.authenticated);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
            AuthenticationActivity.this).edit();
        editor.putString("authToken", response.getAuthToken());
        editor.putLong("mobileDeviceId", response.getMobileDeviceId());
        editor.putString("authUser", username);
        editor.putLong("authUserPartId", response.getAuthUser().getPartnerId());
        // The pending signup credentials are removed only after a successful login, so the
        // auto-login path in onCreate will not find them again.
        editor.remove("sign_up_pending_username");
        editor.remove("sign_up_pending_password");
        editor.apply();
        // Wiping comes before saving the user, so the newly saved user record survives the reset.
        if (clearData) {
          AppDatabase.getInstance().reset();
          LocalData.reset();
        }
        AppDatabase.getInstance().getUserTable().save(response.getAuthUser());
        // The sync request goes out after the new credentials are written with apply and after any
        // reset, so it runs against this account's state.
        AnIDApplication.requestImmediateSync(AuthenticationActivity.this);
        finish();
      } else if (result == AuthResult.REJECTED) {
        progressBar.setVisibility(View.GONE);
        resultText.setText(R.string.authentication_rejected);
      } else if (result == AuthResult.ACCOUNT_SUSPENDED) {
        progressBar.setVisibility(View.GONE);
        resultText.setText(R.string.account_suspended);
      } else if (result == AuthResult.PHONE_ARCHIVED) {
        progressBar.setVisibility(View.GONE);
        resultText.setText(R.string.this_device_is_archived_by_admin);
      } else {
        // Any AuthResult value not handled above, including one added later, throws on the UI
        // thread.
        throw new RuntimeException("Unimplemented AuthResult: " + result);
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ActionBar actionBar = getActionBar();
    assert actionBar != null;

    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setTitle("");
    setContentView(R.layout.authentication_activity);
    this.usernameField = (EditText) findViewById(R.id.username);
    this.passwordField = (EditText) findViewById(R.id.password);
    this.progressBar = (ProgressBar) findViewById(R.id.auth_progress);
    this.resultText = (TextView) findViewById(R.id.auth_result);
    Button forgottenPasswordButton = (Button) findViewById(R.id.forgotten_password);
    Button signupButton = (Button) findViewById(R.id.signup);
    TextView loginText1 = (TextView) findViewById(R.id.auth_login_text1);
    TextView loginText2 = (TextView) findViewById(R.id.auth_login_text2);
    TextView loginRoleView = (TextView) findViewById(R.id.login_role);
    TextView loginRoleExplanationView = (TextView) findViewById(R.id.login_role_explanation);
    TextView signupExplanationView = (TextView) findViewById(R.id.auth_signup_explanation);
    this.progressBar.setVisibility(View.GONE);
    this.resultText.setText("");
    this.resultText.setVisibility(View.GONE);
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
        this);
    // The default is an empty string, which attemptLogin treats as having no previous user, so the
    // first login always wipes local data.
    savedUsername = prefs.getString("authUser", "");
    this.usernameField.setText(savedUsername);
    UserPojo currentUser = UserSession.getCurrentUser(this);
    // With an active session the screen only shows the role and its explanation, because logging
    // in again is not offered from here.
    if (currentUser != null) {
      loginRoleView.setText(
          getString(R.string.auth_login_name, currentUser.getUserName(), EmployeeEditActivity.roleName(this, currentUser.getRole())));
      loginRoleExplanationView
          .setText(EmployeeEditActivity.roleExplanation(this, currentUser.getRole()));
      usernameField.setVisibility(View.GONE);
      passwordField.setVisibility(View.GONE);
      forgottenPasswordButton.setVisibility(View.GONE);
      loginText1.setVisibility(View.GONE);
      loginText2.setVisibility(View.GONE);
      signupExplanationView.setVisibility(View.GONE);
      signupButton.setVisibility(View.GONE);
    } else {
      loginRoleView.setVisibility(View.GONE);
      loginRoleExplanationView.setVisibility(View.GONE);
    }
    // The signup screen opens this activity with the flag set after storing the pending
    // credentials. Both values are required, and a missing one throws instead of attempting a
    // login.
    if (getIntent().getBooleanExtra("arg_auto_login_pending_signup", false)) {
      String signupUsername = prefs.getString("sign_up_pending_username", "");
      String signupPassword = prefs.getString("sign_up_pending_password", "");
      if (signupUsername.isEmpty() || signupPassword.isEmpty()) {
        throw new IllegalStateException();
      }
      usernameField.setText(signupUsername);
      passwordField.setText(signupPassword);
      attemptLogin();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // The menu depends on the session: login when there is no current user, logout otherwise.
    if (UserSession.getCurrentUser(this) == null) {
      getMenuInflater().inflate(R.menu.auth_login, menu);
    } else {
      getMenuInflater().inflate(R.menu.auth_logout, menu);
    }
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        return true;
      // Login and logout break out of the switch, so the method returns whatever super returns for
      // them; only home returns true directly.
      case R.id.login:
        attemptLogin();
        break;
      case R.id.logout:
        logout();
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  private void logout() {
    // Without a connection the menu item does nothing and shows no message.
    if (NetworkUtils.checkConnected(this)) {
      new AlertDialog.Builder(this)
          .setTitle(getString(R.string.removing_authentication))
          .setMessage(getString(R.string.this_device_will_be_logged_out_are_you_sure))
        .setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent(AuthenticationActivity.this, ConnectionService.class);
            intent.putExtra("INVALIDATE_AUTH", true);
            // The actual invalidation is handed to ConnectionService through the INVALIDATE_AUTH
            // extra; this activity does not clear preferences itself.
            startService(intent);
          }
        })
        .setNegativeButton(getString(android.R.string.no), null)
        .show();
    }
  }

  private void attemptLogin() {
    if (NetworkUtils.checkConnected(this)) {
      // count is the number of finger and partner-activity records that have not been sent to the
      // server; a wipe would discard them.
      int count = AppDatabase.getInstance().getFingerTable().countUnsynced() + AppDatabase.getInstance().getPartnerActivityTable().countUnsynced();
      // For example, if the saved user is "a" and the field says "b" with 3 unsynced records, a
      // dialog shows the count 3 and logs in with clearData only on yes. If the field says "b"
      // with 0 unsynced records, it logs in with clearData at once. If the field says "a", it logs
      // in keeping data.
      if ((savedUsername == null || savedUsername.isEmpty()) || !usernameField.getText().toString().equals(savedUsername)) {
        if (count > 0) {
          new AlertDialog.Builder(this)
              .setTitle(getString(R.string.wiping_database))
              .setMessage(
                  String.format(Locale.US, getString(R.string.changin_user_nonsynched_data_explanation), Integer.valueOf(count)))
              .setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  new LoginTask(usernameField.getText().toString(), passwordField.getText().toString(), true).execute(new Void[0]);
                }
              })
              .setNegativeButton(getString(android.R.string.no), null)
              .show();
          // Returning here means nothing happens until the user confirms; choosing no leaves the
          // data and session unchanged.
          return;
        }
        new LoginTask(usernameField.getText().toString(), passwordField.getText().toString(), true).execute(new Void[0]);
        return;
      }
      new LoginTask(usernameField.getText().toString(), passwordField.getText().toString(), false).execute(new Void[0]);
    }
  }

  public void signup(View v) {
    startActivity(new Intent(this, SignupActivity.class));
  }

  public void forgottenPassword(View v) {
    // An empty username marks the field with an error and sends no request.
    if (this.usernameField.getText().length() == 0) {
      this.usernameField.setError(getString(R.string.mandatory));
      return;
    }
    new AlertDialog.Builder(this)
        .setMessage(String.format(Locale.US, getString(R.string.recover_password_for), this.usernameField.getText()))
        .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Retrofit's enqueue runs the call in the background and, on Android, delivers the
            // callbacks on the main thread, so they can show dialogs directly.
            AnIDApplication.restClient.accountService.recoverPassword(usernameField.getText().toString())
                .enqueue(new Callback<Void>() {
                  @Override
                  public void onResponse(Call<Void> call, Response<Void> response) {
                    // A successful HTTP status only leads to a message that an email may have been
                    // sent; any other status shows its numeric code.
                    if (response.isSuccessful()) {
                      new AlertDialog.Builder(AuthenticationActivity.this)
                          .setMessage(String.format(Locale.US, AuthenticationActivity.this.getString(
                              R.string.recover_password_email_maybe_sent),
                              AuthenticationActivity.this.usernameField.getText().toString()))
                          .create().show();
                    } else {
                      new AlertDialog.Builder(AuthenticationActivity.this).setMessage("ERR: " + response.code())
                          .create().show();
                    }
                  }

                  @Override
                  public void onFailure(Call<Void> call, Throwable throwable) {
                    new AlertDialog.Builder(AuthenticationActivity.this).setMessage("ERR: " + throwable.getMessage())
                        .create().show();
                  }
                });
          }
        })
        .setNegativeButton(getString(android.R.string.cancel), null)
        .create().show();
  }
}
