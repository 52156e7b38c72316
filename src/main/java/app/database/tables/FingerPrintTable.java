/*
 * Maps rows of the fingers table to FingerPrintPojo objects and back, in the same way as the face
 * image table: the base-class hooks fillRecord and toContentValues cast and delegate to
 * readFingerPrint and toFingerPrintValues, which extend the base columns with template, image,
 * quality and counter fields. Queries filter by partner and the removed flag, optionally by finger
 * position, and two indexes back those filters. deleteOrphans removes prints whose partner row is
 * gone, and updateTimesUsed rewrites one counter without touching other columns.
 */
package app.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import db.FingerPosition;
import app.model.FingerPrintRecord;
import app.model.FingerPrintUid;

import com.fenritix.anid.app.database.CursorValues;
import com.fenritix.anid.app.database.SynchronizedRecordUidTable;
import com.fenritix.anid.web.service.pojo.FingerPrintPojo;
import com.fenritix.anid.web.service.pojo.SynchronizedRecordUid;

import java.util.List;
import java.util.UUID;

/**
 * Table for the partner id, fingerprint template pairs
 */

public class FingerPrintTable extends SynchronizedRecordUidTable<FingerPrintPojo> {


	@Override
	public void fillRecord(Cursor c, SynchronizedRecordUid uid) {
		// The record must be a FingerPrintPojo; otherwise the cast throws ClassCastException.
		readFingerPrint(c, (FingerPrintPojo) uid);
	}


	@Override
	public ContentValues toContentValues(SynchronizedRecordUid aRecord) {
		return toFingerPrintValues((FingerPrintPojo) aRecord);
	}


	public FingerPrintTable(SQLiteDatabase db) {
		// Gives the base the table name fingers and the FingerPrintRecord and FingerPrintUid
		// classes as change and delete handler classes.
		super(db,"fingers");
		setChangeHandler(FingerPrintRecord.class);
		setDeleteHandler(FingerPrintUid.class);
	}


	@Override
	public String getColumnDefinitions() {
		// Small numeric values use int2; the list is appended after the base columns, hence the
		// leading comma.
		String result = super.getColumnDefinitions() + 
			", partnerId integer, "+
			"template blob, " + 
			"image blob, " +
			"quality int2, " +
			"minutiaeCnt int2, " +
			"g int2, " +
			"safisMinutiaeCnt int2, " +
			"safisIsoTemplate blob, " +
			"removed integer, " + 
			"scanner text, " +
			"timesUsed integer, " +
			"fingerPos int2";
		return result;
	}

	public int countByPartner(long partnerId, Boolean showRemoved) {
		int result;
		// A null showRemoved ignores the removed flag; true or false matches it, the same rule
		// listByPartner uses.
		if (showRemoved == null)
			result = countWhere("partnerId=?",
					new String[] { "" + partnerId });
		else
			result = countWhere("partnerId=? and removed=?",
					new String[] { "" + partnerId, "" + booleanToInt(showRemoved) });
		return result;
	}

/* counts the partner's non-removed prints whose finger position is unknown */
	public int countUnknownFingerByPartner(Long partnerId) {
		int result;
			// Always excludes removed prints and compares fingerPos with the code of
			// FingerPosition.UNKNOWN_FINGER, the same int form that is written to that column.
			result = countWhere("partnerId=? and removed=0 and fingerPos=?",
					new String[] { "" + partnerId, "" + FingerPosition.UNKNOWN_FINGER.getCode() });
		return result;
	}

	@Override
	public void createIndex() {
		super.createIndex();
		// idx1 serves partner-scoped lookups, idx2 filters on removed alone.
		execSql("CREATE INDEX " + getTableName() + "_idx1 ON "
				+ getTableName() + "(partnerId, removed)");
		execSql("CREATE INDEX " + getTableName() + "_idx2 ON "
				+ getTableName() + "(removed)");
	}

