/*
 * Runs a background thread inside a service that repeatedly synchronizes local database changes
 * with the server, applies the server's changes locally, and reports status and progress to bound
 * clients as messages. startUp creates and starts a RunnerThread. Its run loop calls synchLoopCore
 * and then counts sleepCountDown down one second at a time. Incoming messages and start intents
 * shorten that countdown or set runner to null, which ends the loop after one final sync. The
 * volatile fields are shared between the thread that handles messages and the runner thread, and
 * the static connectionStatus holds the last status broadcast by any instance.
 */
package com.fenritix.anid.app.fingers.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import app.model.AccountChangedEvent;
import app.model.EmptyMarker;

import app.server.ResultHolder;
import app.server.ServerClient;

import app.poll.DayNightPollInterval;
import app.poll.PollInterval;

import com.fenritix.anid.app.AnIDApplication;
import com.fenritix.anid.app.UserSession;
import com.fenritix.anid.app.database.AppDatabase;
import com.fenritix.anid.app.database.CursorValues;
import com.fenritix.anid.util.AppInfo;
import com.fenritix.anid.util.EventBusFacade;
import com.fenritix.anid.web.model.config.PlatformsAnID;
import com.fenritix.anid.web.model.config.WorkHourSpec;
import com.fenritix.anid.web.model.security.ClientAccount;
import com.fenritix.anid.web.service.pojo.FaceImagePojo;
import com.fenritix.anid.web.service.pojo.FingerPrintPojo;
import com.fenritix.anid.web.service.pojo.GeoLocationPojo;
import com.fenritix.anid.web.service.pojo.JsonStorePojo;
import com.fenritix.anid.web.service.pojo.LoggedEventPojo;
import com.fenritix.anid.web.service.pojo.OrgNodeLinkPojo;
import com.fenritix.anid.web.service.pojo.OrgNodePojo;
import com.fenritix.anid.web.service.pojo.PartnerActivity;
import com.fenritix.anid.web.service.pojo.PartnerRecord;
import com.fenritix.anid.web.service.pojo.SynchResult;
import com.fenritix.anid.web.service.pojo.UserPojo;
import com.fenritix.anid.web.service.pojo.params.Auth;
import com.fenritix.anid.web.service.pojo.params.SynchIn;
import com.fenritix.anid.web.service.pojo.params.SynchOut;
import com.fenritix.anid.web.service.pojo.params.VersionCheckOut;
import com.fenritix.anid.web.service.pojo.session.WorkSessionPojo;

import retrofit2.Call;
import retrofit2.Response;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Messages go to clients through the inherited broadcastToClients, and message codes this class
 * does not handle fall through to the inherited handleIncomingMessages.
 */
public class ConnectionService extends AbstractService
{
	/**
	 * Clients receive these values as ordinals under BUNDLE_CONN_STATUS, so reordering the
	 * constants changes the numbers they decode. synchronize sends a *_REFRESH value at the start
	 * of each attempt, picked by whether the last status was CONNECTED.
	 */
	public enum ConnectionStatus
	{
		CONNECTED,
		CONNECTED_REFRESH,
		DISCONNECTED,
		DISCONNECTED_REFRESH,
		UNAUTHENTICATED,
		AUTHENTICATION_INVALID
	}

	/**
	 * Published on the event bus only after a fully successful sync with at least one change. Each
	 * count adds the new or updated records of a kind to the deleted ones, for example 2 saved
	 * partners plus 1 deleted gives 3.
	 */
	public static class RecordsSynched
	{
		private final int partnersSynched;
		private final int orgNodesSynched;
		private final int fingersSynched;
		private final int facesSynched;

		public RecordsSynched(int partnersSynched, int orgNodesSynched, int fingersSynched, int facesSynched)
		{
			this.partnersSynched = partnersSynched;
			this.orgNodesSynched = orgNodesSynched;
			this.fingersSynched = fingersSynched;
			this.facesSynched = facesSynched;
		}

		public int getFacesSynched()
		{
			return this.facesSynched;
		}

		public int getFingersSynched()
		{
			return this.fingersSynched;
		}

		public int getOrgNodesSynched()
		{
			return this.orgNodesSynched;
		}

		public int getPartnersSynched()
		{
			return this.partnersSynched;
		}
	}

