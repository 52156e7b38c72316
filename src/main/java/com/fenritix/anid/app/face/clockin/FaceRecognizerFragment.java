/*
 * A retained fragment that owns a face searcher and supplies it with records from the app
 * database. The anonymous adapter answers two queries: the partner ids that have live face images,
 * and an iterator over one partner's face-image UUIDs. Templates are fetched from templateCache
 * only as the iterator reaches each record. The UUID list for one partner is reused for 20
 * seconds. setPartnerId and recognize are synchronized on the fragment, so a target change cannot
 * interleave with a running search.
 */
package com.fenritix.anid.app.face.clockin;

import android.app.Fragment;
import android.database.Cursor;
import android.os.Bundle;

import com.fenritix.anid.app.AnIDApplication;
import com.fenritix.anid.app.database.AppDatabase;
import com.fenritix.anid.app.database.CursorValues;
import com.fenritix.anid.opencv.algo.FaceRecognizer;

import org.opencv.core.Mat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import app.recognition.FaceAdapter;
import app.recognition.FaceRecord;
import app.recognition.FaceSearcher;
import app.recognition.SearchResult;
import app.face.TemplateCache;

public class FaceRecognizerFragment extends Fragment {
  private final FaceSearcher recognizer =
      new FaceSearcher(
          new FaceAdapter() {
            // cachedPartnerId stays null until the first load, which forces that load; cacheTime
            // holds the wall-clock millis when the last load finished.
            private Long cachedPartnerId;
            private long cacheTime;
            // Every iterator reads this list directly rather than a copy of it, so the list's
            // contents are shared state between loads and iterations.
            private final List<UUID> uuids = new ArrayList<>();

            private Iterator<FaceRecord> newIterator(final long partnerId) {
              return new Iterator() {
                // index is the next position to read in uuids and starts at 0 for each new
                // iterator.
                int index;

                @Override
                public boolean hasNext() {
                  return this.index < uuids.size();
                }

                public FaceRecord nextRecord() {
                  // The cast is needed because the iterator is declared as a raw type, so the list
                  // access is not typed as UUID here.
                  UUID uuid = (UUID) uuids.get(this.index++);
                  // Each record's template is looked up in templateCache when it is reached, not when
                  // the list is loaded.
                  return new FaceRecord(
                      partnerId, uuid, templateCache.getTemplate(uuid));
                }

                @Override
                public void remove() {
                  throw new RuntimeException("Unimplemented");
                }

                // next() returns Object because the iterator is raw; it delegates to the typed
                // nextRecord().
                @Override
                public Object next() {
                  return nextRecord();
                }
              };
            }

            @Override
            public Iterator<FaceRecord> iterateRecords(long partnerId) {
              // The uuid list of the same partner is reused for 20 seconds
              if (cachedPartnerId == null || !cachedPartnerId.equals(partnerId) || System.currentTimeMillis() - cacheTime >= 20000) {
                // The list is cleared before it is refilled, so a reload never keeps UUIDs from
                // the previous partner.
                uuids.clear();
                Cursor cursor =
                    AppDatabase
                        .getInstance()
                        .getDatabase()
                        .query(
                            AppDatabase.getInstance()
                                .getFaceImageTable()
                                .getTableName(),
                            FaceRecognizerFragment.UUID_PROJECTION,
                            "removed=0 and partnerId=?",
                            new String[] {String.valueOf(partnerId)},
                            null,
                            null,
                            null);
                // When the query returns no rows, moveToFirst is false and the list stays empty,
                // so the returned iterator has no records.
                for (boolean moveToFirst = cursor.moveToFirst();
                    moveToFirst;
                    moveToFirst = cursor.moveToNext()) {
                  uuids.add(CursorValues.getUuid(cursor, 0));
                }
                cursor.close();
                // The timestamp is taken after the query, so the 20-second window is counted from
                // the end of the load.
                cachedPartnerId = Long.valueOf(partnerId);
                cacheTime = System.currentTimeMillis();
              }
              return newIterator(partnerId);
            }

            @Override
            public List<Long> listRecordIds() {
              // The result holds one entry per partner that has at least one non-removed face
              // image and whose own partner row is not removed. Duplicates are collapsed by the
              // DISTINCT in the projection.
              List<Long> ret = new ArrayList();
              Cursor cursor =
                  AppDatabase
                      .getInstance()
                      .getDatabase()
                      .query(
                          AppDatabase.getInstance()
                              .getFaceImageTable()
                              .getTableName(),
                          FaceRecognizerFragment.PARTNER_ID_PROJECTION,
                          "removed=0 and partnerId in (select _id from partner p where p.removed=0)",
                          null,
                          null,
                          null,
                          null);
              for (boolean moveToFirst = cursor.moveToFirst();
                  moveToFirst;
                  moveToFirst = cursor.moveToNext()) {
                ret.add(Long.valueOf(cursor.getLong(0)));
              }
              cursor.close();
              return ret;
            }
          },
          AnIDApplication.executor);
  /**
   * Initialised after recognizer, which is fine because the adapter reads templateCache only when
   * iterating, never during construction.
   */
  final TemplateCache templateCache = new TemplateCache();
  /**
   * The DISTINCT keyword sits inside the column string, so the SQLite query becomes "select
   * distinct partnerId".
   */
  static final String[] PARTNER_ID_PROJECTION = new String[] {"distinct partnerId"};
  static final String[] UUID_PROJECTION = new String[] {"uuid"};

  /**
   * Exposes the searcher's extractor so callers can use the same instance.
   */
  public FaceRecognizer getRecognizer() {
    return recognizer.getExtractor();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A retained fragment survives configuration changes, so the searcher and its caches outlive
    // activity recreation. FaceVerifyActivity relies on this when it finds the fragment again by
    // tag.
    setRetainInstance(true);
  }

  public synchronized void setPartnerId(Long partnerId) {
    recognizer.setTargetRecordId(partnerId);
  }

  public synchronized SearchResult recognize(Mat faceImage) {
    return recognizer.search(faceImage);
  }
}
