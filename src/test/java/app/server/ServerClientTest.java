/*
 * Runs ServerClient's calls over HTTP against a StandInServer loaded from its default data file,
 * with one server and one admin log-in shared by the whole class. startServer starts the server,
 * points the ServerClient singleton at its URL and keeps the admin token that auth() and the
 * direct calls reuse. Tests that pass a ResultHolder read what the client wrote back into it. Some
 * tests inspect the server's store directly to confirm what was written.
 */
package app.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenritix.anid.web.model.config.PlatformsAnID;
import com.fenritix.anid.web.service.pojo.AuthResult;
import com.fenritix.anid.web.service.pojo.FingerPrintPojo;
import com.fenritix.anid.web.service.pojo.OrgNodeLinkPojo;
import com.fenritix.anid.web.service.pojo.OrgNodePojo;
import com.fenritix.anid.web.service.pojo.PartnerRecord;
import com.fenritix.anid.web.service.pojo.QRCodeTagData;
import com.fenritix.anid.web.service.pojo.SynchResult;
import com.fenritix.anid.web.service.pojo.UpdateResult;
import com.fenritix.anid.web.service.pojo.UserPojo;
import com.fenritix.anid.web.service.pojo.UserRole;
import com.fenritix.anid.web.service.pojo.params.Auth;
import com.fenritix.anid.web.service.pojo.params.AuthenticateIn;
import com.fenritix.anid.web.service.pojo.params.AuthenticateOut;
import com.fenritix.anid.web.service.pojo.params.SynchIn;
import com.fenritix.anid.web.service.pojo.params.SynchOut;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import server.StandInServer;

/** ServerClient's operations against the stand-in server, one test each. */
public class ServerClientTest {

	/**
	 * Shared by every test in the class, so anything a test writes stays visible to the tests that
	 * run after it.
	 */
	private static StandInServer server;
	private static String url;
	private static String token;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 is passed in; the address actually used is read back through getUrl.
		server = StandInServer.start(0, new File(StandInServer.DEFAULT_DATA_FILE));
		url = server.getUrl();
		// ServerClient is a process-wide singleton that another test class may already have set
		// up, so init runs only when getInstance throws IllegalStateException.
		try {
			ServerClient.getInstance();
		} catch (IllegalStateException notYet) {
			// The supplier reads the static url field each time it is called, not a copy taken at
			// this point.
			ServerClient.init(() -> url);
		}
		// The token is taken once here and reused by every test, all under user admin and device
		// dev-1.
		token = login("admin", "admin-pw").getAuthToken();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	private static AuthenticateOut login(String user, String password) throws Exception {
		// Every log-in uses device dev-1, the same device that auth() and the direct calls name.
		return ServerClient.getInstance().authenticate(new AuthenticateIn(user, password, null, "dev-1", null, "maker", "model"));
	}

	private static Auth auth() {
		return new Auth("admin", "dev-1", token);
	}

	@Test
	public void authenticateAcceptsAUserItHoldsAndRefusesAWrongPassword() throws Exception {
		AuthenticateOut ok = login("emp", "emp-pw");
		assertEquals(AuthResult.AUTHENTICATED, ok.getAuthResult());
		assertNotNull(ok.getAuthToken());
		assertNotNull(ok.getMobileDeviceId());
		// The data file is expected to link user emp to partner 14.
		assertEquals(Long.valueOf(14), ok.getAuthUser().getPartnerId());

		AuthenticateOut refused = login("emp", "wrong");
		assertEquals(AuthResult.REJECTED, refused.getAuthResult());
		// A refused log-in comes back as a result with REJECTED and no token, not as an exception.
		assertNull(refused.getAuthToken());
	}