	/**
	 * Keys shared by start intents and by the Bundles attached to broadcast messages.
	 */
	public final static String BUNDLE_CONN_STATUS = "CONN_STATUS";
	public final static String BUNDLE_INVALIDATE_AUTH = "INVALIDATE_AUTH";
	public final static String BUNDLE_NEW_VERSION = "NEW_VERSION";
	public final static String BUNDLE_PROGRESS_PERCENT = "PROGRESS_PERCENT";
	public final static String BUNDLE_REC_ACTION_DESCRIPTION = "REC_ACT_DESC";
	public final static String BUNDLE_REC_DESCRIPTION = "REC_DESC";
	public final static String BUNDLE_REC_NUMBER = "REC_NUMBER";
	public final static String BUNDLE_REQUEST_IMMEDIATE_SYNCH = "REQUEST_IMMEDIATE_SYNCH";
	public final static String BUNDLE_REQUEST_SEND_DEBUG_INFO = "REQUEST_SEND_DEBUG_INFO";
	public final static String BUNDLE_UPDATE_LINK = "UPDATE_LINK";
	public final static String BUNDLE_ACTIVITIES_SYNCHED = "ACTIVITIES_SYNCHED";
	private static final String PREF_USER_TEAMS = "userTeamIDs";
	/**
	 * Parsed when no timestamp has been saved yet, so the first sync sends the earliest possible
	 * last-synched time along with revision 0.
	 */
	public static final String DEFAULT_LAST_SYNCHED_TIMESTAMP = "1970-01-01 00:00:00.000";
	public final static int MSG_CONN_STATUS_CHANGED = 3;
	public final static int MSG_SYNCHED_RECORDS = 4;
	public final static int MSG_REQUEST_IMMEDIATE_SYNCH = 5;
	public final static int MSG_UPDATE_POSSIBLE = 6;
	public final static int MSG_UPDATE_REQUIRED = 7;
	public final static int MSG_UPDATE_REQUIRED_BUT_CONNECTION_ERROR = 8;
	public final static int MSG_PROGRESS = 9;
	public final static int MSG_SHUTDOWN = 10;
	public final static int MSG_STARTUP = 11;
	public final static int MSG_DATA_DIRTY = 12;
	/**
	 * Negative, so clients can tell these two signals apart from a real percentage in the 0 to 100
	 * range.
	 */
	public final static int PROGRESS_OFF = -1;
	public final static int PROGRESS_INDETERMINATE = -2;
	public final static String PREF_LAST_SYNCHED_REV = "lastSynchedRev";
	public final static String PREF_LAST_SYNCHED_TIMESTAMP = "lastSynchedTimestamp";
	public static final String PREF_AUTH_USER_PART_ID = "authUserPartId";
	public static final String PREF_AUTH_USER = "authUser";
	public static final String PREF_AUTH_TOKEN = "authToken";
	public static final String PREF_MOBILE_DEVICE_ID = "mobileDeviceId";
	private static final String JSON_USER_RIGHTS_HASH_ID = "userRightsHash";
	/**
	 * Upper bound, in seconds, that MSG_DATA_DIRTY puts on the remaining wait.
	 */
	private static final int MAX_WAIT_ON_DATA_DIRTY = 20; // seconds
	/**
	 * Fixed wait in seconds used while there is no auth token, in place of the poller's interval.
	 */
	private static final int CHECK_INTERVAL_UNAUTHENTICATED = 30; // seconds
	private static final int ONE_SEC = 1000;
	private static final String TAG = ConnectionService.class.getSimpleName();
	/** The one and only process-wide connection status. */
	private static ConnectionStatus connectionStatus = ConnectionStatus.DISCONNECTED;
	/**
	 * Gives the wait in seconds before the next sync through getInterval, and is fed each regular
	 * sync's record count through adjust.
	 */
	private PollInterval poller;
	/**
	 * Null is the stop signal: the run loop exits when this becomes null, either through
	 * MSG_SHUTDOWN or because the server demanded an upgrade.
	 */
	private volatile RunnerThread runner;
	/**
	 * Seconds left before the next sync. It is written by both the runner and the message
	 * handlers, and setting it to 0 starts a sync within about one second.
	 */
	private volatile int sleepCountDown;
	/**
	 * Set by a start intent or by the server's reply. It also breaks the sleep loop so the debug
	 * upload happens in the next pass.
	 */
	private volatile boolean sendDebugRequested;
	/**
	 * While true, the next sync's record count does not change the poll interval, so on-demand
	 * syncs do not skew the adaptive timing.
	 */
	private volatile boolean immediateSynchRequested;
	/**
	 * Set by wipe so that the next pass runs with no sleep at all.
	 */
	private volatile boolean resynchImmediate;

	private class RunnerThread extends Thread
	{
		/**
		 * Progress counters, touched only on the runner thread.
		 */
		private int prevPct;
		private int totalUOW;
		private int uow;
		private SharedPreferences prefs;
		private String appVersion;

		/**
		 * Advances one unit of work and broadcasts only when the whole percentage changes. For
		 * example, with totalUOW 8 and uow 3, the value is 3/8*100 = 37.5, truncated to 37.
		 */
		private void incProgress()
		{
			this.uow++;
			int pct = (int) ((float) this.uow / this.totalUOW * 100f);
			if (this.prevPct != pct)
			{
				this.prevPct = pct;
				sendProgressUpdate(pct);
			}
		}

		/**
		 * Marks each record that was sent to the server as clean, so the next getDirty call does
		 * not send it again. All updates run in one transaction, and each record calls incProgress
		 * once, which matches the client-side terms of the total passed to startProgress.
		 */
		private void processWriteResult(SynchIn synchIn, SynchOut synchOut)
		{
			AppDatabase.getInstance().getDatabase().beginTransaction();

			for (PartnerRecord partner: synchIn.getClientUpdatedPartners())
			{
				AppDatabase.getInstance().getPartnerTable().setDirty(partner.getId(), false /*dirty*/);
				incProgress();
			}

			for (FingerPrintPojo fingerprint: synchIn.getClientNewOrUpdatedFingers())
			{
				AppDatabase.getInstance().getFingerTable().setDirty(fingerprint.getUuid(), false /*dirty*/);
				incProgress();
			}

			for (FaceImagePojo faceimage: synchIn.getClientNewOrUpdatedFaces())
			{
				AppDatabase.getInstance().getFaceImageTable().setDirty(faceimage.getUuid(), false /*dirty*/);
				incProgress();
			}

			for (PartnerActivity activity: synchIn.getClientNewActivities())
			{
				AppDatabase.getInstance().getPartnerActivityTable().setDirty(activity.getUuid(), false);
				incProgress();
			}

			for (WorkSessionPojo session: synchIn.getClientWorkSession())
			{
				AppDatabase.getInstance().getWorkSessionTable().setDirty(session.getUuid(), false);
				incProgress();
			}

			// The WorkHourSpec and Account entries are cleared without a progress step, because
			// the progress total has no terms for them.
			if (synchIn.getWorkHourSpec() != null)
				AppDatabase.getInstance().getJsonStoreTable().setDirty("WorkHourSpec", false);

			if (synchIn.getAccount() != null)
				AppDatabase.getInstance().getJsonStoreTable().setDirty("Account", false);

			for (LoggedEventPojo loggEvent: synchIn.getClientLoggedEvents())
			{
				AppDatabase.getInstance().getLoggedEventTable().setDirty(loggEvent.getUuid(), false /*dirty*/);
				incProgress();
			}

			AppDatabase.getInstance().getDatabase().setTransactionSuccessful();
			AppDatabase.getInstance().getDatabase().endTransaction();
		}

