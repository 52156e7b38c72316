/*
 * Lets the user move one or more partners to a team, or clear their team, through a dialog with a
 * team spinner and an effective-date picker. The partner ids travel as a long array in the
 * fragment arguments and are rebuilt into a list when the dialog is created. The spinner gets a
 * placeholder, a removal entry and the non-removed org nodes from the content provider. Save
 * starts SaveTeamTask, which sends the change to the server and, on OK, writes the returned
 * partners and org node links to the local database, publishes TeamsChangedEvent and closes the
 * dialog.
 */
package com.fenritix.anid.app.employees;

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
import android.provider.BaseColumns;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;

import com.fenritix.anid.app.R;
import com.fenritix.anid.app.database.AppDatabase;
import com.fenritix.anid.app.database.DBContentProvider;
import com.fenritix.anid.util.EventBusFacade;
import com.fenritix.anid.web.service.pojo.OrgNodeLinkPojo;
import com.fenritix.anid.web.service.pojo.PartnerRecord;
import com.fenritix.anid.web.service.pojo.UpdateResult;

import app.server.ResultHolder;
import app.server.ServerClient;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PartnerTeamAssignDialog extends DialogFragment {

    private static final String TAG = PartnerTeamAssignDialog.class.getSimpleName();

    private Spinner teamSpinner;

    private DatePicker datePicker;

    private ArrayAdapter<TeamItem> teamAdapter;

    private List<Long> partnerIds;

    /**
     * Copies the boxed ids into a primitive array because the Bundle stores a long[]. Unboxing
     * throws NullPointerException if the list holds a null. An empty list is accepted and gives
     * the title "Assign 0 partner(s) to a team".
     */
    public static PartnerTeamAssignDialog newInstance(List<Long> partnerIds) {
        PartnerTeamAssignDialog result = new PartnerTeamAssignDialog();
        Bundle arg = new Bundle();
        long[] partnerIdsArray = new long[partnerIds.size()];
        int i = 0;
        for (Long pid : partnerIds) {
            partnerIdsArray[i] = pid;
            i++;
        }

        arg.putLongArray("partner_id_array", partnerIdsArray);
        result.setArguments(arg);
        return result;
    }

    /**
     * Spinner entry pairing a team id with its label. ArrayAdapter displays toString(), so the
     * spinner lists teamName. A null teamId stands for removing the assignment.
     */
    private class TeamItem {

        private Long teamId;
        private String teamName;

        public TeamItem(Long teamId, String teamName) {
            this.teamId = teamId;
            this.teamName = teamName;
        }

        @Override
        public String toString() {
            return teamName;
        }
    }

    /**
     * Uses the spinner position directly as the adapter index: position 0 yields the placeholder
     * id -9999999, position 1 yields null, and later positions yield org node ids.
     */
    private Long getSelectedTeamId() {
        return teamAdapter.getItem(teamSpinner.getSelectedItemPosition()).teamId;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Runs on every dialog creation, so the ids come back after the fragment is recreated.
        long[] partnerIdsArray = getArguments().getLongArray("partner_id_array");
        assert partnerIdsArray != null;

        partnerIds = new ArrayList<>(partnerIdsArray.length);
        for (long pid : partnerIdsArray) {
            partnerIds.add(pid);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity()
            .getLayoutInflater();

        View layout = inflater.inflate(R.layout.employee_team_reassing, null);

        teamSpinner = (Spinner) layout.findViewById(R.id.workerTeamSelectSpinner);
        datePicker = (DatePicker) layout.findViewById(R.id.workerTeamSelectDatePicker);

        // Save gets no listener here. onStart attaches one directly to the button once the dialog
        // exists.
        builder.setView(layout)
            .setPositiveButton("Save", null)
            .setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        PartnerTeamAssignDialog.this.getDialog()
                            .cancel();
                    }
                });

        builder.setTitle("Assign " + partnerIds.size() + " partner(s) to a team");

        teamAdapter = new ArrayAdapter<TeamItem>(
            getActivity(), android.R.layout.simple_spinner_item);
        teamSpinner.setAdapter(teamAdapter);
        // Positions 0 and 1 are fixed: a placeholder that the Save check rejects, and a null-id
        // entry for clearing the team. Org nodes follow from position 2.
        teamAdapter.add(new TeamItem(-9999999L, "--select--"));
        teamAdapter.add(new TeamItem(null, "Remove team assignment"));
        {
            // Lists only rows with removed=0, ordered by name. Columns are read by position, so
            // index 0 is _ID and index 1 is name, matching the projection.
            Cursor c = getActivity().getContentResolver()
                .query(DBContentProvider.orgNodeUri,
                    new String[]{BaseColumns._ID, "name"},
                    "removed=0",
                    null,
                    "name");

            assert c != null;

            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {

                long teamId = c.getLong(0);
                String teamName = c.getString(1);

                teamAdapter.add(new TeamItem(teamId, teamName));
            }

            c.close();

        }

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        AlertDialog d = (AlertDialog)getDialog();
        // Override the positive Save button to keep the dialog visible (no instant close)
        // and additionally check first if something was selected.
        Button positiveButton = d.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Check whether team was selected
                if (getSelectedTeamId() != null && getSelectedTeamId() == -9999999L) {
                    AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity())
                        .setMessage("Please select a team first.");
                    dlg.create().show();
                } else {

                    new SaveTeamTask().execute();
                }
            }
        });
    }

    private class SaveTeamTask extends AsyncTask<Void, Void, UpdateResult> {

        private final Activity activity;

        private final String userName;

        private final SharedPreferences prefs;

        private final String deviceId;

        private final String authToken;

        private ProgressDialog progressDialog;

        /**
         * Runs on the UI thread when the task is created, so the activity, stored credentials and
         * device id are captured before the background work starts. Missing preferences become
         * empty strings.
         */
        private SaveTeamTask() {
            this.activity = getActivity();
            this.prefs = PreferenceManager.getDefaultSharedPreferences(
                getActivity());
            this.userName = prefs.getString("authUser", "");
            this.deviceId = Settings.Secure.getString(
                getActivity().getContentResolver(),
                Settings.Secure.ANDROID_ID);
            this.authToken = prefs.getString("authToken", "");
        }

        @Override
        protected UpdateResult doInBackground(Void... params) {
            return sync(params);
        }

        @Override
        protected void onPostExecute(UpdateResult result) {
            handleResult(result);
        }

        /**
         * The three holders are out-parameters filled by reassignTeam. Any exception from the call
         * returns null, which handleResult reports as the need-to-be-online message.
         */
        protected UpdateResult sync(Void... params) {
            ResultHolder<List<PartnerRecord>> partnerList =
                new ResultHolder<List<PartnerRecord>>(null);
            ResultHolder<List<OrgNodeLinkPojo>> orgNodeLinkList =
                new ResultHolder<List<OrgNodeLinkPojo>>(null);
            ResultHolder<UpdateResult> updateResult =
                new ResultHolder<UpdateResult>(null);

            // DatePicker months are zero-based, as Calendar's are, so they pass through unchanged:
            // the third month arrives as 2 and is set as 2. The time is set to 00:00:00.000 in the
            // default time zone.
            Calendar reassignDate = Calendar.getInstance();
            reassignDate.set(
                datePicker.getYear(),
                datePicker.getMonth(),
                datePicker.getDayOfMonth(),
                0, 0, 0);
            reassignDate.set(Calendar.MILLISECOND, 0);

            try {
                ServerClient.getInstance().reassignTeam(
                    userName,
                    deviceId,
                    authToken,
                    partnerIds,
                    getSelectedTeamId(),
                    reassignDate.getTime(),
                    partnerList,
                    orgNodeLinkList,
                    updateResult);

            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
                return null;
            }

            // Local tables change only on OK. Each partner's org node links are deleted before
            // the returned links are saved, so the deletes cannot remove the new links.
            if (updateResult.value == UpdateResult.OK) {
                for (PartnerRecord record : partnerList.value) {
                    AppDatabase.getInstance().getPartnerTable()
                        .save(record);

                    AppDatabase.getInstance().getOrgNodeLinkTable()
                        .deleteLinksOfPartner(record.getId());
                }

                for (OrgNodeLinkPojo link : orgNodeLinkList.value) {
                    AppDatabase.getInstance().getOrgNodeLinkTable()
                        .save(link);
                }

            }

            return updateResult.value;
        }

        /**
         * If the activity is destroyed, the method returns before dismissing the progress dialog.
         * Otherwise null and AUTH_INVALID each show a message and leave this dialog open, so Save
         * can be pressed again. OK publishes TeamsChangedEvent and dismisses this dialog, and any
         * other value throws on the UI thread.
         */
        protected void handleResult(UpdateResult result) {

            if (activity.isDestroyed()) return;
            progressDialog.dismiss();

            if (result == null) {
                AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.need_to_be_online_to_use_this_function);
                dlg.create().show();

            } else if (result == UpdateResult.AUTH_INVALID) {
                AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.authentication_rejected);
                dlg.create().show();

            } else if (result == UpdateResult.OK) {

                EventBusFacade.publish(new TeamsChangedEvent());

                PartnerTeamAssignDialog.this.dismiss();

            } else {
                throw new RuntimeException("Unsupported: " + result);
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = ProgressDialog.show(activity,
                getString(R.string.updating_partner),
                getString(R.string.please_wait));

        }
    }
}
