/*
 * Shows a server-rendered web page in a WebView for a chosen start date and range, and lets the
 * user change them through a menu dialog. The constructor defaults to today with the one-day
 * range. onCreateView retains the instance and finds the container, and onActivityCreated creates
 * the WebView once and attaches it. onDetach detaches it, so the retained WebView can move into
 * the next container. Choosing OK in the dialog calls setRange and then loadWebPage, which
 * rebuilds the title and the URL from the shared date fields and the credentials from Comms.
 */
package app.everyone;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.Spinner;

import com.fenritix.anid.app.R;
import com.fenritix.anid.app.fingers.service.Comms;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class WhereIsEveryoneFragment extends Fragment {

    /**
     * Compact year-month-day form used for the d and e query arguments; Locale.US keeps the digits
     * ASCII whatever the device locale.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
    private FrameLayout webViewContainer;
    private WebView webView;
    /**
     * Stays true in the retained instance, so recreating the activity reattaches the existing page
     * instead of reloading it.
     */
    private boolean urlLoaded = false;
    private Comms comms;
    private Date fromDate;
    private Date toDate;
    /**
     * Whole days between fromDate and toDate, shown in the action bar title.
     */
    private int dayCount;
    /**
     * Spinner position 0, 1 or 2, kept so the dialog reopens with the last choice.
     */
    private int selectedRange;

    public WhereIsEveryoneFragment() {
        setRange(new Date(), 0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        comms = new Comms(getActivity());
        // A retained fragment keeps its WebView across recreation, so it is only built on the
        // first attach. It is built with the application context so it does not hold a destroyed
        // activity.
        if (webView == null) {
            webView = new WebView(getActivity().getApplicationContext());
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    view.stopLoading();
                    // Replaces whatever failed to load with a static message rather than the
                    // WebView's own error page.
                    view.loadData("<html><p>No connection.</p></html>", "text/html", "utf-8");
                }
            });
            CookieManager.getInstance().setAcceptCookie(true);
        }

        // A view can have only one parent, so this relies on onDetach having removed the WebView
        // from the previous container.
        webViewContainer.addView(webView);

        if (!urlLoaded) {
            loadWebPage();
            urlLoaded = true;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.where_is_everyone_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.where_is_everyone, null);


        // Keeps the fields (WebView, dates, urlLoaded) alive across configuration changes; only
        // the views are rebuilt.
        setRetainInstance(true);
        webViewContainer = (FrameLayout) root.findViewById(R.id.web_view_placeholder);

        setHasOptionsMenu(true);

        return root;
    }

    @Override
    public void onDetach() {
        webViewContainer.removeView(webView);
        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            case R.id.whereis_select_time:

                View content = View.inflate(getActivity(), R.layout.where_is_everyone_date_select, null);
                final DatePicker datePicker = (DatePicker) content.findViewById(R.id.where_is_everyone_date_picker);
                final Spinner rangeSpinner = (Spinner) content.findViewById(R.id.where_is_everyone_date_range_spinner);
                Calendar today = Calendar.getInstance();
                // The picker opens on the current start date, not on today.
                today.setTime(fromDate);
                datePicker.init(today.get(Calendar.YEAR),
                        today.get(Calendar.MONTH),
                        today.get(Calendar.DAY_OF_MONTH),
                        null);
                rangeSpinner.setSelection(selectedRange);

                new AlertDialog.Builder(getActivity())
                        .setView(content)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Calendar c = Calendar.getInstance();
                                        // Only the date comes from the picker; setRange then
                                        // truncates the time-of-day fields of this Calendar.
                                        c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                                        setRange(c.getTime(), rangeSpinner.getSelectedItemPosition());
                                        loadWebPage();
                                    }
                                }
                        )
                        .create()
                        .show();

                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebPage() {
        ActionBar actionBar = getActivity().getActionBar();
        assert actionBar != null;
        // The x_y_days format gets the localised start date and dayCount, so a week from any start
        // reads as that date plus 7.
        actionBar.setTitle(String.format(Locale.US,
                getString(R.string.x_y_days),
                DateFormat.getDateInstance().format(fromDate),
                dayCount));

        // Username, device ID and token are URI-encoded so reserved characters cannot break the
        // query string.
        String qArg = "?u=" + Uri.encode(comms.getUsername()) + "&a=" + Uri.encode(comms.getAndroidId())
                + "&t=" + Uri.encode(comms.getAuthToken());
        String qArg2 = qArg + "&d=" + dateFormat.format(fromDate) + "&e=" + dateFormat.format(toDate);
        String reqUrl = comms.getServerUrl() + "public/whereIsEveryone.xhtml" + qArg2;

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.loadUrl(reqUrl);
    }

    /**
     * Truncates the date to the start of its day, then sets the end to one day, seven days or one
     * calendar month later for range 0, 1 or 2. Any other range throws. The day count divides the
     * millisecond span by 86,400,000 and truncates. For range 1 that gives 604,800,000 /
     * 86,400,000 = 7. For range 2 starting on the 1st of a 31-day month it gives 31.
     */
    private void setRange(Date date, int range) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.MILLISECOND, 0);
        fromDate = c.getTime();
        selectedRange = range;
        switch (range) {
            case 0:
                c.add(Calendar.DATE, 1);
                break;
            case 1:
                c.add(Calendar.DATE, 7);
                break;
            case 2:
                c.add(Calendar.MONTH, 1);
                break;
            default:
                throw new RuntimeException("Unimplemented: " + range);
        }
        toDate = c.getTime();
        dayCount = (int) ((toDate.getTime() - fromDate.getTime()) / (24 * 3600 * 1000));
    }
}
