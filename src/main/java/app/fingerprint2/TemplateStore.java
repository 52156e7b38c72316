/*
 * Keeps an in-memory list of matcher records for fingerprints that are not removed and whose
 * partner is not removed. The list is loaded when the singleton is first requested and is ordered
 * by usage count, highest first. Each record's tag holds its FingerTemplate, which is how UUIDs
 * and counts are read back. markUsed raises a count in memory and in the database, then moves the
 * record forward to keep the order. Event bus handlers drop or reload single entries when
 * fingerprints are removed or updated. The matching engine holds this instance's lock while it
 * searches, which shuts out the synchronized markUsed and the handlers.
 */
package app.fingerprint2;

import android.database.Cursor;

import app.model.FingerPrintRecord;
import app.model.FingerPrintUid;
import com.squareup.otto.Subscribe;
import com.fenritix.anid.app.database.AppDatabase;
import com.fenritix.anid.app.database.CursorValues;
import com.fenritix.anid.util.EventBusFacade;
import com.fenritix.anid.web.service.pojo.FingerPrintPojo;
import db.FingerprintRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public final class TemplateStore {
    private static final String TAG = TemplateStore.class.getSimpleName();

    private static TemplateStore instance = null;

    /**
     * getTemplates hands this list out by reference. Its order is the usage ranking that markUsed
     * and sortByUsage maintain.
     */
    private final List<FingerprintRecord> templates = new ArrayList<>();

    /**
     * Expects a record added through addTemplate, since that is where the tag is set to a
     * FingerTemplate.
     */
    public static UUID uuidOf( FingerprintRecord record ) {
        FingerTemplate pojo = (FingerTemplate) record.tag;
        return pojo.getUuid();
    }

    private TemplateStore() {
        // The join on partnerId leaves out fingerprints whose partner is removed. ORDER BY
        // timesUsed DESC gives the starting ranking that markUsed later keeps.
        Cursor cursor = AppDatabase.getInstance().getDatabase().rawQuery(
                "SELECT br.uuid, br.safisIsoTemplate, br.timesUsed" +
                        " FROM " + AppDatabase.getInstance().getFingerTable().getTableName() + " br, " +
                        AppDatabase.getInstance().getPartnerTable().getTableName() + " p" +
                        " WHERE p._id = br.partnerId AND br.removed = 0 AND p.removed = 0 " +
                        " ORDER BY br.timesUsed DESC", null );
        // moveToFirst is false on an empty result, so no rows leaves the list empty.
        for( boolean loop = cursor.moveToFirst(); loop; loop = cursor.moveToNext() ) {
            UUID uuid = CursorValues.getUuid( cursor, 0 );

            FingerTemplate template = new FingerTemplate( cursor.getBlob( 1 ), FingerTemplate.TemplateFormat.SOURCEAFIS_ISO );
            template.setUuid( uuid );
            template.setTimesUsed( cursor.getInt( 2 ) );

            addTemplate( template );
        }
        cursor.close();
    }

    /**
     * The class-level lock makes sure a single store is built and subscribed to the event bus only
     * once.
     */
    public static synchronized TemplateStore getInstance() {
        if( instance == null ) {
            instance = new TemplateStore();
            EventBusFacade.subscribe( instance );
        }
        return instance;
    }

    private void addTemplate( FingerTemplate pojo ) {
        FingerprintRecord record = pojo.getFingerprint();
        // The tag points back to the FingerTemplate, so UUID and usage lookups work from the
        // record alone.
        record.tag = pojo;
        templates.add( record );
    }

    public List<FingerprintRecord> getTemplates() {
        return templates;
    }

    /**
     * Scans linearly and returns null instead of -1 when no record has this UUID.
     */
    private Integer indexOf( UUID uuid ) {
        for( int i = 0; i < templates.size(); i++ ) {
            FingerprintRecord record = templates.get( i );
            FingerTemplate pojo = (FingerTemplate) record.tag;
            if( uuid.equals( pojo.getUuid() ) ) return i;
        }
        return null;
    }

    /**
     * Does one pass of insertion sort: after the increment, the record shifts forward past each
     * neighbour with a strictly lower count. Example: counts 5, 3, 3 with index 2 raised to 4
     * shifts it once, giving 5, 4, 3. Equal counts stop the shift, so ties keep their order.
     */
    public synchronized void markUsed( int index ) {
        FingerprintRecord record = templates.get( index );
        FingerTemplate pojo = (FingerTemplate) record.tag;

        pojo.setTimesUsed( pojo.getTimesUsed() + 1 );
        // The new count is written to the database at once, so a later reload of the store starts
        // with the same ranking.
        AppDatabase.getInstance().getFingerTable().updateTimesUsed( pojo.getUuid(), pojo.getTimesUsed() );

        while( index > 0 && ((FingerTemplate) templates.get( index - 1 ).tag).getTimesUsed()
                < pojo.getTimesUsed() ) {
            templates.set( index, templates.get( index - 1 ) );
            index--;
        }

        templates.set( index, record );
    }

    @Subscribe
    public synchronized void onBRecordRemoved( FingerPrintUid event ) {
        removeByUuid( event.getUuid() );
    }

    @Subscribe
    public synchronized void onBRecordUpdated( FingerPrintRecord event ) {
        // Re-reads the row by UUID instead of using the event's data, so the current template
        // bytes, usage count and removed flag apply.
        FingerPrintPojo pojo = AppDatabase.getInstance().getFingerTable().findByUuid( FingerPrintPojo.class, event.getUuid() );
        if( pojo != null && !pojo.isRemoved() ) {
            // Removing first keeps a single entry per UUID when an existing fingerprint is
            // updated.
            removeByUuid( event.getUuid() );

            FingerTemplate template = new FingerTemplate( pojo.getSafisIsoTemplate(), FingerTemplate.TemplateFormat.SOURCEAFIS_ISO );
            template.setUuid( pojo.getUuid() );
            template.setTimesUsed( pojo.getTimesUsed() );

            addTemplate( template );
            // A full sort is needed because addTemplate appends the new record at the end whatever
            // its count.
            sortByUsage();
        } else {
            removeByUuid( event.getUuid() );
        }
    }

    private void removeByUuid( UUID uuid ) {
        Integer index = indexOf( uuid );
        if( index != null ) templates.remove( (int) index );
    }

    private void sortByUsage() {
        Collections.sort( templates, new Comparator() {
            @Override public int compare( Object lhs, Object rhs ) {
                return compareUsage( (FingerprintRecord) lhs, (FingerprintRecord) rhs );
            }

            public int compareUsage( FingerprintRecord one, FingerprintRecord two ) {
                int
                        t1 = ((FingerTemplate) one.tag).getTimesUsed(),
                        t2 = ((FingerTemplate) two.tag).getTimesUsed();
                // Sorts in descending order of times used; Collections.sort is stable, so records
                // with equal counts keep their current relative order.
                return t2 > t1 ? 1 : t2 < t1 ? -1 : 0;
            }
        } );
    }

}