		@Override
		public void run()
		{
			super.run();

			// Preferences and the app version are read on the runner thread, once per thread.
			this.prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			this.appVersion = AppInfo.getVersionName(getApplicationContext());

			try
			{
				while (ConnectionService.this.runner != null)
				{
					// Each pass syncs first and then waits, so a newly started thread syncs at
					// once.
					synchLoopCore();

					// Wait the pollInterval.
					while (	(ConnectionService.this.sleepCountDown > 0) &&
							(ConnectionService.this.runner != null) &&
							(ConnectionService.this.sendDebugRequested == false))
					{
						// Sleeping one second at a time lets shutdown, debug requests and
						// countdown changes from other threads take effect within about a second.
						Thread.sleep(ONE_SEC);
						ConnectionService.this.sleepCountDown--;
					}
				}
				// After runner is set to null, one more sync pushes any pending local changes
				// before the service stops.
				synchLoopCore(); // one last call if shutting down.
			}
			catch (InterruptedException ex)
			{
			}
			// Stops the service when the thread ends, whether normally or through an interrupt.
			ConnectionService.this.stopSelf();
		}

		/**
		 * Zips the direct children of each top-level folder in the app's data directory and
		 * uploads the archive, which is built entirely in memory. The lib, cache and app_webview
		 * folders and SQLite "-journal" files are left out. Any read failure becomes a
		 * RuntimeException before the upload, and synchLoopCore logs it, so nothing is sent.
		 */
		private void sendDebug()
		{
			String authUser = prefs.getString(PREF_AUTH_USER, "");
			String deviceId = Settings.Secure.getString(ConnectionService.this.getContentResolver(), Settings.Secure.ANDROID_ID);
			String authToken = prefs.getString(PREF_AUTH_TOKEN, "");
			String filePrefix = "dbg_" + authUser + "_" + deviceId;

			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			Context ctx = ConnectionService.this.getApplicationContext();
			File dataDir = new File(ctx.getApplicationInfo().dataDir);
			ZipOutputStream out = new ZipOutputStream(bytes);

			for (File topDir: dataDir.listFiles())
			{
				if (!"lib".equalsIgnoreCase(topDir.getName()))
				{
					// Skip the cache dir.
					if (! "cache".equalsIgnoreCase(topDir.getName()))
					{
						// Skip the "app_webview" dir.
						if (! "app_webview".equalsIgnoreCase(topDir.getName()))
						{
							for (File file: topDir.listFiles())
							{
								// Skip SQLite journal files.
								if (! file.getName().toLowerCase().endsWith("-journal"))
								{
									// Entry names swap the data-directory prefix for
									// "dbg_<user>_<device>". For example,
									// "<dataDir>/databases/x.db" becomes
									// "dbg_<user>_<device>/databases/x.db". replaceFirst treats
									// the data directory path as a regular expression.
									ZipEntry zentry = new ZipEntry(file.getAbsolutePath().replaceFirst(dataDir.getAbsolutePath(), filePrefix));
									try
									{
										out.putNextEntry(zentry);
										// Copies the file in 64 KiB chunks. read returns -1 at end
										// of file, which ends the loop.
										byte[] data = new byte[65536];
										BufferedInputStream origin = new BufferedInputStream(new FileInputStream(file), 65536);
										for (int count = origin.read(data, 0 /*offset*/, 65536); count != -1; count = origin.read(data, 0 /*offset*/, 65536))
											out.write(data, 0 /*offset*/, count);
										origin.close();
									} catch (Exception ex) {
										throw new RuntimeException(ex);
									}
								}
							}
						}
					}
				}
			}

			try
			{
				// Closing the zip stream writes the archive's central directory, so it must happen
				// before toByteArray is handed to sendFile.
				out.close();
			}
			catch (IOException ex)
			{
				Log.e(TAG, Log.getStackTraceString(ex));
			}

			ServerClient.getInstance().sendFile(authUser, deviceId, authToken, bytes.toByteArray());

			try
			{
				bytes.close();
			}
			catch (IOException ex)
			{
				Log.e(TAG, Log.getStackTraceString(ex));
			}
		}

