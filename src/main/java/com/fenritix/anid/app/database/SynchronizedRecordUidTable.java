/*
 * Base class for a table keyed by a UUID stored as a blob, with the same sync metadata columns as
 * the long-keyed table. Because uuid is not an integer key, SQLite's rowid is a separate value:
 * every query that feeds fillRecord selects rowid alongside *, and writes copy the resulting rowid
 * onto the record. UUID conditions go into SQL as literals built by CursorValues.toSqlLiteral
 * rather than as bound arguments. The write methods differ in whether they stamp metadata (insert,
 * insertOrReplace, update) or keep it as given (store, updateWithoutMeta), and in whether they
 * check the row count. Most of them publish a change event when a handler class is set.
 */
package com.fenritix.anid.app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.model.UuidKeyedRecord;
import app.model.UuidKeyedUid;

import com.fenritix.anid.util.EventBusFacade;
import com.fenritix.anid.web.service.pojo.SynchronizedRecordUid;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public abstract class SynchronizedRecordUidTable<E extends SynchronizedRecordUid> {

    private static final String TAG = SynchronizedRecordUidTable.class.getSimpleName();


    /**
     * Maps true to 1 and false to 0.
     */
    public static int booleanToInt(boolean b) {
        return ((b) ? 1 : 0);
    }

    /**
     * Only 1 maps to true; any other value gives false.
     */
    public static boolean intToBoolean(int n) {
        return ((n == 1) ? true : false);
    }

    /**
     * Instantiated per change or delete, given the UUID, and published; while null, no event is
     * sent.
     */
    private Class<? extends UuidKeyedRecord> changeHandler;
    private Class<? extends UuidKeyedUid> deleteHandler;

    private SQLiteDatabase database;

    private String tableName;

    public SynchronizedRecordUidTable(SQLiteDatabase database, String tableName) {
        this.database = database;
        this.tableName = tableName;
    }

    /**
     * Returns the column definition for CREATE TABLE statement.
     *
     * @return column definition
     */
    public String getColumnDefinitions() {
        // uuid is a blob holding the bytes from CursorValues.uuidToBytes; the other four columns
        // match the long-keyed table and are read and written by name.
        return "uuid blob primary key, localDirty integer, localDeleted Integer"
                + ", lastModifiedBy integer, lastModifiedAt datetime";
    }

    /**
     * Returns a unique index constraint for create table statement.
     *
     * @return unique index constraint
     */
    public String getUniqueConstraint() {
        // Starts with a comma because createTable appends it directly after the column list.
        return ", UNIQUE(uuid) ";
    }

    /**
     * Returns the number of rows of the table.
     *
     * @return row count
     */
    public long count() {
        String sql = "SELECT count(*) FROM " + tableName;
        Cursor cursor = this.database.rawQuery(sql, null);
        // count(*) always returns one row, so the exception is reached only if the query yields
        // nothing.
        if (cursor.moveToFirst()) {
            long result = cursor.getLong(0);
            cursor.close();
            return result;
        } else {
            throw new RuntimeException("Can't move to cursor's first.");
        }
    }

    /**
     * Returns the number of unsynchronized rows inside the table.
     *
     * @return row count
     */
    public int countUnsynced() {
        // Counts only rows flagged localDirty=1; unlike the long-keyed table, the key itself never
        // marks a row as unsynced.
        return countWhere("localDirty=1", null);
    }

    /**
     * filter is pasted after WHERE as it is, and args bind its ? placeholders; null counts every
     * row.
     */
    public int countWhere(String filter, String[] args) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT count(*) FROM ").append(this.tableName).append(filter != null ? " WHERE " + filter : "");
        Cursor cursor = this.database.rawQuery(sql.toString(), args);
        cursor.moveToFirst();
        int result = cursor.getInt(0);
        cursor.close();
        return result;
    }

    /**
     * Creates table and index.
     */
    public void createTable() {
        // For a table named faces, this builds CREATE TABLE faces(uuid blob primary key, ...,
        // UNIQUE(uuid) ); and then adds the localDirty index.
        StringBuilder sql = new StringBuilder()
                .append("CREATE TABLE ").append(this.tableName).append("(")
                .append(getColumnDefinitions())
                .append(getUniqueConstraint())
                .append(");");
        this.database.execSQL(sql.toString());

        createIndex();
    }

    /**
     * Creates table index.
     */
    public void createIndex() {
        // The index has no IF NOT EXISTS, so a second call on the same table fails.
        this.execSql(new StringBuilder()
                .append("CREATE INDEX ").append(this.getTableName()).append("_idx00")
                .append(" ON ").append(this.getTableName()).append("(").append("localDirty)")
                .toString());
    }

    public int deleteByUuid(UUID uuid) {
        // The UUID is embedded as a literal, so no whereArgs are passed; the delete event fires
        // only when a row was removed.
        int rowsDeleted = database.delete(this.tableName, "uuid=" + CursorValues.toSqlLiteral(uuid), null);
        if (rowsDeleted > 0) {
            onDeleted(uuid);
        }
        return rowsDeleted;
    }

    /**
     * Deletes the records referenced by the given uuid's
     *
     * @param uuids comma separated list of the uuid's
     * @return the number of deleted rows
     */
    public int delete(String uuids) {
        int rowsDeleted = 0;
        // Each comma-separated piece goes through UUID.fromString, which throws
        // IllegalArgumentException on a malformed piece; null or empty input returns 0.
        if ((uuids != null) && !"".equals(uuids)) {
            String[] uuidsArray = uuids.split(",");
            for (String uuid : uuidsArray) {
                rowsDeleted += deleteByUuid(UUID.fromString(uuid));
            }
        }
        return rowsDeleted;
    }

    /**
     * Drops the table.
     */
    public void dropTable() {
        this.execSql("DROP TABLE IF EXISTS " + this.tableName);
    }

    /**
     * Executes the given SQL statement.
     *
     * @param sql SQL statement
     */
    protected void execSql(String sql) {
        this.database.execSQL(sql);
    }

    /**
     * @param cursor Cursor to retrieve record data
     * @param record Record to fill out
     */
    public void fillRecord(Cursor cursor, SynchronizedRecordUid record) {
        // SELECT * does not include rowid for this table, so the cursor must come from a query
        // that selects rowid explicitly, as the queries below do.
        record.setRowid(cursor.getLong(cursor.getColumnIndex("rowid")));
        record.setUuid(CursorValues.getUuidByName(cursor,"uuid"));
        record.setLocalDirty((intToBoolean(cursor.getInt(cursor.getColumnIndex("localDirty")))));
        record.setLocalDeleted((intToBoolean(cursor.getInt(cursor.getColumnIndex("localDeleted")))));
        record.setLastUpdatedAt(CursorValues.getDateByName(cursor,"lastModifiedAt"));
        record.setLastUpdatedBy(CursorValues.getLong(cursor, "lastModifiedBy"));
    }

    public List<E> getDirty(Class<E> clazz) {
        // Returns every row with localDirty=1 in the order SQLite yields them.
        return this.queryRecords(clazz, "localDirty=1", null);
    }

    /**
     * Executes a SELECT statement
     *
     * @param filter the WHERE condition of the select statement
     * @param args   the binding arguments of the WHERE condition
     * @return list of E
     */
    public List<E> queryRecords(Class<E> clazz, String filter, String[] args) {
        StringBuilder sql = new StringBuilder();
        // Selects rowid first so fillRecord can read it; no rows give an empty list.
        sql.append("SELECT rowid, * FROM ").append(this.tableName).append(filter != null ? " WHERE " + filter : "");
        Cursor cursor = this.database.rawQuery(sql.toString(), args);
        List<E> results = new ArrayList<E>();
        for (boolean available = cursor.moveToFirst(); available; available = cursor.moveToNext()) {
            E item;
            try {
                item = clazz.newInstance();
            } catch (InstantiationException e) {
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
            this.fillRecord(cursor, item);
            results.add(item);
        }
        cursor.close();
        return results;
    }

    /**
     * order is pasted after ORDER BY as it is, for example "lastModifiedAt DESC"; a null order
     * leaves the row order to SQLite.
     */
    public List<E> queryRecordsOrdered(Class<E> clazz, String filter, String[] args, String order) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT rowid, * FROM ").append(this.tableName)
                .append(filter != null ? " WHERE " + filter : "")
                .append(order != null ? " ORDER BY " + order : "");
        Cursor cursor = this.database.rawQuery(sql.toString(), args);
        List<E> results = new ArrayList<E>();
        for (boolean available = cursor.moveToFirst(); available; available = cursor.moveToNext()) {
            E item;
            try {
                item = clazz.newInstance();
            } catch (InstantiationException e) {
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
            this.fillRecord(cursor, item);
            results.add(item);
        }
        cursor.close();
        return results;
    }


    /**
     * Returns a list of uuid's of records that match to the filter criteria.
     *
     * @param filter the where clause
     * @param args   the binding arguments
     * @return list of uuid's
     */
    public List<UUID> queryUuids(String filter, String[] args) {
        // Selects only the uuid column, so each row is decoded from column 0 with
        // CursorValues.getUuid.
        String sql = new StringBuilder()
                .append("SELECT uuid FROM ").append(this.tableName).append(filter != null ? " WHERE " + filter : "")
                .toString();
        Cursor cursor = this.database.rawQuery(sql, args);
        List<UUID> uuids = new ArrayList<>();
        for (boolean available = cursor.moveToFirst(); available; available = cursor.moveToNext()) {
            uuids.add(CursorValues.getUuid(cursor, 0));
        }
        cursor.close();
        return uuids;
    }

    /**
     * Finds the record by a given uuid and returns the result.
     * 
     * @param uuid uuid
     * @return the record or null
     */
    public E findByUuid(Class<E> clazz, UUID uuid) {
        // Returns null when no row has this UUID; the cursor is closed on both paths.
        String sql = "SELECT rowid, * FROM " + this.tableName + " WHERE uuid=" + CursorValues.toSqlLiteral(uuid);
        Cursor cursor = this.database.rawQuery(sql, null);
        E result = null;
        if (cursor.moveToFirst()) {
            try {
                result = clazz.newInstance();
            } catch (InstantiationException e) {
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
            this.fillRecord(cursor, result);
            cursor.close();
        } else {
            cursor.close();
        }

        return result;
    }

    public E getById(Class<E> clazz, long rowid) {
        // Looks up the SQLite rowid that fillRecord and the insert methods store on records.
        String sql = "SELECT rowid, * FROM " + this.tableName + " WHERE rowid=?";
        Cursor cursor = this.database.rawQuery(sql, new String[]{
                Long.toString(rowid)});
        E result;
        if (cursor.moveToFirst()) {
            try {
                result = clazz.newInstance();
            } catch (InstantiationException e) {
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
            this.fillRecord(cursor, result);
            cursor.close();
        } else {
            result = null;
            cursor.close();
        }

        return result;
    }

    /**
     * Returns the database instance assigned to the table.
     *
     * @return the database
     */
    protected SQLiteDatabase getDatabase() {
        return this.database;
    }

    /**
     * Returns the table name.
     *
     * @return table name
     */
    public String getTableName() {
        return this.tableName;
    }

    /**
     * Inserts the given record and assigns the returned rowid to the rowid
     * attribute.
     *
     * @param record the inserted record
     * @return the rowid
     */
    public synchronized long insert(E record) {
        // synchronized on this wrapper, so inserts through it do not interleave. The method stamps
        // dirty, the partner id and the time before writing. A failed database.insert returns -1,
        // which is stored on the record and returned without an exception, and the change event is
        // still published.
        record.setLocalDirty(true);
        record.setLastUpdatedBy(AppDatabase.getInstance().getCurrentUserId());
        record.setLastUpdatedAt(new Date());
        ContentValues values = this.toContentValues(record);
        long rowid = this.database.insert(tableName, null, values);
        record.setRowid(rowid);

        this.onChanged(record.getUuid());
        return rowid;
    }

    public void insertOrReplace(E record) {
        record.setLocalDirty(true);
        record.setLastUpdatedBy(AppDatabase.getInstance().getCurrentUserId());
        record.setLastUpdatedAt(new Date());
        ContentValues values = this.toContentValues(record);
        // Replaces any row with the same uuid; -1 is turned into an exception before the rowid is
        // copied onto the record.
        long rowid = this.database.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        if (rowid == -1) {
            throw new RuntimeException("Insert or replace failure.");
        }
        record.setRowid(rowid);
        this.onChanged(record.getUuid());
    }

    public void store(E record) {
        // Writes the record with its metadata exactly as given, with no dirty flag or stamp,
        // replacing any row with the same uuid.
        ContentValues values = this.toContentValues(record);
        long rowid = this.database.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        if (rowid == -1) {
            throw new RuntimeException("Insert or replace failure.");
        }
        record.setRowid(rowid);
        this.onChanged(record.getUuid());
    }

    private void onDeleted(UUID recordId) {
        if (deleteHandler != null) {
            try {
                // Publishes whatever setUuid returns on the new handler instance.
                EventBusFacade.publish(deleteHandler.newInstance().setUuid(recordId));
            } catch (InstantiationException e) {
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        
    }

    private void onChanged(UUID recordId) {

        if (changeHandler != null) {
            try {
                // Publishes whatever setUuid returns on the new handler instance.
                EventBusFacade.publish(changeHandler.newInstance().setUuid(recordId));
            } catch (InstantiationException e) {
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected void setDeleteHandler(Class<? extends UuidKeyedUid> clazz) {
        this.deleteHandler = clazz;
    }

    protected void setChangeHandler(Class<? extends UuidKeyedRecord> clazz) {
        this.changeHandler = clazz;
    }


    public ContentValues toContentValues(SynchronizedRecordUid record) {
        ContentValues values = new ContentValues();
        // Stores the UUID as the blob bytes that CursorValues.getUuidByName decodes in fillRecord.
        values.put("uuid", CursorValues.uuidToBytes(record.getUuid()));
        values.put("localDirty", record.getLocalDirty());
        values.put("localDeleted", record.getLocalDeleted());
        values.put("lastModifiedAt", CursorValues.formatDateTime(record.getLastUpdatedAt()));
        values.put("lastModifiedBy", record.getLastUpdatedBy());
        return values;
    }

    public void update(E record) {
        record.setLocalDirty(true);
        record.setLastUpdatedBy(AppDatabase.getInstance().getCurrentUserId());
        record.setLastUpdatedAt(new Date());
        // Throws unless exactly one row matched; the event is published only after a successful
        // update.
        int rowsAffected = this.database.update(this.tableName, this.toContentValues(record),
                "uuid=" + CursorValues.toSqlLiteral(record.getUuid()), null);
        if (rowsAffected != 1) {
            throw new RuntimeException("Update failed.");
        }
        this.onChanged(record.getUuid());
    }

    public void setDirty(UUID uuid, boolean localDirty) {
        ContentValues values = new ContentValues();
        values.put("localDirty", localDirty);
        // Changes only localDirty, with no stamp and no event, and throws unless exactly one row
        // matched.
        int rowsAffected = this.database.update(this.tableName, values, "uuid=" + CursorValues.toSqlLiteral(uuid), null);
        if (rowsAffected != 1) {
            throw new RuntimeException("updateLocalDirty failed.");
        }
    }

    public void updateWithoutMeta(E record) {
        // Writes without stamping metadata or checking the row count, then publishes the change
        // event.
        this.database.update(this.tableName, this.toContentValues(record),
                "uuid=" + CursorValues.toSqlLiteral(record.getUuid()), null);
        this.onChanged(record.getUuid());
    }
}
