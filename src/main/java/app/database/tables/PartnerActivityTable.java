/*
 * Stores partner activity records in partner_activity, looks them up by partner and time, and runs
 * two cleanup passes. toContentValues and loadFromCursor convert every column in both directions.
 * The overrides at the end let the base class call them on generic records. Times are kept as text
 * from CursorValues.formatDateTime, so the deletion cutoff, the exact-time lookup and the latest
 * lookup all compare that text. deleteOlderThan and deleteOrphans work independently of each
 * other. Orphan removal checks this table's references against the partner, fingers and faces
 * tables.
 */
package app.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenritix.anid.app.database.CursorValues;
import com.fenritix.anid.app.database.SynchronizedRecordUidTable;
import com.fenritix.anid.web.service.pojo.PartnerActivity;
import com.fenritix.anid.web.service.pojo.SynchronizedRecordUid;

import java.util.Date;
import java.util.List;

public class PartnerActivityTable extends SynchronizedRecordUidTable<PartnerActivity> {

    @SuppressWarnings("unused")
    private static final String TAG = PartnerActivityTable.class.getSimpleName();

    public PartnerActivityTable(SQLiteDatabase db) {
        super(db, "partner_activity");
    }

    @Override
    public String getColumnDefinitions() {
        return super.getColumnDefinitions() +
                ", partnerId integer, fingerId blob, faceId blob, type text, identType text, dateTime datetime, tz text"
                + ", score1 float, score2 float, score3 float, locProvider text, locAccuracy float, locLatitude double, locLongitude double, locAltitude double"
                + ", locationId integer, scanningTime integer, extractTime integer, identifyTime integer"
                + ", activityOrgNodeId integer, task text, creatorPartnerId integer"
                + ", scanner text, matchCompares integer, population integer, appVersion integer, auditFrame blob";
    }

    @Override
    public void createIndex() {
        super.createIndex();
        // The single-column indexes serve lookups by partner and the date cutoff. The composite
        // index lets the max(dateTime) subquery in findLatestForPartner be answered per partner.
        execSql("CREATE INDEX partner_activity_idx1 ON partner_activity(partnerId)");
        execSql("CREATE INDEX partner_activity_idx2 ON partner_activity(dateTime)");
        execSql("CREATE INDEX partner_activity_idx3 ON partner_activity(partnerId, dateTime)");
    }

    /**
     * Only rows whose localDirty flag is 0 are removed, so a row that is still flagged stays
     * however old it is. The cutoff is compared as text, which orders correctly only because
     * dateTime is stored in the same formatDateTime format.
     */
    public void deleteOlderThan(Date date) {
        String cutOff = CursorValues.formatDateTime(date);
        getDatabase().delete(getTableName(), "localDirty=0 and dateTime<?", new String[]{cutOff});
    }

    public void deleteOrphans() {
        // Under SQL's NOT IN rules, a NULL fingerId or faceId gives an unknown result and that row
        // is not deleted. Activities with no finger or no face reference therefore survive the
        // second and third statements. Each statement runs separately.
        getDatabase().execSQL("DELETE FROM " + getTableName() + " WHERE partnerId NOT IN (SELECT _id from partner)");
        getDatabase().execSQL("DELETE FROM " + getTableName() + " WHERE fingerId NOT IN (SELECT uuid from fingers)");
        getDatabase().execSQL("DELETE FROM " + getTableName() + " WHERE faceId NOT IN (SELECT uuid from faces)");
    }

    /**
     * Loads contents of the given cursor into the object.
     */
    public void loadFromCursor(Cursor cursor, PartnerActivity data) {
        super.fillRecord(cursor, data);
        String identType = cursor.getString(cursor.getColumnIndex("identType"));
        data.setPartnerId(CursorValues.getLong(cursor, "partnerId"));
        data.setCreatorPartnerId(CursorValues.getLong(cursor, "creatorPartnerId"));
        data.setActivityOrgNodeId(CursorValues.getLong(cursor, "activityOrgNodeId"));
        data.setTask(cursor.getString(cursor.getColumnIndex("task")));
        // fingerId and faceId are blobs written by CursorValues.toBytes in toContentValues and
        // turned back into UUIDs here.
        data.setFingerId(CursorValues.getUuidByName(cursor, "fingerId"));
        data.setFaceId(CursorValues.getUuidByName(cursor, "faceId"));
        data.setType(PartnerActivity.ActivityType.valueOf(cursor.getString(cursor.getColumnIndex("type"))));
        // identType may be null and is mapped back to null. type is passed straight to valueOf, so
        // it must hold a constant name.
        data.setIdentType(identType != null ? PartnerActivity.IdentificationType.valueOf(identType) : null);
        data.setScore1(CursorValues.getFloat(cursor, "score1"));
        data.setScore2(CursorValues.getFloat(cursor, "score2"));
        data.setScore3(CursorValues.getFloat(cursor, "score3"));
        data.setLocProvider(cursor.getString(cursor.getColumnIndex("locProvider")));
        data.setLocAccuracy(CursorValues.getFloat(cursor, "locAccuracy"));
        data.setLocLatitude(CursorValues.getDouble(cursor, "locLatitude"));
        data.setLocLongitude(CursorValues.getDouble(cursor, "locLongitude"));
        data.setLocAltitude(CursorValues.getDouble(cursor, "locAltitude"));
        data.setLocationId(CursorValues.getLong(cursor, "locationId"));
        data.setScanningTime(CursorValues.getInteger(cursor, "scanningTime"));
        data.setExtractTime(CursorValues.getInteger(cursor, "extractTime"));
        data.setIdentifyTime(CursorValues.getInteger(cursor, "identifyTime"));
        data.setScanner(cursor.getString(cursor.getColumnIndex("scanner")));
        data.setMatchCompares(CursorValues.getInteger(cursor, "matchCompares"));
        data.setPopulation(cursor.getInt(cursor.getColumnIndex("population")));
        data.setAppVersion(cursor.getInt(cursor.getColumnIndex("appVersion")));
        data.setAuditFrame(cursor.getBlob(cursor.getColumnIndex("auditFrame")));
        data.setDateTime(CursorValues.parseDateTime(cursor.getString(cursor.getColumnIndex("dateTime"))));
        data.setTz(cursor.getString(cursor.getColumnIndex("tz")));
    }