		/**
		 * Sends a percentage from 0 to 100, or PROGRESS_OFF or PROGRESS_INDETERMINATE.
		 */
		private void sendProgressUpdate(int pctComplete)
		{
			Message msg = Message.obtain(/*handler*/null, MSG_PROGRESS);
			Bundle bundle = new Bundle();
			bundle.putInt(BUNDLE_PROGRESS_PERCENT, pctComplete);
			msg.setData(bundle);
			ConnectionService.this.broadcastToClients(msg);
		}

		/**
		 * Tells clients how many records changed and, separately, how many of those were partner
		 * activities.
		 */
		private void sendSynchedRecords(String recordDescription, String recordActionDescription, int nRecords, int nActivities)
		{
			Message msg = Message.obtain(/*handler*/null, MSG_SYNCHED_RECORDS);
			Bundle bundle = new Bundle();
			bundle.putString(BUNDLE_REC_DESCRIPTION, recordDescription);
			bundle.putString(BUNDLE_REC_ACTION_DESCRIPTION, recordActionDescription);
			bundle.putInt(BUNDLE_REC_NUMBER, nRecords);
			bundle.putInt(BUNDLE_ACTIVITIES_SYNCHED, nActivities);
			msg.setData(bundle);
			ConnectionService.this.broadcastToClients(msg);
		}

		/**
		 * Resets the counters for a new phase. synchronize first calls this as indeterminate
		 * because the totals are unknown until the server replies, then calls it again with the
		 * real total.
		 */
		private void startProgress(int totalUow, boolean indeterminate)
		{
			this.totalUOW = totalUow;
			this.uow = 0;
			this.prevPct = 0;

			if (indeterminate)
				sendProgressUpdate(PROGRESS_INDETERMINATE);
			else
				sendProgressUpdate(0);
		}

		/**
		 * Broadcasts MSG_UPDATE_REQUIRED with the new version and its link. The argument checks
		 * throw inside synchronize's try block, so a malformed reply ends up as DISCONNECTED.
		 */
		private void startUpgrade(VersionCheckOut vcout)
		{
			if (vcout == null)
				throw new IllegalArgumentException("vcout is null");

			if (vcout.getNewVersion() == null)
				throw new IllegalArgumentException("newVersion is null");

			if (vcout.getUpdateLink() == null)
				throw new IllegalArgumentException("updateLink is null");

			Message msg = Message.obtain(/*handler*/null, MSG_UPDATE_REQUIRED);
			Bundle bundle = new Bundle();
			bundle.putString(BUNDLE_NEW_VERSION, vcout.getNewVersion());
			bundle.putString(BUNDLE_UPDATE_LINK, vcout.getUpdateLink());
			msg.setData(bundle);
			ConnectionService.this.broadcastToClients(msg);
		}

		private void stopProgress()
		{
			sendProgressUpdate(PROGRESS_OFF);
		}

		/**
		 * Chooses one of three paths: with no auth token it reports UNAUTHENTICATED and checks
		 * again every 30 seconds; with no server URL it reports DISCONNECTED; otherwise it uploads
		 * debug data if requested and then syncs. It then sets the next wait.
		 */
		private void synchLoopCore()
		{
			if (prefs.getString(PREF_AUTH_TOKEN, "").isEmpty() == false)
			{
				// A pending debug request is dropped here because there is no server to send it
				// to.
				if (ServerClient.getInstance().hasNoServerUrl())
				{
					ConnectionService.this.sendDebugRequested = false;
					updateConnectionStatus(ConnectionStatus.DISCONNECTED);
				}
				else
				{
					if (ConnectionService.this.sendDebugRequested)
					{
						// The flag is cleared before the upload, so a failed upload is not retried
						// unless someone requests it again.
						ConnectionService.this.sendDebugRequested = false;
						try
						{
							sendDebug();
						}
						catch (RuntimeException ex)
						{
							Log.e(TAG, Log.getStackTraceString(ex));
						}
					}
					int numRecsSynched = synchronize();
					// Only regular polls change the interval. An immediate sync just clears its
					// flag.
					if (immediateSynchRequested == false)
						ConnectionService.this.poller.adjust(numRecsSynched);
					else
						immediateSynchRequested = false;
				}

				// The normal wait comes from the poller, while a wipe forces a countdown of 0 so
				// another sync runs straight away.
				if (resynchImmediate == false)
					sleepCountDown = ConnectionService.this.poller.getInterval();
				else
				{
					// Immediately perform another synch.
					resynchImmediate = false;
					sleepCountDown = 0;
				}
			}
			else
			{
				// A debug request made while signed out is dropped, and the shorter fixed interval
				// lets a later sign-in be noticed sooner.
				ConnectionService.this.sendDebugRequested = false;
				updateConnectionStatus(ConnectionStatus.UNAUTHENTICATED);
				sleepCountDown = CHECK_INTERVAL_UNAUTHENTICATED; // check more frequently while "unauthenticated".
			}
		}

		/**
		 * Fetches the mobile device id from the server once and caches it in preferences. The
		 * value -1 marks "not cached yet", so a failed or unsuccessful call is only logged and
		 * tried again on the next sync.
		 */
		@Deprecated
		private void retrieveMobileDeviceIdIfNeeded(SharedPreferences prefs, String userID, String accessKey)
		{
			if ((userID != null) && (!userID.isEmpty()))
			{
				if ((accessKey != null) && (!accessKey.isEmpty()))
				{
					// Is mobile device id already cached?
					if (prefs.getLong(PREF_MOBILE_DEVICE_ID, -1L) == -1L)
					{
						// Get mobile device id.
						Call<Long> apiCall = AnIDApplication.restClient.deviceApi.getMobileDeviceId(userID);

						try
						{
							// Call the server.
							Response response = apiCall.execute();

							// Response success?
							if (response.isSuccessful())
								// Cache mobile device id.
								prefs.edit().putLong(PREF_MOBILE_DEVICE_ID, (Long) response.body()).apply();
							else
								// Log error.
								Log.e(TAG, "Response error: " + response.errorBody().toString());
						}
						catch (IOException e)
						{
							Log.e(TAG, Log.getStackTraceString(e));
						}
					}
				}
			}
		}

