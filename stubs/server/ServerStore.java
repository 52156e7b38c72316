/*
 * STAND-IN for the app's REST server (the product's server is not available): what the stand-in
 * server holds and how it answers the mobile calls. It starts from a small data file (data.json
 * beside this file), keeps everything it is sent in memory, and stamps every change with a
 * revision number that sync reads from.
 */
package server;

import com.fenritix.anid.web.model.config.WorkHourSpec;
import com.fenritix.anid.web.model.licensing.Subscription;
import com.fenritix.anid.web.model.security.AuthToken;
import com.fenritix.anid.web.model.security.ClientAccount;
import com.fenritix.anid.web.service.pojo.AuthResult;
import com.fenritix.anid.web.service.pojo.BiometricRecordPojo;
import com.fenritix.anid.web.service.pojo.FaceImagePojo;
import com.fenritix.anid.web.service.pojo.FingerPrintPojo;
import com.fenritix.anid.web.service.pojo.GeoLocationPojo;
import com.fenritix.anid.web.service.pojo.GooglePurchasePojo;
import com.fenritix.anid.web.service.pojo.LoggedEventPojo;
import com.fenritix.anid.web.service.pojo.OrgNodeLinkPojo;
import com.fenritix.anid.web.service.pojo.OrgNodePojo;
import com.fenritix.anid.web.service.pojo.PartnerActivity;
import com.fenritix.anid.web.service.pojo.PartnerRecord;
import com.fenritix.anid.web.service.pojo.SynchResult;
import com.fenritix.anid.web.service.pojo.SynchronizedRecord;
import com.fenritix.anid.web.service.pojo.UpdatePartnerOut;
import com.fenritix.anid.web.service.pojo.UpdateResult;
import com.fenritix.anid.web.service.pojo.UserPojo;
import com.fenritix.anid.web.service.pojo.VersionCheckResult;
import com.fenritix.anid.web.service.pojo.params.Auth;
import com.fenritix.anid.web.service.pojo.params.AuthenticateIn;
import com.fenritix.anid.web.service.pojo.params.AuthenticateOut;
import com.fenritix.anid.web.service.pojo.params.CreateAuthTokenOut;
import com.fenritix.anid.web.service.pojo.params.ReassignTeamOut;
import com.fenritix.anid.web.service.pojo.params.SynchIn;
import com.fenritix.anid.web.service.pojo.params.SynchOut;
import com.fenritix.anid.web.service.pojo.params.UpdateOrgNodeOut;
import com.fenritix.anid.web.service.pojo.params.VersionCheckOut;
import com.fenritix.anid.web.service.pojo.session.Dirty;
import com.fenritix.anid.web.service.pojo.session.WorkSessionPojo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

public class ServerStore {

	/** The data file's shape: the account, its users (with their passwords) and its records. */
	public static class Data {
		public ClientAccount account;
		public WorkHourSpec workHourSpec;
		public Subscription subscription;
		public List<UserPojo> users = new ArrayList<>();
		public Map<String, String> passwords = new HashMap<>();
		public List<OrgNodePojo> orgs = new ArrayList<>();
		public List<PartnerRecord> partners = new ArrayList<>();
		public List<OrgNodeLinkPojo> links = new ArrayList<>();
		public List<GeoLocationPojo> geoLocations = new ArrayList<>();
		/** When set, a device that synchs with another app version is told to upgrade. */
		public String requiredAppVersion;
		public String updateLink;
	}

	/** One kind of record, each row stamped with the revision of its last change. */
	public static class Table<K, T> {
		final Map<K, T> rows = new LinkedHashMap<>();
		final Map<K, Integer> revs = new HashMap<>();
		final Map<K, Integer> deleted = new LinkedHashMap<>();

		public void put(K key, T row, int rev) {
			rows.put(key, row);
			revs.put(key, rev);
			deleted.remove(key);
		}

		public void delete(K key, int rev) {
			rows.remove(key);
			revs.remove(key);
			deleted.put(key, rev);
		}

		public T get(K key) {
			return rows.get(key);
		}

		public Collection<T> all() {
			return rows.values();
		}

		List<T> changed(int after, int upTo) {
			return rows.keySet().stream().filter(k -> revs.get(k) > after && revs.get(k) <= upTo)
					.map(rows::get).collect(Collectors.toList());
		}

		String deleted(int after, int upTo) {
			return deleted.entrySet().stream().filter(e -> e.getValue() > after && e.getValue() <= upTo)
					.map(e -> e.getKey().toString()).collect(Collectors.joining(","));
		}
	}

