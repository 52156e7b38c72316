package app.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenritix.anid.app.database.AppDatabase;
import com.fenritix.anid.app.database.CursorValues;
import com.fenritix.anid.app.database.SynchronizedRecordTable;
import com.fenritix.anid.web.service.pojo.OrgNodeLinkPojo;
import com.fenritix.anid.web.service.pojo.SynchronizedRecord;

import java.util.List;

/**
 * Time-bounded links from a partner to an org node. A link is current when effFrom is not later than
 * now and effTo is null or not earlier than now. The queries below all use this same window.
 */
public class OrgNodeLinkTable extends SynchronizedRecordTable<OrgNodeLinkPojo> {
    public OrgNodeLinkTable(SQLiteDatabase db) {
        super(db, "orgNodeLink");
    }

    @Override
    public String getColumnDefinitions() {
        return super.getColumnDefinitions() + ", partnerId integer, effFrom date, effTo date, orgNodeId integer";
    }

    @Override
    public void createIndex() {
        super.createIndex();
        execSql("CREATE INDEX orgNodeLink_idx1 ON orgNodeLink(partnerId)");
        execSql("CREATE INDEX orgNodeLink_idx2 ON orgNodeLink(orgNodeId)");
    }

    /*
    * handles deletion of a partner.
    * */
    public void deleteLinksOfPartner(long partnerId) {
        // Removes every link of the partner, including past and future ones, not only the current
        // one.
        getDatabase().delete("orgNodeLink","partnerId=?",new String[] {Long.toString(partnerId)});
    }

    /**
     * Loads contents of the given cursor into the object.
     */
    public void loadFromCursor(Cursor cursor, OrgNodeLinkPojo data) {
        super.fillRecord(cursor, data);
        data.setPartnerId(CursorValues.getLong(cursor, "partnerId"));
        data.setOrgNodeId(CursorValues.getLong(cursor, "orgNodeId"));
        // effTo may be null for a link with no end date, since the queries below treat a null
        // effTo as open-ended.
        data.setEffFrom(CursorValues.parseDateTime(cursor.getString(cursor.getColumnIndex("effFrom"))));
        data.setEffTo(CursorValues.parseDateTime(cursor.getString(cursor.getColumnIndex("effTo"))));
    }

    /*
    * returns the orgNode the partner is currently linked to, or null if there is no current link
    * */
    public Long findCurrentOrgNodeId(long partnerId) {
        // datetime('now') is SQLite's UTC time as YYYY-MM-DD HH:MM:SS text and the comparison is
        // textual, so stored effFrom and effTo values must sort the same way as that format for the
        // window to hold.
        Cursor cursor = getDatabase().rawQuery("select onl.orgNodeId from orgnodelink onl where onl.partnerId = ? " +
                "  and onl.effFrom <= datetime('now') " +
                "  and (onl.effTo is null or onl.effTo >= datetime('now'))", new String[]{Long.toString(partnerId)});

        Long lastOrgNodeId = null;
        // Only the first row is read. The query has no ORDER BY, so if two links are current at
        // once the returned id is whichever row SQLite yields first.
        if (cursor.moveToNext()) {
            // get current link
            lastOrgNodeId = cursor.getLong(0);
            cursor.close();
        } else {
            // if partner.getId() does not have any links such partner does not belong to any orgNode
            cursor.close();
        }
        return lastOrgNodeId;
    }

    /**
     * Finds all partners belonging to given orgnode and returns list of their IDs. If orgNodeId is null,
     * it finds all partners who are not linked with any orgNode by their ID.
     */
    public List<Long> findPartnerIdsForOrgNode(Long orgNodeId) {
        if (orgNodeId != null){
            // queryIds gives rowids of the table it runs on, so the partners are selected through
            // the partner table, as in the branch below.
            return AppDatabase.getInstance().getPartnerTable()
                    .queryIds("_id in (select onl.partnerId from orgNodeLink onl where onl.orgNodeId = ? " +
                            "  and effFrom <= datetime('now') " +
                            "  and (effTo is null or effTo >= datetime('now')))",
                    new String[] {Long.toString(orgNodeId)});
        }else{
            // With no org node, the ids come from the partner table. They are every _id without a
            // current link, including partners whose links have all expired or not yet started.
            return AppDatabase.getInstance().getPartnerTable()
                    .queryIds("_id not in (select onl.partnerId from orgNodeLink onl " +
                                    " WHERE effFrom <= datetime('now') " +
                                    "  and (effTo is null or effTo >= datetime('now')))",
                    null);
        }

    }

    public ContentValues toContentValues(OrgNodeLinkPojo olink) {
        ContentValues cv = super.toContentValues(olink);
        cv.put("partnerId", olink.getPartnerId());
        cv.put("effFrom", CursorValues.formatDateTime(olink.getEffFrom()));
        cv.put("effTo", CursorValues.formatDateTime(olink.getEffTo()));
        cv.put("orgNodeId", olink.getOrgNodeId());

        return cv;
    }

    @Override
    public void fillRecord(Cursor cursor, SynchronizedRecord record) {
        // The cast throws ClassCastException for any record that is not an OrgNodeLinkPojo.
        loadFromCursor(cursor, (OrgNodeLinkPojo) record);
    }

    @Override
    public ContentValues toContentValues(SynchronizedRecord record) {
        return toContentValues((OrgNodeLinkPojo) record);
    }
}
