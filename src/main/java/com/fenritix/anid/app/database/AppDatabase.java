/*
 * Holds the one process-wide handle to the app's SQLite database and hands out table wrappers
 * bound to it. initialize creates the singleton around a DatabaseHelper, and open obtains the
 * writable handle. Each getter builds its wrapper on that handle the first time it is called and
 * caches it until open fetches a new handle. DatabaseHelper creates every table on first use,
 * walks version steps on upgrade or downgrade, and resets the stored sync markers in
 * SharedPreferences whenever it creates the tables. getCurrentUserId supplies the partner id from
 * UserSession that the table classes stamp into modified rows.
 */
package com.fenritix.anid.app.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.fenritix.anid.app.UserSession;

import app.database.tables.DummyTable;
import app.database.tables.FaceImageTable;
import app.database.tables.FingerPrintTable;
import app.database.tables.GeoLocationTable;
import app.database.tables.JsonStoreTable;
import app.database.tables.LoggedEventTable;
import app.database.tables.OrgNodeLinkTable;
import app.database.tables.OrgNodeTable;
import app.database.tables.PartnerActivityTable;
import app.database.tables.PartnerTable;
import app.database.tables.UserTable;
import app.database.tables.WorkSessionTable;

/**
 * Manages the local SQLite database.
 */
public final class AppDatabase {

	private static final String TAG = AppDatabase.class.getSimpleName();
	/**
	 * Set once by initialize; getInstance returns null until that has run.
	 */
	private static AppDatabase instance;

	/**
	 * The cached wrappers below are created lazily by their getters and set back to null by open
	 * whenever it fetches a new handle, so no wrapper outlives the handle it was built on.
	 */
	private PartnerTable partnerTable;
	private UserTable userTable;
	private PartnerActivityTable partnerActivityTable;
	private WorkSessionTable workSessionTable;
	private JsonStoreTable jsonStoreTable;
	private LoggedEventTable loggedEventTable;
	private OrgNodeLinkTable orgNodeLinkTable;
	private OrgNodeTable orgNodeTable;
	/**
	 * Owns creation and versioning of the database file; constructing it does not open the file.
	 */
	private DatabaseHelper helper;
	private Context context;
	/**
	 * The handle returned by the helper in open; it is null until open has run.
	 */
	private SQLiteDatabase database;
	private FaceImageTable faceImageTable;
	private FingerPrintTable fingerTable;
	private GeoLocationTable geoLocationTable;

	public static AppDatabase getInstance() {
		return instance;
	}

	/**
	 * Only the first call creates the instance; later calls, even with another Context, keep the
	 * first one and its context.
	 */
	public static void initialize(Context context) {
		if (instance == null) {
			instance = new AppDatabase(context);
		}
	}

	private AppDatabase(Context context) {
		this.context = context;
		this.helper = new DatabaseHelper(context);
	}

	/**
	 * Closes the helper first and then the kept handle, the latter only if it is still open.
	 */
	public void close() {
		if (this.helper != null) {
			this.helper.close();
		}
		if ((this.database != null) && this.database.isOpen()) {
			this.database.close();
		}
	}

	/**
	 * Runs close when the garbage collector finalizes this object, after the superclass finalizer.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();

		this.close();
	}

	/**
	 * Returns the partner id that UserSession reports for the stored context, or 0 when it reports
	 * none; the table classes write this value into lastModifiedBy.
	 */
	public long getCurrentUserId() {
		Long partnerId = UserSession.getCurrentPartnerId(context);
		return partnerId != null ? partnerId : 0L;
	}

	public SQLiteDatabase getDatabase() {
		return this.database;
	}

	/**
	 * Like each getter below, this builds its wrapper on whatever handle the database field holds
	 * at first call, so open has to run first; a wrapper made before open would hold null until
	 * open clears the cache.
	 */
	public FaceImageTable getFaceImageTable() {
		if (this.faceImageTable == null) {
			this.faceImageTable = new FaceImageTable(this.database);
		}
		return this.faceImageTable;
	}

