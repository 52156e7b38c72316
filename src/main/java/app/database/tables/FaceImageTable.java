/*
 * Maps rows of the faces table to FaceImagePojo objects and back, on top of a generic
 * synchronized-record table base. The base-class hooks fillRecord and toContentValues are
 * overridden to cast and hand off to readFaceImage and toFaceImageValues, which let super handle
 * the shared columns first and then add the face-specific ones. Further helpers count images per
 * partner, add a partner and removed index, and fetch only a thumbnail by UUID.
 */
package app.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.model.FaceImageRecord;
import app.model.FaceImageUid;

import com.fenritix.anid.app.database.CursorValues;
import com.fenritix.anid.app.database.SynchronizedRecordUidTable;
import com.fenritix.anid.web.service.pojo.FaceImagePojo;
import com.fenritix.anid.web.service.pojo.FaceImageType;
import com.fenritix.anid.web.service.pojo.SynchronizedRecordUid;

import java.util.UUID;

/**
 * Table for the face images of partners
 */

public class FaceImageTable extends SynchronizedRecordUidTable<FaceImagePojo> {

	/**
	 * Projection for getPicture, so the query loads only the thumbnail blob and not the image or
	 * template.
	 */
	private static final String[] thumbnailColumns = { "thumbnail" };


	@Override
	public void fillRecord(Cursor c, SynchronizedRecordUid uid) {
		// Any record passed here must be a FaceImagePojo, or the cast throws ClassCastException.
		readFaceImage(c, (FaceImagePojo) uid);
	}

	@Override
	public ContentValues toContentValues(SynchronizedRecordUid aRecord) {
		return toFaceImageValues((FaceImagePojo) aRecord);
	}

	public FaceImageTable(SQLiteDatabase db) {
		// Gives the base the table name faces and the FaceImageRecord and FaceImageUid classes as
		// change and delete handler classes.
		super(db,"faces");
		setChangeHandler(FaceImageRecord.class);
		setDeleteHandler(FaceImageUid.class);

	}

	@Override
	public String getColumnDefinitions() {
		// The appended text starts with a comma, so it relies on the base definitions being
		// non-empty.
		String result = super.getColumnDefinitions() + 
			", partnerId integer, template blob, " + 
			"image blob , removed integer , imageType integer, " +
			"thumbnail blob , captureDate datetime " 
			;
		return result;
	}

	public int countByPartner(long partnerId, Boolean showRemoved) {
		int result;
		// A null showRemoved counts every image of the partner; true or false also filters on the
		// removed flag, for example partnerId 7 with false binds 7 and the int form of false.
		if (showRemoved == null )
			result = countWhere("partnerId=?",
					new String[] { "" + partnerId });
		else
			result = countWhere("partnerId=? and removed=?",
					new String[] { "" + partnerId, "" + booleanToInt(showRemoved) });
		return result;
	}



	@Override
	public void createIndex() {
		super.createIndex();
		// Backs the partnerId and removed filters used by countByPartner.
		execSql("CREATE INDEX " + getTableName() + "_idx1 ON "
				+ getTableName() + "(partnerId, removed)");

	}

	public void readFaceImage(Cursor src,FaceImagePojo faceImagePojo) {
		// Calls super, not this.fillRecord, which would cast and call back into this method in a
		// loop.
		super.fillRecord(src, faceImagePojo);
		faceImagePojo.setPartnerId(CursorValues.getLong(src, "partnerId"));
		faceImagePojo.setTemplate(src.getBlob(src.getColumnIndex("template")));
		faceImagePojo.setImage(src.getBlob(src.getColumnIndex("image")));
		faceImagePojo.setRemoved(intToBoolean(src.getInt(src.getColumnIndex("removed"))));
		// imageType is stored as the enum ordinal, so reordering FaceImageType changes the meaning
		// of stored rows, and an ordinal out of range throws ArrayIndexOutOfBoundsException.
		faceImagePojo.setImageType(FaceImageType.values()[src.getInt(src.getColumnIndex("imageType"))]);
		faceImagePojo.setThumbnail(src.getBlob(src.getColumnIndex("thumbnail")));
		faceImagePojo.setCaptureDate(CursorValues.parseDateTime(src.getString(src.getColumnIndex("captureDate"))));
	}

	public byte[] getPicture(UUID uuid) {
		byte[] result = null;
		// Returns the thumbnail of the first row whose uuid matches, or null when none does; the
		// cursor is closed after reading.
		Cursor tmpCursor = getDatabase().query(getTableName(), thumbnailColumns, "uuid=" + CursorValues.toSqlLiteral(uuid), null, null, null, null);
		if (tmpCursor.moveToFirst())
			result = tmpCursor.getBlob(0);
		tmpCursor.close();
		return result;
	}

	public ContentValues toFaceImageValues(FaceImagePojo person) {
		ContentValues vals = super.toContentValues(person);
		vals.put("partnerId", person.getPartnerId());
		vals.put("template", person.getTemplate());
		vals.put("image", person.getImage());
		// removed is put as a boolean, which Android binds as 1 or 0, matching the removed=?
		// filter in countByPartner.
		vals.put("removed", person.isRemoved());
		vals.put("imageType", person.getImageType().ordinal());
		vals.put("thumbnail", person.getThumbnail());
		vals.put("captureDate", CursorValues.formatDateTime(person.getCaptureDate()));
		return vals;
	}

}
