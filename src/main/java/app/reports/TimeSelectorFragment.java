/*
 * Holds the reporting range chosen from the options menu as a start and an end at local midnight,
 * plus a display label. The start is inclusive and the end exclusive. Selecting an item in the
 * timeframe group stores its id, recomputes start, end and label in that order, and publishes a
 * TimeSelectionEvent. Listeners then read the dates back through findIn. The instance is retained,
 * so the selection survives activity recreation.
 */
package app.reports;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.fenritix.anid.app.R;
import com.fenritix.anid.util.EventBusFacade;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Fragment for selecting the time range of the displayed sessions.
 * Use the following to access this instance from other fragments:
 * <code>TimeSelectorFragment timeSelector = TimeSelectorFragment.findIn(getFragmentManager())</code>
 */
public class TimeSelectorFragment extends Fragment {

    /**
     * Dates and label change only in the constructor and in onOptionsItemSelected.
     */
    private Date startDate;
    private Date endDate;
    private String label;
    /**
     * Formats day then month without padding, so the 5th day of the 3rd month prints as "5/3".
     */
    private SimpleDateFormat dayFormat = new SimpleDateFormat("d/M", Locale.US);
    /**
     * Menu item id of the current range; the update methods switch on it, and it starts at today.
     */
    private int selectedRangeId = R.id.today;

    public static TimeSelectorFragment findIn(FragmentManager fragmentManager) {
        // Works only if the fragment was added under this tag; FragmentManager returns null
        // otherwise.
        return (TimeSelectorFragment) fragmentManager.findFragmentByTag("TimeSelector_Frag");
    }

    public TimeSelectorFragment() {
        super();
        // Field initializers run first, so the defaults are computed for today. The label comes
        // last because it reads both dates.
        updateStartDate();
        updateEndDate();
        updateLabel();
    }

    /**
     * @return the label of the selected time range
     */
    public String getLabel() {
        return this.label;
    }

    /**
     * @return the last displayed date/time (exclusive)
     */
    public Date getEndDate() {
        return this.endDate;
    }

    /**
     * @return the first displayed date/time (inclusive)
     */
    public Date getStartDate() {
        return this.startDate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Retaining keeps the selected range and its dates across activity recreation.
        setRetainInstance(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.time_selector, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        // Only items in the timeframe group change the range; each such item's id is itself the
        // range id.
        if (item.getGroupId() == R.id.timeframe) {
            selectedRangeId = item.getItemId();
            updateStartDate();
            updateEndDate();
            updateLabel();
            // The event carries no data; subscribers read the new dates from this instance.
            EventBusFacade.publish(new TimeSelectionEvent());
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Marks the stored range each time the menu is prepared, so the check mark reflects the
        // current selection.
        menu.findItem(selectedRangeId).setChecked(true);
        super.onPrepareOptionsMenu(menu);
    }

    private void updateLabel() {
        // Single days show only the start day. Ranges show "start - last day".
        switch (selectedRangeId) {
            case R.id.today:
            case R.id.yesterday:
                this.label = dayFormat.format(this.startDate);
                break;
            case R.id.this_week:
            case R.id.this_month:
            case R.id.last_week:
            case R.id.last_month:
                Calendar cal = GregorianCalendar.getInstance();
                cal.setTime(this.endDate);
                // The end is exclusive, so one day is removed for the label. This week ends at
                // next Monday and is labeled through Sunday.
                cal.add(Calendar.DAY_OF_MONTH, -1);
                this.label = dayFormat.format(this.startDate) + " - " + dayFormat.format(cal.getTime());
                break;
            default:
                throw new RuntimeException("Unimplemented: " + selectedRangeId);
        }
    }

    private void updateEndDate() {
        // Truncates now to local midnight in the default time zone before the range-specific
        // steps.
        Calendar cal = GregorianCalendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        switch (selectedRangeId) {
            case R.id.today:
                // Today ends at tomorrow's midnight; yesterday ends at today's midnight.
                cal.add(Calendar.DATE, 1);
                this.endDate = cal.getTime();
                break;
            case R.id.yesterday:
                this.endDate = cal.getTime();
                break;
            case R.id.this_week:
                // Steps back until Monday, at most six days and none on a Monday. Adding 7 then
                // gives next Monday as the exclusive end.
                while (cal.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
                    cal.add(Calendar.DATE, -1);
                }
                cal.add(Calendar.DATE, 7);
                this.endDate = cal.getTime();
                break;
            case R.id.last_week:
                // Going back a week first lands in last week. From a Wednesday, that reaches the
                // previous Wednesday, then its Monday, and adding 7 gives this week's Monday.
                cal.add(Calendar.DATE, -7);
                while (cal.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
                    cal.add(Calendar.DATE, -1);
                }
                cal.add(Calendar.DATE, 7);
                this.endDate = cal.getTime();
                break;
            case R.id.this_month:
                // From the 15th of a month the end is the 1st of the next month, rolling into the
                // next year after December.
                cal.set(Calendar.DAY_OF_MONTH, 1);
                cal.add(Calendar.MONTH, 1);
                this.endDate = cal.getTime();
                break;
            case R.id.last_month:
                // One month back, then day 1, then one month forward gives the 1st of the current
                // month.
                cal.add(Calendar.MONTH, -1);
                cal.set(Calendar.DAY_OF_MONTH, 1);
                cal.add(Calendar.MONTH, 1);
                this.endDate = cal.getTime();
                break;
            default:
                throw new RuntimeException("Unimplemented: " + selectedRangeId);
        }
    }

    private void updateStartDate() {
        // Same midnight truncation as updateEndDate, so both ends align on day boundaries.
        Calendar cal = GregorianCalendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        switch (selectedRangeId) {
            case R.id.today:
                this.startDate = cal.getTime();
                break;
            case R.id.yesterday:
                cal.add(Calendar.DATE, -1);
                this.startDate = cal.getTime();
                break;
            case R.id.this_week:
                // On a Sunday this steps back six days to the Monday that starts the week.
                while (cal.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
                    cal.add(Calendar.DATE, -1);
                }
                this.startDate = cal.getTime();
                break;
            case R.id.last_week:
                // Back seven days, then to that week's Monday. The result is exactly seven days
                // before this week's start.
                cal.add(Calendar.DATE, -7);
                while (cal.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
                    cal.add(Calendar.DATE, -1);
                }
                this.startDate = cal.getTime();
                break;
            case R.id.this_month:
                cal.set(Calendar.DAY_OF_MONTH, 1);
                this.startDate = cal.getTime();
                break;
            case R.id.last_month:
                // Moving back a month before setting day 1 still lands on the 1st of the previous
                // month. In January this gives the 1st of December of the prior year.
                cal.add(Calendar.MONTH, -1);
                cal.set(Calendar.DAY_OF_MONTH, 1);
                this.startDate = cal.getTime();
                break;
            default:
                // Any id outside the six ranges throws, which also guards the constructor's
                // default.
                throw new RuntimeException("Unimplemented: " + selectedRangeId);
        }
    }
}
