/*
 * Main screen that swaps drawer-selected fragments into one container and keeps a Messenger link
 * to ConnectionService. onCreate purges old local records, starts location updates, starts and
 * binds the service and watches for USB detach. Service replies arrive at ActivityHandler, which
 * updates the status strip, progress bar, upgrade prompts and toasts, then passes each message on
 * to the scan or manual check-in fragment. Face, QR, headcount-button and dialog callbacks are
 * likewise routed to whichever fragment is current. onStop arms a three-minute timer that sends
 * message 10 to the service, onStart cancels it, and onDestroy unregisters and unbinds.
 */
package com.fenritix.anid.app;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import app.approval.ApprovalTabsFragment;
import app.checkin.ManualCheckInFragment;
import app.everyone.WhereIsEveryoneFragment;
import app.fingerprint.ScannerFinder;
import app.recognition.FrameResult;
import app.reports.LogsFragment;

import com.garvilia.Scanner;
import com.garvilia.UsbDeviceDataExchangeImpl;
import com.fenritix.anid.app.account.SignupPendingFragment;
import com.fenritix.anid.app.account.WorkHoursFragment;
import com.fenritix.anid.app.common.UpgradeActivity;
import com.fenritix.anid.app.common.WelcomeFragment;
import com.fenritix.anid.app.database.AppDatabase;
import com.fenritix.anid.app.employees.EmployeesFragment;
import com.fenritix.anid.app.face.camera.FaceCameraFragment;
import com.fenritix.anid.app.face.clockin.FaceConfirmDialog;
import com.fenritix.anid.app.face.clockin.FaceClockInFragment;
import com.fenritix.anid.app.face.clockin.IdentityPickerDialog;
import com.fenritix.anid.app.fingers.app.FingerScanFragment;
import com.fenritix.anid.app.fingers.app.FingerScannerManager;
import com.fenritix.anid.app.fingers.app.scan.FingerprintMatchThread;
import com.fenritix.anid.app.fingers.service.ConnectionService;
import com.fenritix.anid.app.fingers.service.ConnectionService.ConnectionStatus;
import com.fenritix.anid.app.fingers.service.LocListener;
import com.fenritix.anid.app.teams.TeamListFragment;
import com.fenritix.anid.util.EventBusFacade;
import com.fenritix.anid.web.service.pojo.ConstantsPojo;
import com.fenritix.anid.web.service.pojo.LocationProxy;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.opencv.core.Mat;

