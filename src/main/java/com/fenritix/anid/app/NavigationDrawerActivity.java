/*
 * Abstract base activity that builds a navigation drawer whose items depend on the sign-up state,
 * the login state and the current user's role, tracks the selected drawer position, and reports it
 * to subclasses through onPositionChanged. onCreate starts OpenCV loading unless it is already
 * done in this process, builds the drawer, then picks the position from saved state, from a
 * remembered preference, or from the default of 1. Selecting the face item is held back until the
 * OpenCV callback sets the shared static flag and selects again. Badge counters come from today's
 * activity, partner, org node and approval rows in the local database, and are refreshed on
 * creation, whenever the drawer opens and after each recorded activity.
 */
package com.fenritix.anid.app;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import app.drawer.DrawerAdapter;
import app.drawer.DrawerItem;
import app.server.ServerClient;
import app.vision.algo.OpenCvLoader;
import toggle.DrawerToggle;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;

import com.fenritix.anid.app.common.help.HelpActivity;
import com.fenritix.anid.app.database.AppDatabase;
import com.fenritix.anid.app.database.CursorValues;
import com.fenritix.anid.app.database.DBViewActivity;
import com.fenritix.anid.app.fingers.app.AuthenticationActivity;
import com.fenritix.anid.app.fingers.preference.GeneralPreferences;
import com.fenritix.anid.web.service.pojo.LoggedEventPojo;
import com.fenritix.anid.web.service.pojo.PartnerActivity;
import com.fenritix.anid.web.service.pojo.UserPojo;
import com.fenritix.anid.web.service.pojo.UserRole;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public abstract class NavigationDrawerActivity extends BaseActivity {

    /**
     * Whether the OpenCV libraries have been loaded.
     */
    private static boolean     openCvLoaded        = false;

    /**
     * Only clicks on positions 1 to 3 are written to the remembered-drawer preference; other
     * positions can still be selected but are not restored on the next fresh start. Positions are
     * adapter indices, so the item a remembered index points at depends on which items the current
     * role adds.
     */
    private static final Set<Integer> rememberableItems = new HashSet<Integer>(Arrays.asList(1, 2, 3));

    private DrawerLayout  drawerLayout;
    private ListView      drawerList;
    private DrawerAdapter drawerAdapter;
    private DrawerToggle  drawerToggle;

    /**
     * Each item is created once per activity instance. setupDrawer adds some of them to the
     * adapter and updateBadgeCounts sets counters on these same objects, which is why
     * selectDrawerItem can compare by identity against faceItem.
     */
    private final DrawerItem clockInOutItem = new DrawerItem(R.string.clock_in_out);
    private final DrawerItem fingerItem     = new DrawerItem(R.string.finger, R.drawable.fingerprint_reader_clock, android.R.color.holo_orange_light);
    private final DrawerItem faceItem = new DrawerItem(
            R.string.face,
            R.drawable.ic_face_clockin,
            android.R.color.holo_orange_light);
    private final DrawerItem manualItem     = new DrawerItem(R.string.manual, R.drawable.ic_action_add_alarm, android.R.color.holo_orange_light);
    private final DrawerItem dataItem       = new DrawerItem(R.string.data);
    private final DrawerItem logsItem       = new DrawerItem(R.string.logs, R.drawable.ic_action_view_as_list, android.R.color.holo_orange_light);
    private final DrawerItem employeesItem  = new DrawerItem(R.string.employees, R.drawable.ic_action_person, android.R.color.holo_green_light);
    private final DrawerItem teamsItem      = new DrawerItem(R.string.teams_and_projects, R.drawable.ic_action_group, android.R.color.holo_blue_light);
    private final DrawerItem whereIsEveryoneItem = new DrawerItem(R.string.where_is_everyone, R.drawable.ic_action_web_site, android.R.color.holo_purple);
    private final DrawerItem configurationItem = new DrawerItem(R.string.configuration);
    private final DrawerItem approvalsItem  = new DrawerItem(R.string.approvals, R.drawable.ic_action_warning, android.R.color.holo_red_light);
    private final DrawerItem accountItem    = new DrawerItem(R.string.account, R.drawable.ic_action_cloud, null);

    private final DrawerItem welcomeItem = new DrawerItem(R.string.welcome, null, null);
    private final DrawerItem signUpPendingItem = new DrawerItem(R.string.sign_up_pending, null, null);

    /**
     * Index into drawerAdapter, not an item id. It defaults to 1, is overwritten from saved state
     * or the remembered preference in onCreate, and is then corrected by selectDrawerItem.
     */
    private int selectedPosition = 1;

    /**
     * Static, so the answer covers the whole process rather than this activity instance.
     */
    public static boolean isOpenCvLoaded() {
        return openCvLoaded;
    }

    /**
     * Needs the drawer_layout and left_drawer views to exist, so onCreate calls it only after
     * super.onCreate.
     */
    private void setupDrawer() {
        drawerLayout  = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList    = (ListView) findViewById(R.id.left_drawer);
        drawerAdapter = new DrawerAdapter(this);

        UserPojo userPojo = com.fenritix.anid.app.UserSession.getCurrentUser(this);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        
        // A pending sign-up wins over everything else and shows only the pending item, even if an
        // auth token exists. Without a token or without a matching user row, only the welcome item
        // is shown.
        if (!prefs.getString("sign_up_pending_username","").isEmpty()) {
            drawerAdapter.add(signUpPendingItem);
        } else if (isLoggedIn() && userPojo != null) {
            drawerAdapter.add(clockInOutItem);
            // Items are appended in a fixed order, so positions depend on the role. A role with
            // only isSelfOnlyClockIn gives clock in/out at 0, face 1, manual 2, data 3 and logs 4;
            // isClockIn also inserts finger at 1 and shifts the rest by one.
            UserRole roleInterface = userPojo.getRole();

            if (roleInterface.isClockIn()) {
                drawerAdapter.add(fingerItem);
            }
            if (roleInterface.isClockIn() || roleInterface.isSelfOnlyClockIn()) {
                drawerAdapter.add(faceItem);
            }
            if (roleInterface.isClockIn() || roleInterface.isSelfOnlyClockIn()) {
                drawerAdapter.add(manualItem);
            }

            if (roleInterface.isClockIn() || roleInterface.isEditEmployee() || roleInterface.isSelfOnlyClockIn()) {
                drawerAdapter.add(dataItem);
            }
            if (roleInterface.isClockIn() || roleInterface.isSelfOnlyClockIn()) {
                drawerAdapter.add(logsItem);
            }
            if (roleInterface.isEditEmployee()) {
                drawerAdapter.add(whereIsEveryoneItem);
            }

            // Configuration is added if any of the three edit permissions is granted, and only the
            // items that role allows follow it.
            if (roleInterface.isEditEmployee() || roleInterface.isEditTeam() || roleInterface.isEditAccount()) {
                drawerAdapter.add(configurationItem);
            }
            if (roleInterface.isEditEmployee()) {
                drawerAdapter.add(employeesItem);
            }
            if (roleInterface.isEditTeam()) {
                drawerAdapter.add(teamsItem);
            }
            if (roleInterface.isEditEmployee()) {
                drawerAdapter.add(approvalsItem);
            }
            if (roleInterface.isEditAccount()) {
                drawerAdapter.add(accountItem);
            }
        } else {
            drawerAdapter.add(welcomeItem);
        }

        drawerList.setAdapter(drawerAdapter);
        drawerList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicking the already selected position only closes the drawer, so
                // selectDrawerItem and onPositionChanged are not run again.
                if (position != selectedPosition) {
                    selectedPosition = position;
                    selectDrawerItem();
                    // Written with commit, which is synchronous, under the same key that onCreate
                    // reads when there is no saved instance state.
                    if (rememberableItems.contains(position)) {
                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                                .edit().putInt("anid_main_remembered_drawer", position).commit();
                    }
                }

                // Runs on every click, whether or not the selection changed.
                drawerLayout.closeDrawer(drawerList);
            }
        });

        // The open and close overrides keep the superclass's indicator handling and add menu and
        // badge refreshes.
        drawerToggle = new DrawerToggle(
                this,
                drawerLayout,
                R.drawable.ic_drawer,
                R.string.drawer_open,
                R.string.drawer_close)
        {

            @Override
            public void onDrawerClosed(View drawerView) {
                 super.onDrawerClosed(drawerView);
                 // Rebuilds the options menu through onCreateOptionsMenu so it is current after
                 // the drawer closes.
                 invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Counts are recomputed on every open, so activity recorded since the last refresh
                // shows up.
                updateBadgeCounts();
                invalidateOptionsMenu();
            }
        };

        drawerLayout.setDrawerListener(drawerToggle);

        ActionBar actionBar = getActionBar();
        assert actionBar != null;

        // Together with the toggle, this lets the action bar home icon open and close the drawer;
        // the click itself is routed in onOptionsItemSelected.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // Sets the counters before the drawer is first opened.
        updateBadgeCounts();
    }

    /**
     * Logged in means a non-empty authToken preference; a missing key reads as empty, so it counts
     * as logged out.
     */
    public boolean isLoggedIn() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        return !prefs.getString("authToken", "").isEmpty();
    }

    /**
     * Defaults to false when the general_debug_mode preference was never set.
     */
    public boolean isDebugMode() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        return prefs.getBoolean("general_debug_mode", false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toggle has to receive configuration changes, such as a rotation, to keep its
        // indicator in step.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Skipped once any instance's callback has set the static flag, so later activities in the
        // same process do not start loading again.
        if (!openCvLoaded) {
            OpenCVLoader.initAsync("2.4.11", this, openCvCallback);
        }
        super.onCreate(savedInstanceState);

        // Must come before selectDrawerItem, which reads drawerList and drawerAdapter.
        setupDrawer();
        // Saved state from a recreated activity takes priority. The remembered preference is used
        // only on a fresh start, and -1 from either source keeps the default of 1.
        if (savedInstanceState != null) {
            int savedSelectedPosition = savedInstanceState.getInt("active_fragment", -1);
            if (savedSelectedPosition != -1)
                selectedPosition = savedSelectedPosition;
        } else {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            int restoredPosition = preferences.getInt("anid_main_remembered_drawer", -1);
            if (restoredPosition != -1) {
                selectedPosition = restoredPosition;
            }
        }


        // If the chosen position holds faceItem and OpenCV is not loaded yet, this returns early
        // and the OpenCV callback completes the selection later.
        selectDrawerItem();

        // A failure here goes to the inherited hideProgress and showError, so onCreate does not
        // end with an exception.
        try {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            disablePermanentMenuKey();
        }
        catch (Exception ex) {
            hideProgress();
            showError(ex.getMessage());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.options_menu, menu);

        // The database viewer entry is visible only in debug mode. The drawer callbacks invalidate
        // the menu, so a changed preference takes effect on the next drawer open or close.
        final boolean debugMode = isDebugMode();
        menu.findItem(R.id.menu_db_view).setVisible(debugMode);

        return true;
    }

    /**
     * Hook for subclasses. It is called with the value getName() returns for the newly selected
     * item, the same value used for the action bar title; the default does nothing.
     */
    protected void onPositionChanged(int itemName) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home/up action should open or close the drawer.
        // DrawerToggle takes care of this.

        final boolean handled;
        // The toggle gets the first chance so the home button opens or closes the drawer; only
        // items it does not consume reach the switch.
        if (drawerToggle.onOptionsItemSelected(item)) {
            handled = true;
        } else {
            switch (item.getItemId()) {
                case R.id.menu_manage_via_web:
                    // Hands the server's API base URL to an ACTION_VIEW intent, so a browser or
                    // another handler shows it.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ServerClient.getApiBaseUrl())));
                    handled = true;
                    break;
                case R.id.menu_db_view:
                    startActivity(new Intent(this, DBViewActivity.class));
                    handled = true;
                    break;
                case R.id.menu_login:
                    startActivity(new Intent(this, AuthenticationActivity.class));
                    handled = true;
                    break;
                case R.id.menu_preferences:
                    if (Build.VERSION.SDK_INT >= 11) {
                        startActivity(new Intent(this, GeneralPreferences.class));
                    }
                    else {
                        startActivity(new Intent(this, GeneralPreferences.class));
                    }
                    handled = true;
                    break;
                case R.id.menu_help:
                    final DrawerItem selectedItem = drawerAdapter.getItem(selectedPosition);
                    startActivity(HelpActivity.createIntent(this));
                    handled = true;
                    break;
                default:
                    // Unrecognised items go to the superclass, and its result is returned
                    // unchanged.
                    handled = super.onOptionsItemSelected(item);
            }
        }

        return handled;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onRestoreInstanceState, so the indicator matches the drawer's restored open
        // or closed state.
        drawerToggle.syncState();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back under the same key in onCreate when the activity is recreated.
        outState.putInt("active_fragment", selectedPosition);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Any progress indicator from the inherited helpers is hidden whenever the activity stops.
        hideProgress();
    }

    /**
     * Called by the clock-in screens after they record an activity, so the drawer badges count it.
     */
    public void onActivityRecorded() {
        // Recomputes every counter, not only the one for the recorded type, and refreshes the
        // list.
        updateBadgeCounts();
    }

    /**
     * Today's partner activity rows are counted per identification type, with the formatted start
     * of today as the lower bound on dateTime. For these and for approvals, a count of zero
     * becomes a null counter. For example, finger 3, face 0 and manual 2 give counters 3, null and
     * 2, and a logs counter of 5.
     */
    private void updateBadgeCounts() {
        final int fingerCount = AppDatabase.getInstance().getPartnerActivityTable().countWhere(
                "dateTime >= ? and identType = ?",
                new String[] { CursorValues.formatDateTime(CursorValues.getStartOfToday()),
                        PartnerActivity.IdentificationType.FINGER.toString()});

        final int faceCount = AppDatabase.getInstance().getPartnerActivityTable().countWhere(
                "dateTime >= ? and identType = ?",
                new String[] { CursorValues.formatDateTime(CursorValues.getStartOfToday()),
                        PartnerActivity.IdentificationType.FACE.toString()});

        final int manualCount = AppDatabase.getInstance().getPartnerActivityTable().countWhere(
                "dateTime >= ? and identType = ?",
                new String[] { CursorValues.formatDateTime(CursorValues.getStartOfToday()),
                        PartnerActivity.IdentificationType.TRUSTED.toString()});

        final int logsCount = fingerCount + faceCount + manualCount;

        fingerItem.setCounter(
                fingerCount == 0 ? null : fingerCount);
        faceItem.setCounter(
                faceCount == 0 ? null : faceCount);
        manualItem.setCounter(
                manualCount == 0 ? null : manualCount);
        logsItem.setCounter(
                logsCount == 0 ? null : logsCount);

        // Employees and teams keep their counts even when these are zero. Employees counts partner
        // rows with removed=0, and the org node count is narrowed to int.
        employeesItem.setCounter(AppDatabase.getInstance().getPartnerTable().countWhere("removed=0", null));
        teamsItem.setCounter((int) AppDatabase.getInstance().getOrgNodeTable().count());

        // Pending approvals are logged events of type APPROVAL_REQUEST whose approvalStatus is
        // still null.
        int approvalsCount = AppDatabase.getInstance().getLoggedEventTable().countWhere("type=? and approvalStatus is null", new String[]{LoggedEventPojo.EventType.APPROVAL_REQUEST.toString()});
        approvalsItem.setCounter(approvalsCount == 0 ? null : approvalsCount);

        // The adapter must be notified, or the visible list keeps showing the old counters.
        drawerAdapter.notifyDataSetChanged();
    }

    /**
     * Called from onCreate, from drawer clicks that change the position, and from the OpenCV
     * success callback.
     */
    private void selectDrawerItem() {
        // Items that need OpenCV are only selected once it has been loaded
        if (!openCvLoaded && selectedPosition < drawerList.getCount()
                && drawerAdapter.getItem(selectedPosition) == faceItem) {
            // Leaves the checked row, title and onPositionChanged untouched; the callback's call
            // after loading finishes the selection.
            return;
        }

        DrawerItem drawerItem = null;
        // Moves forward past items whose isHeader() is true, so a header position lands on the
        // next real item; for example, if item 0 is a header, position 0 becomes 1.
        while (selectedPosition < drawerList.getCount()) {
            drawerItem = drawerAdapter.getItem(selectedPosition);
            if (!drawerItem.isHeader()) {
                break;
            }
            selectedPosition++;
        }

        // A position past the end is clamped to the last index. For example, a remembered 3 when
        // only the welcome item exists becomes 0. This also covers running off the end while
        // skipping headers.
        if (drawerList.getCount() <= selectedPosition) {
            selectedPosition = drawerList.getCount() - 1;
            drawerItem = drawerAdapter.getItem(selectedPosition);
        }

        // Marks the row as checked so the list shows it as the current one.
        drawerList.setItemChecked(selectedPosition, true);

        ActionBar actionBar = getActionBar();
        assert actionBar != null;
        assert drawerItem != null;

        // The action bar title and the subclass hook both receive the same name value from the
        // item.
        actionBar.setTitle(drawerItem.getName());
        onPositionChanged(drawerItem.getName());
    }


    /**
     * Uses reflection to set the framework's private sHasPermanentMenuKey field to false on this
     * context's ViewConfiguration, so the menu is laid out as on devices without a hardware menu
     * key. Any failure, such as the field not existing, is only printed.
     */
    private void disablePermanentMenuKey() {
        try {
            ViewConfiguration viewConfiguration = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(viewConfiguration, false);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     *  Loader manager part
     */

    private BaseLoaderCallback openCvCallback = new BaseLoaderCallback(this) {

        // Receives the OpenCV Manager's connection status for the initAsync call in onCreate. On
        // SUCCESS it loads the libraries through OpenCvLoader, sets the shared flag and runs
        // selectDrawerItem again so a deferred face item gets selected. Every other status goes to
        // BaseLoaderCallback's default handling.
        @Override
        public void onManagerConnected(int status) {
            switch (status) {
                case LoaderCallbackInterface.SUCCESS:
                {
                    OpenCvLoader.loadLibraries();

                    // Set only after loadLibraries returns, so if it throws, the flag stays false.
                    openCvLoaded = true;

                    selectDrawerItem();

                } break;
                default:
                {
                    super.onManagerConnected(status);
                } break;
            }
        }
    };
}
