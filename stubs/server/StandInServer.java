/*
 * STAND-IN for the app's REST server (the product's server is not available). A small HTTP server
 * on loopback that answers every call the app makes, with the JSON of the app's own pojos:
 *   POST [/anid]/rest/mobile/<op>/          ServerClient's ten operations
 *   [/anid]/rest/...                         RestClient's Retrofit services
 *   GET  [/anid]/public/whereIsEveryone.xhtml the page WhereIsEveryoneFragment opens
 * It starts from the data file stubs/server/data.json (one account) and keeps what it is sent
 * (ServerStore, one per account; a sign-up opens a new account).
 * Start: main(port [dataFile]); the app's general_server_url preference points at
 * http://127.0.0.1:<port>.
 */
package server;

import com.fenritix.anid.web.model.security.ClientAccount;
import com.fenritix.anid.web.service.pojo.GooglePurchasePojo;
import com.fenritix.anid.web.service.pojo.JsonFileOut;
import com.fenritix.anid.web.service.pojo.PartnerRecord;
import com.fenritix.anid.web.service.pojo.UpdateResult;
import com.fenritix.anid.web.service.pojo.UserPojo;
import com.fenritix.anid.web.service.pojo.UserRole;
import com.fenritix.anid.web.service.pojo.params.Auth;
import com.fenritix.anid.web.service.pojo.params.AuthenticateIn;
import com.fenritix.anid.web.service.pojo.params.CreateAuthTokenIn;
import com.fenritix.anid.web.service.pojo.params.CreateAuthTokenOut;
import com.fenritix.anid.web.service.pojo.params.CreateQrCodePdfIn;
import com.fenritix.anid.web.service.pojo.params.QueryBRsIn;
import com.fenritix.anid.web.service.pojo.params.QueryBRsOut;
import com.fenritix.anid.web.service.pojo.params.ReassignTeamIn;
import com.fenritix.anid.web.service.pojo.params.ReassignTeamOut;
import com.fenritix.anid.web.service.pojo.params.SendFileIn;
import com.fenritix.anid.web.service.pojo.params.SynchIn;
import com.fenritix.anid.web.service.pojo.params.UpdateOrgNodeIn;
import com.fenritix.anid.web.service.pojo.params.UpdateOrgNodeOut;
import com.fenritix.anid.web.service.pojo.params.UpdatePartnerIn;
import com.fenritix.anid.web.service.pojo.UpdatePartnerOut;
import com.fenritix.anid.web.service.pojo.params.UpdatePartnersIn;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StandInServer {

	public static final String DEFAULT_DATA_FILE = "stubs/server/data.json";

	private final HttpServer http;
	/** One store per account: the data file's, then one for each sign-up. */
	private final List<ServerStore> stores = new ArrayList<>();

	/** args: [port (else the system property standin.port, else 8080)] [data file]. */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("standin.port", 8080);
		StandInServer server = start(port, new File(args.length > 1 ? args[1] : DEFAULT_DATA_FILE));
		System.out.println("Stand-in server listening at " + server.getUrl());
	}

	/** Starts on 127.0.0.1; port 0 takes a free one. */
	public static StandInServer start(int port, File dataFile) throws IOException {
		return new StandInServer(port, new ServerStore(Json.MAPPER.readValue(dataFile, ServerStore.Data.class)));
	}

	private StandInServer(int port, ServerStore store) throws IOException {
		stores.add(store);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/** The data file's account. */
	public ServerStore getStore() {
		return stores.get(0);
	}

	/** The account whose user holds this auth's session, else the data file's (which then refuses it). */
	private synchronized ServerStore storeFor(Auth auth) {
		return stores.stream().filter(s -> s.check(auth) != null).findFirst().orElse(stores.get(0));
	}

	private synchronized ServerStore storeForToken(String token) {
		return stores.stream().filter(s -> s.checkToken(token) != null).findFirst().orElse(stores.get(0));
	}

	/** A new account whose administrator signs in with this username and password; false if the username is taken. */
	private synchronized boolean signUp(String username, String password) {
		if (username == null || password == null || stores.stream().anyMatch(s -> s.holds(username))) return false;
		ServerStore.Data data = new ServerStore.Data();
		data.account = new ClientAccount();
		data.account.setId((long) stores.size() + 1);
		data.account.setAccountId("A" + (stores.size() + 1));
		data.account.setEmail(username);
		PartnerRecord partner = new PartnerRecord();
		partner.setId(2L);
		partner.setName(username);
		partner.setEmail(username);
		partner.setExternalId("1");
		partner.setPin(PartnerRecord.newPin());
		partner.setUserId(1L);
		UserPojo user = new UserPojo();
		user.setId(1L);
		user.setUserName(username);
		user.setName(username);
		user.setPartnerId(2L);
		user.setRole(UserRole.ACCOUNT_ADMIN);
		data.partners.add(partner);
		data.users.add(user);
		data.passwords.put(username, password);
		stores.add(new ServerStore(data));
		return true;
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/anid/")) path = path.substring("/anid".length());
			if (path.startsWith("/rest/mobile/"))
				mobile(ex, path.substring("/rest/mobile/".length()).replace("/", ""));
			else if (path.startsWith("/rest/"))
				rest(ex, path.substring("/rest/".length()), query(ex));
			else if (path.equals("/public/whereIsEveryone.xhtml"))
				whereIsEveryone(ex, query(ex));
			else
				send(ex, 404, "text/plain", new byte[0]);
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	/** ServerClient's calls: JSON in, JSON (or text) out. An auth that is not valid gets the call's own answer, else 403. */
	private void mobile(HttpExchange ex, String op) throws IOException {
		switch (op) {
			case "authenticate": {
				AuthenticateIn in = read(ex, AuthenticateIn.class);
				ServerStore store;
				synchronized (this) {
					store = stores.stream().filter(s -> s.holds(in.getUsername())).findFirst().orElse(stores.get(0));
				}
				json(ex, store.authenticate(in));
				break;
			}
			case "synch": {
				SynchIn in = read(ex, SynchIn.class);
				json(ex, storeFor(in.getAuth()).synch(in));
				break;
			}
			case "createAuthToken": {
				CreateAuthTokenIn in = read(ex, CreateAuthTokenIn.class);
				ServerStore store = storeFor(in.getAuth());
				UserPojo user = store.check(in.getAuth());
				CreateAuthTokenOut out = new CreateAuthTokenOut();
				out.setResult(UpdateResult.AUTH_INVALID);
				json(ex, user == null ? out : store.createAuthToken(user, in.getAuthTokenType()));
				break;
			}
			case "createQrCodePdf": {
				CreateQrCodePdfIn in = read(ex, CreateQrCodePdfIn.class);
				ServerStore store = storeFor(in.getAuth());
				if (refused(ex, store, in.getAuth())) return;
				JsonFileOut out = new JsonFileOut();
				out.setFileData(Reports.qrCodePdf(in.getDataTags()));
				json(ex, out);
				break;
			}
			case "queryBRs": {
				QueryBRsIn in = read(ex, QueryBRsIn.class);
				ServerStore store = storeFor(in.getAuth());
				if (refused(ex, store, in.getAuth())) return;
				QueryBRsOut out = new QueryBRsOut();
				out.setBrs(store.queryBRs(in.getFingerIds()));
				json(ex, out);
				break;
			}
			case "reassignTeam": {
				ReassignTeamIn in = read(ex, ReassignTeamIn.class);
				ServerStore store = storeFor(in.getAuth());
				ReassignTeamOut out = new ReassignTeamOut();
				out.setResult(UpdateResult.AUTH_INVALID);
				json(ex, store.check(in.getAuth()) == null ? out : store.reassignTeam(in.getPartnerIds(), in.getOrgNodeId(), in.getEffFrom()));
				break;
			}
			case "sendFile": {
				SendFileIn in = read(ex, SendFileIn.class);
				ServerStore store = storeFor(in.getAuth());
				if (refused(ex, store, in.getAuth())) return;
				store.keepFile(in.getFile());
				send(ex, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
				break;
			}
			case "updateOrgNode": {
				UpdateOrgNodeIn in = read(ex, UpdateOrgNodeIn.class);
				ServerStore store = storeFor(in.getAuth());
				UpdateOrgNodeOut out = new UpdateOrgNodeOut();
				out.setResult(UpdateResult.AUTH_INVALID);
				json(ex, store.check(in.getAuth()) == null ? out : store.updateOrgNode(in.getOrgNode()));
				break;
			}
			case "updatePartner": {
				UpdatePartnerIn in = read(ex, UpdatePartnerIn.class);
				ServerStore store = storeFor(in.getAuth());
				UpdatePartnerOut out = new UpdatePartnerOut();
				out.setResult(UpdateResult.AUTH_INVALID);
				json(ex, store.check(in.getAuth()) == null ? out
						: store.updatePartner(in.getPartner(), in.getPartnerUser(), in.getNewPassword(), in.getNewPasswordReentry()));
				break;
			}
			case "updatePartners": {
				UpdatePartnersIn in = read(ex, UpdatePartnersIn.class);
				ServerStore store = storeFor(in.getAuth());
				if (refused(ex, store, in.getAuth())) return;
				store.updatePartners(in.getPartners());
				send(ex, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
				break;
			}
			default:
				send(ex, 404, "text/plain", new byte[0]);
		}
	}

	private boolean refused(HttpExchange ex, ServerStore store, Auth auth) throws IOException {
		if (store.check(auth) != null) return false;
		send(ex, 403, "text/plain", new byte[0]);
		return true;
	}

	/** RestClient's services; the session comes in the authToken header (RestClient). */
	private void rest(HttpExchange ex, String path, Map<String, String> q) throws IOException {
		if (path.equals("account/recoverPassword")) {
			stores.forEach(s -> s.recoverPassword(q.get("username")));
			send(ex, 204, null, null);
			return;
		}
		if (path.equals("account/signup")) {
			send(ex, signUp(q.get("username"), q.get("password")) ? 204 : 409, null, null);
			return;
		}
		ServerStore store = storeForToken(ex.getRequestHeaders().getFirst("authToken"));
		if (store.checkToken(ex.getRequestHeaders().getFirst("authToken")) == null) {
			send(ex, 401, "text/plain", new byte[0]);
			return;
		}
		String method = ex.getRequestMethod();
		if (path.equals("device/mobileDeviceId")) {
			json(ex, store.mobileDeviceId(q.get("androidId")));
		} else if (path.equals("report/months")) {
			json(ex, Reports.months(store.activities()));
		} else if (path.equals("report/headcount")) {
			byte[] xls;
			synchronized (store) {
				xls = Reports.headcountXls(store.activities(), store.partners.rows, Integer.parseInt(q.get("year")),
						Integer.parseInt(q.get("month")), Locale.forLanguageTag(q.getOrDefault("locale", "en").replace('_', '-')));
			}
			send(ex, 200, "application/vnd.ms-excel", xls);
		} else if (path.equals("partner/register")) {
			json(ex, store.registerPartner(read(ex, PartnerRecord.class)));
		} else if (path.equals("subscription")) {
			if (store.subscription == null) send(ex, 204, null, null);
			else json(ex, store.subscription);
		} else if (path.equals("purchase/google") && method.equals("GET")) {
			json(ex, store.purchases());
		} else if (path.equals("purchase/google")) {
			store.addPurchase(read(ex, GooglePurchasePojo.class));
			send(ex, 204, null, null);
		} else if (path.startsWith("purchase/google/") && path.endsWith("/cancelled")) {
			boolean known = store.cancelPurchase(path.substring("purchase/google/".length(), path.length() - "/cancelled".length()));
			send(ex, known ? 204 : 404, null, null);
		} else {
			send(ex, 404, "text/plain", new byte[0]);
		}
	}

	private void whereIsEveryone(HttpExchange ex, Map<String, String> q) throws IOException {
		Auth auth = new Auth(q.get("u"), q.get("a"), q.get("t"));
		ServerStore store = storeFor(auth);
		if (store.check(auth) == null) {
			send(ex, 403, "text/html", "<html><body>Not signed in.</body></html>".getBytes(StandardCharsets.UTF_8));
			return;
		}
		SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
		String page;
		try {
			synchronized (store) {
				page = Reports.whereIsEveryone(store.activities(), store.partners.rows, store.orgs.rows,
						store.geoLocations.rows, day.parse(q.get("d")), day.parse(q.get("e")));
			}
		} catch (ParseException e) {
			send(ex, 400, "text/plain", new byte[0]);
			return;
		}
		send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}

	private static Map<String, String> query(HttpExchange ex) {
		Map<String, String> q = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw == null) return q;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return q;
	}

	private static <T> T read(HttpExchange ex, Class<T> type) throws IOException {
		try (InputStream in = ex.getRequestBody()) {
			return Json.MAPPER.readValue(in, type);
		}
	}

	private static void json(HttpExchange ex, Object value) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", Json.MAPPER.writeValueAsBytes(value));
	}

	private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
		if (contentType != null) ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(status, body == null || body.length == 0 ? -1 : body.length);
		if (body != null && body.length > 0)
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
	}
}
