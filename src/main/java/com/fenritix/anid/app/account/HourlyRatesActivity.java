/*
 * Loads the stored spec's rates into one-line summaries and opens an edit dialog for a tapped row,
 * or for a new rate from the menu. The rates list and the adapter are filled in the same order, so
 * a click position maps straight to its rate. The dialog never saves the object it shows. On OK or
 * Delete the rate is found again by UUID in a freshly loaded spec, that copy is changed and
 * timestamped, and refresh rebuilds the list from the store.
 */
package com.fenritix.anid.app.account;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fenritix.anid.app.R;
import com.fenritix.anid.app.database.AppDatabase;
import com.fenritix.anid.web.model.config.WorkHourRate;
import com.fenritix.anid.web.model.config.WorkHourSpec;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Edits the hourly pay rates (normal, OT1 to OT3, and the week days each applies to) of the stored
 * "WorkHourSpec". Like WorkHoursFragment, every OK reloads the stored spec, changes it and saves it.
 */
public class HourlyRatesActivity extends Activity {

    /**
     * Kept index for index with the adapter's rows; refresh rebuilds both together.
     */
    private final List<WorkHourRate> rates = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.pay_rates);

        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes rates directly, which holds because refresh adds to rates and
                // adapter in the same order.
                editRate(rates.get(position));
            }
        });
        setContentView(list);
        refresh();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu.FIRST is the add item's id and is matched again in onOptionsItemSelected.
        menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, R.string.add_pay_rate).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case Menu.FIRST:
                editRate(null);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private static WorkHourSpec loadSpec() {
        // Reads the spec from the JSON store on each call. Callers use the result without a null
        // check, so a spec must already be stored under this key.
        return AppDatabase.getInstance().getJsonStoreTable().get("WorkHourSpec", WorkHourSpec.class);
    }

    private static String rateText(Float rate) {
        // A null rate shows as an empty field, which parseRate turns back into null.
        return rate == null ? "" : String.valueOf(rate);
    }

    /**
     * Empty text and text Float cannot parse, such as "1.2.3", both give null, so a bad entry
     * clears that rate instead of failing.
     */
    static Float parseRate(EditText field) {
        String text = field.getText().toString();
        try {
            return text.isEmpty() ? null : Float.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * One row per rate, for example "Mon, Tue: 10.0 / 15.0 / - / -".
     */
    private void refresh() {
        // Reloads from the store rather than reusing objects in memory, so the list shows exactly
        // what was last saved.
        rates.clear();
        rates.addAll(loadSpec().getRates());
        adapter.clear();
        for (WorkHourRate rate : rates) {
            // A missing rate shows as "-", and a present one shows with Float.toString, so a rate
            // of 10 appears as 10.0.
            adapter.add(String.format(Locale.US, "%s: %s / %s / %s / %s", rate.getDays().asStringList(),
                    rate.getNormal() == null ? "-" : rate.getNormal(), rate.getOt1() == null ? "-" : rate.getOt1(),
                    rate.getOt2() == null ? "-" : rate.getOt2(), rate.getOt3() == null ? "-" : rate.getOt3()));
        }
    }

    private EditText addRateField(LinearLayout layout, int hint, Float value) {
        EditText field = new EditText(this);
        // Number input with the decimal flag accepts digits and a decimal point but no sign, so
        // negative rates cannot be typed.
        field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        field.setHint(hint);
        field.setText(rateText(value));
        layout.addView(field);
        return field;
    }

    /**
     * A null rate adds a new one. Empty fields are stored as null.
     */
    private void editRate(final WorkHourRate rate) {
        // The UUID is fixed before the dialog opens so both buttons can find the same rate in a
        // newly loaded spec. A new rate gets a random UUID and is stored only on OK.
        final UUID uuid = rate == null ? UUID.randomUUID() : rate.getUuid();
        // For a new rate, shown is a blank WorkHourRate used only to fill the dialog.
        final WorkHourRate shown = rate == null ? new WorkHourRate(uuid) : rate;

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The array's length sets how many day boxes appear, so day_of_weeks needs at least that
        // many names. On OK the same array is reused to collect the box states.
        final boolean[] days = shown.getDays().asBoolArray();
        final CheckBox[] dayBoxes = new CheckBox[days.length];
        String[] dayNames = getResources().getStringArray(R.array.day_of_weeks);
        for (int i = 0; i < days.length; i++) {
            dayBoxes[i] = new CheckBox(this);
            dayBoxes[i].setText(dayNames[i]);
            dayBoxes[i].setChecked(days[i]);
            layout.addView(dayBoxes[i]);
        }
        final EditText normal = addRateField(layout, R.string.rate_normal, shown.getNormal());
        final EditText ot1 = addRateField(layout, R.string.rate_ot1, shown.getOt1());
        final EditText ot2 = addRateField(layout, R.string.rate_ot2, shown.getOt2());
        final EditText ot3 = addRateField(layout, R.string.rate_ot3, shown.getOt3());

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.pay_rates)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reloading here keeps changes stored since the dialog opened. If the rate
                        // with this UUID has disappeared in the meantime, it is added again as
                        // new.
                        WorkHourSpec spec = loadSpec();
                        WorkHourRate stored = spec.getRate(uuid);
                        if (stored == null) {
                            stored = new WorkHourRate(uuid);
                            spec.getRates().add(stored);
                        }
                        for (int i = 0; i < days.length; i++) {
                            days[i] = dayBoxes[i].isChecked();
                        }
                        stored.getDays().putBoolArray(days);
                        stored.setNormal(parseRate(normal));
                        stored.setOt1(parseRate(ot1));
                        stored.setOt2(parseRate(ot2));
                        stored.setOt3(parseRate(ot3));
                        saveSpec(spec);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);
        // Delete is offered only for an existing rate, because a new one has nothing stored yet.
        if (rate != null) {
            builder.setNeutralButton(R.string.delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    WorkHourSpec spec = loadSpec();
                    // The object passed to remove comes from the reloaded spec, since the rate
                    // shown in the dialog belongs to an earlier load.
                    spec.getRates().remove(spec.getRate(uuid));
                    saveSpec(spec);
                }
            });
        }
        builder.create().show();
    }

    private void saveSpec(WorkHourSpec spec) {
        // Every save is stamped, deletes included. refresh runs after put, so the list reads back
        // what was just stored.
        spec.setLastUpdatedAt(new Date());
        AppDatabase.getInstance().getJsonStoreTable().put("WorkHourSpec", spec);
        refresh();
    }
}
