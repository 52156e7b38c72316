/*
 * Provides an account settings screen that edits the stored "WorkHourSpec" record and the account
 * email, and opens related screens for pay rates, subscriptions, device pairing, reports and
 * work-log recalculation. onCreate loads the spec into a field, builds the preference list and
 * attaches a click listener to each editable entry. Each edit dialog pre-fills from that cached
 * field; on OK it reloads the record from the JSON store, changes one part and calls
 * saveWorkHourSpec, which writes the record, reloads it and redraws every summary.
 * refreshSummaries also runs on resume and on each EmptyMarker bus event, and each run starts an
 * asynchronous subscription request whose reply fills in the subscription entry later.
 */
package com.fenritix.anid.app.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.text.InputType;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fenritix.anid.app.AnIDApplication;
import com.fenritix.anid.app.R;
import com.fenritix.anid.app.UserSession;
import com.fenritix.anid.app.common.QRCodeActivity;
import com.fenritix.anid.app.database.AppDatabase;
import com.fenritix.anid.app.licensing.SubscriptionsActivity;
import com.fenritix.anid.util.EventBusFacade;
import com.fenritix.anid.web.model.config.BreakSpec;
import com.fenritix.anid.web.model.config.WorkHourSpec;
import com.fenritix.anid.web.model.licensing.Subscription;
import com.fenritix.anid.web.model.security.ClientAccount;
import com.fenritix.anid.web.service.pojo.commands.CmdEncrypt;
import com.fenritix.anid.web.service.pojo.commands.CmdWifi;

import deviceauth.DeviceAuthMessages;

import com.squareup.otto.Subscribe;

import export.HeadcountDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import app.model.EmptyMarker;

import app.server.ResultHolder;
import app.server.ServerClient;

import sessions.SessionRecalcTask;

/**
 * Holds one cached spec shared by all dialogs. Any entry that edits the spec follows the same
 * reload, change, save sequence, so two edits never overwrite each other through a stale copy.
 */
public class WorkHoursFragment extends PreferenceFragment {
    private static final String logTag = WorkHoursFragment.class.getSimpleName();
    /**
     * Cached copy of the "WorkHourSpec" record in the JSON store table. Dialogs pre-fill from it and
     * refreshSummaries reads it. It is replaced by every loadWorkHourSpec call.
     */
    private WorkHourSpec workHourSpec;

