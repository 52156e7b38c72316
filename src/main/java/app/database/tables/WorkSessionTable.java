/*
 * Maps work session records to and from rows of the worksessions SQLite table and answers
 * per-partner time lookups on it. readSession fills a record from a cursor row, and
 * toContentValues builds the row to write; the base class reaches both through the overridden
 * fillRecord and toContentValues. Datetime parameters in every query are built with the same
 * CursorValues.formatDateTime used on write, so WHERE comparisons against beginAt see values in
 * the stored form. Cursors opened here are closed before each method returns.
 */
package app.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenritix.anid.app.database.CursorValues;
import com.fenritix.anid.app.database.SynchronizedRecordUidTable;
import app.model.GeoLocationRecord;
import app.model.GeoLocationUid;
import com.fenritix.anid.web.service.pojo.SynchronizedRecordUid;
import com.fenritix.anid.web.service.pojo.session.WorkSessionPojo;

import java.util.Date;
import java.util.List;
import java.util.UUID;

public class WorkSessionTable extends SynchronizedRecordUidTable<WorkSessionPojo> {
    private static final String logTag = WorkSessionTable.class.getSimpleName();
    /**
     * Single-column projection, so findOpenSessionUuid can read the uuid at column index 0.
     */
    private static final String[] uuidProjection = new String[]{"uuid"};

    /**
     * Both overrides cast the base-typed record to WorkSessionPojo, so passing any other
     * SynchronizedRecordUid subtype fails with ClassCastException.
     */
    @Override public void fillRecord(Cursor c, SynchronizedRecordUid r) { readSession(c, (WorkSessionPojo) r); }
    @Override public ContentValues toContentValues(SynchronizedRecordUid r) { return toContentValues((WorkSessionPojo) r); }
    public WorkSessionTable(SQLiteDatabase db) {
        super(db, "worksessions");
        setChangeHandler(GeoLocationRecord.class);
        setDeleteHandler(GeoLocationUid.class);
    }

