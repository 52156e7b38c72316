/*
 * Exercises AppDatabase's tables directly on the instance that the app's start opened. The test
 * object is subscribed to the event bus, so the changed and deleted events fired by each write can
 * be checked as one ordered list. The tests cover tables keyed by long ids and by UUIDs, the dirty
 * (unsynced) flag, a date purge, the JSON document store with its hashes, and team links. The
 * default zone is set to UTC so the date-based rows and queries line up.
 */
package com.fenritix.anid.app.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.fenritix.anid.util.EventBusFacade;
import com.fenritix.anid.web.service.pojo.FingerPrintPojo;
import com.fenritix.anid.web.service.pojo.JsonStorePojo;
import com.fenritix.anid.web.service.pojo.OrgNodeLinkPojo;
import com.fenritix.anid.web.service.pojo.PartnerActivity;
import com.fenritix.anid.web.service.pojo.PartnerRecord;
import com.squareup.otto.Subscribe;

import org.junit.After;
import db.DecodedTemplate;
import db.TemplateEncoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import app.database.tables.FingerPrintTable;
import app.database.tables.JsonStoreTable;
import app.database.tables.PartnerActivityTable;
import app.database.tables.PartnerTable;
import app.model.FingerPrintRecord;
import app.model.FingerPrintUid;
import app.model.PartnerRecord2;
import app.model.PartnerUid;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {

    /**
     * Holds every event the handlers below receive, in arrival order. JUnit makes a new test
     * object per test, so each test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();
    private AppDatabase db;

    @Before
    public void setUp() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        db = AppDatabase.getInstance(); // opened by AnIDApplication.onCreate
        // Subscribing per test, with the matching unsubscribe in tearDown, keeps the bus from
        // calling a finished test's handlers.
        EventBusFacade.subscribe(this);
    }

    @After
    public void tearDown() {
        EventBusFacade.unsubscribe(this);
    }

    /**
     * Each handler records the event type and key, so a whole sequence can be compared with one
     * list.
     */
    @Subscribe public void onPartnerChanged(PartnerRecord2 e) { events.add("partner " + e.getId()); }
    @Subscribe public void onPartnerDeleted(PartnerUid e) { events.add("partner deleted " + e.getId()); }
    @Subscribe public void onFingerChanged(FingerPrintRecord e) { events.add("finger " + e.getUuid()); }
    @Subscribe public void onFingerDeleted(FingerPrintUid e) { events.add("finger deleted " + e.getUuid()); }

    @Test
    public void longKeyedTableSavesUpdatesMarksAndDeletesWithEvents() {
        PartnerTable table = db.getPartnerTable();
        PartnerRecord partner = new PartnerRecord();
        partner.setId(5L);
        partner.setExternalId("E5");
        partner.setName("Ann");
        // save leaves the row not dirty, since getDirty is empty right after it; update is what
        // marks it.
        table.save(partner);

        PartnerRecord found = table.findById(PartnerRecord.class, 5L);
        assertEquals("Ann", found.getName());
        assertTrue(table.getDirty(PartnerRecord.class).isEmpty());

        found.setName("Anna");
        table.update(found);
        assertEquals("Anna", table.getDirty(PartnerRecord.class).get(0).getName());
        // Clearing the flag by id drops the row from getDirty again.
        table.setDirty(5L, false);
        assertTrue(table.getDirty(PartnerRecord.class).isEmpty());

        // delete takes the key as text and returns how many rows went.
        assertEquals(1, table.delete("5"));
        assertNull(table.findById(PartnerRecord.class, 5L));
        // save and update each post a changed event, and delete posts a deleted event, giving
        // three events in this order.
        assertEquals(Arrays.asList("partner 5", "partner 5", "partner deleted 5"), events);
    }

    @Test
    public void uuidKeyedTableReadsItsOwnColumnsAndStampsTheLoggedInPartner() {
        FingerPrintTable table = db.getFingerTable();
        UUID uuid = UUID.randomUUID();
        FingerPrintPojo finger = new FingerPrintPojo();
        finger.setUuid(uuid);
        finger.setPartnerId(5);
        finger.setTemplate(new byte[]{1, 2, 3});
        finger.setScanner("usb");
        finger.setSafisIsoTemplate(new TemplateEncoder().encode(new DecodedTemplate()));
        // Unlike save, insert leaves the row unsynced, so countUnsynced is 1. With no partner
        // logged in, lastUpdatedBy stays 0.
        table.insert(finger); // nobody logged in

        FingerPrintPojo found = table.findByUuid(FingerPrintPojo.class, uuid);
        assertEquals(5, found.getPartnerId());
        assertArrayEquals(new byte[]{1, 2, 3}, found.getTemplate());
        assertEquals("usb", found.getScanner());
        assertEquals(0, found.getLastUpdatedBy());
        assertEquals(1, table.countUnsynced());
        table.setDirty(uuid, false);
        assertEquals(0, table.countUnsynced());

        // Storing authUserPartId in the default shared preferences is what makes the next update
        // stamp 7 as lastUpdatedBy.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putLong("authUserPartId", 7).commit();
        found.setRemoved(true);
        table.update(found);
        assertEquals(7, table.findByUuid(FingerPrintPojo.class, uuid).getLastUpdatedBy());
        // The row is marked removed, yet it still counts for partner 5 when the second argument is
        // true.
        assertEquals(1, table.countByPartner(5, true));

        assertEquals(1, table.delete(uuid.toString()));
        assertEquals(0, table.count());
        assertEquals(Arrays.asList("finger " + uuid, "finger " + uuid, "finger deleted " + uuid), events);
    }

    @Test
    public void purgeKeepsUnsyncedAndRecentActivities() {
        PartnerActivityTable table = db.getPartnerActivityTable();
        UUID oldSynced = activity(table, 2024, false);
        UUID oldUnsynced = activity(table, 2024, true);
        UUID recent = activity(table, 2026, false);

        // The cutoff is 1 January 2025, and the rows fall on 1 June (month 5) of 2024 or 2026.
        // Only the synced 2024 row is deleted; the unsynced 2024 row survives despite its age.
        table.deleteOlderThan(new GregorianCalendar(2025, 0, 1).getTime());

        // queryUuids with two nulls returns the UUIDs of all remaining rows.
        assertEquals(new HashSet<>(Arrays.asList(oldUnsynced, recent)), new HashSet<>(table.queryUuids(null, null)));
        assertNull(table.findByUuid(PartnerActivity.class, oldSynced));
    }

    private static UUID activity(PartnerActivityTable table, int year, boolean unsynced) {
        PartnerActivity activity = new PartnerActivity();
        activity.setUuid(UUID.randomUUID());
        activity.setPartnerId(5L);
        activity.setType(PartnerActivity.ActivityType.CHECKIN);
        activity.setDateTime(new GregorianCalendar(year, 5, 1).getTime());
        // insert leaves the row unsynced, while store saves it as synced; the purge test depends
        // on this difference.
        if (unsynced) table.insert(activity); else table.store(activity);
        return activity.getUuid();
    }

    @Test
    public void jsonStoreKeepsDocumentsAndHashes() {
        JsonStoreTable store = db.getJsonStoreTable();
        // put marks the document dirty, and get of an id never stored returns null.
        store.put("Account", Collections.singletonMap("plan", "basic"));
        assertEquals("basic", store.get("Account", Map.class).get("plan"));
        assertTrue(store.isDirty("Account"));
        assertNull(store.get("WorkHourSpec", Map.class));

        JsonStorePojo hash = new JsonStorePojo();
        hash.setId("userRightsHash");
        hash.setContentHash(42);
        store.save(hash);
        // hasNoMatchingHash is false only when the stored hash equals the given one: 42 matches,
        // 43 does not.
        assertFalse(store.hasNoMatchingHash("userRightsHash", 42));
        assertTrue(store.hasNoMatchingHash("userRightsHash", 43));
    }

    @Test
    public void teamLinkStartingTodayIsCurrent() {
        PartnerRecord partner = new PartnerRecord();
        partner.setId(5L);
        db.getPartnerTable().save(partner);
        OrgNodeLinkPojo link = new OrgNodeLinkPojo();
        link.setId(1L);
        link.setPartnerId(5L);
        link.setOrgNodeId(9L);
        // A link whose effFrom is the start of today already counts as current, so the start day
        // is included.
        link.setEffFrom(CursorValues.getStartOfToday());
        db.getOrgNodeLinkTable().save(link);

        assertEquals(Long.valueOf(9), db.getOrgNodeLinkTable().findCurrentOrgNodeId(5));
        assertEquals(Collections.singletonList(5L), db.getOrgNodeLinkTable().findPartnerIdsForOrgNode(9L));
    }
}