	public void deleteOrphans() {
		// Removes every print whose partnerId matches no _id in the partner table; it runs plain
		// SQL, so the base-class handlers are not involved.
		getDatabase().execSQL("DELETE FROM "+getTableName()+" WHERE partnerId NOT IN (SELECT _id from partner)");
	}

	public void readFingerPrint(Cursor src,FingerPrintPojo fingerPrintPojo) {
		// super.fillRecord reads the base columns; calling this.fillRecord instead would dispatch
		// back into this method.
		super.fillRecord(src, fingerPrintPojo);
		fingerPrintPojo.setPartnerId(CursorValues.getLong(src, "partnerId"));
		fingerPrintPojo.setTemplate(src.getBlob(src.getColumnIndex("template")));
		fingerPrintPojo.setImage(src.getBlob(src.getColumnIndex("image")));
		fingerPrintPojo.setQuality(CursorValues.getShort(src, "quality"));
		fingerPrintPojo.setMinutiaeCnt(CursorValues.getShort(src, "minutiaeCnt"));
		fingerPrintPojo.setG(CursorValues.getShort(src, "g"));
		fingerPrintPojo.setSafisMinutiaeCnt(CursorValues.getShort(src, "safisMinutiaeCnt"));
		fingerPrintPojo.setSafisIsoTemplate(src.getBlob(src.getColumnIndex("safisIsoTemplate")));
		fingerPrintPojo.setRemoved(intToBoolean(src.getInt(src.getColumnIndex("removed"))));
		fingerPrintPojo.setScanner(src.getString(src.getColumnIndex("scanner")));
		fingerPrintPojo.setTimesUsed(src.getInt(src.getColumnIndex("timesUsed")));
		// fingerPos holds the raw int code, the value countUnknownFingerByPartner compares
		// against.
		fingerPrintPojo.setFingerPos(src.getInt(src.getColumnIndex("fingerPos")));
	}

	public List<FingerPrintPojo> listByPartner(long partnerId, Boolean showRemoved) {
		List<FingerPrintPojo> result;
		// Builds FingerPrintPojo objects through the base queryRecords; a null showRemoved returns
		// all of the partner's prints.
		if (showRemoved == null)
			result = queryRecords(FingerPrintPojo.class, "partnerId=?",
					new String[] { "" + partnerId });
		else
			result = queryRecords(FingerPrintPojo.class,"partnerId=? and removed=?",
					new String[] { "" + partnerId, "" + booleanToInt(showRemoved) });
		return result;
	}


	public ContentValues toFingerPrintValues(FingerPrintPojo person) {
		// Starts from the base values so the shared columns are set first, then adds the
		// fingerprint fields.
		ContentValues vals = super.toContentValues(person);

		vals.put("partnerId", person.getPartnerId());
		vals.put("template", person.getTemplate());
		vals.put("image", person.getImage());
		vals.put("quality", person.getQuality());
		vals.put("minutiaeCnt", person.getMinutiaeCnt());
		vals.put("g", person.getG());
		vals.put("safisMinutiaeCnt", person.getSafisMinutiaeCnt());
		vals.put("safisIsoTemplate", person.getSafisIsoTemplate());
		// removed is put as a boolean, which Android binds as 1 or 0, matching the removed=? and
		// removed=0 filters above.
		vals.put("removed", person.isRemoved());
		vals.put("scanner",person.getScanner());
		vals.put("timesUsed", person.getTimesUsed());
		vals.put("fingerPos", person.getFingerPos());

		return vals;
	}

	public void updateTimesUsed(UUID uud, int times) {
		// Writes only timesUsed for the row with this uuid and leaves every other column as it is;
		// with no matching row nothing changes.
		ContentValues vals = new ContentValues();
		vals.put("timesUsed", times);
		String where = "uuid=" + CursorValues.toSqlLiteral(uud);
		getDatabase().update(getTableName(), vals, where, null);
	}
}