public class AnIDMainActivity extends NavigationDrawerActivity
        implements FaceCameraFragment.FrameListener, FaceConfirmDialog.ClockInListener,IdentityPickerDialog.IdentitySelectListener {
    private static final String logTag = AnIDMainActivity.class.getSimpleName();

    /**
     * Static, so it outlives a recreated activity: the upgrade screen opens at most once per
     * process.
     */
    private static boolean upgradeShown = false;

    private LocListener locListener;

    public Fragment getCurrentFragment() {
        return getFragmentManager().findFragmentById(R.id.main_fragment_id);
    }

    /**
     * Each field of the proxy is null when the listener has no location yet; locListener is only
     * assigned in onCreate.
     */
    public LocationProxy getLocationProxy() {
        final Location loc = locListener.getLocation();
        final LocationProxy result = new LocationProxy(
                loc == null ? null : loc.getProvider(),
                loc == null ? null : loc.getAccuracy(),
                loc == null ? null : loc.getLatitude(),
                loc == null ? null : loc.getLongitude(),
                loc == null ? null : loc.getAltitude()
        );
        return result;
    }

    private ProgressBar progressBar;
    private LinearLayout connectionStatusView;

    /**
     * Registered in onCreate and unregistered in onDestroy; a detached device is removed from the
     * scanner manager.
     */
    private BroadcastReceiver usbDetachReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                FingerScannerManager.getInstance().removeDevice(usbDevice, AnIDMainActivity.this);
            }
        }
    };

    /**
     * Handles replies sent to replyMessenger and does nothing once the weak reference has been
     * cleared. Whatever its code, after the switch every message is also passed to the current
     * fragment when that is a FingerScanFragment or ManualCheckInFragment.
     */
    private class ActivityHandler extends Handler {
        private final WeakReference<AnIDMainActivity> activityRef;

        ActivityHandler(AnIDMainActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final AnIDMainActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case 3: { // connection status
                        // The service sends the enum ordinal, so an int outside the values() range
                        // throws here.
                        ConnectionStatus status = ConnectionStatus.values()[msg.getData().getInt("CONN_STATUS")];
                        updateConnectionStatus(status);
                        break;
                    }

                    case 4: { // record count
                        String recName = msg.getData().getString("REC_DESC");
                        String recAction = msg.getData().getString("REC_ACT_DESC");
                        // getInt gives 0 for a missing key. Only counts above 10 are shown: 12
                        // becomes "12 <desc> <action>." and 10 shows nothing.
                        Integer recNumber = msg.getData().getInt("REC_NUMBER");

                        if (recNumber > 10) {
                            Toast.makeText(AnIDMainActivity.this, Integer.toString(recNumber) + " " + recName + " " + recAction + ".", Toast.LENGTH_LONG).show();
                        }
                        break;
                    }

                    // Both codes take the same path, and upgradeShown stops a second upgrade
                    // screen whichever code arrives.
                    case 6:
                    case 7: { // new version available
                        final String newVersion = msg.getData().getString("NEW_VERSION");
                        final String updateLink = msg.getData().getString("UPDATE_LINK");
                        if (!upgradeShown) {
                            assert newVersion != null;
                            assert updateLink != null;
                            startActivity(UpgradeActivity.createIntent(AnIDMainActivity.this,
                                    newVersion, updateLink, false));
                            upgradeShown = true;
                        }
                        break;
                    }

                    case 8: { // upgrade required
                        AnIDMainActivity.this.runOnUiThread(
                                new Runnable() {
                                    public void run() {
                                        // The dialog only has a cancel listener, so dismissing it
                                        // with back or an outside touch kills the process.
                                        new AlertDialog.Builder(AnIDMainActivity.this).setMessage(R.string.upgrade_required_exiting)
                                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                    public void onCancel(DialogInterface dialog) {
                                                        android.os.Process.killProcess(android.os.Process.myPid());
                                                        System.exit(1); // we exit the program, as upgrade was required!
                                                    }
                                                }).create().show();
                                    }
                                });
                        break;
                    }

                    case 9: { // synchronisation progress
                        int percentProgress = msg.getData().getInt("PROGRESS_PERCENT");

                        // -1 hides the bar and shows the status strip again. 0 shows an
                        // indeterminate bar, and any positive value, for example 40, shows a
                        // determinate bar at 40.
                        if (percentProgress == -1) {
                            progressBar.setVisibility(View.GONE);
                            connectionStatusView.setVisibility(View.VISIBLE);
                        }
                        else {
                            connectionStatusView.setVisibility(View.GONE);
                            progressBar.setIndeterminate(percentProgress > 0 ? false : true);
                            progressBar.setVisibility(View.VISIBLE);
                            progressBar.setProgress(percentProgress);
                        }
                        break;
                    }
                }

                Fragment fragment = activity.getCurrentFragment();
                if (fragment != null) { // Forward service callback message to fragment.
                    if (FingerScanFragment.class.isInstance(fragment)) {
                        ((FingerScanFragment)fragment).handleSyncMessage(msg);
                    }
                    else if (ManualCheckInFragment.class.isInstance(fragment)) {
                        ((ManualCheckInFragment)fragment).handleSyncMessage(msg);
                    }
                }
            }
        }
    }

    /**
     * These headcount handlers act only while a FingerScanFragment is showing; a click with any
     * other fragment is ignored.
     */
    public void headcountAbsentClicked(View v) {
        Fragment fragment = getCurrentFragment();
        if (fragment != null) {
            if (FingerScanFragment.class.isInstance(fragment)) {
                ((FingerScanFragment)fragment).headcountAbsentClicked(v);
            }
        }
    }

    public void headcountActiveClicked(View v) {
        Fragment fragment = getCurrentFragment();
        if (fragment != null) {
            if (FingerScanFragment.class.isInstance(fragment)) {
                ((FingerScanFragment)fragment).headcountActiveClicked(v);
            }
        }
    }

    public void headcountAllClicked(View v) {
        Fragment fragment = getCurrentFragment();
        if (fragment != null) {
            if (FingerScanFragment.class.isInstance(fragment)) {
                ((FingerScanFragment)fragment).headcountAllClicked(v);
            }
        }
    }

    public void headcountErrorClicked(View v) {
        Fragment fragment = getCurrentFragment();
        if (fragment != null) {
            if (FingerScanFragment.class.isInstance(fragment)) {
                ((FingerScanFragment)fragment).headcountErrorClicked(v);
            }
        }
    }

    public void headcountSeenClicked(View v) {
        Fragment fragment = getCurrentFragment();
        if (fragment != null) {
            if (FingerScanFragment.class.isInstance(fragment)) {
                ((FingerScanFragment)fragment).headcountSeenClicked(v);
            }
        }
    }

    @Override
    public void refreshContent() {
        super.refreshContent();
    }

    /**
     * A recorded activity is sent within the service's short wait for dirty data, not at the next poll.
     */
    @Override
    public void onActivityRecorded() {
        super.onActivityRecorded();
        requestServiceRefresh();
    }

    /**
     * Does nothing while the service is not bound; a failed send is rethrown as a
     * RuntimeException.
     */
    public void requestServiceRefresh() {
        if (serviceMessenger != null) {
            try {
                serviceMessenger.send(Message.obtain(null, 12));
            } catch (RemoteException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A top-level BaseFragment swallows the back press, so the activity is not finished from
        // such a screen.
        Fragment fragment = getCurrentFragment();
        if (fragment != null) {
            if (BaseFragment.class.isInstance(fragment)) {
                if (((BaseFragment) fragment).isTopLevel()) {
                    // Do nothing!
                    return;
                }
            }
        }
        // Otherwise defer to parent class.
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so it is already in place while the parent's
        // onCreate runs.
        setContentView(R.layout.finger_main);

        super.onCreate(savedInstanceState);

        progressBar = (ProgressBar)findViewById(R.id.finger_progressbar);
        progressBar.setVisibility(View.GONE);
        connectionStatusView = (LinearLayout)findViewById(R.id.connectionStatus);
        // connectionStatusView has to be assigned before this call, because updateConnectionStatus
        // paints it.
        updateConnectionStatus(ConnectionService.getLatestConnectionStatus());

        // Runs on a fresh launch only, not when the activity is recreated from saved state; all
        // three tables are cut at the same date from ConstantsPojo.
        if (savedInstanceState == null) {
            // Purge the data cache on app open.
            final Date purgeAfterDate = ConstantsPojo.recordsOnDeviceAfter();
            AppDatabase.getInstance().getPartnerActivityTable().deleteOlderThan(purgeAfterDate);
            AppDatabase.getInstance().getLoggedEventTable().deleteOlderThan(purgeAfterDate);
            AppDatabase.getInstance().getWorkSessionTable().deleteBefore(purgeAfterDate);
        }

        locListener = new LocListener(this);
        locListener.startListening(this);

        // Starting the service keeps it running apart from this binding, while binding delivers
        // the Messenger through serviceConnection.
        Intent serviceIntent = new Intent(this, ConnectionService.class);
        startService(serviceIntent);
        bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);

        // Listen for USB devices being detached.
        IntentFilter usbDetachFilter = new IntentFilter();
        usbDetachFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        registerReceiver(usbDetachReceiver, usbDetachFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(usbDetachReceiver);

        // Message 2 carries replyMessenger as replyTo and is sent on every destroy while still
        // bound.
        if (serviceMessenger != null)  {
            try {
                Message msg = Message.obtain(null, 2);
                msg.replyTo = replyMessenger;
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                throw new RuntimeException(e);
            }
        }

        // Only when the activity is really finishing: the scanner singletons and Bluetooth cache
        // are released, and message 10 goes to the service.
        if (isFinishing()) {
            FingerScannerManager.releaseInstance();
            FingerprintMatchThread.release();
            ScannerFinder.clearBluetoothCache();

            if (serviceMessenger != null) {
                try {
                    serviceMessenger.send(Message.obtain(null, 10));
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                }
            }
        }

        locListener.stopListening();

        unbindService(serviceConnection);

        // Cancels a pending idle timer so it cannot fire after the activity is gone.
        if (idleTimer != null) {
            idleTimer.cancel();
            idleTimer = null;
        }
    }

    @Override
    protected void onPositionChanged(int position) {
        // position is matched against string resource ids. A fragment is only built when the
        // current one is of a different type, so choosing the same entry again keeps the existing
        // instance. The face entry does nothing unless OpenCV is loaded, and unknown positions go
        // to the parent class.
        Fragment currentFragment = getCurrentFragment();
        Fragment newFragment = null;
        switch (position) {
            case R.string.account:
                if (!WorkHoursFragment.class.isInstance(currentFragment)) {
                    newFragment = new WorkHoursFragment();
                }
                break;


            case R.string.employees:
                if (!EmployeesFragment.class.isInstance(currentFragment)) {
                    newFragment = new EmployeesFragment();
                }
                break;

            case R.string.face:
                if (isOpenCvLoaded()) {
                    if (!FaceClockInFragment.class.isInstance(currentFragment)) {
                        newFragment = new FaceClockInFragment();
                    }
                }
                break;

            case R.string.finger:
                if (!FingerScanFragment.class.isInstance(currentFragment)) {
                    newFragment = new FingerScanFragment();
                }
                break;

            case R.string.logs:
                if (!LogsFragment.class.isInstance(currentFragment)) {
                    newFragment = new LogsFragment();
                }
                break;

            case R.string.manual:
                if (!ManualCheckInFragment.class.isInstance(currentFragment)) {
                    newFragment = new ManualCheckInFragment();
                }
                break;

            case R.string.sign_up_pending:
                if (!SignupPendingFragment.class.isInstance(currentFragment)) {
                    newFragment = new SignupPendingFragment();
                }
                break;


            case R.string.approvals:
                if (!ApprovalTabsFragment.class.isInstance(currentFragment)) {
                    newFragment = new ApprovalTabsFragment();
                }
                break;

            case R.string.teams_and_projects:
                if (!TeamListFragment.class.isInstance(currentFragment)) {
                    newFragment = new TeamListFragment();
                }
                break;

            case R.string.welcome:
                if (!WelcomeFragment.class.isInstance(currentFragment)) {
                    newFragment = new WelcomeFragment();
                }
                break;

            case R.string.where_is_everyone:
                if (!WhereIsEveryoneFragment.class.isInstance(currentFragment)) {
                    newFragment = new WhereIsEveryoneFragment();
                }
                break;

            default:
                super.onPositionChanged(position);
                break;
        }

        if (newFragment != null) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.main_fragment_id, newFragment);
            // commitAllowingStateLoss lets the swap happen even after state has been saved, at the
            // risk that the change is not kept in the saved state.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    @Override
    public boolean onFaceFound(Mat rgbImage, Mat faceRegion, Mat fullImage) {
        Class<FaceCameraFragment.FrameListener> cls = FaceCameraFragment.FrameListener.class;
        Fragment fragment = getCurrentFragment();
        // When the current fragment is not a FrameListener, or there is none, the result is true.
        return cls.isInstance(fragment) ? ((FaceCameraFragment.FrameListener)fragment).onFaceFound(rgbImage, faceRegion, fullImage) : true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only intents that carry a USB device are handled. The device is added once, when the
        // manager does not hold it yet and UsbDeviceDataExchangeImpl's vendor and product check
        // accepts it.
        UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
        if (device != null) {
            if (!FingerScannerManager.getInstance().hasScanner(device)) {
                if (UsbDeviceDataExchangeImpl.IsFutronicDevice(device.getVendorId(), device.getProductId())) {
                    FingerScannerManager.getInstance().addScanner(new Scanner(this, device), this);
                }
            }
        }
    }

    @Override
    public void onQrCodeDecoded(String str) {
        Class<FaceCameraFragment.FrameListener> cls = FaceCameraFragment.FrameListener.class;
        Fragment fragment = getCurrentFragment();
        if (cls.isInstance(fragment)) {
            ((FaceCameraFragment.FrameListener)fragment).onQrCodeDecoded(str);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the save time in milliseconds under state_saved_at.
        outState.putLong("state_saved_at", new Date().getTime());
    }

    /**
     * Sent as replyTo with messages 1 and 2, so the service's replies reach ActivityHandler.
     */
    private final Messenger replyMessenger = new Messenger(new ActivityHandler(this));

    /**
     * Null until the service connects and again after it disconnects; every send first checks it.
     */
    private Messenger serviceMessenger = null;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder binder) {
            serviceMessenger = new Messenger(binder);
            try {
                // Message 1 is sent as soon as the binding connects, with replyMessenger attached.
                Message msg = Message.obtain(null, 1);
                msg.replyTo = replyMessenger;

                serviceMessenger.send(msg);
            }
            catch (RemoteException e) {
                // In this case the service has crashed before we could even do anything with it.
                Log.e(logTag, "mConnectionService crashed before even connected.");
            }

        }

        public void onServiceDisconnected(ComponentName className) {
            serviceMessenger = null;
        }
    };

    /**
     * Armed in onStop and cancelled in onStart and onDestroy.
     */
    private Timer idleTimer = null;
    @Override
    protected void onStart() {
        super.onStart();

        if (idleTimer != null) {
            idleTimer.cancel();
            idleTimer = null;
        }

        // On the first onStart the binding has usually not connected yet, so message 11 is only
        // sent when serviceMessenger is already set.
        if (serviceMessenger != null) {
            try {
                serviceMessenger.send(Message.obtain(null, 11));
            } catch (RemoteException e) {
                throw new RuntimeException(e);
            }

        }

        // Paired with the unsubscribe in onStop, so events arrive only while the activity is
        // started.
        EventBusFacade.subscribe(this);
    }
    @Override
    protected void onStop() // Basically starts the idle timer (begins to count down...)
    {
        super.onStop();

        if (idleTimer != null) {
            idleTimer.cancel();
        }

        // 3 * 60 * 1000 = 180000 ms, so the task fires three minutes after the activity stops.
        final long idleShutdownMs = 3 * 60 * 1000; // 3 minutes
        Date when = new Date(new Date().getTime() + idleShutdownMs);

        idleTimer = new Timer();
        // The task runs on the Timer's own thread rather than the UI thread, and sends message 10
        // only if the service is still bound when it fires.
        idleTimer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        if (serviceMessenger != null) {
                            try {
                                serviceMessenger.send(Message.obtain(null, 10));
                            } catch (RemoteException e) {
                                throw new RuntimeException(e);
                            }
                        }
                    }
                }, when);

        EventBusFacade.unsubscribe(this);
    }

    /**
     * CONNECTED and CONNECTED_REFRESH paint the strip blue, and both DISCONNECTED states paint it
     * red. The two authentication states paint it orange and show a toast, and any other status
     * throws.
     */
    private void updateConnectionStatus(ConnectionService.ConnectionStatus status) {
        if (status == ConnectionStatus.CONNECTED) {
            connectionStatusView.setBackgroundColor(getResources().getColor(android.R.color.holo_blue_light));
        }
        else {
            if (status == ConnectionStatus.CONNECTED_REFRESH) {
                connectionStatusView.setBackgroundColor(getResources().getColor(android.R.color.holo_blue_light));
            }
            else {
                if (status == ConnectionStatus.DISCONNECTED) {
                    connectionStatusView.setBackgroundColor(getResources().getColor(android.R.color.holo_red_dark));
                }
                else {
                    if (status == ConnectionStatus.DISCONNECTED_REFRESH) {
                        connectionStatusView.setBackgroundColor(getResources().getColor(android.R.color.holo_red_dark));
                    }
                    else {
                        if (status == ConnectionStatus.UNAUTHENTICATED) {
                            connectionStatusView.setBackgroundColor(getResources().getColor(android.R.color.holo_orange_light));
                            Toast.makeText(this, "Unauthenticated.", Toast.LENGTH_SHORT).show();
                        } else if (status == ConnectionStatus.AUTHENTICATION_INVALID){
                            connectionStatusView.setBackgroundColor(getResources().getColor(android.R.color.holo_orange_light));
                            Toast.makeText(this, "Authentication Invalidated.", Toast.LENGTH_SHORT).show();
                        }
                        else {
                            throw new RuntimeException("Unimplemented ConnectionStatus: " + status);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onCheckedIn() {
        // onCheckedIn, onNotMe and onIdentitySelected all pass the call to the current fragment.
        // They throw IllegalStateException when that fragment does not implement the listener, and
        // also when there is no fragment, since isInstance(null) is false.
        Fragment fragment = getCurrentFragment();
        if (!FaceConfirmDialog.ClockInListener.class.isInstance(fragment)) {
            throw new IllegalStateException();
        }

        ((FaceConfirmDialog.ClockInListener)fragment).onCheckedIn();
    }

    @Override
    public void onNotMe(FrameResult result) {
        Fragment fragment = getCurrentFragment();
        if (!FaceConfirmDialog.ClockInListener.class.isInstance(fragment)) {
            throw new IllegalStateException();
        }

        ((FaceConfirmDialog.ClockInListener)fragment).onNotMe(result);
    }

    @Override
    public void onIdentitySelected(long userId) {
        Fragment fragment = getCurrentFragment();
        if (!IdentityPickerDialog.IdentitySelectListener.class.isInstance(fragment)) {
            throw new IllegalStateException();
        }

        ((IdentityPickerDialog.IdentitySelectListener)fragment).onIdentitySelected(userId);
    }
}