		/**
		 * Performs one full exchange with the server. It sends the dirty local records and stored
		 * settings, clears dirty flags once the server confirms the writes, applies the server's
		 * changes only on ALL_OK, and then handles auth invalidation, device archiving and wipe
		 * requests. It returns the record count used to adjust the poll interval, or 0 if anything
		 * throws.
		 */
		private int synchronize()
		{
			int numRecsSynched = 0;

			try
			{
				// The revision and timestamp are advanced only after an ALL_OK sync, so a failed
				// or partial sync asks again from the same point.
				int rev = this.prefs.getInt(PREF_LAST_SYNCHED_REV, 0);
				Date timestamp = CursorValues.parseDateTime(prefs.getString(PREF_LAST_SYNCHED_TIMESTAMP, DEFAULT_LAST_SYNCHED_TIMESTAMP));
				String authUser = this.prefs.getString(PREF_AUTH_USER, "");
				String deviceId = Settings.Secure.getString(ConnectionService.this.getContentResolver(), Settings.Secure.ANDROID_ID);
				String authToken = this.prefs.getString(PREF_AUTH_TOKEN, "");
				// Filled by ServerClient.synch. If it is left null, the next use of synchOut
				// throws, which the catch below turns into DISCONNECTED.
				ResultHolder<SynchOut> synchResults = new ResultHolder<SynchOut>(/*value*/null);

				retrieveMobileDeviceIdIfNeeded(this.prefs, deviceId, authToken);

				// update the connection status, depending on its current value.
				if (connectionStatus == ConnectionStatus.CONNECTED)
					updateConnectionStatus(ConnectionStatus.CONNECTED_REFRESH);
				else
					updateConnectionStatus(ConnectionStatus.DISCONNECTED_REFRESH);

				// The locally stored WorkHourSpec and Account, when present, are sent along with
				// the records.
				WorkHourSpec workHourSpec = null;
				if (AppDatabase.getInstance().getJsonStoreTable().findById("WorkHourSpec") != null)
				{
					workHourSpec = AppDatabase.getInstance().getJsonStoreTable().get("WorkHourSpec", WorkHourSpec.class);
				}

				ClientAccount clientAccount = null;
				if (AppDatabase.getInstance().getJsonStoreTable().findById("Account") != null)
				{
					clientAccount = AppDatabase.getInstance().getJsonStoreTable().get("Account", ClientAccount.class);
				}

				startProgress(100, true /*indeterminate*/);

				// Snapshot of every dirty row at this moment. processWriteResult later clears the
				// flags on exactly these records.
				SynchIn synchIn = new SynchIn(new Auth(authUser, deviceId, authToken),
												this.appVersion,
												PlatformsAnID.ANDROID,
												rev,
												timestamp,
												AppDatabase.getInstance().getPartnerTable().getDirty(PartnerRecord.class),
												AppDatabase.getInstance().getFingerTable().getDirty(FingerPrintPojo.class),
												AppDatabase.getInstance().getFaceImageTable().getDirty(FaceImagePojo.class),
												AppDatabase.getInstance().getPartnerActivityTable().getDirty(PartnerActivity.class),
												AppDatabase.getInstance().getWorkSessionTable().getDirty(WorkSessionPojo.class),
												AppDatabase.getInstance().getLoggedEventTable().getDirty(LoggedEventPojo.class),
												workHourSpec,
												clientAccount);

				SynchDateConverter.toServer(synchIn);

				ServerClient.getInstance().synch(synchIn, synchResults);

				SynchOut synchOut = synchResults.value;

				SynchDateConverter.fromServer(synchOut);

				// The server demanded a new version. Nulling runner ends the loop after the final
				// sync, while this reply is still fully processed.
				if (synchOut.getVersionCheckOut() != null)
				{
					ConnectionService.this.runner = null;
					startUpgrade(synchOut.getVersionCheckOut());
				}

				// Record count for the poll interval. It is separate from numChanged, which is
				// what clients are shown, and the ALL_OK loops below add geo locations,
				// activities, sessions and logged events to it again.
				numRecsSynched += synchOut.getNewOrUpdatedOrgs().size();
				numRecsSynched += synchOut.getNouPartnerOrgNodeLinks().size();
				numRecsSynched += synchOut.getNewOrUpdatedPartners().size();
				numRecsSynched += synchOut.getNouUsers().size();
				numRecsSynched += synchOut.getServerNewOrUpdatedFingers().size();
				numRecsSynched += synchOut.getServerNewOrUpdatedFaces().size();
				numRecsSynched += synchIn.getClientNewActivities().size();
				numRecsSynched += synchIn.getClientWorkSession().size();
				numRecsSynched += synchIn.getClientLoggedEvents().size();

				// Acted on in the next pass. Setting the flag also ends the current sleep early.
				if ((synchOut.getSendDebugRequested() != null) && (synchOut.getSendDebugRequested().booleanValue() == true))
					ConnectionService.this.sendDebugRequested = true;

				// In both results the server accepted the client's writes, so dirty flags are
				// cleared. Only ALL_OK applies the server's data and advances the revision.
				if (	(synchOut.getSynchResult() == SynchResult.ALL_OK) ||
						(synchOut.getSynchResult() == SynchResult.WRITE_OK_READ_FAIL))
				{
					// The total has one unit per record that later calls incProgress. For example,
					// 3 client partners plus 5 server orgs gives 8. On WRITE_OK_READ_FAIL only the
					// client terms are worked through, so progress stops short of 100 before
					// stopProgress.
					startProgress(
							synchOut.getNewOrUpdatedOrgs().size() +
							synchOut.getNouPartnerOrgNodeLinks().size() +
							synchOut.getNewOrUpdatedPartners().size() +
							synchOut.getNouUsers().size() +
							synchIn.getClientUpdatedPartners().size() +
							synchIn.getClientNewOrUpdatedFingers().size() +
							synchIn.getClientNewOrUpdatedFaces().size() +
							synchIn.getClientNewActivities().size() +
							synchIn.getClientWorkSession().size() +
							synchIn.getClientLoggedEvents().size() +
							synchOut.getServerNewOrUpdatedFingers().size() +
							synchOut.getServerNewOrUpdatedFaces().size() +
							synchOut.getServerNewOrUpdatedActivities().size() +
							synchOut.getServerNewOrUpdatedSessions().size() +
							synchOut.getServerNewOrUpdatedLoggedEvents().size() +
							synchOut.getGeoLocations().size(),
							false /*indeterminate*/);

					// Clear dirty flag on write-successful records from "client" (i.e., us).
					processWriteResult(synchIn, synchOut);

					// If total success, update our last-synched revision and timestamp.
					if (synchOut.getSynchResult() == SynchResult.ALL_OK)
					{
						boolean userRightsChanged = false;

						try
						{
							// A single transaction covers all server changes and the hash update.
							// If anything throws before setTransactionSuccessful, the finally
							// block rolls it all back.
							AppDatabase.getInstance().getDatabase().beginTransaction();

							if (synchOut.getWorkHourSpec() != null)
							{
								AppDatabase.getInstance().getJsonStoreTable().put("WorkHourSpec", synchOut.getWorkHourSpec());
								AppDatabase.getInstance().getJsonStoreTable().setDirty("WorkHourSpec", false);
								// Notifies listeners that a new WorkHourSpec has been stored.
								EventBusFacade.publish(new EmptyMarker());
							}

							if (synchOut.getAccount() != null)
							{
								AppDatabase.getInstance().getJsonStoreTable().put("Account", synchOut.getAccount());
								AppDatabase.getInstance().getJsonStoreTable().setDirty("Account", false);
								EventBusFacade.publish(new AccountChangedEvent()); // notify change to account
							}

							for (GeoLocationPojo loc: synchOut.getGeoLocations())
							{
								AppDatabase.getInstance().getGeoLocationTable().save(loc);
								numRecsSynched++;
								incProgress();
							}

							for (OrgNodePojo org: synchOut.getNewOrUpdatedOrgs())
							{
								AppDatabase.getInstance().getOrgNodeTable().save(org);
								incProgress();
							}

							for (PartnerRecord partner: synchOut.getNewOrUpdatedPartners())
							{
								AppDatabase.getInstance().getPartnerTable().save(partner);
								// A saved partner's org links are removed here and rebuilt from
								// the link list in the next loops, so partners must be processed
								// before links or the fresh links would be deleted.
								AppDatabase.getInstance().getOrgNodeLinkTable().deleteLinksOfPartner(partner.getId());
								incProgress();
							}

							for (UserPojo user: synchOut.getNouUsers())
							{
								AppDatabase.getInstance().getUserTable().save(user);
								incProgress();
							}

							for (OrgNodeLinkPojo orgPartnerLink: synchOut.getNouPartnerOrgNodeLinks())
							{
								AppDatabase.getInstance().getOrgNodeLinkTable().save(orgPartnerLink);
								incProgress();
							}

							for (FingerPrintPojo fingerprint: synchOut.getServerNewOrUpdatedFingers())
							{
								// Fingerprints already stored locally keep their usage counter.
								// The server copy replaces every other field.
								FingerPrintPojo existingFinger = AppDatabase.getInstance().getFingerTable().findByUuid(FingerPrintPojo.class, fingerprint.getUuid());
								if (existingFinger != null)
									fingerprint.setTimesUsed(existingFinger.getTimesUsed()); // keep the local count
								AppDatabase.getInstance().getFingerTable().store(fingerprint);
								incProgress();
							}

							for (FaceImagePojo face: synchOut.getServerNewOrUpdatedFaces())
							{
								FaceImagePojo existingFace = AppDatabase.getInstance().getFaceImageTable().findByUuid(FaceImagePojo.class, face.getUuid());
								if (existingFace != null)
									face.setTimesUsed(existingFace.getTimesUsed()); // keep the local count
								AppDatabase.getInstance().getFaceImageTable().store(face);
								incProgress();
							}

							for (PartnerActivity activity: synchOut.getServerNewOrUpdatedActivities())
							{
								AppDatabase.getInstance().getPartnerActivityTable().store(activity);
								numRecsSynched++;
								incProgress();
							}

							for (WorkSessionPojo session: synchOut.getServerNewOrUpdatedSessions())
							{
								AppDatabase.getInstance().getWorkSessionTable().store(session);
								numRecsSynched++;
								incProgress();
							}

							for (LoggedEventPojo loggEvent: synchOut.getServerNewOrUpdatedLoggedEvents())
							{
								AppDatabase.getInstance().getLoggedEventTable().store(loggEvent);
								numRecsSynched++;
								incProgress();
							}

							int numDeletedOrgs = AppDatabase.getInstance().getOrgNodeTable().delete(synchOut.getDeletedOrgIDs());
							int numDeletedPartners = AppDatabase.getInstance().getPartnerTable().delete(synchOut.getDeletedPartnerIDs());
							// Removing partners can leave fingerprints without an owner, so those
							// are cleaned up only when at least one partner was deleted.
							if (numDeletedPartners > 0)
								AppDatabase.getInstance().getFingerTable().deleteOrphans();
							int numDeletedUsers = AppDatabase.getInstance().getUserTable().delete(synchOut.getDeletedUserIDs());
							int numDeletedFingers = AppDatabase.getInstance().getFingerTable().delete(synchOut.getDeletedFingerIDs());
							int numDeletedFaces = AppDatabase.getInstance().getFaceImageTable().delete(synchOut.getDeletedFaceIDs());
							int numDeletedActivities = AppDatabase.getInstance().getPartnerActivityTable().delete(synchOut.getDeletedActivityIDs());
							int numDeletedSessions = AppDatabase.getInstance().getWorkSessionTable().delete(synchOut.getDeletedSessionIDs());

							// Clean up activities left behind by deleted fingers, faces or partners.
							if ((numDeletedFingers > 0) || (numDeletedFaces > 0) || (numDeletedPartners > 0))
								AppDatabase.getInstance().getPartnerActivityTable().deleteOrphans();

							// Sent before the preferences commit below. If that commit fails, the
							// catch block reports DISCONNECTED afterwards.
							updateConnectionStatus(ConnectionStatus.CONNECTED);

							// commit writes synchronously and reports failure. A failure throws,
							// which rolls back the transaction and keeps the old revision, so the
							// next sync repeats this data.
							if (!prefs.edit()
									.putInt(PREF_LAST_SYNCHED_REV, synchOut.getCurrentRevision())
									.putString(PREF_USER_TEAMS, synchOut.getUserTeamIDs())
									.putString(PREF_LAST_SYNCHED_TIMESTAMP, CursorValues.formatDateTime(synchOut.getCurrentTimestamp()))
									.commit())
								throw new RuntimeException("Can't commit SharedPreferences edit " + PREF_LAST_SYNCHED_REV);

							AppDatabase.getInstance().getDatabase().setTransactionSuccessful();

							// The current user's config hash is compared with the stored one. A
							// difference saves the new hash within the same transaction and
							// schedules an app restart after the transaction closes.
							UserPojo currentUser = UserSession.getCurrentUser(getApplicationContext());
							assert (currentUser != null);
							int userRightsHash = currentUser.configHashCode();
							if (AppDatabase.getInstance().getJsonStoreTable().hasNoMatchingHash(JSON_USER_RIGHTS_HASH_ID, userRightsHash))
							{
								JsonStorePojo json = new JsonStorePojo();
								json.setId(JSON_USER_RIGHTS_HASH_ID);
								json.setContentHash(userRightsHash);
								AppDatabase.getInstance().getJsonStoreTable().save(json);
								userRightsChanged = true;
							}
							else
							{
								userRightsChanged = false;
							}

							// The count broadcast to clients. It leaves out new or updated orgs,
							// users and links but includes deleted orgs, so it can differ from
							// numRecsSynched.
							int numChanged =	synchOut.getNewOrUpdatedPartners().size() +
												numDeletedOrgs +
												numDeletedPartners +
												numDeletedUsers +
												synchOut.getServerNewOrUpdatedFingers().size() +
												numDeletedFingers +
												synchOut.getServerNewOrUpdatedFaces().size() +
												numDeletedFaces +
												synchOut.getServerNewOrUpdatedActivities().size() +
												numDeletedActivities +
												synchOut.getServerNewOrUpdatedSessions().size() +
												numDeletedSessions +
												synchOut.getServerNewOrUpdatedLoggedEvents().size() +
												synchOut.getGeoLocations().size();

							if (numChanged > 0)
							{
								sendSynchedRecords("records", "synchronized", numChanged, numDeletedActivities + synchOut.getServerNewOrUpdatedActivities().size());
								EventBusFacade.publish(
										new RecordsSynched(	numDeletedPartners + synchOut.getNewOrUpdatedPartners().size(),
															numDeletedOrgs + synchOut.getNewOrUpdatedOrgs().size(),
															synchOut.getServerNewOrUpdatedFingers().size() + numDeletedFingers,
															synchOut.getServerNewOrUpdatedFaces().size() + numDeletedFaces));
							}
						}
						finally
						{
							// Commits if setTransactionSuccessful was reached, and rolls back
							// otherwise.
							AppDatabase.getInstance().getDatabase().endTransaction();
						}

						// The restart waits until endTransaction so the new hash and data are
						// committed first.
						if (userRightsChanged)
						{
							AnIDApplication.restartApp(ConnectionService.this);
						}
					}
				}
				else if (synchOut.getSynchResult() == SynchResult.AUTH_INVALID)
					invalidateAuth(this.prefs);
				else
					throw new RuntimeException("Unimplemented SynchResult:" + synchOut.getSynchResult());

				// A null flag counts as "not archived". An archived device is signed out the same
				// way as an invalid token.
				if ((synchOut.getDeviceArchived() != null) && (synchOut.getDeviceArchived()))
					invalidateAuth(this.prefs);

				if (synchOut.getWipeDbRequested())
					wipe();

				stopProgress();
			}
			catch (Exception ex)
			{
				// Any error should disconnect us from the server-side.
				numRecsSynched = 0;
				// Returning 0 makes the poller adjust as if nothing was synced. Status and
				// progress are reset so clients do not keep showing REFRESH or a progress bar.
				updateConnectionStatus(ConnectionStatus.DISCONNECTED);
				stopProgress();
			}

			return numRecsSynched;
		}

