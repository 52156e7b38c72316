/*
 * Maps partner records to the partner table and fills in a default profile picture from stored
 * face images. The constructor registers PartnerRecord2 and PartnerUid with the base class as
 * change and delete handlers. The column definitions and the index build the schema, and
 * loadFromCursor and toContentValues convert the columns in each direction.
 * setDefaultProfilePicture reads a partner, looks up face image ids through AppDatabase, and
 * writes the partner back only when it changed.
 */
package app.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenritix.anid.app.database.AppDatabase;
import com.fenritix.anid.app.database.CursorValues;
import com.fenritix.anid.app.database.SynchronizedRecordTable;
import com.fenritix.anid.web.service.pojo.PartnerRecord;
import com.fenritix.anid.web.service.pojo.SynchronizedRecord;

import java.util.List;
import java.util.UUID;

import app.model.PartnerRecord2;
import app.model.PartnerUid;

public class PartnerTable extends SynchronizedRecordTable<PartnerRecord> {

    public PartnerTable(SQLiteDatabase db) {
        super(db, "partner");
        setChangeHandler(PartnerRecord2.class);
        setDeleteHandler(PartnerUid.class);
    }

    @Override
    public String getColumnDefinitions() {
        return super.getColumnDefinitions()
                + ", externalId text, secondaryId text, name text, email text, mobilePhone text, homePhone text, officePhone text"
                + ", removed integer, pin text, userId integer"
                + ", allowNoVerify integer, askProject integer, profilePictureId blob";
    }

    @Override
    public void createIndex() {
        super.createIndex();
        // Adds an index on the removed flag for filters on that column.
        execSql("CREATE INDEX partner_idx1 ON partner(removed)");
    }

    /*
    * sets the first stored picture of the partner as profile picture if none is set yet.
    * */
    public void setDefaultProfilePicture(long partnerId) {
        // partnerId must name an existing partner, because the record returned by findById is
        // dereferenced at once. A picture that is already set is never replaced. Otherwise the
        // first UUID that queryUuids returns for this partner is taken, and with no face images
        // nothing is written.
        PartnerRecord partner = findById(PartnerRecord.class, partnerId);
        if (partner.getProfilePictureId() == null) {
            List<UUID> uuidList = AppDatabase.getInstance().getFaceImageTable().queryUuids("partnerId=?", new String[]{String.valueOf(partnerId)});
            if (uuidList.size() > 0) {
                partner.setProfilePictureId(uuidList.get(0));
                // The update is written through the partner table obtained from AppDatabase, not
                // through this instance.
                AppDatabase.getInstance().getPartnerTable().update(partner);
            }
        }
    }


    /**
     * Loads contents of the given cursor into the object.
     */
    public void loadFromCursor(Cursor cursor, PartnerRecord data) {
        super.fillRecord(cursor, data);
        data.setExternalId(cursor.getString(cursor.getColumnIndex("externalId")));
        data.setSecondaryId(cursor.getString(cursor.getColumnIndex("secondaryId")));
        data.setName(cursor.getString(cursor.getColumnIndex("name")));
        data.setEmail(cursor.getString(cursor.getColumnIndex("email")));
        data.setMobilePhone(cursor.getString(cursor.getColumnIndex("mobilePhone")));
        data.setHomePhone(cursor.getString(cursor.getColumnIndex("homePhone")));
        data.setOfficePhone(cursor.getString(cursor.getColumnIndex("officePhone")));
        // removed, allowNoVerify and askProject are stored as integers and converted with
        // intToBoolean. profilePictureId is a blob turned back into a UUID.
        data.setRemoved(intToBoolean(cursor.getInt(cursor.getColumnIndex("removed"))));
        data.setPin(cursor.getString(cursor.getColumnIndex("pin")));
        data.setUserId(CursorValues.getLong(cursor, "userId"));
        data.setAllowNoVerify(intToBoolean(cursor.getInt(cursor.getColumnIndex("allowNoVerify"))));
        data.setAskProject(intToBoolean(cursor.getInt(cursor.getColumnIndex("askProject"))));
        data.setProfilePictureId(CursorValues.getUuidByName(cursor, "profilePictureId"));
    }

    public ContentValues toContentValues(PartnerRecord partner) {
        ContentValues cv = super.toContentValues(partner);
        cv.put("externalId", partner.getExternalId());
        cv.put("secondaryId", partner.getSecondaryId());
        cv.put("name", partner.getName());
        cv.put("email", partner.getEmail());
        cv.put("mobilePhone", partner.getMobilePhone());
        cv.put("homePhone", partner.getHomePhone());
        cv.put("officePhone", partner.getOfficePhone());
        // Booleans are handed to ContentValues as Boolean and land in integer columns, which is
        // what intToBoolean in loadFromCursor reads back. profilePictureId goes through
        // CursorValues.toBytes to fit its blob column.
        cv.put("removed", partner.isRemoved());
        cv.put("pin", partner.getPin());
        cv.put("userId", partner.getUserId());
        cv.put("allowNoVerify", partner.isAllowNoVerify());
        cv.put("askProject", partner.isAskProject());
        cv.put("profilePictureId", CursorValues.toBytes(partner.getProfilePictureId()));
        return cv;
    }

    @Override
    public void fillRecord(Cursor cursor, SynchronizedRecord record) {
        // Because of this cast, the base class must pass only partner records here and to the
        // toContentValues override.
        loadFromCursor(cursor, (PartnerRecord) record);
    }

    @Override
    public ContentValues toContentValues(SynchronizedRecord record) {
        return toContentValues((PartnerRecord) record);
    }
}