	@Test
	public void synchWithAStaleTokenIsAuthInvalidWithEmptyLists() {
		ResultHolder<SynchOut> out = new ResultHolder<>(null);
		// The stale token is rejected before any list is read; the test then checks that the
		// answer still has empty lists and a FALSE wipe flag rather than nulls.
		ServerClient.getInstance().synch(new SynchIn(new Auth("admin", "dev-1", "stale"), "1", PlatformsAnID.ANDROID, 0, new Date(0),
				new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), null, null), out);
		assertEquals(SynchResult.AUTH_INVALID, out.value.getSynchResult());
		assertTrue(out.value.getNewOrUpdatedPartners().isEmpty());
		assertTrue(out.value.getGeoLocations().isEmpty());
		assertEquals(Boolean.FALSE, out.value.getWipeDbRequested());
	}

	@Test
	public void queryBRsReturnsAFingerSentBySynch() throws Exception {
		FingerPrintPojo finger = new FingerPrintPojo();
		finger.setUuid(UUID.randomUUID());
		finger.setPartnerId(15);
		finger.setImage(new byte[] {1, 2, 3});
		ResultHolder<SynchOut> out = new ResultHolder<>(null);
		// The finger goes in the second list of SynchIn; every other list is empty.
		ServerClient.getInstance().synch(new SynchIn(auth(), "1", PlatformsAnID.ANDROID, 0, new Date(0), new ArrayList<>(),
				Collections.singletonList(finger), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), null, null), out);
		assertEquals(SynchResult.ALL_OK, out.value.getSynchResult());

		// queryBRs looks records up by UUID, so the random UUID set above finds exactly this
		// finger.
		List<FingerPrintPojo> brs = ServerClient.getInstance().queryBRs("admin", "dev-1", token, Collections.singletonList(finger.getUuid())).getBrs();
		assertEquals(1, brs.size());
		assertArrayEquals(new byte[] {1, 2, 3}, brs.get(0).getImage());
	}

	@Test
	public void createQrCodePdfReturnsAPdfAndNullWhenRefused() throws Exception {
		List<QRCodeTagData> tags = Arrays.asList(new QRCodeTagData(14, "E14", "Eddie Employee"), new QRCodeTagData(15, "E15", "Wendy Worker"));
		byte[] pdf = ServerClient.getInstance().createQrCodePdf("admin", "dev-1", token, tags);
		// The first four bytes are the PDF header, decoded as ASCII.
		assertEquals("%PDF", new String(pdf, 0, 4, StandardCharsets.US_ASCII));
		// With a rejected token the call returns null instead of throwing.
		assertNull(ServerClient.getInstance().createQrCodePdf("admin", "dev-1", "stale", tags));
	}

	@Test
	public void reassignTeamEndsTheOldLinkAndStartsTheNewOne() throws Exception {
		ResultHolder<List<PartnerRecord>> partners = new ResultHolder<>(null);
		ResultHolder<List<OrgNodeLinkPojo>> links = new ResultHolder<>(null);
		ResultHolder<UpdateResult> result = new ResultHolder<>(null);
		Date from = new Date();
		// Moves partner 13 to node 23 starting at from; partners, links and result are filled by
		// the call.
		ServerClient.getInstance().reassignTeam("admin", "dev-1", token, Collections.singletonList(13L), 23L, from, partners, links, result);
		assertEquals(UpdateResult.OK, result.value);
		assertEquals(Long.valueOf(13), partners.value.get(0).getId());
		assertEquals(2, links.value.size());
		// Links come back old first: the old link now ends exactly at from, and the next one
		// starts on node 23.
		assertEquals(from, links.value.get(0).getEffTo());
		assertEquals(Long.valueOf(23), links.value.get(1).getOrgNodeId());
	}

	@Test
	public void sendFileIsKept() {
		ServerClient.getInstance().sendFile("admin", "dev-1", token, new byte[] {7, 7});
		// Reads the last entry, because receivedFiles belongs to the shared server and may already
		// hold files from earlier calls.
		assertArrayEquals(new byte[] {7, 7}, server.getStore().receivedFiles.get(server.getStore().receivedFiles.size() - 1));
	}

	@Test
	public void updateOrgNodeGivesANewTeamItsId() throws Exception {
		// A null id marks the team as new; the holder then receives the stored node with its
		// assigned id.
		OrgNodePojo team = new OrgNodePojo(null, true, false, OrgNodePojo.OrgNodeType.TEAM, "Night shift", null, 21L, false, null);
		ResultHolder<OrgNodePojo> node = new ResultHolder<>(team);
		ResultHolder<UpdateResult> result = new ResultHolder<>(null);
		ResultHolder<String> message = new ResultHolder<>(null);
		ServerClient.getInstance().updateOrgNode("admin", "dev-1", token, node, result, message);
		assertEquals(UpdateResult.OK, result.value);
		assertNotNull(node.value.getId());
		assertEquals("Night shift", node.value.getName());
	}

	@Test
	public void updatePartnerCreatesAnEmployeeWhoCanLogIn() throws Exception {
		PartnerRecord partner = new PartnerRecord();
		partner.setName("Nina New");
		UserPojo user = new UserPojo();
		user.setUserName("nina");
		user.setRole(UserRole.EMPLOYEE);
		ResultHolder<PartnerRecord> p = new ResultHolder<>(partner);
		ResultHolder<UserPojo> u = new ResultHolder<>(user);
		ResultHolder<UpdateResult> result = new ResultHolder<>(null);
		ResultHolder<String> message = new ResultHolder<>(null);

		// The two passwords differ, so the update fails validation. The same holders are then sent
		// again with matching passwords.
		ServerClient.getInstance().updatePartner("admin", "dev-1", token, p, u, "nina-pw", "other", result, message);
		assertEquals(UpdateResult.VALIDATION_FAIL, result.value);

		ServerClient.getInstance().updatePartner("admin", "dev-1", token, p, u, "nina-pw", "nina-pw", result, message);
		assertEquals(UpdateResult.OK, result.value);
		// The new user is linked to the id the server gave the new partner.
		assertEquals(p.value.getId(), u.value.getPartnerId());
		assertEquals(AuthResult.AUTHENTICATED, login("nina", "nina-pw").getAuthResult());
	}

	@Test
	public void updatePartnersStoresTheArchivedFlag() throws Exception {
		PartnerRecord partner = new PartnerRecord();
		partner.setId(15L);
		partner.setName("Wendy Worker");
		partner.setRemoved(true);
		ServerClient.getInstance().updatePartners("admin", "dev-1", token, Collections.singletonList(partner));
		// Checked in the server's store, since updatePartners returns nothing to assert on.
		assertTrue(server.getStore().partners.get(15L).isRemoved());
	}
}
