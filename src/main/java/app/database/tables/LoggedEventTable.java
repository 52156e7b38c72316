/*
 * Persists logged events in the logged_event table, one row per event with its type, timestamp,
 * message, scanner, biometric blobs, timings, counts and approval details. The base-class hooks
 * fillRecord and toContentValues cast and delegate to readLoggedEvent and toLoggedEventValues,
 * which extend the base columns. Enums are stored by name and dates as formatted text through
 * CursorValues, and the dateTime index supports deleteOlderThan, which prunes old rows whose
 * localDirty is 0.
 */
package app.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.model.LoggedEventRecord;
import app.model.LoggedEventUid;

import com.fenritix.anid.app.database.CursorValues;
import com.fenritix.anid.app.database.SynchronizedRecordUidTable;
import com.fenritix.anid.web.service.pojo.LoggedEventPojo;
import com.fenritix.anid.web.service.pojo.SynchronizedRecordUid;

import java.util.Date;

public class LoggedEventTable extends SynchronizedRecordUidTable<LoggedEventPojo> {

    private static final String TAG = LoggedEventTable.class.getSimpleName();


    @Override
    public void fillRecord(Cursor c, SynchronizedRecordUid uid) {
        // The record must be a LoggedEventPojo, or the cast throws ClassCastException.
        readLoggedEvent(c, (LoggedEventPojo) uid);
    }

    @Override
    public ContentValues toContentValues(SynchronizedRecordUid aRecord) {
        return toLoggedEventValues((LoggedEventPojo) aRecord);
    }

    public LoggedEventTable(SQLiteDatabase db) {
        // Gives the base the table name logged_event and the LoggedEventRecord and LoggedEventUid
        // classes as change and delete handler classes.
        super(db, "logged_event");
        setChangeHandler(LoggedEventRecord.class);
        setDeleteHandler(LoggedEventUid.class);
    }

    @Override
    public String getColumnDefinitions() {
        // The text begins with a comma, so the base must supply at least one column before it.
        String result = super.getColumnDefinitions() +
                ", type text, " +
                "dateTime datetime, " +
                "message text, " +
                "scanner text, " +
                "template blob, " +
                "image blob, " +
                "thumbnail blob, " +
                "scanningTime integer, " +
                "extractTime integer, " +
                "identifyTime integer, " +
                "otherData blob, " +
                "otherDataFileName text, " +
                "matchCompares integer, " +
                "population integer, " +
                "appVersion integer, " +
                "partnerId integer," +
                "approvalStatus text, "+
                "approvedAt datetime, " +
                "approvedBy text";
        return result;
    }

    @Override
    public void createIndex() {
        super.createIndex();
        // Indexes dateTime, the column deleteOlderThan filters on.
        execSql("CREATE INDEX logged_event_idx1 ON logged_event(dateTime)");
    }

    /**
     * Deletes all non-dirty rows in the logged_event table logged before
     * the given date.
     *
     * @param when  the date of the oldest events to retain
     */
    public void deleteOlderThan(Date when) {
        String whenString = CursorValues.formatDateTime(when);
        // The comparison runs on the formatted strings, so it orders by time only as far as
        // formatDateTime output sorts chronologically; rows with localDirty 1 are kept.
        getDatabase().delete(getTableName(), "localDirty=0 and dateTime<?", new String[]{whenString});
    }