		/**
		 * Clears the local database and forces the next sync to run without waiting.
		 */
		private void wipe()
		{
			AppDatabase.getInstance().reset();
			resynchImmediate = true;
		}
	}

	/**
	 * Returns the last status broadcast, for callers that are not registered as message clients.
	 */
	public static ConnectionStatus getLatestConnectionStatus()
	{
		return connectionStatus;
	}

	/**
	 * The poller is built with fixed tuning values, and the flags start cleared so the first pass
	 * of a new thread syncs immediately.
	 */
	public ConnectionService()
	{
		this.poller = new DayNightPollInterval(	30f, 8, 300, 1.5f,
												30, 1800, 23, 6);

		this.sleepCountDown = 0;
		this.sendDebugRequested = false;
		this.immediateSynchRequested = false;
		this.resynchImmediate = false;
	}

	/**
	 * Makes sure the runner is alive, then zeroes the countdown so the sleep loop ends within
	 * about a second. The flag keeps this sync from changing the poll interval.
	 */
	private void handleImmediateSynchRequest()
	{
		startUp();
		this.immediateSynchRequested = true;
		// don't wait until our sleeptime is up; do it now!
		if (this.sleepCountDown > 0)
			this.sleepCountDown = 0;
	}

	@Override
	protected void handleIncomingMessages(Message msg)
	{
		switch (msg.what)
		{
			case MSG_REQUEST_IMMEDIATE_SYNCH:
				handleImmediateSynchRequest();
				break;
			// Only signals the runner: it finishes its current one-second sleep, runs a final sync
			// and stops the service.
			case MSG_SHUTDOWN:
				this.runner = null;
				break;
			case MSG_STARTUP:
				startUp();
				break;
			// Shortens only long waits. For example, 300 seconds left becomes 20, while 10 stays
			// 10.
			case MSG_DATA_DIRTY:
				// Don't wait until our sleeptime is up; do it within MAX_WAIT_ON_DATA_DIRTY seconds.
				if (this.sleepCountDown > MAX_WAIT_ON_DATA_DIRTY)
					this.sleepCountDown = MAX_WAIT_ON_DATA_DIRTY;
				break;
			default:
				super.handleIncomingMessages(msg);
				break;
		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return super.onBind(intent);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	/**
	 * Clears the token with a synchronous commit and deletes the stored rights hash and all local
	 * data before restarting the app. The next sign-in therefore starts from a fresh hash.
	 */
	@SuppressLint("CommitPrefEdits")
	private void invalidateAuth(SharedPreferences prefs)
	{
		prefs.edit().putString(PREF_AUTH_TOKEN, "").commit();
		resetPreviousHash();
		AppDatabase.getInstance().reset();
		AnIDApplication.restartApp(this);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onFirstClientRegistered()
	{
		startUp();
	}

	/**
	 * A null intent is ignored. Every non-null intent overwrites sendDebugRequested, so an intent
	 * without the extra cancels a pending debug request.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			this.sendDebugRequested = intent.getBooleanExtra(BUNDLE_REQUEST_SEND_DEBUG_INFO, false);

			if (intent.getBooleanExtra(BUNDLE_REQUEST_IMMEDIATE_SYNCH, false))
				handleImmediateSynchRequest();

			if (intent.getBooleanExtra(BUNDLE_INVALIDATE_AUTH, false))
				invalidateAuth(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()));
		}

		return super.onStartCommand(intent, flags, startId);
	}

	private void resetPreviousHash()
	{
		AppDatabase.getInstance().getJsonStoreTable().deleteById(JSON_USER_RIGHTS_HASH_ID);
	}

	/**
	 * A Thread object can be started only once, so a new RunnerThread is created after runner was
	 * nulled. The isAlive check keeps a live thread from being started a second time, which would
	 * throw IllegalThreadStateException.
	 */
	private void startUp()
	{
		if (this.runner == null)
			this.runner = new RunnerThread();

		if (this.runner.isAlive() == false)
			this.runner.start();
	}

	/**
	 * Broadcasts the status as its ordinal, then records it as the process-wide latest status.
	 */
	private void updateConnectionStatus(ConnectionStatus status)
	{
		Message msg = Message.obtain(/*handler*/null, MSG_CONN_STATUS_CHANGED);
		Bundle bundle = new Bundle();
		bundle.putInt(BUNDLE_CONN_STATUS, status.ordinal());
		msg.setData(bundle);
		broadcastToClients(msg);
		ConnectionService.connectionStatus = status;
	}
}