	public FingerPrintTable getFingerTable() {
		if (this.fingerTable == null) {
			this.fingerTable = new FingerPrintTable(this.database);
		}
		return this.fingerTable;
	}

	public GeoLocationTable getGeoLocationTable() {
		if (this.geoLocationTable == null) {
			this.geoLocationTable = new GeoLocationTable(this.database);
		}
		return this.geoLocationTable;
	}

	public JsonStoreTable getJsonStoreTable() {
		if (this.jsonStoreTable == null) {
			this.jsonStoreTable = new JsonStoreTable(this.database);
		}
		return this.jsonStoreTable;
	}

	public LoggedEventTable getLoggedEventTable() {
		if (this.loggedEventTable == null) {
			this.loggedEventTable = new LoggedEventTable(this.database);
		}
		return this.loggedEventTable;
	}

	public OrgNodeLinkTable getOrgNodeLinkTable() {
		if (this.orgNodeLinkTable == null) {
			this.orgNodeLinkTable = new OrgNodeLinkTable(this.database);
		}
		return this.orgNodeLinkTable;
	}

	public OrgNodeTable getOrgNodeTable() {
		if (this.orgNodeTable == null) {
			this.orgNodeTable = new OrgNodeTable(this.database);
		}
		return this.orgNodeTable;
	}

	public PartnerActivityTable getPartnerActivityTable() {
		if (this.partnerActivityTable == null) {
			this.partnerActivityTable = new PartnerActivityTable(this.database);
		}
		return this.partnerActivityTable;
	}

	public PartnerTable getPartnerTable() {
		if (this.partnerTable == null) {
			this.partnerTable = new PartnerTable(this.database);
		}
		return this.partnerTable;
	}

	public UserTable getUserTable() {
		if (this.userTable == null) {
			this.userTable = new UserTable(this.database);
		}
		return this.userTable;
	}

	public WorkSessionTable getWorkSessionTable() {
		if (this.workSessionTable == null) {
			this.workSessionTable = new WorkSessionTable(this.database);
		}
		return this.workSessionTable;
	}

	/**
	 * Fetches a writable handle only when none is held or the held one was closed, then drops
	 * every cached wrapper so the getters rebuild them on the new handle. When already open it
	 * changes nothing and returns this, which allows chaining such as getInstance().open().
	 */
	public AppDatabase open() {
		if ((this.database == null) || !this.database.isOpen()) {
			this.database = this.helper.getWritableDatabase();
			this.partnerTable = null;
			this.userTable = null;
			this.partnerActivityTable = null;
			this.workSessionTable = null;
			this.jsonStoreTable = null;
			this.loggedEventTable = null;
			this.orgNodeLinkTable = null;
			this.orgNodeTable = null;
			this.faceImageTable = null;
			this.fingerTable = null;
			this.geoLocationTable = null;
		}
		return this;
	}

	/** Drops and recreates all tables. */
	public void reset() {
		// Uses the handle from open, and because onCreate ends by zeroing the sync markers, a
		// reset also makes the next synchronization start fresh.
		this.helper.dropAllTables(this.database);
		this.helper.onCreate(this.database);
	}

