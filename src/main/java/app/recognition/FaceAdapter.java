/*
 * Supplies the record ids to search and, for each id, an iterator over its stored FaceRecords.
 */
package app.recognition;

import java.util.Iterator;
import java.util.List;

public interface FaceAdapter {
    public Iterator<FaceRecord> iterateRecords(long partnerId);
    public List<Long> listRecordIds();
}