	/** A device the server knows, with the requests an administrator left for its next synch. */
	public static class Device {
		public long mobileDeviceId;
		public boolean archived;
		public boolean wipeDbRequested;
		public boolean sendDebugRequested;
	}

	static class Session {
		final String username;
		final String androidId;

		Session(String username, String androidId) {
			this.username = username;
			this.androidId = androidId;
		}
	}

	static class TempToken {
		final String username;
		final long expiresAt;
		final boolean oneTime;

		TempToken(String username, long expiresAt, boolean oneTime) {
			this.username = username;
			this.expiresAt = expiresAt;
			this.oneTime = oneTime;
		}
	}

	public ClientAccount account;
	public WorkHourSpec workHourSpec;
	public Subscription subscription;
	private int accountRev;
	private int workHourSpecRev;
	private final Map<String, String> passwords;
	private final String requiredAppVersion;
	private final String updateLink;

	public final Table<Long, UserPojo> users = new Table<>();
	public final Table<Long, OrgNodePojo> orgs = new Table<>();
	public final Table<Long, PartnerRecord> partners = new Table<>();
	public final Table<Long, OrgNodeLinkPojo> links = new Table<>();
	public final Table<Long, GeoLocationPojo> geoLocations = new Table<>();
	public final Table<UUID, FingerPrintPojo> fingers = new Table<>();
	public final Table<UUID, FaceImagePojo> faces = new Table<>();
	public final Table<UUID, PartnerActivity> activities = new Table<>();
	public final Table<UUID, WorkSessionPojo> sessions = new Table<>();
	public final Table<UUID, LoggedEventPojo> loggedEvents = new Table<>();

	public final Map<String, Device> devices = new HashMap<>();
	private final Map<String, Session> sessionsByToken = new HashMap<>();
	private final Map<String, TempToken> tempTokens = new HashMap<>();
	public final Map<String, GooglePurchasePojo> purchases = new LinkedHashMap<>();
	/** Files sent by devices (debug archives), in arrival order. */
	public final List<byte[]> receivedFiles = new ArrayList<>();
	/** Users who asked to recover their password; a mail server would act on these. */
	public final List<String> passwordRecoveries = new ArrayList<>();

	private int revision;
	private long nextId;

	public ServerStore(Data data) {
		account = data.account;
		workHourSpec = data.workHourSpec != null ? data.workHourSpec : new WorkHourSpec(UUID.randomUUID());
		subscription = data.subscription;
		passwords = data.passwords;
		requiredAppVersion = data.requiredAppVersion;
		updateLink = data.updateLink;
		revision = 1;
		accountRev = workHourSpecRev = revision;
		for (UserPojo u : data.users) users.put(u.getId(), u, revision);
		for (OrgNodePojo o : data.orgs) orgs.put(o.getId(), o, revision);
		for (PartnerRecord p : data.partners) partners.put(p.getId(), p, revision);
		for (OrgNodeLinkPojo l : data.links) links.put(l.getId(), l, revision);
		for (GeoLocationPojo g : data.geoLocations) geoLocations.put(g.getId(), g, revision);
		nextId = 1000;
		for (Table<Long, ? extends SynchronizedRecord> t : List.of(users, orgs, partners, links, geoLocations))
			for (Long id : t.rows.keySet()) nextId = Math.max(nextId, id + 1);
	}

	private long newId() {
		return nextId++;
	}

	public synchronized int getRevision() {
		return revision;
	}

	// ---- sign-in ----

	private UserPojo findUser(String username) {
		return users.all().stream().filter(u -> u.getUserName() != null && u.getUserName().equals(username))
				.findFirst().orElse(null);
	}

	public synchronized boolean holds(String username) {
		return findUser(username) != null;
	}

	private Device device(String androidId) {
		return devices.computeIfAbsent(androidId == null ? "" : androidId, k -> {
			Device d = new Device();
			d.mobileDeviceId = newId();
			return d;
		});
	}