	private final class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			// Opens the file named local_db at schema version 26; raising this number makes the
			// platform call onUpgrade with the stored and the new version on the next open.
			super(context, "local_db", null, 26);
		}

		/**
		 * Drops the same tables that onCreate creates, in the same order; JsonStoreTable and
		 * DummyTable use drop instead of dropTable.
		 */
		public void dropAllTables(SQLiteDatabase db) {
			new FaceImageTable(db).dropTable();
			new FingerPrintTable(db).dropTable();
			new PartnerTable(db).dropTable();
			new UserTable(db).dropTable();
			new PartnerActivityTable(db).dropTable();
			new LoggedEventTable(db).dropTable();
			new OrgNodeTable(db).dropTable();
			new OrgNodeLinkTable(db).dropTable();
			new JsonStoreTable(db).drop();
			new DummyTable(db).drop();
			new GeoLocationTable(db).dropTable();
			new WorkSessionTable(db).dropTable();
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			new FaceImageTable(db).createTable();
			new FingerPrintTable(db).createTable();
			new PartnerTable(db).createTable();
			new UserTable(db).createTable();
			new PartnerActivityTable(db).createTable();
			new LoggedEventTable(db).createTable();
			new OrgNodeTable(db).createTable();
			new OrgNodeLinkTable(db).createTable();
			new JsonStoreTable(db).create();
			new DummyTable(db).create();
			new GeoLocationTable(db).createTable();
			new WorkSessionTable(db).createTable();
			this.resetSyncPreferences();
		}

		/**
		 * Applies the upgrade or downgrade steps for each version between the
		 * old and the new one.
		 * 
		 * @param db
		 *            db instance
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, String.format(
					"Upgrading database from version %s to %s", oldVersion,
					newVersion));
			// Each target version from oldVersion+1 up to newVersion gets its own step: 2 adds
			// columns, 25 marks rows dirty, and any other version drops and recreates all tables.
			// For example, 24 to 26 runs markRecordsDirty for 25, then recreateDatabase for 26,
			// which discards the rows just marked.
			if (newVersion > oldVersion) {
				for (int v = oldVersion + 1; v <= newVersion; ++v) {
					Log.w(TAG, "Upgrading from " + (v - 1) + " to " + v);
					switch (v) {
					case 2: {
						this.addSyncColumns(db);
						break;
					}
					case 25: {
						this.markRecordsDirty(db);
						break;
					}
					default:
						this.recreateDatabase(db);
						break;
					}
				}
			} else {
				// Visits v from oldVersion down to newVersion+1; for example, 3 to 1 visits 3 and
				// then 2. Only version 2 has a step here.
				for (int v = oldVersion; v > newVersion; --v) {
					Log.w(TAG, "Downgrading from " + v + " to " + (v - 1));
					switch (v) {
					case 2: {
						this.revertVersion2(db);
						break;
					}
					}
				}
			}
		}

		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// newVersion is below oldVersion here, so onUpgrade takes its downgrade branch.
			this.onUpgrade(db, oldVersion, newVersion);
		}

		public void resetSyncPreferences() {
			// Set preferences to ensure a fresh synchronization in its next
			// run.
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(AppDatabase.this.context);
			// commit writes synchronously and returns false on failure; that result is turned into
			// an exception, so table creation stops instead of keeping the old markers.
			if (!settings.edit().putInt("lastSynchedRev", 0)
					.putString("lastSynchedTimestamp", "1970-01-01 00:00:00.000").commit()) {
				throw new RuntimeException(
						"Can't commit SharedPreferences edit lastSynchedRev");
			}
		}

		/**
		 * Adds the score and location columns to partner_activity and a removed column to fingers
		 * and partner with ALTER TABLE, keeping the existing rows.
		 */
		private void addSyncColumns(SQLiteDatabase db) {
			db.execSQL("alter table partner_activity add score1 integer");
			db.execSQL("alter table partner_activity add score2 integer");
			db.execSQL("alter table partner_activity add score3 integer");
			db.execSQL("alter table partner_activity add locProvider text");
			db.execSQL("alter table partner_activity add locAccuracy float");
			db.execSQL("alter table partner_activity add locLatitude double");
			db.execSQL("alter table partner_activity add locLongitude double");
			db.execSQL("alter table partner_activity add locAltitude double");
			db.execSQL("alter table fingers add removed integer");
			db.execSQL("alter table partner add removed integer");
		}

		/**
		 * Sets localDirty on every faces row and on the partner rows that have a profile picture,
		 * so the dirty queries select them again.
		 */
		private void markRecordsDirty(SQLiteDatabase db) {
			db.execSQL("update faces set localDirty=1");
			db.execSQL("update partner set localDirty=1 where profilePictureId is not null");
		}

		/**
		 * Used for every version step that has no case of its own.
		 */
		private void recreateDatabase(SQLiteDatabase db) {
			this.dropAllTables(db);
			this.onCreate(db);
		}

		private void revertVersion2(SQLiteDatabase db) {
		}
	}
}
