/*
 * Edits one org node. onCreateDialog loads the node, or creates a blank one, and fills the type
 * and parent spinners. onStart then replaces the Save button's click handler, so a failed check
 * leaves the dialog open. When the checks pass, the form values are copied into the node field and
 * SaveTeamTask sends it to the server off the main thread, storing the server's copy locally on
 * OK. On success a TeamChangeEvent is published and the dialog closes; otherwise the dialog's own
 * message view shows the reason.
 */
package com.fenritix.anid.app.teams;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.server.ResultHolder;
import app.server.ServerClient;

import com.fenritix.anid.app.R;
import com.fenritix.anid.app.database.AppDatabase;
import com.fenritix.anid.app.database.DBContentProvider;
import com.fenritix.anid.util.EventBusFacade;
import com.fenritix.anid.web.service.pojo.OrgNodePojo;
import com.fenritix.anid.web.service.pojo.PartnerRecord;
import com.fenritix.anid.web.service.pojo.SynchronizedRecord;
import com.fenritix.anid.web.service.pojo.UpdateResult;

/**
 * Dialog for adding or modifying one org node. An id of 0 starts a blank node, and any other id
 * loads that node from the local org node table.
 */
public class TeamEditDialog extends DialogFragment {

    private Spinner typeSpinner;
    private EditText nameField;
    private Spinner parentSpinner;
    private TextView messageView;
    private CheckBox archivedBox;
    /**
     * Shared by onCreateDialog, the Save handler and SaveTeamTask. The handler writes the form
     * values into it just before the task reads it on a background thread.
     */
    private OrgNodePojo node;
    private ArrayAdapter<SpinnerOption> typeAdapter;
    private ArrayAdapter<SpinnerOption> parentAdapter;

    private static final String TAG = TeamEditDialog.class.getSimpleName();

