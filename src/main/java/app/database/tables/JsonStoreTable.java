/*
 * Keeps JSON documents keyed by a string id in a jsonstore table, with a local dirty flag, save
 * time and content hash per row. put serializes any object with the shared mapper in ServerClient,
 * marks the row dirty and writes it by insert-or-replace; get reads the row back and deserializes
 * it into the requested class. isDirty, setDirty and hasNoMatchingHash let callers check and
 * change the sync state without loading the JSON text. create must run before the other calls; it
 * builds the table, then its index.
 */
package app.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.server.ServerClient;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fenritix.anid.app.database.CursorValues;
import com.fenritix.anid.web.service.pojo.JsonStorePojo;

import java.io.IOException;
import java.util.Date;

public class JsonStoreTable {

    private static final String TAG = JsonStoreTable.class.getSimpleName();

    private SQLiteDatabase database;

    public JsonStoreTable(SQLiteDatabase database) {
        this.database = database;
    }

    public String columnDefinitions() {
       // id is the primary key, so at most one row exists per id.
       return "id text primary key, localDirty integer, savedAt datetime, contentHash integer, jsonData text";
    }

    public String uniqueConstraint() {
        // Appended right after the column list, so the leading comma is required.
        return ", UNIQUE(id) ";
    }

    public void create() {
        String sql = "CREATE TABLE jsonstore(" + columnDefinitions() + uniqueConstraint()+");";
        database.execSQL(sql);
        // Runs after the table exists, since the index refers to it.
        createIndexes();

    }

    protected void execSql(String sql) {
        database.execSQL(sql);
    }

    public void createIndexes() {
        execSql("CREATE INDEX jsonstore_idx00 ON jsonstore(id, savedAt)");
    }

    public int deleteById(String id) {
        // Returns the number of rows deleted, 0 or 1 because id is unique.
        return database.delete("jsonstore","id=?",new String[]{id});
    }
    
    public void drop() {
        String sql = "DROP TABLE IF EXISTS jsonstore";
        execSql(sql);
    }

    public void readPojo(Cursor c, JsonStorePojo item) {
        item.setId(c.getString(c.getColumnIndex("id")));
        // Only a stored 1 counts as dirty; any other value reads as clean.
        item.setDirty(c.getInt(c.getColumnIndex("localDirty"))==1);
        item.setContentHash(CursorValues.getInteger(c,"contentHash"));
        item.setSavedAt(CursorValues.parseDateTime(c.getString(c.getColumnIndex("savedAt"))));
        item.setJsonData(c.getString(c.getColumnIndex("jsonData")));

    }

    public ContentValues toContentValues(JsonStorePojo item) {
        ContentValues result = new ContentValues();
        result.put("id", item.getId());
        result.put("localDirty", item.isDirty());
        result.put("savedAt", CursorValues.formatDateTime(item.getSavedAt()));
        result.put("contentHash", item.getContentHash());
        result.put("jsonData", item.getJsonData());
        return result;
    }

    public JsonStorePojo findById(String id) {
        JsonStorePojo result;
        // Returns the row for id as a new JsonStorePojo, or null when no row matches; the cursor
        // is closed on both paths.
        Cursor c = database.rawQuery("SELECT * FROM jsonstore WHERE id=?",
                new String[]{id});
        if (c.moveToFirst()) {
            result = new JsonStorePojo();
            readPojo(c, result);
            c.close();
        } else {
            c.close();
            result = null;
        }
        return result;
    }


    public void save(JsonStorePojo pojo) {
        // CONFLICT_REPLACE removes any row with the same id before inserting, so the whole row
        // takes the values of this pojo; a result of -1 becomes a RuntimeException.
        long id = database.insertWithOnConflict("jsonstore", null, toContentValues(pojo), SQLiteDatabase.CONFLICT_REPLACE);
        if (id == -1)
            throw new RuntimeException("Insert or replace failure.");
    }

    public boolean isDirty(String id) {
        boolean result;
        // A missing row counts as not dirty.
        Cursor tmpCursor = database.query("jsonstore", new String[] { "localDirty" }, "id=?", new String[]{id}, null, null, null);
        if (tmpCursor.moveToFirst())
            result = 1 == tmpCursor.getInt(0);
        else
            result = false;
        tmpCursor.close();
        return result;
    }

    public boolean hasNoMatchingHash(String id, int hash) {
        boolean result;
        Cursor tmpCursor = database.rawQuery("SELECT 1 FROM jsonstore WHERE id=? AND contentHash=?",
                new String[] { id, Integer.toString(hash) });
        // True when no row has both this id and this hash, so an unknown id also returns true; the
        // hash is bound as its decimal string, for example 42 becomes "42".
        result = !tmpCursor.moveToFirst();
        tmpCursor.close();
        return result;
    }

    public void setDirty(String id, boolean localDirty) {
        ContentValues vals = new ContentValues();
        // Changes only localDirty; savedAt and the JSON stay as they are, and an unknown id
        // updates nothing.
        vals.put("localDirty", localDirty);
        database.update("jsonstore", vals, "id=?", new String[]{id});
    }

    /* Serializes the object and stores it locally, marked as dirty. */
    public void put(String key,Object json) {
        // Reuses an existing row so its contentHash is carried into the replace; a new key starts
        // from an empty pojo.
        JsonStorePojo item = findById(key);
        if (item == null) {
            item = new JsonStorePojo();
            item.setId(key);
        }
        try {
            item.setJsonData(ServerClient.mapper.writeValueAsString(json));
        } catch (JsonGenerationException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // Every put marks the row dirty and stamps the current time, whether or not the JSON
        // changed.
        item.setDirty(true);
        item.setSavedAt(new Date());
        save(item);
    }

    public <T>T get(String id, Class<T> clazz) {
        // Returns null when no row has this id; the cast to T is unchecked, but readValue has
        // already produced an instance of clazz.
        JsonStorePojo pojo = findById(id);
        Object item;
        if (pojo == null) {
            item = null;
        } else {
            try {
                item = ServerClient.mapper.readValue(pojo.getJsonData(), clazz);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return (T) item;
    }

}
