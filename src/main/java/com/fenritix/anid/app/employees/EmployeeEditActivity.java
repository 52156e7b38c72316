/*
 * Edits an employee record and its optional login account, then sends both to the server. onCreate
 * loads the partner and its linked user from the local database when a "partner_id" extra is
 * given, or starts a blank partner, and wires up the form. refreshForm shows either a create-login
 * button or the login fields, depending on whether user is null. Saving runs SaveEmployeeTask,
 * which copies the form into partner and user, calls ServerClient.updatePartner, stores the
 * returned records locally only on OK, and then finishes or shows an error. The user object and
 * any visible message are kept across recreation through the saved instance state.
 */
package com.fenritix.anid.app.employees;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import app.server.ResultHolder;
import app.server.ServerClient;

import com.fenritix.anid.app.R;
import com.fenritix.anid.app.UserSession;
import com.fenritix.anid.app.common.help.HelpActivity;
import com.fenritix.anid.app.database.AppDatabase;
import com.fenritix.anid.app.fingers.service.Comms;
import com.fenritix.anid.web.service.pojo.PartnerRecord;
import com.fenritix.anid.web.service.pojo.UpdateResult;
import com.fenritix.anid.web.service.pojo.UserPojo;
import com.fenritix.anid.web.service.pojo.UserRole;

public class EmployeeEditActivity extends Activity {

    private static final String LOG_TAG = EmployeeEditActivity.class.getSimpleName();
    /**
     * Record being edited; for a new employee this is a fresh, unsaved PartnerRecord.
     */
    private PartnerRecord partner;
    /**
     * Login account linked to the partner, or null when there is none. The create and trash
     * buttons switch it between a new UserPojo and null, and refreshForm shows or hides the login
     * fields from it.
     */
    private UserPojo user;
    private TextView messageView;
    private EditText nameEdit;
    private EditText externalIdEdit;
    private EditText secondaryIdEdit;
    private EditText pinEdit;
    private Button createLoginButton;
    private ImageButton trashLoginButton;
    private CheckBox allowNoVerifyCheck;
    private CheckBox askProjectCheck;
    private LinearLayout loginFieldsLayout;
    private EditText usernameEdit;
    private EditText passwordEdit;
    private EditText passwordRetypeEdit;
    private TextView roleView;
    private TextView roleExplanationView;
    private Button roleSelectButton;
    private CheckBox suspendedCheck;
    private EditText suspenseReasonEdit;
    /**
     * Last save started from the menu; onDestroy cancels it and closes its dialog.
     */
    private SaveEmployeeTask saveTask;

    /**
     * Maps a role to its explanatory string resource, and any role not listed to an empty string;
     * refreshRoleLabels shows it under the role name.
     */
    public static String roleExplanation(Context context, UserRole role) {
        String result;

        switch (role) {
            case ACCOUNT_ADMIN:
                result = context.getString(R.string.role_account_admin_explanation);
                break;
            case SUPERVISOR:
                result = context.getString(R.string.role_supervisor_explanation);
                break;
            case CLOCKIN_SUPERVISOR:
                result = context.getString(R.string.role_clockin_supervisor_explanation);
                break;
            case EMPLOYEE:
                result = context.getString(R.string.role_employee_explanation);
                break;
            default:
                result = "";
                break;
        }

        return result;
    }

    /**
     * Same mapping as roleExplanation, but to the role's short display name.
     */
    public static String roleName(Context context, UserRole role) {
        String result;

        switch (role) {
            case ACCOUNT_ADMIN:
                result = context.getString(R.string.role_account_admin);
                break;
            case SUPERVISOR:
                result = context.getString(R.string.role_supervisor);
                break;
            case CLOCKIN_SUPERVISOR:
                result = context.getString(R.string.role_clockin_supervisor);
                break;
            case EMPLOYEE:
                result = context.getString(R.string.role_employee);
                break;
            default:
                result = "";
                break;
        }

        return result;
    }

    /**
     * Turns an empty field into null so optional values go out as absent rather than as empty
     * text; any other string, including null, passes through unchanged.
     */
    private String nullIfEmpty(String str) {
        return "".equals(str) ? null : str;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.employee_edit);

        // Long.MIN_VALUE marks a missing extra and selects the new-employee path.
        long id = getIntent().getLongExtra("partner_id", Long.MIN_VALUE);

