/*
 * Base class for a table whose rows are keyed by a long _id and carry sync metadata: localDirty,
 * localDeleted, lastModifiedBy and lastModifiedAt. Reads create each result by reflection from a
 * Class with a no-arg constructor and fill it through fillRecord. Writes turn a record into
 * ContentValues through toContentValues. save, update and deleteById then publish an event on
 * EventBusFacade when a subclass has registered a handler class. update stamps the record through
 * AppDatabase.getInstance(), so AppDatabase has to be initialized first.
 */
package com.fenritix.anid.app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.model.LongKeyedRecord;
import app.model.LongKeyedUid;

import com.fenritix.anid.util.EventBusFacade;
import com.fenritix.anid.web.service.pojo.SynchronizedRecord;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class SynchronizedRecordTable<E extends SynchronizedRecord> {

    private static final String TAG = SynchronizedRecordTable.class.getSimpleName();


    /**
     * Only 1 maps to true; 0, 2 or -1 all give false.
     */
    public static boolean intToBoolean(int n) {
        return ((n == 1) ? true : false);
    }

    /**
     * Instantiated once per change or delete, given the record id, and published; while null, no
     * event is sent.
     */
    private Class<? extends LongKeyedRecord> changeHandler;
    private Class<? extends LongKeyedUid> deleteHandler;

    private SQLiteDatabase database;

    private String tableName;

    public SynchronizedRecordTable(SQLiteDatabase database, String tableName) {
        this.database = database;
        this.tableName = tableName;
    }

    /**
     * Returns the column definition for CREATE TABLE statement.
     *
     * @return column definition
     */
    public String getColumnDefinitions() {
        // fillRecord and toContentValues read and write these five columns by name, so an
        // overriding definition has to keep them.
        return "_id integer primary key, localDirty integer, localDeleted Integer"
                + ", lastModifiedBy integer, lastModifiedAt datetime";
    }

    /**
     * Returns a unique index constraint for create table statement.
     *
     * @return unique index constraint
     */
    public String getUniqueConstraint() {
        // Starts with a comma because createTable appends it directly after the column list.
        return ", UNIQUE(_id) ";
    }

    /**
     * Returns the number of rows of the table.
     *
     * @return row count
     */
    public long count() {
        String sql = "SELECT count(*) FROM " + tableName;
        Cursor cursor = this.database.rawQuery(sql, null);
        // count(*) returns one row even for an empty table, so the else branch is reached only if
        // the query yields no row at all.
        if (cursor.moveToFirst()) {
            long result = cursor.getLong(0);
            cursor.close();
            return result;
        } else {
            throw new RuntimeException("Can't move to cursor's first.");
        }
    }

    /**
     * filter is pasted after WHERE as it is, and args bind its ? placeholders in order; a null
     * filter counts every row.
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
        // For a table named partner with the base layout, this builds CREATE TABLE partner(_id
        // integer primary key, ..., lastModifiedAt datetime, UNIQUE(_id) ); and then adds the
        // localDirty index.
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
        // The index is named after the table plus _idx00 and has no IF NOT EXISTS, so running this
        // again on a table that has the index fails.
        this.execSql(new StringBuilder()
                .append("CREATE INDEX ").append(this.getTableName()).append("_idx00")
                .append(" ON ").append(this.getTableName()).append("(").append("localDirty)")
                .toString());
    }

    public int deleteById(long id) {
        int rowsDeleted = database.delete(this.tableName, "_id=?", new String[]{Long.toString(id)});
        // The delete event goes out only when a row was actually removed.
        if (rowsDeleted > 0) {
            onDeleted(id);
        }
        return rowsDeleted;
    }

    /**
     * Deletes the records referenced by the given id's
     *
     * @param ids comma separated list of the id's
     * @return the number of deleted rows
     */
    public int delete(String ids) {
        int rowsDeleted = 0;
        // For "3,4,9" three deletes run and their row counts are summed; null or empty input
        // returns 0. Long.parseLong throws on any piece that is not a plain number, including one
        // with a space after the comma.
        if ((ids != null) && !"".equals(ids)) {
            String[] idsArray = ids.split(",");
            for (String id : idsArray) {
                rowsDeleted += deleteById(Long.parseLong(id));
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
    public void fillRecord(Cursor cursor, SynchronizedRecord record) {
        // Columns are looked up by name, so the cursor must come from a query that includes all
        // five; the two flags pass through intToBoolean.
        record.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        record.setLocalDirty((intToBoolean(cursor.getInt(cursor.getColumnIndex("localDirty")))));
        record.setLocalDeleted((intToBoolean(cursor.getInt(cursor.getColumnIndex("localDeleted")))));
        record.setLastUpdatedAt(CursorValues.getDateByName(cursor,"lastModifiedAt"));
        record.setLastUpdatedBy(CursorValues.getLong(cursor, "lastModifiedBy"));
    }

    public List<E> getDirty(Class<E> clazz) {
        // Selects rows with a negative _id as well as rows flagged localDirty=1.
        return this.queryRecords(clazz, "_id<0 OR localDirty=1", null);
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
        sql.append("SELECT * FROM ").append(this.tableName).append(filter != null ? " WHERE " + filter : "");
        Cursor cursor = this.database.rawQuery(sql.toString(), args);
        List<E> results = new ArrayList<E>();
        // Creates a new instance for each row and wraps any reflection failure in a
        // RuntimeException; a query with no rows returns an empty list.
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
     * Returns a list of rowid's of records that match to the filter criteria.
     *
     * @param filter the where clause
     * @param args   the binding arguments
     * @return list of rowid's
     */
    public List<Long> queryIds(String filter, String[] args) {
        // In the base layout _id is an integer primary key, which SQLite makes an alias of rowid,
        // so these are the _id values.
        String sql = new StringBuilder()
                .append("SELECT rowid FROM ").append(this.tableName).append(filter != null ? " WHERE " + filter : "")
                .toString();
        Cursor cursor = this.database.rawQuery(sql, args);
        List<Long> rowids = new ArrayList<>();
        for (boolean available = cursor.moveToFirst(); available; available = cursor.moveToNext()) {
            rowids.add(cursor.getLong(0));
        }
        cursor.close();
        return rowids;
    }

    /**
     * Finds the record by a given _id and returns the result.
     *
     * @param id _id
     * @return the record or null
     */
    public E findById(Class<E> clazz, long id) {
        String sql = "SELECT * FROM " + this.tableName + " WHERE _id=?";
        Cursor cursor = this.database.rawQuery(sql, new String[]{
                Long.toString(id)});
        E result;
        // Returns null when no row matches; the cursor is closed on both paths.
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

    public E findByRowId(Class<E> clazz, long rowid) {
        // In the base layout rowid and _id are the same column, so this matches the same row as
        // findById.
        String sql = "SELECT * FROM " + this.tableName + " WHERE rowid=?";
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

    public void save(E record) {
        // Negative ids are refused here; getDirty treats any negative-id row as dirty.
        if (record.getId() < 0) {
            throw new RuntimeException("ID should be >= 0");
        }

        // CONFLICT_REPLACE replaces an existing row with the same _id instead of failing. The
        // metadata is written as the record holds it, unlike update, which stamps it; -1 means the
        // insert failed.
        ContentValues values = this.toContentValues(record);
        long result = this.database.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        if (result == -1) {
            throw new RuntimeException("Insert or replace failure.");
        }
        // The rowid returned by the insert equals _id in the base layout, so the event carries the
        // record's id.
        this.onChanged(result);
    }

    private void onDeleted(long recordId) {
        if (deleteHandler != null) {
            try {
                // Publishes whatever setId returns on the new handler instance.
                EventBusFacade.publish(deleteHandler.newInstance().setId(recordId));
            } catch (InstantiationException e) {
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }

    }

    private void onChanged(long recordId) {

        if (changeHandler != null) {
            try {
                EventBusFacade.publish(changeHandler.newInstance().setId(recordId));
            } catch (InstantiationException e) {
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Subclasses call these to enable events; passing null switches them off.
     */
    protected void setDeleteHandler(Class<? extends LongKeyedUid> clazz) {
        this.deleteHandler = clazz;
    }

    protected void setChangeHandler(Class<? extends LongKeyedRecord> clazz) {
        this.changeHandler = clazz;
    }


    public ContentValues toContentValues(SynchronizedRecord record) {
        ContentValues values = new ContentValues();
        values.put("_id", record.getId());
        values.put("localDirty", record.getLocalDirty());
        values.put("localDeleted", record.getLocalDeleted());
        // The date is stored as text from CursorValues.formatDateTime, and fillRecord reads it
        // back with getDateByName.
        values.put("lastModifiedAt", CursorValues.formatDateTime(record.getLastUpdatedAt()));
        values.put("lastModifiedBy", record.getLastUpdatedBy());
        return values;
    }

    /**
     * Updates the record.
     *
     * @param record the updating record
     */
    public void update (E record) {
        // Marks the record dirty and stamps the current partner id and time before writing, so
        // getDirty returns it afterward. The number of matched rows is not checked, and the change
        // event is published either way.
        record.setLocalDirty(true);
        record.setLastUpdatedBy(AppDatabase.getInstance().getCurrentUserId());
        record.setLastUpdatedAt(new Date());
        this.database.update(this.tableName, this.toContentValues(record), "_id = ?",
                new String[]{record.getId().toString()});
        this.onChanged(record.getId());
    }

    /**
     * Changes only localDirty: no metadata stamp and no event.
     */
    public void setDirty(long id, boolean localDirty) {
        ContentValues values = new ContentValues();
        values.put("localDirty", localDirty);
        this.database.update(this.tableName, values, "_id=?", new String[]{Long.toString(id)});
    }

}
