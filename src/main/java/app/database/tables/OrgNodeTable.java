/*
 * Maps org node records to and from the orgnode table and looks up a node's display name.
 * loadFromCursor and toContentValues convert the same set of columns in opposite directions. The
 * SynchronizedRecord overrides at the end route the base class's generic calls into those two
 * methods. getTeamName reads only the name column and returns fixed text when there is no id or no
 * matching row.
 */
package app.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenritix.anid.app.database.CursorValues;
import com.fenritix.anid.app.database.SynchronizedRecordTable;
import com.fenritix.anid.web.service.pojo.OrgNodePojo;
import com.fenritix.anid.web.service.pojo.SynchronizedRecord;

public class OrgNodeTable extends SynchronizedRecordTable<OrgNodePojo> {

    public OrgNodeTable(SQLiteDatabase db) {
        super(db, "orgnode");
    }

    @Override
    public String getColumnDefinitions() {
        return super.getColumnDefinitions() + ", type text, typeName text, name text, orgPath text, parentOrgId integer, removed integer,tasksDef text";
    }

    public void loadFromCursor(Cursor cursor, OrgNodePojo data) {
        super.fillRecord(cursor, data);
        String type = cursor.getString(cursor.getColumnIndex("type"));
        // type holds the enum constant's name as written by toContentValues, and valueOf fails on
        // any other text, including a null column. typeName is written on save but is not read
        // back here.
        data.setType(OrgNodePojo.OrgNodeType.valueOf(type));
        data.setName(cursor.getString(cursor.getColumnIndex("name")));
        data.setOrgPath(cursor.getString(cursor.getColumnIndex("orgPath")));
        data.setParentOrgId(CursorValues.getLong(cursor, "parentOrgId"));
        data.setRemoved(intToBoolean(cursor.getInt(cursor.getColumnIndex("removed"))));
        data.setTasksDef(cursor.getString(cursor.getColumnIndex("tasksDef")));
    }

    /**
     * A null id gives "No team", and an id that matches no row gives "???? team". The cursor is
     * closed on both query paths.
     */
    public String getTeamName(Long orgNodeId) {
        String res;
        if (orgNodeId == null) {
            res = "No team";
        } else {
            Cursor cursor = getDatabase().query("orgnode", new String[]{"name"}, "_id=?", new String[]{String.valueOf(orgNodeId)}, null, null, null);
            res = cursor.moveToFirst() ? cursor.getString(0) : "???? team";
            cursor.close();
        }
        return res;
    }

    public ContentValues toContentValues(OrgNodePojo orgNode) {
        ContentValues cv = super.toContentValues(orgNode);
        cv.put("type", orgNode.getType().name());
        cv.put("typeName", orgNode.getType().getServerClassName());
        cv.put("name", orgNode.getName());
        cv.put("orgPath", orgNode.getOrgPath());
        cv.put("parentOrgId", orgNode.getParentOrgId());
        cv.put("removed", orgNode.isRemoved());
        cv.put("tasksDef", orgNode.getTasksDef());
        return cv;
    }

    @Override
    public void fillRecord(Cursor cursor, SynchronizedRecord record) {
        loadFromCursor(cursor, (OrgNodePojo) record);
    }

    @Override
    public ContentValues toContentValues(SynchronizedRecord record) {
        return toContentValues((OrgNodePojo) record);
    }
}
