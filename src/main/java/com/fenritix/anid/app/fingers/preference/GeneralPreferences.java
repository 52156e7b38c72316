/*
 * Settings screen for the server address, debug mode, showing other users' activities and the
 * bluetooth operation mode. onCreate loads the preference XML, binds the four preferences, fills
 * each with its stored value and shows that value as its summary. onSharedPreferenceChanged keeps
 * the summaries in step with later edits while it is registered. Turning debug mode on requires a
 * password dialog. A reset item writes fixed default values back to both the stored preferences
 * and the widgets.
 */
package com.fenritix.anid.app.fingers.preference;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import settings.BasePreferenceActivity;

import com.fenritix.anid.app.R;

public class GeneralPreferences extends BasePreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    private EditTextPreference serverUrlPref;
    private CheckBoxPreference debugModePref;
    private CheckBoxPreference showOtherActivitiesPref;
    private ListPreference bluetoothModePref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Preferences");

        addPreferencesFromResource(R.xml.finger_general_preferences);

        // The casts assume the XML declares these keys with matching preference types; a missing
        // key leaves the field null, and it fails when first used.
        serverUrlPref = (EditTextPreference) getPreferenceScreen().findPreference("general_server_url");
        debugModePref = (CheckBoxPreference) getPreferenceScreen().findPreference("general_debug_mode");
        debugModePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Turning debug mode on is only kept after the password check
                if (debugModePref.isChecked()) {
                    // The click has already toggled the box when this listener runs, so isChecked
                    // being true means the user is turning the mode on. The box is cleared at
                    // once. Cancelling or dismissing the dialog therefore leaves it off, and
                    // switching the mode off needs no password.
                    debugModePref.setChecked(false);
                    final View dialogView = getLayoutInflater().inflate(R.layout.password_check_dialog, null);
                    new AlertDialog.Builder(GeneralPreferences.this)
                            .setTitle(R.string.password_needed)
                            .setView(dialogView)
                            .setNegativeButton(android.R.string.cancel, null)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String password = ((EditText) dialogView.findViewById(R.id.identifyPassword)).getText().toString();
                                    // The typed text is accepted only when its String.hashCode
                                    // equals the fixed constant; any other input leaves the box
                                    // unchecked and shows no message.
                                    if (password != null && 419435726 == password.hashCode()) {
                                        debugModePref.setChecked(true);
                                    }
                                }
                            })
                            .show();
                }

                // Returning true marks the click as handled.
                return true;
            }
        });

        showOtherActivitiesPref = (CheckBoxPreference) getPreferenceScreen().findPreference("general_show_other_user_activities");
        bluetoothModePref = (ListPreference) getPreferenceScreen().findPreference("bluetooth_operation_mode");

        loadPreferenceValues();

        findPreference("set_default_general_preferences").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                resetToDefaults();
                showMessage(R.string.msg_settings_reset);

                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;

        switch(item.getItemId()) {
        case android.R.id.home:
            finish();
            ret = true;
            break;
        default:
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered here and removed in onStop, so edits made between those calls update the
        // summaries below.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Each known key refreshes its summary from the stored value, and any other key is
        // ignored. The bluetooth summary shows the selected entry's display label rather than the
        // stored value.
        switch(key) {
        case "general_server_url":
            serverUrlPref.setSummary(prefs.getString("general_server_url", null));
            break;
        case "general_debug_mode":
            debugModePref.setSummary(String.valueOf(prefs.getBoolean("general_debug_mode", false)));
            break;
        case "general_show_other_user_activities":
            showOtherActivitiesPref.setSummary(String.valueOf(prefs.getBoolean("general_show_other_user_activities", false)));
            break;
        case "bluetooth_operation_mode":
            bluetoothModePref.setSummary(bluetoothModePref.getEntry());
            break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Writes the defaults through one editor and also sets each widget and summary directly, so
     * the screen shows them at once. apply saves the batch without blocking the caller. The
     * bluetooth summary is read back after setValue so that it shows the label for ROUND_ROBIN.
     */
    private void resetToDefaults() {
        SharedPreferences.Editor editor = getPreferenceScreen().getSharedPreferences().edit();

        editor.putString("general_server_url", "https://server.example");
        serverUrlPref.setText("https://server.example");
        serverUrlPref.setSummary("https://server.example");

        editor.putBoolean("general_debug_mode", false);
        debugModePref.setChecked(false);
        debugModePref.setSummary(Boolean.toString(false));

        editor.putBoolean("general_show_other_user_activities", false);
        showOtherActivitiesPref.setChecked(false);
        showOtherActivitiesPref.setSummary(Boolean.toString(false));

        editor.putString("bluetooth_operation_mode", "ROUND_ROBIN");
        bluetoothModePref.setValue("ROUND_ROBIN");
        bluetoothModePref.setSummary(bluetoothModePref.getEntry());

        editor.apply();
    }

    /**
     * Uses the same fallbacks as resetToDefaults for keys never stored. A fresh install therefore
     * shows the default server address, both checkboxes off and the ROUND_ROBIN bluetooth mode.
     */
    private void loadPreferenceValues() {
        serverUrlPref.setText(getPreferenceScreen().getSharedPreferences().getString("general_server_url", "https://server.example"));
        serverUrlPref.setSummary(serverUrlPref.getText());

        debugModePref.setChecked(getPreferenceScreen().getSharedPreferences().getBoolean("general_debug_mode", false));
        debugModePref.setSummary(Boolean.toString(debugModePref.isChecked()));

        showOtherActivitiesPref.setChecked(getPreferenceScreen().getSharedPreferences().getBoolean("general_show_other_user_activities", false));
        showOtherActivitiesPref.setSummary(Boolean.toString(showOtherActivitiesPref.isChecked()));

        bluetoothModePref.setValue(getPreferenceScreen().getSharedPreferences().getString("bluetooth_operation_mode", "ROUND_ROBIN"));
        bluetoothModePref.setSummary(bluetoothModePref.getEntry());
    }
}