	public synchronized AuthenticateOut authenticate(AuthenticateIn in) {
		AuthenticateOut out = new AuthenticateOut();
		UserPojo user = null;
		if (in.getTempAuthToken() != null) {
			TempToken t = tempTokens.get(in.getTempAuthToken().toString());
			if (t != null && t.expiresAt > System.currentTimeMillis()) {
				user = findUser(t.username);
				if (t.oneTime) tempTokens.remove(in.getTempAuthToken().toString());
			}
		} else {
			UserPojo candidate = findUser(in.getUsername());
			if (candidate != null && in.getPasswordHash() != null && in.getPasswordHash().equals(passwords.get(candidate.getUserName())))
				user = candidate;
		}
		if (user == null || user.isRemoved()) {
			out.setAuthResult(AuthResult.REJECTED);
		} else if (user.isSuspended()) {
			out.setAuthResult(AuthResult.ACCOUNT_SUSPENDED);
		} else if (device(in.getAndroidId()).archived) {
			out.setAuthResult(AuthResult.PHONE_ARCHIVED);
		} else {
			String token = UUID.randomUUID().toString();
			sessionsByToken.put(token, new Session(user.getUserName(), in.getAndroidId()));
			out.setAuthResult(AuthResult.AUTHENTICATED);
			out.setAuthToken(token);
			out.setAuthUser(user);
			out.setMobileDeviceId(device(in.getAndroidId()).mobileDeviceId);
			out.setUserPartnerId(user.getPartnerId());
		}
		return out;
	}

	/** The signed-in user for a mobile call's auth, or null when the token is not valid for it. */
	public synchronized UserPojo check(Auth auth) {
		if (auth == null) return null;
		Session s = sessionsByToken.get(auth.getAuthToken());
		if (s == null || !s.username.equals(auth.getUsername()) || !Objects.equals(s.androidId, auth.getAndroidId()))
			return null;
		UserPojo user = findUser(s.username);
		return user == null || user.isRemoved() || user.isSuspended() ? null : user;
	}

	/** The signed-in user for a token alone (the REST services' header), or null. */
	public synchronized UserPojo checkToken(String token) {
		Session s = token == null ? null : sessionsByToken.get(token);
		return s == null ? null : check(new Auth(s.username, s.androidId, token));
	}

	public synchronized Long mobileDeviceId(String androidId) {
		return device(androidId).mobileDeviceId;
	}

	public synchronized CreateAuthTokenOut createAuthToken(UserPojo user, AuthToken.AuthTokenType type) {
		String token = UUID.randomUUID().toString();
		tempTokens.put(token, new TempToken(user.getUserName(), System.currentTimeMillis() + type.getExpiryMillis(),
				type == AuthToken.AuthTokenType.ONETIME));
		CreateAuthTokenOut out = new CreateAuthTokenOut();
		out.setAuthToken(token);
		out.setResult(UpdateResult.OK);
		return out;
	}

	public synchronized void recoverPassword(String username) {
		if (findUser(username) != null) passwordRecoveries.add(username);
	}

	// ---- synch ----

	public synchronized SynchOut synch(SynchIn in) {
		SynchOut out = new SynchOut();
		UserPojo user = check(in.getAuth());
		if (user == null) {
			out.setSynchResult(SynchResult.AUTH_INVALID);
			out.setCurrentRevision(in.getLastSynchedRevision());
			return out;
		}
		Device device = device(in.getAuth().getAndroidId());
		int since = in.getLastSynchedRevision();
		int before = revision;
		int rev = ++revision;

		for (PartnerRecord p : nonNull(in.getClientUpdatedPartners())) keep(partners, p.getId(), p, rev);
		for (FingerPrintPojo f : nonNull(in.getClientNewOrUpdatedFingers())) keepBiometric(fingers, f, rev);
		for (FaceImagePojo f : nonNull(in.getClientNewOrUpdatedFaces())) keepBiometric(faces, f, rev);
		for (PartnerActivity a : nonNull(in.getClientNewActivities())) keep(activities, a.getUuid(), a, rev);
		for (WorkSessionPojo s : nonNull(in.getClientWorkSession())) keep(sessions, s.getUuid(), s, rev);
		for (LoggedEventPojo e : nonNull(in.getClientLoggedEvents())) keep(loggedEvents, e.getUuid(), e, rev);
		if (in.getWorkHourSpec() != null && !Json.same(in.getWorkHourSpec(), workHourSpec)) {
			workHourSpec = in.getWorkHourSpec();
			workHourSpecRev = rev;
		}
		if (in.getAccount() != null && !Json.same(in.getAccount(), account)) {
			account = in.getAccount();
			accountRev = rev;
		}

		out.setSynchResult(SynchResult.ALL_OK);
		out.setCurrentRevision(rev);
		out.setCurrentTimestamp(new Date());
		// What others changed since the device's revision; what it sent now it has already.
		out.setNewOrUpdatedOrgs(orgs.changed(since, before));
		List<PartnerRecord> partnersOut = partners.changed(since, before);
		out.setNewOrUpdatedPartners(partnersOut);
		out.setNouPartnerOrgNodeLinks(linksOf(partnersOut, links.changed(since, before)));
		out.setNouUsers(users.changed(since, before));
		out.setServerNewOrUpdatedFingers(fingers.changed(since, before));
		out.setServerNewOrUpdatedFaces(faces.changed(since, before));
		out.setServerNewOrUpdatedActivities(activities.changed(since, before));
		out.setServerNewOrUpdatedSessions(sessions.changed(since, before));
		out.setServerNewOrUpdatedLoggedEvents(loggedEvents.changed(since, before));
		out.setGeoLocations(new LinkedHashSet<>(geoLocations.changed(since, before)));
		// Deletions go to every device, the sender included.
		out.setDeletedOrgIDs(orgs.deleted(since, rev));
		out.setDeletedPartnerIDs(partners.deleted(since, rev));
		out.setDeletedUserIDs(users.deleted(since, rev));
		out.setDeletedFingerIDs(fingers.deleted(since, rev));
		out.setDeletedFaceIDs(faces.deleted(since, rev));
		out.setDeletedActivityIDs(activities.deleted(since, rev));
		out.setDeletedSessionIDs(sessions.deleted(since, rev));
		if (workHourSpecRev > since && workHourSpecRev <= before) out.setWorkHourSpec(workHourSpec);
		if (accountRev > since && accountRev <= before) out.setAccount(account);
		out.setUserTeamIDs(currentLinks(user.getPartnerId()).stream().map(l -> String.valueOf(l.getOrgNodeId()))
				.collect(Collectors.joining(",")));
		if (requiredAppVersion != null && !requiredAppVersion.equals(in.getAppVersion())) {
			VersionCheckOut v = new VersionCheckOut();
			v.setVersionCheckResult(VersionCheckResult.UPDATE_REQUIRED);
			v.setNewVersion(requiredAppVersion);
			v.setUpdateLink(updateLink);
			out.setVersionCheckOut(v);
		}
		// An administrator's requests are handed over once.
		out.setDeviceArchived(device.archived);
		out.setWipeDbRequested(device.wipeDbRequested);
		out.setSendDebugRequested(device.sendDebugRequested);
		device.wipeDbRequested = false;
		device.sendDebugRequested = false;
		return out;
	}

