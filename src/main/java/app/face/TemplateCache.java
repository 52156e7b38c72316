/*
 * Loads face detector templates by UUID and keeps up to 2000 of them in an LRU cache. On a miss,
 * getTemplate reads the gzip-compressed template blob from the face image table and deserializes
 * it into a new detector.
 */
package app.face;

import android.database.Cursor;
import android.util.LruCache;

import app.vision.algo.VisionFactory;
import com.fenritix.anid.app.database.AppDatabase;
import com.fenritix.anid.app.database.CursorValues;
import com.fenritix.anid.opencv.algo.Detector;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

public class TemplateCache {
	private static final String[] columns = new String[] {"template"};
	private final LruCache<UUID, Detector> cache = new LruCache<UUID, Detector>( 2000 );

	private Detector loadTemplate( UUID uuid ) {
		Cursor cursor = AppDatabase.getInstance().getDatabase().query(AppDatabase.getInstance().getFaceImageTable().getTableName(), columns,
				"uuid" + "=" + CursorValues.toSqlLiteral( uuid ), null, null, null, null);
		// A UUID with no row throws instead of returning null, so getTemplate never hands back an
		// empty entry.
		if( !cursor.moveToFirst() ) throw new IllegalStateException( "No record?" );

		byte[] template = cursor.getBlob( 0 );
		cursor.close();

		Detector ref = VisionFactory.createDetector();
		try {
			ref.read(new DataInputStream( new GZIPInputStream( new ByteArrayInputStream( template ) ) ) );
		} catch( IOException e ) {
			throw new RuntimeException( e );
		}

		return ref;
	}

	public Detector getTemplate( UUID uuid ) {
		synchronized( cache ) {
			Detector ref = cache.get( uuid );
			// The load runs while holding the cache lock, so concurrent misses are serialized and
			// the same UUID is not loaded twice at once.
			if( ref == null ) cache.put( uuid, ref = loadTemplate( uuid ) );
			return ref;
		}
	}
}