    /**
     * Finds and return most recent PartnerActivity for given employee ID.
     */
    public PartnerActivity findLatestForPartner(long partnerId) {
        // The same id fills both placeholders: the outer filter and the subquery that finds that
        // partner's largest dateTime. If two rows share that maximum, both come back and the first
        // in the returned list is chosen. With no activity for the partner the result is null.
        String partnerIdS = Long.toString(partnerId);
        List<PartnerActivity> records =
                queryRecords(PartnerActivity.class,
                        "partnerId = ? " +
                                "and dateTime =" +
                                "(select max(pact.dateTime) from partner_activity pact where pact.partnerId = ?)",
                        new String[]{partnerIdS, partnerIdS});

        return records.size() > 0 ? records.get(0) : null;
    }

    /**
     * Finds the PartnerActivity record for given employee ID at exactly the given timestamp, or null if there is none.
     */
    public PartnerActivity findAtTime(long partnerId, Date dateTime) {

        List<PartnerActivity> records =
                queryRecords(PartnerActivity.class, "partnerId = ? and dateTime = ?",
                        new String[]{String.valueOf(partnerId), CursorValues.formatDateTime(dateTime)});

        // This is an exact text match on the formatted timestamp. No row gives null, one row gives
        // that record, and two or more rows with the same partner and time throw a
        // RuntimeException.
        PartnerActivity record;
        if (records.size() == 1)
            record = records.get(0);
        else if (records.size() == 0)
            record = null;
        else
            throw new RuntimeException("Something got wrong here, this should not happen.");
        return record;
    }

    public ContentValues toContentValues(PartnerActivity activity) {
        ContentValues cv = super.toContentValues(activity);
        cv.put("partnerId", activity.getPartnerId());
        cv.put("creatorPartnerId", activity.getCreatorPartnerId());
        cv.put("activityOrgNodeId", activity.getActivityOrgNodeId());
        cv.put("task", activity.getTask());
        // UUIDs are stored as bytes to match the blob columns. Enums are stored as their name so
        // loadFromCursor can valueOf them back. dateTime goes through formatDateTime so the text
        // comparisons elsewhere in this class line up.
        cv.put("fingerId", CursorValues.toBytes(activity.getFingerId()));
        cv.put("faceId", CursorValues.toBytes(activity.getFaceId()));
        cv.put("type", activity.getType().name());
        cv.put("identType", activity.getIdentType() != null ? activity.getIdentType().name() : null);
        cv.put("score1", activity.getScore1());
        cv.put("score2", activity.getScore2());
        cv.put("score3", activity.getScore3());
        cv.put("locProvider", activity.getLocProvider());
        cv.put("locAccuracy", activity.getLocAccuracy());
        cv.put("locLatitude", activity.getLocLatitude());
        cv.put("locLongitude", activity.getLocLongitude());
        cv.put("locAltitude", activity.getLocAltitude());
        cv.put("locationId", activity.getLocationId());
        cv.put("dateTime", CursorValues.formatDateTime(activity.getDateTime()));
        cv.put("tz", activity.getTz());
        cv.put("scanningTime", activity.getScanningTime());
        cv.put("extractTime", activity.getExtractTime());
        cv.put("identifyTime", activity.getIdentifyTime());
        cv.put("scanner", activity.getScanner());
        cv.put("matchCompares", activity.getMatchCompares());
        cv.put("population", activity.getPopulation());
        cv.put("appVersion", activity.getAppVersion());
        cv.put("auditFrame", activity.getAuditFrame());
        return cv;
    }

    @Override
    public void fillRecord(Cursor cursor, SynchronizedRecordUid record) {
        // The cast fails with ClassCastException for any record that is not a PartnerActivity, and
        // the same holds for the toContentValues override.
        loadFromCursor(cursor, (PartnerActivity) record);
    }

    @Override
    public ContentValues toContentValues(SynchronizedRecordUid record) {
        return toContentValues((PartnerActivity) record);
    }
}
