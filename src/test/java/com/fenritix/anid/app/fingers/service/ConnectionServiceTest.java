/*
 * Exercises the synchronization service against the StandInFixture server, signed in as admin and
 * with Berlin as the default zone. One test inserts a dirty check-in, a work session and a removed
 * finger, then runs a synch. It checks both directions, the saved revision and the messages sent
 * to the bound client. Another test sets a debug request on every device and checks the uploaded
 * zip. The last one restarts the server with a required app version and checks whether the update
 * message appears.
 */
package com.fenritix.anid.app.fingers.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fenritix.anid.app.database.AppDatabase;
import com.fenritix.anid.web.model.security.ClientAccount;
import com.fenritix.anid.web.service.pojo.FingerPrintPojo;
import com.fenritix.anid.web.service.pojo.LocationProxy;
import com.fenritix.anid.web.service.pojo.PartnerActivity;
import com.fenritix.anid.web.service.pojo.PartnerRecord;
import com.fenritix.anid.web.service.pojo.session.WorkSessionPojo;

import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import server.StandInFixture;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ConnectionServiceTest {

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		// Both the java.util and the Joda default zones are set, so both date libraries see the
		// same local zone. The session time check below depends on that zone.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
		DateTimeZone.setDefault(DateTimeZone.forID("Europe/Berlin"));
		server = StandInFixture.start();
		StandInFixture.signIn("admin", "admin-pw");
	}

	@After
	public void tearDown() {
		StandInFixture.stop();
	}

	@Test
	public void synchronizeSendsDirtyRowsAndAppliesTheServersRowsAndDeletions() throws Exception {
		AppDatabase db = AppDatabase.getInstance();
		PartnerActivity checkIn = new PartnerActivity(14L, 11L, 22L, null, PartnerActivity.ActivityType.CHECKIN, new Date(), "Europe/Berlin",
				new LocationProxy("gps", 5f, 52.52, 13.40, 34.0), 1);
		db.getPartnerActivityTable().insert(checkIn);
		WorkSessionPojo session = new WorkSessionPojo();
		session.setUuid(UUID.randomUUID());
		session.setPartnerId(14L);
		session.setBeginId(checkIn.getUuid());
		// These calendar fields are read in the default Berlin zone, so the stored instant is 8:00
		// Berlin wall-clock time.
		session.setBeginAt(new GregorianCalendar(2024, 2, 5, 8, 0).getTime());
		db.getWorkSessionTable().insert(session);
		FingerPrintPojo removedFinger = new FingerPrintPojo();
		removedFinger.setUuid(UUID.randomUUID());
		removedFinger.setPartnerId(14);
		removedFinger.setRemoved(true);
		db.getFingerTable().insert(removedFinger);

		// Returns the messages the bound client received during the synch, for the last assertion.
		List<Message> messages = StandInFixture.syncLocalDb();

		// Up: the server keeps the dirty rows, and they are clean here.
		assertNotNull(server.getStore().activities.get(checkIn.getUuid()));
		// A count of zero shows the check-in was marked clean once the server accepted it.
		assertEquals(0, db.getPartnerActivityTable().countUnsynced());
		// The session's local wall-clock time goes up as that time in UTC.
		GregorianCalendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		// A GregorianCalendar built from a zone starts at the current time. clear() zeroes the
		// seconds and milliseconds that set() leaves alone, so the expected instant is exactly
		// 8:00 in UTC. That instant lies later than the local 8:00 by Berlin's offset.
		utc.clear();
		utc.set(2024, 2, 5, 8, 0);
		assertEquals(utc.getTime(), server.getStore().sessions.get(session.getUuid()).getBeginAt());
		// Down: the server's rows land in the tables.
		assertEquals("Wendy Worker", db.getPartnerTable().findById(PartnerRecord.class, 15).getName());
		// The partner and account come from the server's data; nothing here inserted them.
		assertEquals("DEMO1", db.getJsonStoreTable().get("Account", ClientAccount.class).getAccountId());
		// The finger sent as removed is deleted on the server, and that deletion lands here.
		assertNull(db.getFingerTable().findByUuid(FingerPrintPojo.class, removedFinger.getUuid()));
		// The revision saved in preferences after the synch must equal the server's current
		// revision.
		assertEquals(server.getStore().getRevision(), StandInFixture.prefs().getInt(ConnectionService.PREF_LAST_SYNCHED_REV, 0));
		// Status, synched-records and progress messages reach the bound client.
		assertTrue(messages.stream().map(m -> m.what).collect(Collectors.toSet()).containsAll(Arrays.asList(
				ConnectionService.MSG_CONN_STATUS_CHANGED, ConnectionService.MSG_SYNCHED_RECORDS, ConnectionService.MSG_PROGRESS)));
	}

	@Test
	public void aDebugRequestFromTheServerUploadsTheAppsDataFilesAsAZip() throws Exception {
		// Flags every device known to the server before the synch. The service answers the request
		// with exactly one uploaded file.
		server.getStore().devices.values().forEach(device -> device.sendDebugRequested = true);

		StandInFixture.syncLocalDb();

		assertEquals(1, server.getStore().receivedFiles.size());
		List<String> entries = new ArrayList<>();
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(server.getStore().receivedFiles.get(0)))) {
			for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry())
				entries.add(e.getName());
		}
		// The entry list is the failure message, so a failed check shows the names that were
		// actually uploaded.
		assertTrue(entries.toString(), entries.stream().anyMatch(n -> n.startsWith("dbg_admin_") && n.endsWith("/databases/local_db")));
	}

	/** Synchs with a server that requires the given app version; returns the messages the client received. */
	private static List<Message> syncRequiring(String appVersion) throws Exception {
		// Copies the server's default data, adds the required version and update link, and writes
		// them to a temp file. The server is then restarted on that copy and signed in again.
		ObjectNode data = (ObjectNode) new ObjectMapper().readTree(new File(StandInServer.DEFAULT_DATA_FILE));
		data.put("requiredAppVersion", appVersion).put("updateLink", "http://127.0.0.1/AnID.apk");
		File dataFile = File.createTempFile("data", ".json");
		new ObjectMapper().writeValue(dataFile, data);
		StandInFixture.stop();
		StandInFixture.start(dataFile);
		StandInFixture.signIn("admin", "admin-pw");
		return StandInFixture.syncLocalDb();
	}

	@Test
	public void aRequiredNewVersionStopsTheSynchAndTellsTheClientWhereToGetIt() throws Exception {
		// The synch carries the app's version, so a server that requires this one lets it synch.
		assertFalse(syncRequiring("1.0").stream().anyMatch(m -> m.what == ConnectionService.MSG_UPDATE_REQUIRED));

		// findFirst().get() throws when no update message arrived, which fails the test at this
		// point.
		Message update = syncRequiring("99.0").stream()
				.filter(m -> m.what == ConnectionService.MSG_UPDATE_REQUIRED).findFirst().get();

		// The bundle carries the version the server requires and the link from the edited data.
		assertEquals("99.0", update.getData().getString(ConnectionService.BUNDLE_NEW_VERSION));
		assertEquals("http://127.0.0.1/AnID.apk", update.getData().getString(ConnectionService.BUNDLE_UPDATE_LINK));
	}
}
