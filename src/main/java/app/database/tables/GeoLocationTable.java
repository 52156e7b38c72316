/*
 * Stores geolocation records in the geolocations table, adding a display_name text column to the
 * columns the synchronized-record base defines. The base-class hooks fillRecord and
 * toContentValues cast to GeoLocationPojo and delegate to readGeoLocation and toGeoLocationValues,
 * which let super handle the shared columns first.
 */
package app.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenritix.anid.app.database.CursorValues;
import com.fenritix.anid.app.database.SynchronizedRecordTable;
import com.fenritix.anid.web.service.pojo.GeoLocationPojo;
import com.fenritix.anid.web.service.pojo.SynchronizedRecord;

/**
 * Table for the geolocations
 */

public class GeoLocationTable extends SynchronizedRecordTable<GeoLocationPojo> {


	@Override
	public void fillRecord(Cursor c, SynchronizedRecord uid) {
		// Throws ClassCastException for anything other than a GeoLocationPojo.
		readGeoLocation(c, (GeoLocationPojo) uid);
	}


	@Override
	public ContentValues toContentValues(SynchronizedRecord aRecord) {
		return toGeoLocationValues((GeoLocationPojo) aRecord);
	}


	public GeoLocationTable(SQLiteDatabase db) {
		super(db,"geolocations");
	}


	@Override
	public String getColumnDefinitions() {
		String result = super.getColumnDefinitions() + 
			", display_name text " 
			;
		return result;
	}


	public void readGeoLocation(Cursor src,GeoLocationPojo geoLocationPojo) {
		// Must call super here; this.fillRecord would dispatch back into this method.
		super.fillRecord(src, geoLocationPojo);
		geoLocationPojo.setDisplayName(CursorValues.getString(src, "display_name"));
	}


	public ContentValues toGeoLocationValues(GeoLocationPojo geo) {
		ContentValues vals = super.toContentValues(geo);
		vals.put("display_name", geo.getDisplayName());
		return vals;
	}

}
