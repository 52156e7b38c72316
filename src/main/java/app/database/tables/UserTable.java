/*
 * Maps user records to the users table and finds a user by username. loadFromCursor and
 * toContentValues mirror each other column for column. findByUserName builds a UserPojo from the
 * first matching row.
 */
package app.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenritix.anid.app.database.CursorValues;
import com.fenritix.anid.app.database.SynchronizedRecordTable;
import com.fenritix.anid.web.service.pojo.SynchronizedRecord;
import com.fenritix.anid.web.service.pojo.UserPojo;
import com.fenritix.anid.web.service.pojo.UserRole;

public class UserTable extends SynchronizedRecordTable<UserPojo> {

    public UserTable(SQLiteDatabase db) {
        super(db, "users");
    }

    @Override
    public String getColumnDefinitions() {
        return super.getColumnDefinitions()
                + ", username text, name text, partnerId integer, removed integer, suspended integer, suspenseReason text, role text";
    }

    public void loadFromCursor(Cursor cursor, UserPojo user) {
        super.fillRecord(cursor, user);
        String role = cursor.getString(cursor.getColumnIndex("role"));
        user.setUserName(cursor.getString(cursor.getColumnIndex("username")));
        user.setName(cursor.getString(cursor.getColumnIndex("name")));
        user.setPartnerId(CursorValues.getLong(cursor, "partnerId"));
        user.setRemoved(intToBoolean(cursor.getInt(cursor.getColumnIndex("removed"))));
        user.setSuspended(intToBoolean(cursor.getInt(cursor.getColumnIndex("suspended"))));
        user.setSuspenseReason(cursor.getString(cursor.getColumnIndex("suspenseReason")));
        // role may be null. A non-null value must be one of the UserRole constant names for
        // valueOf to accept it.
        user.setRole(role != null ? UserRole.valueOf(role) : null);
    }

    /**
     * Only the first row is read, so if several rows share a username one of them is returned.
     * With no match the result is null. The cursor is closed on both paths.
     */
    public UserPojo findByUserName(String username) {
        UserPojo user;
        Cursor cursor = getDatabase().rawQuery("SELECT * FROM users WHERE username=?", new String[]{username});
        if (cursor.moveToFirst()) {
            user = new UserPojo();
            loadFromCursor(cursor, user);
            cursor.close();
        } else {
            cursor.close();
            user = null;
        }
        return user;
    }

    public ContentValues toContentValues(UserPojo user) {
        ContentValues cv = super.toContentValues(user);
        cv.put("username", user.getUserName());
        cv.put("name", user.getName());
        cv.put("partnerId", user.getPartnerId());
        cv.put("removed", user.isRemoved());
        cv.put("suspended", user.isSuspended());
        cv.put("suspenseReason", user.getSuspenseReason());
        // role is written with toString() and read back with valueOf, so the two must yield the
        // same text for the value to survive a round trip. A null role is stored as null.
        cv.put("role", user.getRole() != null ? user.getRole().toString() : null);
        return cv;
    }

    @Override
    public void fillRecord(Cursor cursor, SynchronizedRecord record) {
        loadFromCursor(cursor, (UserPojo) record);
    }

    @Override
    public ContentValues toContentValues(SynchronizedRecord record) {
        return toContentValues((UserPojo) record);
    }
}