    /**
     * The id travels in the fragment arguments under "orgNodeId", so it is still there when the
     * fragment is recreated. An id of 0 is read back in onCreateDialog as "create a new node".
     */
    public static TeamEditDialog newInstance(long orgNodeId) {
        TeamEditDialog f = new TeamEditDialog();

        Bundle args = new Bundle();
        args.putLong("orgNodeId", orgNodeId);
        f.setArguments(args);
        return f;
    }

    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {

        long orgNodeId = getArguments().getLong("orgNodeId");
        if (orgNodeId != 0l) {
            // The node is used without a null check right after this, so the id must exist in the
            // org node table.
            node = AppDatabase.getInstance().getOrgNodeTable()
                    .findById(OrgNodePojo.class, orgNodeId);
        }
        else {
            node = new OrgNodePojo();
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        final View dialogView = inflater.inflate(R.layout.team_edit, null);
        typeSpinner = (Spinner)dialogView.findViewById(R.id.teamTypeSpinner);
        nameField = (EditText)dialogView.findViewById(R.id.teamName);
        parentSpinner = (Spinner)dialogView.findViewById(R.id.teamParentSelectSpinner);
        messageView = (TextView)dialogView.findViewById(R.id.teamMessage);
        archivedBox = (CheckBox)dialogView.findViewById(R.id.teamArchiveCheckBox);

        nameField.setText(node.getName());
        archivedBox.setChecked(node.isRemoved());

        messageView.setVisibility(View.GONE);

        // Save gets a null listener here because its real handler is attached in onStart. Cancel
        // closes the dialog without touching the node.
        builder.setView(dialogView)
                .setPositiveButton("Save", null)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        TeamEditDialog.this.getDialog().cancel();
                    }
                });

        // A blank node has no id until the server has stored it. An existing node keeps its type,
        // so the type spinner is locked.
        if (node.getId() == null) {
            builder.setTitle("Add new");
            typeSpinner.setEnabled(true);
        }
        else {
            builder.setTitle("Modify");
            typeSpinner.setEnabled(false);
        }

        typeAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item);
        typeSpinner.setAdapter(typeAdapter);
        typeSpinner.setSelection(0);

        // The placeholder at position 0 shifts every type by one, so a type sits at position
        // ordinal + 1. For example, a node of ordinal 2 is added as the fourth item, and
        // getCount() - 1 = 3 selects it.
        typeAdapter.add(new SpinnerOption(null, "Pls select type"));
        for (OrgNodePojo.OrgNodeType type : OrgNodePojo.OrgNodeType.values()) {
            // The option id stores the enum ordinal, which the Save handler turns back into the
            // type.
            typeAdapter.add(new SpinnerOption((long) type.ordinal(), type.getServerClassName()));
            if (node.getType() != null && node.getType().ordinal() == type.ordinal()) {
                typeSpinner.setSelection(typeSpinner.getCount() - 1);
            }
        }

        parentAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item);
        parentSpinner.setAdapter(parentAdapter);

        // The null id of this entry becomes a null parentOrgId on save. The parent spinner always
        // starts on this entry, whatever parent the node already has.
        parentAdapter.add(new SpinnerOption(null, "No parent"));

        // all teams that are not archived can be chosen as parent
        Cursor cursor = getActivity().getContentResolver().query(
                DBContentProvider.orgNodeUri,
                new String[]{
                        "_id",
                        "name"
                },
                "removed=0",
                null,
                "name");
        // On an empty result, moveToFirst fails and isAfterLast is already true, so the loop adds
        // nothing.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            parentAdapter.add(new SpinnerOption(cursor.getLong(0), cursor.getString(1)));
            cursor.moveToNext();
        }
        cursor.close();


        return builder.create();
    }

    /*
    //  override after the dialog is shown so the dialog does not close on failed validation
    */
    @Override
    public void onStart() {
        super.onStart();    //super.onStart() is where dialog.show() is actually called on the underlying dialog, so we have to do it after this point
        // The cast holds because onCreateDialog returns builder.create(). The button exists only
        // after super.onStart() has shown the dialog.
        AlertDialog d = (AlertDialog)getDialog();
        Button positiveButton = d.getButton(Dialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 is the "Pls select type" placeholder, so no type has been chosen.
                if (typeSpinner.getSelectedItemPosition() == 0) {
                    AlertDialog.Builder errorDialogBuilder = new AlertDialog.Builder(getActivity());
                    errorDialogBuilder.setMessage("Please select a type.");
                    AlertDialog errDlg = errorDialogBuilder.create();
                    errDlg.show();
                }
                else if (nameField.getText() == null || "".equals(nameField.getText().toString())) {
                    AlertDialog.Builder errorDialogBuilder = new AlertDialog.Builder(getActivity());
                    errorDialogBuilder.setMessage("Please specify a name.");
                    AlertDialog errDlg = errorDialogBuilder.create();
                    errDlg.show();
                }
                else {
                    // The id is never null here, because the placeholder position was rejected
                    // above. The id holds the ordinal, so it indexes values() directly.
                    node.setType(OrgNodePojo.OrgNodeType.values()[((SpinnerOption)typeSpinner.getSelectedItem()).id.intValue()]);
                    node.setName(nameField.getText().toString());
                    node.setParentOrgId(selectedParentId());
                    node.setRemoved(archivedBox.isChecked());
                    // The empty array only satisfies the AsyncTask signature; sync ignores its
                    // argument.
                    new SaveTeamTask().execute(new PartnerRecord[0]);
                }
            }
        });
    }

    private Long selectedParentId() {
        return parentAdapter.getItem(parentSpinner.getSelectedItemPosition()).id;
    }

    /**
     * The fields below are initialised when the task is constructed on the UI thread, so
     * getActivity() and the stored credentials are read before any background work starts. Missing
     * credentials become empty strings.
     */
    private class SaveTeamTask extends AsyncTask {

        private final Activity activity = getActivity();
        private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        private final String authUser = prefs.getString("authUser", "");
        private final String deviceId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        private final String authToken = prefs.getString("authToken", "");
        /**
         * Filled by the server call with the message that showResult displays for VALIDATION_FAIL.
         */
        private final ResultHolder<String> errorHolder = new ResultHolder<String>(null);
        private ProgressDialog progress;

        @Override
        protected UpdateResult doInBackground(Object[] objects) {

            return sync((PartnerRecord[])objects);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = ProgressDialog.show(activity, "Updating", "Please wait.");
        }

        @Override
        protected void onPostExecute(Object o) {
            showResult((UpdateResult) o);
        }


        /**
         * The node is wrapped in a holder so the server client can put its own version of it back.
         * An exception makes this return null, which showResult reports as being offline.
         */
        protected UpdateResult sync(PartnerRecord... partners) {

            ResultHolder<OrgNodePojo> updateMe = new ResultHolder<OrgNodePojo>(node);
            ResultHolder<UpdateResult> resultHolder = new ResultHolder<UpdateResult>(null);
            try {
                ServerClient.getInstance().updateOrgNode(
                        authUser,
                        deviceId,
                        authToken,
                        updateMe,
                        resultHolder,
                        errorHolder
                );
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
                return null;
            }

            // store the node as returned by the server only when the update succeeded
            if (resultHolder.value == UpdateResult.OK) {
                // This writes the holder's value, which may be the server's object, while
                // showResult reads the id from the node field.
                AppDatabase.getInstance().getOrgNodeTable().update(updateMe.value);
            }

            return resultHolder.value;
        }

        /**
         * Runs on the UI thread. The progress dialog is dismissed first, so it closes on every
         * branch, including the exception for an unexpected result.
         */
        protected void showResult(UpdateResult result) {
            progress.dismiss();
            if (result == null) {
                // the server call failed
                showError("This function can only be used while connected.");
            } else if (result == UpdateResult.AUTH_INVALID) {
                showError("The server did not accept login credentials.");
            } else if (result == UpdateResult.EXT_ID_ALREADY_EXIST) {
                showError("This External ID is already in use by someone else.");
            } else if (result == UpdateResult.VALIDATION_FAIL) {
                // show the error message sent by the server
                showError(errorHolder.value);
            } else if (result == UpdateResult.OK) {
                // TeamListFragment restarts its list loader when it receives this event.
                EventBusFacade.publish(new TeamChangeEvent(node.getId()));
                TeamEditDialog.this.dismiss();
            } else {
                throw new RuntimeException("Unsupported: " + result);
            }
        }

        /**
         * Errors are shown inside the edit dialog, which stays open so the user can correct the
         * input and save again.
         */
        private void showError(String error) {
            TeamEditDialog.this.messageView.setText(error);
            TeamEditDialog.this.messageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The id is null for placeholder entries ("Pls select type", "No parent"). toString supplies
     * the text that ArrayAdapter shows.
     */
    private class SpinnerOption {
        private Long id;
        private String label;

        public SpinnerOption(Long i, String l) {
            id = i;
            label = l;
        }

        public String toString() {
            return label;
        }
    }
}