    @Override
    public String getColumnDefinitions() {
        // Appended after the base columns with a comma. Flags are stored as integers, hours and
        // money as numeric, and beginId and endId as blobs holding the bytes from
        // CursorValues.toBytes.
        return super.getColumnDefinitions() + ", " + "partnerId integer, projectId integer, teamId integer, task text, locationId integer, " +
                "day date, month date, " +
                "beginId blob, beginAt datetime, endId blob, endAt datetime, allocated integer, removed integer, " +
                "merged integer, fixed integer, " +
                "hoursTotal numeric, hoursNormal numeric, hoursOT1 numeric, hoursOT2 numeric, hoursOT3 numeric, hoursLunch numeric, hoursTea numeric, " +
                "moneyTotal numeric, moneyNormal numeric, moneyOT1 numeric, moneyOT2 numeric, moneyOT3 numeric, moneyLunch numeric, moneyTea numeric";
    }
    @Override
    public void createIndex() { super.createIndex();
        // The base indexes are created first. The composite index leads with partnerId and then
        // beginAt, which matches the partner filter plus beginAt range used by the lookups below.
        execSql("CREATE INDEX " + this.getTableName() + "_idx1 ON " + this.getTableName() + "(partnerId, beginAt, endAt)");
    }
    /**
     * Only rows with localDirty=0 and a beginAt strictly earlier than the cutoff are deleted, so
     * dirty rows stay however old they are.
     */
    public void deleteBefore(Date beginAt) { String beginAtParam = CursorValues.formatDateTime(beginAt);
        getDatabase().delete(getTableName(), "localDirty=0 and beginAt<?", new String[]{beginAtParam});
    }
    public void readSession(Cursor c, WorkSessionPojo r) {
        // Base fields are filled first. Every later read looks up its column by name, so the
        // cursor must carry all columns, as the rowid, * projection in findLatestSince does.
        super.fillRecord(c, r); r.setPartnerId(CursorValues.getLong(c, "partnerId")); r.setProjectId(CursorValues.getLong(c, "projectId")); r.setTeamId(CursorValues.getLong(c, "teamId")); r.setTask(CursorValues.getString(c, "task"));
        r.setLocationId(CursorValues.getLong(c, "locationId"));
        r.setDay(CursorValues.getDateOnlyByName(c, "day")); r.setMonth(CursorValues.getDateOnlyByName(c, "month"));
        r.setBeginId(CursorValues.getUuidByName(c, "beginId")); r.setBeginAt(CursorValues.getDateByName(c, "beginAt")); r.setEndId(CursorValues.getUuidByName(c, "endId")); r.setEndAt(CursorValues.getDateByName(c, "endAt"));
        // NULL flag columns read as false rather than failing.
        r.setAllocated(CursorValues.getBooleanOrFalse(c, "allocated")); r.setRemoved(CursorValues.getBooleanOrFalse(c, "removed"));
        r.setMerged(CursorValues.getBooleanOrFalse(c, "merged")); r.setFixed(CursorValues.getBooleanOrFalse(c, "fixed"));
        // Values are set on the objects returned by getHours and getMoney, so those must already
        // exist on the record passed in.
        r.getHours().setTotal(CursorValues.getBigDecimal(c, "hoursTotal")); r.getHours().setNormal(CursorValues.getBigDecimal(c, "hoursNormal")); r.getHours().setOt1(CursorValues.getBigDecimal(c, "hoursOT1"));
        r.getHours().setOt2(CursorValues.getBigDecimal(c, "hoursOT2")); r.getHours().setOt3(CursorValues.getBigDecimal(c, "hoursOT3")); r.getHours().setLunch(CursorValues.getBigDecimal(c, "hoursLunch")); r.getHours().setTea(CursorValues.getBigDecimal(c, "hoursTea"));
        r.getMoney().setTotal(CursorValues.getBigDecimal(c, "moneyTotal")); r.getMoney().setNormal(CursorValues.getBigDecimal(c, "moneyNormal")); r.getMoney().setOt1(CursorValues.getBigDecimal(c, "moneyOT1"));
        r.getMoney().setOt2(CursorValues.getBigDecimal(c, "moneyOT2")); r.getMoney().setOt3(CursorValues.getBigDecimal(c, "moneyOT3")); r.getMoney().setLunch(CursorValues.getBigDecimal(c, "moneyLunch")); r.getMoney().setTea(CursorValues.getBigDecimal(c, "moneyTea"));
    }
    /**
     * Runs in two steps: first the uuid lookup, then a full load via findByUuid. It returns null
     * when no open session exists.
     */
    public WorkSessionPojo findOpenSession(long partnerId) { UUID uuid = findOpenSessionUuid(partnerId);
        WorkSessionPojo pojo = null;
        if (uuid != null) { pojo = findByUuid(WorkSessionPojo.class, uuid); }
        return pojo; }
    // Latest session of the partner begun today that has no end yet
    public UUID findOpenSessionUuid(long partnerId) { UUID result = null;
        // Rows that are removed or locally deleted are skipped. Ordering by beginAt desc makes the
        // first row the latest; for example, with an open session begun at 08:00 and another at
        // 13:00, the 13:00 one is returned, and an open session from yesterday is ignored.
        Date startOfDay = CursorValues.getStartOfToday(); String startOfDayParam = CursorValues.formatDateTime(startOfDay);
        Cursor c = getDatabase().query("worksessions", uuidProjection,
                "partnerId=? and beginAt>=? and endAt is null and removed=0 and localDeleted=0",
                new String[]{String.valueOf(partnerId), startOfDayParam}, null, null, "beginAt desc");
        if (c.moveToFirst()) { result = CursorValues.getUuid(c, 0); }
        c.close();
        return result; }
    public Date minBeginAfter(long partnerId, Date day) {
        String dayParam = CursorValues.formatDateTime(day);
        // min() without GROUP BY always yields one row, so moveToFirst succeeds even with no
        // match; the value is then SQL NULL and the result is whatever CursorValues.getDate gives
        // for it. The bound is strict, and removed or locally deleted rows are counted.
        Cursor c = getDatabase().query("worksessions", new String[]{"min(beginAt)"},
                "partnerId=? and beginAt>?",
                new String[]{String.valueOf(partnerId), dayParam},
                null, null, null);
        Date result = null;
        if (c.moveToFirst()) {
            result = CursorValues.getDate(c, 0); }
        c.close();
        return result; }
    public WorkSessionPojo findLatestSince(long partnerId, Date since) { WorkSessionPojo result = null;
        String dayParam = CursorValues.formatDateTime(since);
        // The bound is inclusive (>=). The full row is read, newest beginAt first, into a new pojo
        // through readSession; null is returned when nothing matches.
        Cursor c = getDatabase().query("worksessions", new String[]{"rowid, *"},
                "partnerId=? and beginAt>=? and removed=0 and localDeleted=0",
                new String[]{String.valueOf(partnerId), dayParam},
                null, null, "beginAt desc");
        if (c.moveToFirst()) { result = new WorkSessionPojo(null); readSession(c, result); }
        c.close();
        return result; }
    public Date maxBeginBefore(long partnerId, Date day) {
        String dayParam = CursorValues.formatDateTime(day);
        // Mirror of minBeginAfter: the latest beginAt strictly before the given moment, with the
        // same single-row behaviour and no removed or deleted filter.
        Cursor c = getDatabase().query("worksessions", new String[]{"max(beginAt)"}, "partnerId=? and beginAt<?",
                new String[]{String.valueOf(partnerId), dayParam},
                null, null, null);
        Date result = null;
        if (c.moveToFirst()) {
            result = CursorValues.getDate(c, 0); }
        c.close();
        return result; }
    public List<WorkSessionPojo> listInRange(long partnerId, Date dateFrom, Date dateTo) {
        // The range is half-open and sorted ascending by beginAt; for example, from a day's
        // midnight to the next midnight returns that day's sessions, and each session appears in
        // at most one adjacent range.
        return queryRecordsOrdered(WorkSessionPojo.class,
                "partnerId=? AND beginAt >= ? AND beginAt < ?",
                new String[]{ String.valueOf(partnerId), CursorValues.formatDateTime(dateFrom), CursorValues.formatDateTime(dateTo) },
                "beginAt"); }
    // Session whose begin location has the given id; null if none, throws if several
    public WorkSessionPojo findByBeginId(UUID beginId) {
        // The uuid is inlined as a SQL literal because the column is a blob. No match yields null,
        // exactly one yields the record, and more than one throws.
        WorkSessionPojo result = null; List<WorkSessionPojo> sessions = queryRecords(WorkSessionPojo.class, "beginId=" + CursorValues.toSqlLiteral(beginId), null);
        if (sessions.size() == 1) { result = sessions.get(0); }
        else if (sessions.size() != 0) { throw new RuntimeException("Something bad happened here"); }
        return result; }
    // Session whose end location has the given id; null if none, throws if several
    public WorkSessionPojo findByEndId(UUID endId) {
        // Same rule as findByBeginId, applied to the endId column.
        WorkSessionPojo result = null; List<WorkSessionPojo> sessions = queryRecords(WorkSessionPojo.class, "endId=" + CursorValues.toSqlLiteral(endId), null);
        if (sessions.size() == 1) { result = sessions.get(0); }
        else if (sessions.size() != 0) { throw new RuntimeException("Something bad happened here"); }
        return result; }
    public ContentValues toContentValues(WorkSessionPojo r) { ContentValues cv = super.toContentValues(r);
        cv.put("partnerId", r.getPartnerId()); cv.put("projectId", r.getProjectId()); cv.put("teamId", r.getTeamId()); cv.put("task", r.getTask());
        cv.put("locationId", r.getLocationId());
        cv.put("day", CursorValues.formatDateOnly(r.getDay())); cv.put("month", CursorValues.formatDateOnly(r.getMonth()));
        cv.put("beginId", CursorValues.toBytes(r.getBeginId())); cv.put("beginAt", CursorValues.formatDateTime(r.getBeginAt()));
        cv.put("endId", CursorValues.toBytes(r.getEndId())); cv.put("endAt", CursorValues.formatDateTime(r.getEndAt()));
        cv.put("allocated", r.isAllocated()); cv.put("removed", r.isRemoved());
        cv.put("merged", r.isMerged()); cv.put("fixed", r.isFixed());
        cv.put("hoursTotal", CursorValues.toDouble(r.getHours().getTotal())); cv.put("hoursNormal", CursorValues.toDouble(r.getHours().getNormal())); cv.put("hoursOT1", CursorValues.toDouble(r.getHours().getOt1()));
        cv.put("hoursOT2", CursorValues.toDouble(r.getHours().getOt2()));  cv.put("hoursOT3", CursorValues.toDouble(r.getHours().getOt3())); cv.put("hoursLunch", CursorValues.toDouble(r.getHours().getLunch())); cv.put("hoursTea", CursorValues.toDouble(r.getHours().getTea()));
        cv.put("moneyTotal", CursorValues.toDouble(r.getMoney().getTotal())); cv.put("moneyNormal", CursorValues.toDouble(r.getMoney().getNormal())); cv.put("moneyOT1", CursorValues.toDouble(r.getMoney().getOt1()));
        cv.put("moneyOT2", CursorValues.toDouble(r.getMoney().getOt2()));  cv.put("moneyOT3", CursorValues.toDouble(r.getMoney().getOt3())); cv.put("moneyLunch", CursorValues.toDouble(r.getMoney().getLunch())); cv.put("moneyTea", CursorValues.toDouble(r.getMoney().getTea()));
        return cv; }
}