	private static <T> List<T> nonNull(List<T> l) {
		return l == null ? new ArrayList<>() : l;
	}

	private static <K, T extends Dirty> void keep(Table<K, T> table, K key, T row, int rev) {
		row.setLocalDirty(false);
		table.put(key, row, rev);
	}

	/** A finger or face the device marked removed is deleted here, and the deletion goes out. */
	private static <T extends BiometricRecordPojo> void keepBiometric(Table<UUID, T> table, T row, int rev) {
		if (row.isRemoved())
			table.delete(row.getUuid(), rev);
		else
			keep(table, row.getUuid(), row, rev);
	}

	/** A partner goes out with all its links, because the device replaces a partner's links whole. */
	private List<OrgNodeLinkPojo> linksOf(List<PartnerRecord> partnersOut, List<OrgNodeLinkPojo> changedLinks) {
		Set<Long> ids = partnersOut.stream().map(PartnerRecord::getId).collect(Collectors.toSet());
		Map<Long, OrgNodeLinkPojo> out = new LinkedHashMap<>();
		for (OrgNodeLinkPojo l : links.all()) if (ids.contains(l.getPartnerId())) out.put(l.getId(), l);
		for (OrgNodeLinkPojo l : changedLinks) out.put(l.getId(), l);
		return new ArrayList<>(out.values());
	}

	/** The links in force now (no end date) of a partner. */
	public synchronized List<OrgNodeLinkPojo> currentLinks(Long partnerId) {
		return links.all().stream().filter(l -> Objects.equals(l.getPartnerId(), partnerId) && l.getEffTo() == null)
				.collect(Collectors.toList());
	}

	// ---- updates made on the device ----

	public synchronized UpdateOrgNodeOut updateOrgNode(OrgNodePojo orgNode) {
		int rev = ++revision;
		if (orgNode.getId() == null || orgNode.getId() <= 0) {
			orgNode.setId(newId());
			OrgNodePojo parent = orgNode.getParentOrgId() == null ? null : orgs.get(orgNode.getParentOrgId());
			orgNode.setOrgPath((parent == null ? "/" : parent.getOrgPath()) + orgNode.getId() + "/");
		}
		keep(orgs, orgNode.getId(), orgNode, rev);
		UpdateOrgNodeOut out = new UpdateOrgNodeOut();
		out.setOrgNode(orgNode);
		out.setResult(UpdateResult.OK);
		return out;
	}