    /**
     * Asks the user to confirm before the work log is recalculated from fromDate onward; cancel
     * closes the prompt with no other effect. The date is shown as day/month with no year, so the
     * first of March appears as "1/3" both in the prompt and in the progress text.
     */
    private void confirmRecalculateFrom(final Date fromDate) {
        final SimpleDateFormat formatter = new SimpleDateFormat("d/M", Locale.US);
        new AlertDialog.Builder(getActivity())
                .setMessage(String.format(Locale.US, getString(R.string.recalculate_work_log_from), formatter.format(fromDate)))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The task is built only after OK, with the same d/M date text as the
                        // prompt, and execute is handed the exact Date the prompt showed.
                        SessionRecalcTask recalcTask = new SessionRecalcTask(getActivity(), String.format(Locale.US, getString(R.string.recalculating_work_log_from), formatter.format(fromDate)));
                        recalcTask.execute(fromDate);
                    }
                }).setNeutralButton(android.R.string.cancel, null).create().show();
    }

    /**
     * Attaches a dialog with a minutes field and an "after" field to one break entry. The lunch
     * and tea entries share this code and differ only in breakType, which selects the BreakSpec
     * inside the spec.
     */
    private void setupBreakPreference(String pref, final BreakSpec.BreakType breakType) {
        findPreference(pref).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                View breakSpecView = getActivity().getLayoutInflater().inflate(R.layout.break_spec, null);
                final TextView minutes = (TextView) breakSpecView.findViewById(R.id.break_minutes);
                final TextView after = (TextView) breakSpecView.findViewById(R.id.break_after);
                // Pre-fill reads the cached spec. A missing break, or a null field within one,
                // shows as an empty box rather than "null".
                BreakSpec breakSpec = workHourSpec.getBreak(breakType);
                minutes.setText(breakSpec == null || breakSpec.getMinutes() == null ? "" : String.valueOf(breakSpec.getMinutes()));
                after.setText(breakSpec == null || breakSpec.getOnSessionLongerThan() == null ? "" : String.valueOf(breakSpec.getOnSessionLongerThan()));
                new AlertDialog.Builder(getActivity())
                        .setTitle(findPreference(pref).getTitle())
                        .setView(breakSpecView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Reloads before editing so the change lands on the current stored
                                // record and not on a copy that an earlier save or bus event has
                                // since replaced.
                                loadWorkHourSpec();
                                // An empty minutes field removes this break type entirely,
                                // whatever the after field holds. Only a non-empty minutes value
                                // reaches the parsing below.
                                if (minutes.getText().toString().isEmpty() && minutes.getText().toString().isEmpty()) {
                                    workHourSpec.removeBreak(breakType);
                                } else {
                                    // Looks up the break again because the one found during
                                    // pre-fill belongs to the spec object that loadWorkHourSpec
                                    // just replaced.
                                    BreakSpec breakSpec = workHourSpec.getBreak(breakType);
                                    if (breakSpec == null) {
                                        // A break created here applies to every day of the week
                                        // until it is changed elsewhere.
                                        breakSpec = new BreakSpec(breakType);
                                        breakSpec.getDays().setAll(true);
                                        workHourSpec.getBreaks().add(breakSpec);
                                    }
                                    // Minutes must parse as an int, and Integer.valueOf throws
                                    // NumberFormatException otherwise. An empty after field is
                                    // stored as 0. For example, minutes "30" with after empty
                                    // gives a 30-minute break with onSessionLongerThan 0.
                                    breakSpec.setMinutes(Integer.valueOf(minutes.getText().toString()));
                                    breakSpec.setOnSessionLongerThan(after.getText().toString().isEmpty() ? 0 : Integer.valueOf(after.getText().toString()));
                                }
                                // Saving also redraws the lunch and tea summaries from the stored
                                // record.
                                saveWorkHourSpec();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .create()
                        .show();
                // Returning true marks the click as handled, so the preference does no default
                // action of its own.
                return true;
            }
        });
    }

    /**
     * Wires the day start and day end entries. Each shows a time picker above a checkbox, and both
     * are built in code rather than from a layout.
     */
    private void setupDayBoundaries() {
        findPreference("whs_day_start").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                LinearLayout layout = new LinearLayout(getActivity());
                layout.setOrientation(LinearLayout.VERTICAL);
                final TimePicker timePicker = new TimePicker(getActivity());
                // The picker opens at the cached start time, and the checkbox shows the cached
                // flag.
                timePicker.setCurrentHour(workHourSpec.getDayStart().getHour());
                timePicker.setCurrentMinute(workHourSpec.getDayStart().getMinute());

                final CheckBox dayStartForEarlier = new CheckBox(getActivity());
                dayStartForEarlier.setChecked(workHourSpec.isDayStartForEarlier());
                dayStartForEarlier.setText(R.string.use_day_start_if_in_earlier);

                layout.addView(timePicker);
                layout.addView(dayStartForEarlier);

                new AlertDialog.Builder(getActivity())
                        .setTitle(findPreference("whs_day_start").getTitle())
                        .setView(layout)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The reload happens before the setters so that the getDayStart
                                // object being changed is part of the record that is then saved.
                                loadWorkHourSpec();
                                // Hour and minute are read from the picker only at OK time, so any
                                // scrolling before cancel is discarded.
                                workHourSpec.getDayStart().setHour(timePicker.getCurrentHour());
                                workHourSpec.getDayStart().setMinute(timePicker.getCurrentMinute());
                                workHourSpec.setDayStartForEarlier(dayStartForEarlier.isChecked());
                                saveWorkHourSpec();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .create()
                        .show();

                return true;
            }
        });
        // Mirrors the day-start handler for the end of the day, with its own flag for clock-outs
        // later than the end time.
        findPreference("whs_day_end").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                LinearLayout layout = new LinearLayout(getActivity());
                layout.setOrientation(LinearLayout.VERTICAL);
                final TimePicker timePicker = new TimePicker(getActivity());
                timePicker.setCurrentHour(workHourSpec.getDayEnd().getHour());
                timePicker.setCurrentMinute(workHourSpec.getDayEnd().getMinute());

                final CheckBox dayEndForLater = new CheckBox(getActivity());
                dayEndForLater.setChecked(workHourSpec.isDayEndForLater());
                dayEndForLater.setText(R.string.use_day_end_if_out_later);

                layout.addView(timePicker);
                layout.addView(dayEndForLater);

                new AlertDialog.Builder(getActivity())
                        .setTitle(findPreference("whs_day_end").getTitle())
                        .setView(layout)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Uses the same reload-before-change order as the start handler,
                                // for the same reason.
                                loadWorkHourSpec();
                                workHourSpec.getDayEnd().setHour(timePicker.getCurrentHour());
                                workHourSpec.getDayEnd().setMinute(timePicker.getCurrentMinute());
                                workHourSpec.setDayEndForLater(dayEndForLater.isChecked());
                                saveWorkHourSpec();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .create()
                        .show();

                return true;
            }
        });
    }

    /**
     * Attaches the device pairing, unpairing and Wi-Fi setup entries. Each one first checks
     * UserSession.canEditAccount; when that returns false the tap is still consumed and nothing
     * further happens here.
     */
    private void setupDeviceActions() {
        findPreference("auth_dev_via_camera").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (UserSession.canEditAccount(getActivity())) {
                    Intent intent = new Intent(getActivity(), DeviceCamAuthActivity.class);
                    // The action travels as the enum ordinal, an int, so reordering
                    // DeviceAuthAction constants changes the number the camera screen receives.
                    intent.putExtra("action_to_send", DeviceAuthMessages.DeviceAuthAction.AUTH.ordinal());
                    startActivity(intent);
                }
                return true;
            }
        });
        findPreference("deauth_dev_via_camera").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (UserSession.canEditAccount(getActivity())) {
                    Intent intent = new Intent(getActivity(), DeviceCamAuthActivity.class);
                    // Same launch as pairing, differing only in the DEAUTH ordinal sent.
                    intent.putExtra("action_to_send", DeviceAuthMessages.DeviceAuthAction.DEAUTH.ordinal());
                    startActivity(intent);
                }
                return true;
            }
        });
        // Wi-Fi setup runs as two chained dialogs, SSID first and then key. Cancel at either step
        // ends the flow without showing a code.
        findPreference("dev_wifi_setup").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (UserSession.canEditAccount(getActivity())) {
                    final EditText ssid = new EditText(getActivity());
                    ssid.setInputType(InputType.TYPE_TEXT_VARIATION_FILTER);
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.wifi_ssid_ask)
                            .setView(ssid)
                            .setNegativeButton(android.R.string.cancel, null)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The key dialog is created only after the SSID dialog's OK,
                                    // and it keeps the ssid EditText through the final capture to
                                    // read it later.
                                    final EditText key = new EditText(getActivity());
                                    key.setInputType(InputType.TYPE_TEXT_VARIATION_FILTER);
                                    new AlertDialog.Builder(getActivity())
                                            .setTitle(R.string.wifi_key_ask)
                                            .setView(key)
                                            .setNegativeButton(android.R.string.cancel, null)
                                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Both texts are read only when the key dialog is
                                                    // confirmed; an empty SSID or key is passed through
                                                    // unchecked.
                                                    CmdWifi wifi = new CmdWifi(ssid.getText().toString(), key.getText().toString());
                                                    String encodedQR;
                                                    try {
                                                        // "W:" prefix followed by the JSON Wi-Fi command, encrypted for the QR code
                                                        encodedQR = CmdEncrypt.encrypt(String.format(Locale.US, "%s%s", "W:", ServerClient.mapper.writeValueAsString(wifi)));
                                                    } catch (JsonProcessingException e) {
                                                        // onClick cannot declare checked exceptions, so a
                                                        // serialization failure is rethrown as an unchecked
                                                        // RuntimeException.
                                                        throw new RuntimeException(e);
                                                    }
                                                    Intent intent = new Intent(getActivity(), QRCodeActivity.class);
                                                    // The screen that is opened receives only the
                                                    // encrypted string under the "qr_code_to_show" key,
                                                    // never the plain SSID or key.
                                                    intent.putExtra("qr_code_to_show", encodedQR);
                                                    startActivity(intent);
                                                }
                                            })
                                            .create()
                                            .show();
                                }
                            })
                            .create()
                            .show();
                }
                return true;
            }
        });
    }

    /**
     * The email is stored only if it matches Patterns.EMAIL_ADDRESS. Otherwise nothing is written
     * and a message is shown. Before the first sync has stored an "Account" record there is no
     * email to edit, and a tap does nothing.
     */
    private void setupAccountPreferences() {
        // The record is read three times: once to guard, once to pre-fill and once more on OK. The
        // OK read means the edit applies to the account as stored at that moment.
        findPreference("account_email").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (AppDatabase.getInstance().getJsonStoreTable().get("Account", ClientAccount.class) == null) {
                    return true;
                }
                final EditText email = new EditText(getActivity());
                email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                email.setText(AppDatabase.getInstance().getJsonStoreTable().get("Account", ClientAccount.class).getEmail());
                new AlertDialog.Builder(getActivity())
                        .setTitle(findPreference("account_email").getTitle())
                        .setView(email)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ClientAccount account = AppDatabase.getInstance().getJsonStoreTable().get("Account", ClientAccount.class);
                                // setEmail changes only the in-memory copy. The stored record
                                // stays as it was unless the match below succeeds and put runs.
                                account.setEmail(email.getText().toString());
                                if (Patterns.EMAIL_ADDRESS.matcher(account.getEmail()).matches()) {
                                    AppDatabase.getInstance().getJsonStoreTable().put("Account", account);
                                    // The email summary is redrawn from the store at the end of
                                    // refreshSummaries, so the new address appears immediately.
                                    refreshSummaries();
                                } else {
                                    // The edit dialog has already closed by this point, so the
                                    // user must tap the entry again to retry.
                                    new AlertDialog.Builder(getActivity()).setMessage(R.string.not_a_valid_email).create().show();
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .create()
                        .show();
                return true;
            }
        });

        findPreference("report_headcount_monthly").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                HeadcountDialog dialogFragment = new HeadcountDialog();
                // The tag lets the fragment manager identify this dialog instance.
                dialogFragment.show(getFragmentManager(), "headcount_report_share_dlg");
                return true;
            }
        });
    }

    /**
     * Wires the three hour-tier entries: normal, first overtime and second overtime. They share
     * one pattern and differ only in the getter and setter used. A tier left null is shown as
     * "Remaining" by refreshSummaries, which also disables the tiers after it.
     */
    private void setupHoursPreferences() {
        findPreference("whs_hours_normal").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                final EditText normalHours = new EditText(getActivity());
                normalHours.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                // A null tier shows as an empty box, and the input type limits the keyboard to
                // digits with an optional decimal point.
                normalHours.setText(workHourSpec.getNormalHours() == null ? "" : String.valueOf(workHourSpec.getNormalHours()));
                new AlertDialog.Builder(getActivity())
                        .setTitle(findPreference("whs_hours_normal").getTitle())
                        .setView(normalHours)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                loadWorkHourSpec();
                                // The text is converted by HourlyRatesActivity.parseRate, the same
                                // parser the pay-rate screen uses.
                                workHourSpec.setNormalHours(HourlyRatesActivity.parseRate(normalHours));
                                // updateHours runs after the tier changes and before the save, so
                                // whatever it derives from the new value is stored together with
                                // it.
                                workHourSpec.updateHours();
                                saveWorkHourSpec();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .create()
                        .show();
                return true;
            }
        });
        findPreference("whs_hours_ot1").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                final EditText ot1Hours = new EditText(getActivity());
                ot1Hours.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                ot1Hours.setText(workHourSpec.getOt1Hours() == null ? "" : String.valueOf(workHourSpec.getOt1Hours()));
                new AlertDialog.Builder(getActivity())
                        .setTitle(findPreference("whs_hours_ot1").getTitle())
                        .setView(ot1Hours)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                loadWorkHourSpec();
                                // The first-overtime tier follows the normal tier's reload, set,
                                // updateHours, save order.
                                workHourSpec.setOt1Hours(HourlyRatesActivity.parseRate(ot1Hours));
                                workHourSpec.updateHours();
                                saveWorkHourSpec();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .create()
                        .show();
                return true;
            }
        });
        findPreference("whs_hours_ot2").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                final EditText ot2Hours = new EditText(getActivity());
                ot2Hours.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                ot2Hours.setText(workHourSpec.getOt2Hours() == null ? "" : String.valueOf(workHourSpec.getOt2Hours()));
                new AlertDialog.Builder(getActivity())
                        .setTitle(findPreference("whs_hours_ot2").getTitle())
                        .setView(ot2Hours)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                loadWorkHourSpec();
                                // The second-overtime tier follows the same order as the other two
                                // tiers.
                                workHourSpec.setOt2Hours(HourlyRatesActivity.parseRate(ot2Hours));
                                workHourSpec.updateHours();
                                saveWorkHourSpec();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .create()
                        .show();
                return true;
            }
        });
    }

    private void setupPayRatesPreference() {
        findPreference("whs_pay_rates").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), HourlyRatesActivity.class);
                startActivity(intent);
                return true;
            }
        });
    }

    /**
     * Lets the user pick the OTType category used for work on non-working days. List position is
     * turned into the enum with values()[index], so the order of R.array.work_hour_categories has
     * to match the OTType constants.
     */
    private void setupNonWorkDaysPreference() {
        findPreference("whs_cat_non_work_days").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Anonymous listeners can only capture effectively final locals, so the current
                // choice is kept in a mutable holder. A value of -1 means no category is set yet,
                // and the list then opens with nothing selected.
                final ResultHolder<Integer> selectValue = new ResultHolder<>(workHourSpec.getOnNonWorkingDays() == null ? -1 : workHourSpec.getOnNonWorkingDays().ordinal());
                new AlertDialog.Builder(getActivity())
                        .setTitle(findPreference("whs_cat_non_work_days").getTitle())
                        .setSingleChoiceItems(R.array.work_hour_categories, selectValue.value, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Tapping a row only records the index; nothing is saved until OK.
                                selectValue.value = which;
                            }
                        })
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // If the spec had no category and the user tapped no row, OK
                                // leaves the spec as it was and performs no write.
                                if (selectValue.value != -1) {
                                    loadWorkHourSpec();
                                    workHourSpec.setOnNonWorkingDays(WorkHourSpec.OTType.values()[selectValue.value]);
                                    saveWorkHourSpec();
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .create()
                        .show();
                return true;
            }
        });
    }

    /**
     * Does the same as the non-working-days entry, but for the category applied to time outside
     * the day start and end. It relies on the same index-to-OTType mapping.
     */
    private void setupOutsideWorkHoursPreference() {
        findPreference("whs_cat_outside_work_hours").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                final ResultHolder<Integer> selectValue = new ResultHolder<>(workHourSpec.getOutsideOfWH() == null ? -1 : workHourSpec.getOutsideOfWH().ordinal());
                new AlertDialog.Builder(getActivity())
                        .setTitle(findPreference("whs_cat_outside_work_hours").getTitle())
                        .setSingleChoiceItems(R.array.work_hour_categories, selectValue.value, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                selectValue.value = which;
                            }
                        })
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A choice of -1, meaning no category ever picked, skips both the
                                // reload and the save.
                                if (selectValue.value != -1) {
                                    loadWorkHourSpec();
                                    workHourSpec.setOutsideOfWH(WorkHourSpec.OTType.values()[selectValue.value]);
                                    saveWorkHourSpec();
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .create()
                        .show();
                return true;
            }
        });
    }

    /**
     * Builds the start dates for the two recalculation entries, using the device's default time
     * zone.
     */
    private void setupRecalculatePreferences() {
        findPreference("recalc_this_month").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Truncates now to the first of the month at 00:00:00.000. For example, the 17th
                // at 14:05 becomes the 1st at midnight of the same month.
                Calendar calendar = GregorianCalendar.getInstance();
                calendar.set(GregorianCalendar.DAY_OF_MONTH, 1);
                calendar.set(GregorianCalendar.HOUR_OF_DAY, 0);
                calendar.set(GregorianCalendar.MINUTE, 0);
                calendar.set(GregorianCalendar.SECOND, 0);
                calendar.set(GregorianCalendar.MILLISECOND, 0);
                confirmRecalculateFrom(calendar.getTime());
                return true;
            }
        });
        findPreference("recalc_from_last_month").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Calendar calendar = GregorianCalendar.getInstance();
                // Setting day 1 before subtracting a month avoids the day clamping that
                // Calendar.add does. On March 31 this yields February 1, and in January add rolls
                // back to December 1 of the previous year.
                calendar.set(GregorianCalendar.DAY_OF_MONTH, 1);
                calendar.set(GregorianCalendar.HOUR_OF_DAY, 0);
                calendar.set(GregorianCalendar.MINUTE, 0);
                calendar.set(GregorianCalendar.SECOND, 0);
                calendar.set(GregorianCalendar.MILLISECOND, 0);
                calendar.add(GregorianCalendar.MONTH, -1);
                confirmRecalculateFrom(calendar.getTime());
                return true;
            }
        });
    }

    /**
     * Opens the subscriptions screen. refreshSummaries disables this entry when the active
     * subscription's source is DIRECT, so the tap is then unavailable.
     */
    private void setupSubscriptionPreference() {
        findPreference("subscription").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), SubscriptionsActivity.class);
                startActivity(intent);
                return true;
            }
        });
    }

    private void setupWorkDaysPreference() {
        findPreference("whs_work_days").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The dialog writes each toggle into this array. The store changes only when OK
                // puts the array back into the reloaded spec. Checkbox positions follow
                // R.array.day_of_weeks, so that order has to match the order asBoolArray and
                // putBoolArray use.
                final boolean[] selectedWorkDays = workHourSpec.getWorkDays().asBoolArray();
                new AlertDialog.Builder(getActivity())
                        .setTitle(findPreference("whs_work_days").getTitle())
                        .setMultiChoiceItems(R.array.day_of_weeks, selectedWorkDays, new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                selectedWorkDays[which] = isChecked;
                            }
                        })
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                loadWorkHourSpec();
                                // Writes the whole array at once, so days left unchecked are
                                // stored as non-working days.
                                workHourSpec.getWorkDays().putBoolArray(selectedWorkDays);
                                saveWorkHourSpec();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .create()
                        .show();
                return true;
            }
        });
    }

    /**
     * Replaces the cached field with a fresh read of the record. No caller checks for null, so
     * every dialog and summary expects the "WorkHourSpec" record to exist before this screen
     * opens.
     */
    private void loadWorkHourSpec() {
        workHourSpec = AppDatabase.getInstance().getJsonStoreTable().get("WorkHourSpec", WorkHourSpec.class);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The spec must be loaded before onResume calls refreshSummaries and before any listener
        // can fire.
        loadWorkHourSpec();
        // findPreference returns null for keys not yet added, so the preference resource is
        // inflated before any setup method looks entries up.
        addPreferencesFromResource(R.xml.account_preferences);
        setupWorkDaysPreference();
        setupDayBoundaries();
        setupBreakPreference("whs_lunch", BreakSpec.BreakType.LUNCH);
        setupBreakPreference("whs_tea", BreakSpec.BreakType.TEA);
        setupOutsideWorkHoursPreference();
        setupNonWorkDaysPreference();
        setupHoursPreferences();
        setupPayRatesPreference();
        setupRecalculatePreferences();
        setupSubscriptionPreference();
        setupAccountPreferences();
        setupDeviceActions();
        // Subscribes last, after every entry is wired, so an EmptyMarker event can find all the
        // preferences it redraws.
        EventBusFacade.subscribe(this);
    }

    @Override
    public void onDestroy() {
        // Unsubscribes before super.onDestroy so the bus stops delivering events to a fragment
        // that is being torn down.
        EventBusFacade.unsubscribe(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on first display and whenever this screen returns to the foreground, for example
        // after the pay-rate or subscription screen closes.
        refreshSummaries();
    }

    @Subscribe
    public void onWhsUpdate(EmptyMarker emptyMarker) {
        loadWorkHourSpec();
        refreshSummaries();
    }

    /**
     * Writes every summary from the cached spec and sets which hour tiers are enabled. It then
     * starts the subscription request and finally shows the stored email.
     */
    private void refreshSummaries() {
        findPreference("whs_work_days").setSummary(workHourSpec.getWorkDays().asStringList());
        // When the flag is set, the checkbox label is appended in parentheses after the time.
        findPreference("whs_day_start").setSummary(workHourSpec.getDayStart().asString() + (workHourSpec.isDayStartForEarlier() ? " (" + getString(R.string.use_day_start_if_in_earlier) + ")" : ""));
        findPreference("whs_day_end").setSummary(workHourSpec.getDayEnd().asString() + (workHourSpec.isDayEndForLater() ? " (" + getResources().getString(R.string.use_day_end_if_out_later) + ")" : ""));

        BreakSpec breakSpec = workHourSpec.getBreak(BreakSpec.BreakType.LUNCH);
        // Formats minutes first and the session length second. A break with null fields is passed
        // to String.format as is.
        findPreference("whs_lunch").setSummary(breakSpec == null ? "" : String.format(Locale.US, getString(R.string.x_minutes_after_y_minutes_at_work), breakSpec.getMinutes(), breakSpec.getOnSessionLongerThan()));
        breakSpec = workHourSpec.getBreak(BreakSpec.BreakType.TEA);
        findPreference("whs_tea").setSummary(breakSpec == null ? "" : String.format(Locale.US, getString(R.string.x_minutes_after_y_minutes_at_work), breakSpec.getMinutes(), breakSpec.getOnSessionLongerThan()));

        // The category is shown by its raw enum constant name rather than the localized text from
        // the choice list.
        findPreference("whs_cat_outside_work_hours").setSummary(workHourSpec.getOutsideOfWH() == null ? "" : workHourSpec.getOutsideOfWH().name());
        findPreference("whs_cat_non_work_days").setSummary(workHourSpec.getOnNonWorkingDays() == null ? "" : workHourSpec.getOnNonWorkingDays().name());

        // The hour tiers form a chain in which the first null tier reads "Remaining" and the tiers
        // after it are disabled and blanked. For example, normal 8 with ot1 null shows normal "8",
        // ot1 "Remaining" and ot2 disabled with an empty summary.
        if (workHourSpec.getNormalHours() == null) {
            findPreference("whs_hours_normal").setSummary("Remaining");
            findPreference("whs_hours_ot1").setEnabled(false);
            findPreference("whs_hours_ot1").setSummary("");
            findPreference("whs_hours_ot2").setEnabled(false);
            findPreference("whs_hours_ot2").setSummary("");
            findPreference("whs_hours_ot3").setSummary("");
        } else {
            findPreference("whs_hours_normal").setSummary(String.valueOf(workHourSpec.getNormalHours()));
            findPreference("whs_hours_ot1").setEnabled(true);
            if (workHourSpec.getOt1Hours() == null) {
                findPreference("whs_hours_ot1").setSummary("Remaining");
                findPreference("whs_hours_ot2").setEnabled(false);
                findPreference("whs_hours_ot2").setSummary("");
                findPreference("whs_hours_ot3").setEnabled(false);
                findPreference("whs_hours_ot3").setSummary("");
            } else {
                findPreference("whs_hours_ot1").setSummary(String.valueOf(workHourSpec.getOt1Hours()));
                findPreference("whs_hours_ot2").setEnabled(true);
                if (workHourSpec.getOt2Hours() == null) {
                    findPreference("whs_hours_ot2").setSummary("Remaining");
                    findPreference("whs_hours_ot3").setSummary("");
                } else {
                    // With every tier from normal to ot2 set, the third overtime tier takes what
                    // is left.
                    findPreference("whs_hours_ot2").setSummary(String.valueOf(workHourSpec.getOt2Hours()));
                    findPreference("whs_hours_ot3").setSummary("Remaining");
                }
            }
        }

        // Fetched again on every refresh, which includes every save. The summary is filled in
        // later, when the call returns. A failed call or unsuccessful response only logs, so the
        // subscription summary keeps its previous text. A reply that comes after the screen has
        // closed is dropped.
        AnIDApplication.restClient.log.subscriptionCall().enqueue(new Callback<Subscription>() {
            @Override
            public void onResponse(Call<Subscription> call, Response<Subscription> response) {
                if (getActivity() == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    Subscription subscription = response.body();

                    // A missing body or a subscription not valid now shows the free-plan text and
                    // keeps the entry tappable.
                    if (subscription != null && subscription.isValidNow()) {
                        SimpleDateFormat formatter = new SimpleDateFormat("d/M", Locale.US);
                        String subscriptionEnds;
                        // A null end date is shown as a monthly renewal instead of an end date.
                        if (subscription.getValidTo() == null) {
                            subscriptionEnds = getString(R.string.monthly_renew);
                        } else {
                            subscriptionEnds = getString(R.string.subscription_ends_at, formatter.format(subscription.getValidTo()));
                        }

                        // GOOGLE subscriptions leave the entry enabled so the subscriptions screen
                        // can still open. DIRECT ones disable it. Any other source throws from
                        // inside the callback.
                        switch (subscription.getSource()) {
                            case GOOGLE:
                                findPreference("subscription").setSummary(getString(R.string.subscription_google, String.valueOf(subscription.getNoOfEmployees()), subscriptionEnds));
                                findPreference("subscription").setEnabled(true);
                                break;
                            case DIRECT:
                                findPreference("subscription").setSummary(getString(R.string.subscription_direct, String.valueOf(subscription.getNoOfEmployees()), subscriptionEnds));
                                findPreference("subscription").setEnabled(false);
                                break;
                            default:
                                throw new RuntimeException("Unimplemented: " + subscription.getSource());
                        }
                    } else {
                        findPreference("subscription").setSummary(getResources().getString(R.string.subscription_free));
                        findPreference("subscription").setEnabled(true);
                    }
                } else {
                    Log.e(logTag, response.toString());
                }
            }

            @Override
            public void onFailure(Call<Subscription> call, Throwable t) {
                Log.e(logTag, Log.getStackTraceString(t));
            }
        });

        // If no "Account" record is stored yet, the email summary keeps whatever it showed before.
        ClientAccount account = AppDatabase.getInstance().getJsonStoreTable().get("Account", ClientAccount.class);
        if (account != null) {
            findPreference("account_email").setSummary(account.getEmail());
        }
    }

    /**
     * Stamps the edit time, writes the record, then reloads it so the cached field matches what
     * the store holds before the summaries are redrawn.
     */
    private void saveWorkHourSpec() {
        workHourSpec.setLastUpdatedAt(new Date());
        AppDatabase.getInstance().getJsonStoreTable().put("WorkHourSpec", workHourSpec);
        loadWorkHourSpec();
        refreshSummaries();
    }
}