        if (id != Long.MIN_VALUE) {
            partner = AppDatabase.getInstance().getPartnerTable().findById(PartnerRecord.class, id);
            // A partner without a user id has no login, so user stays null and the form offers to
            // create one.
            if (partner.getUserId() != null) {
                user = AppDatabase.getInstance().getUserTable().findById(UserPojo.class, partner.getUserId());
            } else {
                user = null;
            }
        } else {
            partner = new PartnerRecord();
        }

        setContentView(R.layout.employee_edit);
        messageView = (TextView) findViewById(R.id.message);

        nameEdit = (EditText) findViewById(R.id.employee_name);
        externalIdEdit = (EditText) findViewById(R.id.employee_ext_id);
        secondaryIdEdit = (EditText) findViewById(R.id.secondaryId);
        pinEdit = (EditText) findViewById(R.id.employee_pin);
        // The phone input type brings up a numeric keypad for the PIN.
        pinEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        ((Button) findViewById(R.id.employee_new_pin)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replaces whatever was typed with a generated PIN; it is stored only when the
                // form is saved.
                pinEdit.setText(PartnerRecord.newPin());
            }
        });
        allowNoVerifyCheck = (CheckBox) findViewById(R.id.employee_allow_ckin_without_identification);
        askProjectCheck = (CheckBox) findViewById(R.id.employee_ask_for_project_at_ckin);
        createLoginButton = (Button) findViewById(R.id.employee_login_create_btn);
        createLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new account starts with the EMPLOYEE role and no id, which also makes
                // refreshForm show the trash button for it.
                user = new UserPojo();
                user.setRole(UserRole.EMPLOYEE);
                refreshForm();
            }
        });
        trashLoginButton = (ImageButton) findViewById(R.id.employee_login_trash_btn);
        trashLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dropping the account changes only the form state; the next save sends a null
                // user.
                user = null;
                refreshForm();
            }
        });
        loginFieldsLayout = (LinearLayout) findViewById(R.id.employee_login_fields_layout);
        usernameEdit = (EditText) findViewById(R.id.employee_username);
        roleView = (TextView) findViewById(R.id.employee_role);
        roleExplanationView = (TextView) findViewById(R.id.employee_role_explanation);
        roleSelectButton = (Button) findViewById(R.id.employee_role_select_btn);
        roleSelectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(EmployeeEditActivity.this, view);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.employee_roles, popup.getMenu());

                // handleRoleMenuItem applies the choice to user; the button sits in the login
                // fields, which are shown only while user is non-null.
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        return handleRoleMenuItem(item);
                    }
                });
                popup.show();
            }
        });
        passwordEdit = (EditText) findViewById(R.id.employee_password);
        passwordRetypeEdit = (EditText) findViewById(R.id.employee_password_retype);
        suspendedCheck = (CheckBox) findViewById(R.id.employee_suspended);
        suspendedCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ticking restores the reason stored on user, and unticking clears the text; the
                // field is editable only while ticked.
                if (suspendedCheck.isChecked()) {
                    suspenseReasonEdit.setText(user.getSuspenseReason());
                } else {
                    suspenseReasonEdit.setText(null);
                }

                suspenseReasonEdit.setEnabled(suspendedCheck.isChecked());
            }
        });
        suspenseReasonEdit = (EditText) findViewById(R.id.employee_suspense_reason);

        // On first start the partner fields are filled from the record. After recreation the views
        // keep their own saved state, so only user and the message are restored from the bundle.
        if (savedInstanceState == null) {
            messageView.setVisibility(View.GONE);
            nameEdit.setText(partner.getName());
            externalIdEdit.setText(partner.getExternalId());
            secondaryIdEdit.setText(partner.getSecondaryId());
            pinEdit.setText(partner.getPin());
            allowNoVerifyCheck.setChecked(partner.isAllowNoVerify());
            askProjectCheck.setChecked(partner.isAskProject());
        } else {
            if (savedInstanceState.containsKey("user_data")) {
                // Restores the account as it was at save time, including one created but not yet
                // saved, which the database read above would not return.
                user = (UserPojo) savedInstanceState.getSerializable("user_data");
            }

            if (savedInstanceState.containsKey("message")) {
                messageView.setText(savedInstanceState.getString("message"));
            } else {
                messageView.setVisibility(View.GONE);
            }
        }

        // Runs on both paths so the login section and its enabled state match user.
        refreshForm();
    }

    @Override
    protected void onDestroy() {
        // cancel(false) does not interrupt doInBackground, but a cancelled AsyncTask skips
        // onPostExecute, so the progress dialog is dismissed here instead.
        if (saveTask != null) {
            saveTask.cancel(false);
            if (saveTask.progressDialog != null && saveTask.progressDialog.isShowing()) {
                saveTask.progressDialog.dismiss();
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item handled here returns true; only unknown items fall back to the superclass
        // result.
        boolean result = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_help:
                startActivity(HelpActivity.createIntent(this));
                break;
            case R.id.menu_save:
                // A new task is made each time, because an AsyncTask can be executed only once.
                saveTask = new SaveEmployeeTask();
                saveTask.execute();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Returns false for unknown menu ids, which leaves user and the labels unchanged.
     */
    private boolean handleRoleMenuItem(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.role_account_admin:
                user.setRole(UserRole.ACCOUNT_ADMIN);
                break;
            case R.id.role_supervisor:
                user.setRole(UserRole.SUPERVISOR);
                break;
            case R.id.role_clockin_supervisor:
                user.setRole(UserRole.CLOCKIN_SUPERVISOR);
                break;
            case R.id.role_employee:
                user.setRole(UserRole.EMPLOYEE);
                break;
            default:
                result = false;
                break;
        }

        if (result) {
            refreshRoleLabels();
        }

        return result;
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        if (user != null) {
            // Stored as a Serializable so that a new, unsaved login survives recreation.
            savedInstanceState.putSerializable("user_data", user);
        }

        // The message is saved only while it is visible, which is how onCreate decides whether to
        // show it again.
        if (messageView.getVisibility() == View.VISIBLE) {
            savedInstanceState.putString("message", messageView.getText().toString());
        }

        super.onSaveInstanceState(savedInstanceState);
    }

    private void refreshRoleLabels() {
        roleView.setText(roleName(this, user.getRole()));
        roleExplanationView.setText(roleExplanation(this, user.getRole()));
    }

    /**
     * Rebuilds the login section from user, then enables or disables every login control through
     * UserSession.canEditAccountSilently; that step runs last, so it decides the final enabled
     * state.
     */
    private void refreshForm() {
        if (user == null) {
            createLoginButton.setVisibility(View.VISIBLE);
            loginFieldsLayout.setVisibility(View.GONE);
        } else {
            createLoginButton.setVisibility(View.GONE);
            loginFieldsLayout.setVisibility(View.VISIBLE);

            // An account that already has an id cannot be discarded from this form; only a newly
            // created one shows the trash button.
            if (user.getId() != null) {
                trashLoginButton.setVisibility(View.GONE);
            } else {
                trashLoginButton.setVisibility(View.VISIBLE);
            }

            usernameEdit.setText(user.getUserName());
            suspendedCheck.setChecked(user.isSuspended());
            suspenseReasonEdit.setText(user.getSuspenseReason());
            suspenseReasonEdit.setEnabled(user.isSuspended());
            // Existing accounts show a placeholder instead of the stored password
            if (user.getId() == null) {
                passwordEdit.setText(null);
                passwordRetypeEdit.setText(null);
            } else {
                // SaveEmployeeTask turns this exact text back into null, so an untouched field
                // sends no password.
                passwordEdit.setText("SomeStarsToSee");
                passwordRetypeEdit.setText("SomeStarsToSee");
            }

            refreshRoleLabels();
        }

        boolean canEdit = UserSession.canEditAccountSilently(this);

        createLoginButton.setEnabled(canEdit);
        trashLoginButton.setEnabled(canEdit);
        usernameEdit.setEnabled(canEdit);
        suspendedCheck.setEnabled(canEdit);
        suspenseReasonEdit.setEnabled(canEdit);
        passwordEdit.setEnabled(canEdit);
        passwordRetypeEdit.setEnabled(canEdit);
        roleSelectButton.setEnabled(canEdit);
    }

    /**
     * Runs the save off the UI thread. onPreExecute shows a progress dialog, doInBackground sends
     * the update and returns its result (or null when the call throws), and onPostExecute turns
     * that result into a message or closes the screen.
     */
    private class SaveEmployeeTask extends AsyncTask<Void, Void, UpdateResult> {

        private ProgressDialog progressDialog;
        /**
         * Filled by updatePartner with a server message, which is shown on VALIDATION_FAIL.
         */
        private final ResultHolder<String> messageHolder = new ResultHolder<String>(null);

        @Override
        protected UpdateResult doInBackground(Void... params) {
            // Form values are copied into the shared partner and user objects before sending, so
            // these objects hold the edits even if the server rejects them.
            partner.setName(nameEdit.getText().toString());
            partner.setExternalId(externalIdEdit.getText().toString());
            partner.setSecondaryId(nullIfEmpty(secondaryIdEdit.getText().toString()));
            partner.setPin(nullIfEmpty(pinEdit.getText().toString()));
            partner.setAllowNoVerify(allowNoVerifyCheck.isChecked());
            partner.setAskProject(askProjectCheck.isChecked());
            if (user != null) {
                user.setUserName(usernameEdit.getText().toString());
                user.setSuspended(suspendedCheck.isChecked());
                user.setSuspenseReason(nullIfEmpty(suspenseReasonEdit.getText().toString()));
            }

            // The holders let updatePartner hand back replacement partner and user records, and
            // those are what get saved locally below.
            ResultHolder<PartnerRecord> partnerHolder = new ResultHolder<PartnerRecord>(partner);
            ResultHolder<UserPojo> userHolder = new ResultHolder<UserPojo>(user);
            String password = nullIfEmpty(passwordEdit.getText().toString());
            String passwordRetype = nullIfEmpty(passwordRetypeEdit.getText().toString());
            ResultHolder<UpdateResult> updateResultHolder = new ResultHolder<UpdateResult>(null);

            // The placeholder means the field was left untouched, so it is sent as null, the same
            // as an empty field.
            if ("SomeStarsToSee".equals(password)) password = null;
            if ("SomeStarsToSee".equals(passwordRetype)) passwordRetype = null;

            Comms comms = new Comms(EmployeeEditActivity.this);

            try {
                ServerClient.getInstance().updatePartner(comms.getUsername(), comms.getAndroidId(),
                        comms.getAuthToken(), partnerHolder, userHolder, password, passwordRetype,
                        updateResultHolder, messageHolder);
            } catch (Exception e) {
                // Any failure of the call is logged and reported as null, which showResult treats
                // as being offline.
                Log.e(LOG_TAG, Log.getStackTraceString(e));
                return null;
            }

            // Local tables are written only after the server returns OK, the user before the
            // partner; on any other result nothing is stored.
            if (updateResultHolder.value == UpdateResult.OK) {
                if (userHolder.value != null) {
                    AppDatabase.getInstance().getUserTable().save(userHolder.value);
                }
                AppDatabase.getInstance().getPartnerTable().save(partnerHolder.value);
            }

            return updateResultHolder.value;
        }

        @Override
        protected void onPostExecute(UpdateResult result) {
            showResult(result);
        }

        /**
         * Each UpdateResult gets its own message: VALIDATION_FAIL shows the server's text from
         * messageHolder, OK closes the activity, and any value not handled here throws.
         */
        protected void showResult(UpdateResult result) {
            progressDialog.dismiss();

            if (result == null) {
                showError(getString(R.string.need_to_be_online_to_use_this_function));
            } else if (result == UpdateResult.AUTH_INVALID) {
                showError(getString(R.string.authentication_rejected));
            } else if (result == UpdateResult.EXT_ID_ALREADY_EXIST) {
                showError(getString(R.string.external_id_already_used_by_someone_else));
            } else if (result == UpdateResult.VALIDATION_FAIL) {
                showError(messageHolder.value);
            } else if (result == UpdateResult.OK) {
                finish();
            } else {
                throw new RuntimeException("Unsupported: " + result);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = ProgressDialog.show(EmployeeEditActivity.this,
                    getString(R.string.updating_partner),
                    getString(R.string.please_wait));
        }

        /**
         * The error stays in the form's message view, which onSaveInstanceState keeps across
         * recreation.
         */
        private void showError(String errorMessage) {
            messageView.setText(errorMessage);
            messageView.setVisibility(View.VISIBLE);
        }
    }
}