	public synchronized UpdatePartnerOut updatePartner(PartnerRecord partner, UserPojo partnerUser, String newPassword, String newPasswordReentry) {
		UpdatePartnerOut out = new UpdatePartnerOut();
		out.setPartner(partner);
		out.setPartnerUser(partnerUser);
		boolean extIdTaken = partner.getExternalId() != null && partners.all().stream().anyMatch(p ->
				partner.getExternalId().equals(p.getExternalId()) && !p.getId().equals(partner.getId()));
		UserPojo sameName = partnerUser == null ? null : findUser(partnerUser.getUserName());
		if (extIdTaken) {
			out.setResult(UpdateResult.EXT_ID_ALREADY_EXIST);
		} else if (sameName != null && !sameName.getId().equals(partnerUser.getId())) {
			out.setResult(UpdateResult.VALIDATION_FAIL);
			out.setResultMessage("The user name " + partnerUser.getUserName() + " is already taken.");
		} else if (!Objects.equals(newPassword, newPasswordReentry)) {
			out.setResult(UpdateResult.VALIDATION_FAIL);
			out.setResultMessage("The two passwords differ.");
		} else {
			int rev = ++revision;
			if (partner.getId() == null || partner.getId() <= 0) partner.setId(newId());
			if (partner.getPin() == null) partner.setPin(PartnerRecord.newPin());
			keep(partners, partner.getId(), partner, rev);
			if (partnerUser != null) {
				if (partnerUser.getId() == null || partnerUser.getId() <= 0) partnerUser.setId(newId());
				partnerUser.setPartnerId(partner.getId());
				partner.setUserId(partnerUser.getId());
				keep(users, partnerUser.getId(), partnerUser, rev);
				if (newPassword != null) passwords.put(partnerUser.getUserName(), newPassword);
			}
			out.setResult(UpdateResult.OK);
		}
		return out;
	}

	public synchronized void updatePartners(List<PartnerRecord> list) {
		int rev = ++revision;
		for (PartnerRecord p : nonNull(list)) keep(partners, p.getId(), p, rev);
	}

	/** From effFrom on the partners belong to the team: their links in force end there and new ones begin. */
	public synchronized ReassignTeamOut reassignTeam(List<Long> partnerIds, Long orgNodeId, Date effFrom) {
		int rev = ++revision;
		List<PartnerRecord> changed = new ArrayList<>();
		for (Long partnerId : nonNull(partnerIds)) {
			PartnerRecord partner = partners.get(partnerId);
			if (partner == null) continue;
			for (OrgNodeLinkPojo old : currentLinks(partnerId)) {
				old.setEffTo(effFrom);
				keep(links, old.getId(), old, rev);
			}
			OrgNodeLinkPojo link = new OrgNodeLinkPojo();
			link.setId(newId());
			link.setPartnerId(partnerId);
			link.setOrgNodeId(orgNodeId);
			link.setEffFrom(effFrom);
			keep(links, link.getId(), link, rev);
			keep(partners, partnerId, partner, rev);
			changed.add(partner);
		}
		ReassignTeamOut out = new ReassignTeamOut();
		out.setResult(UpdateResult.OK);
		out.setNewOrUpdatedPartners(changed);
		out.setNouPartnerOrgNodeLinks(linksOf(changed, new ArrayList<>()));
		return out;
	}

	public synchronized PartnerRecord registerPartner(PartnerRecord partner) {
		int rev = ++revision;
		partner.setId(newId());
		if (partner.getExternalId() == null || partner.getExternalId().isEmpty()) partner.setExternalId(String.valueOf(partner.getId()));
		if (partner.getPin() == null) partner.setPin(PartnerRecord.newPin());
		keep(partners, partner.getId(), partner, rev);
		return partner;
	}

	public synchronized List<FingerPrintPojo> queryBRs(List<UUID> ids) {
		return nonNull(ids).stream().map(fingers::get).filter(Objects::nonNull).collect(Collectors.toList());
	}

	public synchronized void keepFile(byte[] file) {
		receivedFiles.add(file);
	}

	public synchronized List<GooglePurchasePojo> purchases() {
		return new ArrayList<>(purchases.values());
	}

	public synchronized void addPurchase(GooglePurchasePojo purchase) {
		purchases.put(purchase.getOrderId(), purchase);
	}

	/** A cancelled subscription is kept but no longer renews. False if the order is unknown. */
	public synchronized boolean cancelPurchase(String orderId) {
		GooglePurchasePojo p = purchases.get(orderId);
		if (p == null) return false;
		p.setAutoRenewing(false);
		return true;
	}

	public synchronized List<PartnerActivity> activities() {
		return new ArrayList<>(activities.all());
	}
}
