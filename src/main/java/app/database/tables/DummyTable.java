/*
 * Creates and drops a one-column table named config through the wrapped database; create builds
 * its statement from columnDefinitions and tableConstraints, then calls the empty onTableCreated
 * hook, which a subclass can override to run follow-up statements.
 */
package app.database.tables;

import android.database.sqlite.SQLiteDatabase;

/**
 * Creates and drops the "config" table, which has a single dummy column.
 */

public class DummyTable {

    private static final String TAG = DummyTable.class.getSimpleName();

    private SQLiteDatabase database;

    public DummyTable(SQLiteDatabase database) {
        this.database = database;
    }

    public String columnDefinitions() {
        return "dummy integer ";
    }

    public String tableConstraints() {
        return "";
    }

    public void create() {
        // With the empty constraints the statement reads CREATE TABLE config(dummy integer );.
        String sql = "CREATE TABLE config(" + columnDefinitions() + tableConstraints() + ");";
        database.execSQL(sql);
        onTableCreated();
    }

    public void onTableCreated() {
    }

    protected void execSql(String sql) {
        database.execSQL(sql);
    }

    public void drop() {
        String sql = "DROP TABLE IF EXISTS config";
        execSql(sql);
    }


}