    public void readLoggedEvent(Cursor src, LoggedEventPojo loggedEventPojo) {
        // Calls super so the base columns are read; this.fillRecord would dispatch back into this
        // method.
        super.fillRecord(src, loggedEventPojo);
        // Looked up once because the column is used for both the null test and the read.
        int apporvalStatusCol = src.getColumnIndex("approvalStatus");
        // type is stored by enum name; a null name makes valueOf throw NullPointerException and an
        // unknown one IllegalArgumentException, so every row needs a valid type.
        loggedEventPojo.setType(LoggedEventPojo.EventType.valueOf(src.getString(src.getColumnIndex("type"))));
        loggedEventPojo.setDateTime(CursorValues.parseDateTime(src.getString(src.getColumnIndex("dateTime"))));
        loggedEventPojo.setMessage(src.getString(src.getColumnIndex("message")));
        loggedEventPojo.setScanner(src.getString(src.getColumnIndex("scanner")));
        loggedEventPojo.setTemplate(src.getBlob(src.getColumnIndex("template")));
        loggedEventPojo.setImage(src.getBlob(src.getColumnIndex("image")));
        loggedEventPojo.setThumbnail(src.getBlob(src.getColumnIndex("thumbnail")));
        // Timings are read with CursorValues.getInteger, while the count columns below use plain
        // getInt.
        loggedEventPojo.setScanningTime(CursorValues.getInteger(src, "scanningTime"));
        loggedEventPojo.setExtractTime(CursorValues.getInteger(src, "extractTime"));
        loggedEventPojo.setIdentifyTime(CursorValues.getInteger(src, "identifyTime"));
        loggedEventPojo.setOtherData(src.getBlob(src.getColumnIndex("otherData")));
        loggedEventPojo.setOtherDataFileName(src.getString(src.getColumnIndex("otherDataFileName")));
        loggedEventPojo.setMatchCompares(src.getInt(src.getColumnIndex("matchCompares")));
        loggedEventPojo.setPopulation(src.getInt(src.getColumnIndex("population")));
        loggedEventPojo.setAppVersionInt(src.getInt(src.getColumnIndex("appVersion")));
        loggedEventPojo.setPartnerId(CursorValues.getLong(src, "partnerId"));
        // A null approvalStatus stays null; otherwise the stored name is turned back into the
        // enum.
        loggedEventPojo.setApprovalStatus(src.isNull(apporvalStatusCol) ? null : LoggedEventPojo.ApprovalStatus.valueOf(src.getString(apporvalStatusCol)));
        loggedEventPojo.setApprovedBy(src.getString(src.getColumnIndex("approvedBy")));
        loggedEventPojo.setApprovedAt(CursorValues.parseDateTime(src.getString(src.getColumnIndex("approvedAt"))));
    }

    public ContentValues toLoggedEventValues(LoggedEventPojo loggedEventPojo) {
        ContentValues vals = super.toContentValues(loggedEventPojo);
        // type must be non-null, since name() is called on it.
        vals.put("type", loggedEventPojo.getType().name());
        vals.put("appVersion", loggedEventPojo.getAppVersionInt());
        vals.put("dateTime", CursorValues.formatDateTime(loggedEventPojo.getDateTime()));
        vals.put("message", loggedEventPojo.getMessage());
        vals.put("scanner", loggedEventPojo.getScanner());
        vals.put("template", loggedEventPojo.getTemplate());
        vals.put("image", loggedEventPojo.getImage());
        vals.put("thumbnail", loggedEventPojo.getThumbnail());
        vals.put("scanningTime", loggedEventPojo.getScanningTime());
        vals.put("extractTime", loggedEventPojo.getExtractTime());
        vals.put("identifyTime", loggedEventPojo.getIdentifyTime());
        vals.put("otherData", loggedEventPojo.getOtherData());
        vals.put("otherDataFileName", loggedEventPojo.getOtherDataFileName());
        vals.put("matchCompares", loggedEventPojo.getMatchCompares());
        vals.put("population", loggedEventPojo.getPopulation());
        vals.put("appVersion", loggedEventPojo.getAppVersionInt());
        vals.put("partnerId", loggedEventPojo.getPartnerId());
        // Mirrors the null check on the read side, so a missing approval status round-trips as
        // null.
        vals.put("approvalStatus", loggedEventPojo.getApprovalStatus() == null ? null : loggedEventPojo.getApprovalStatus().name());
        vals.put("approvedBy", loggedEventPojo.getApprovedBy());
        vals.put("approvedAt", CursorValues.formatDateTime(loggedEventPojo.getApprovedAt()));
        return vals;
    }

}
