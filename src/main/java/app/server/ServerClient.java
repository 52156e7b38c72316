/*
 * Client for the server's JSON mobile API over HTTP. init must run once with a ServerUrlProvider
 * before getInstance is called. Each public call builds a request object, and callService posts it
 * as JSON to the base URL plus rest/mobile/ plus the operation name, then parses the reply with
 * the shared mapper. The wrappers differ on failure: some return null, some log and swallow, some
 * rethrow. The holder-based calls copy reply fields into ResultHolder values.
 */
package app.server;

import app.logging.AppLogger;
import app.logging.AppLoggerFactory;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenritix.anid.web.service.pojo.FaceImagePojo;
import com.fenritix.anid.web.service.pojo.FingerPrintPojo;
import com.fenritix.anid.web.service.pojo.JsonFileOut;
import com.fenritix.anid.web.service.pojo.LoggedEventPojo;
import com.fenritix.anid.web.service.pojo.OrgNodeLinkPojo;
import com.fenritix.anid.web.service.pojo.OrgNodePojo;
import com.fenritix.anid.web.service.pojo.PartnerActivity;
import com.fenritix.anid.web.service.pojo.PartnerRecord;
import com.fenritix.anid.web.service.pojo.QRCodeTagData;
import com.fenritix.anid.web.service.pojo.UpdatePartnerOut;
import com.fenritix.anid.web.service.pojo.UpdateResult;
import com.fenritix.anid.web.service.pojo.UserPojo;
import com.fenritix.anid.web.service.pojo.params.Auth;
import com.fenritix.anid.web.service.pojo.params.AuthenticateIn;
import com.fenritix.anid.web.service.pojo.params.AuthenticateOut;
import com.fenritix.anid.web.service.pojo.params.CreateAuthTokenIn;
import com.fenritix.anid.web.service.pojo.params.CreateAuthTokenOut;
import com.fenritix.anid.web.service.pojo.params.CreateQrCodePdfIn;
import com.fenritix.anid.web.service.pojo.params.QueryBRsIn;
import com.fenritix.anid.web.service.pojo.params.QueryBRsOut;
import com.fenritix.anid.web.service.pojo.params.ReassignTeamIn;
import com.fenritix.anid.web.service.pojo.params.ReassignTeamOut;
import com.fenritix.anid.web.service.pojo.params.SendFileIn;
import com.fenritix.anid.web.service.pojo.params.SynchIn;
import com.fenritix.anid.web.service.pojo.params.SynchOut;
import com.fenritix.anid.web.service.pojo.params.UpdateOrgNodeIn;
import com.fenritix.anid.web.service.pojo.params.UpdateOrgNodeOut;
import com.fenritix.anid.web.service.pojo.params.UpdatePartnerIn;
import com.fenritix.anid.web.service.pojo.params.UpdatePartnersIn;
import com.fenritix.anid.web.service.pojo.session.WorkSessionPojo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

public final class ServerClient {
	
	private static final AppLogger log = AppLoggerFactory.getLogger(ServerClient.class);
	
	/**
	 * Set once by init and read on every URL lookup; it is null until then.
	 */
	private static ServerUrlProvider serverUrlProvider;
	
	private static ServerClient instance;

	/**
	 * Shared Jackson mapper, configured once in the static block to skip reply fields that the
	 * target classes don't declare, so extra server fields don't fail parsing.
	 */
	public static final ObjectMapper mapper;
	
	static {
		mapper = new ObjectMapper();
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}
	
	public static synchronized ServerClient getInstance() {
		if(instance == null){
			throw new IllegalStateException("Not initialized");
		}
		return instance;
	}
	
	public static String getApiBaseUrl() {
		String base = serverUrlProvider.getServerBaseUrl();
		URL url;
		try{
			url = new URL(base);
		}catch(MalformedURLException e){
			throw new RuntimeException(e);
		}
		if(url.getPath() == null || url.getPath().isEmpty()){ // URL without '/anid' context path
			// Add path:
			base+="/anid/";
		}
		return base;
	}
	
	/**
	 * Rejects a second call and a null provider; the provider is stored before the instance is
	 * created.
	 */
	public static synchronized void init(ServerUrlProvider adaptor) {
		if(instance != null){
			throw new IllegalStateException("Already initialized");
		}
		if(adaptor == null){
			throw new IllegalStateException("Adaptor is null");
		}
		
		serverUrlProvider = adaptor;
		
		instance = new ServerClient();
	}

	private ServerClient() {}
	
	public AuthenticateOut authenticate(AuthenticateIn in) throws IOException {
		return callService("authenticate", in, AuthenticateOut.class);
	}

	/**
	 * Copies the whole stream into memory in 1 KB reads until end of stream, then decodes all
	 * bytes at once, so multibyte characters split across reads stay intact.
	 */
	private String readStream(InputStream stream, String encoding) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte buffer[] = new byte[1024];
		int size;

		while ((size = stream.read(buffer)) != -1) {
			baos.write(buffer, 0, size);
		}

		return baos.toString(encoding);
	}

	/**
	 * Synchronized on the single instance, so only one request runs at a time. Returns the raw
	 * body when objClass is String and the Jackson-parsed object otherwise. Any I/O or JSON
	 * failure propagates as IOException, and the connection is disconnected either way.
	 */
	private synchronized <T> T callService(String operation, Object inObj, Class<T> objClass) throws IOException {
		String jsonStr = mapper.writeValueAsString(inObj);
		String urlStr = getRestUrl() + operation + "/";
		log.debug("URL {}",urlStr);
		
		Date d1 = new Date();
		
		HttpURLConnection connection = (HttpURLConnection) new URL(urlStr).openConnection();
		// Connecting may take up to 8 s and each read up to 15 s before a timeout exception.
		connection.setConnectTimeout(8000);
		connection.setReadTimeout(15000);
		
		T out = null;
		
		try{
			connection.setDoOutput(true);
			// A chunk length of 0 selects the default chunk size, so the body is streamed without
			// a Content-Length.
			connection.setChunkedStreamingMode(0);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			
			OutputStream out2 = new BufferedOutputStream(connection.getOutputStream());
			out2.write(jsonStr.getBytes("UTF-8"));
			out2.close();
			
			connection.connect();
			
			log.debug("contentLength:{} Type:{} Encoding:{}",connection.getContentLength(),connection.getContentType(),connection.getContentEncoding());
			
			// HttpURLConnection throws IOException here for error statuses, so a failed HTTP
			// status reaches the caller as an exception, not as a parsed body.
			InputStream in = new BufferedInputStream(connection.getInputStream());
			// String targets, used by sendFile and updatePartners, get the body decoded as UTF-8
			// without JSON parsing.
			if(String.class.equals(objClass)) {
				@SuppressWarnings("unchecked")
				T tmp = (T)readStream(in, "UTF-8");
				out = tmp;
			}else {
				out = mapper.readValue(in, objClass);
			}
			
			// The time is measured from before the connection opens, so it covers connect, upload
			// and parse.
			if(log.isDebugEnabled()){
				log.debug("JSON / Jackson Parse end.");
				Date d2 = new Date();
				log.debug("Call Time Millis: {} {}",d2.getTime()-d1.getTime(),operation);
			}
			
		}finally{
			connection.disconnect();
		}
		return out;
	}
	
	
	/**
	 * Returns null instead of throwing when the call fails; the cause is logged only at debug
	 * level.
	 */
	public CreateAuthTokenOut createAuthToken(CreateAuthTokenIn in) {
		CreateAuthTokenOut out;
		try {
			out = callService("createAuthToken", in, CreateAuthTokenOut.class);
		} catch (IOException e) {
			log.debug("", e);
			out = null;
		}
		return out;
	}
	
	/**
	 * Returns the reply's file bytes. It returns null when the call throws anything, which is
	 * logged at debug, or when the reply parses to null.
	 */
	public byte[] createQrCodePdf(String userId,String deviceId,String  authToken,List<QRCodeTagData> tagsData) throws IOException {
		CreateQrCodePdfIn in = new CreateQrCodePdfIn(new Auth(userId, deviceId, authToken), tagsData);
		
		JsonFileOut out;
		try {
			out = callService("createQrCodePdf", in, JsonFileOut.class);
		} catch (Exception e) {
			log.debug("", e);
			out = null;
		}
		
		
		return (null == out) ? null : out.getFileData();
		
	}
	
	
	private String getRestUrl(){
		return getApiBaseUrl() + "rest/mobile/";
	}
	
	/**
	 * True when the provider's value is null or empty; it checks only the raw value, not whether
	 * it parses.
	 */
	public boolean hasNoServerUrl(){
		String s = serverUrlProvider.getServerBaseUrl();
		return (s == null || "".equals(s));
	}
	
	
	/**
	 * Maps a missing JSON boolean to false; for example, a reply without wipeDbRequested yields
	 * false.
	 */
	private boolean booleanOrFalse(Boolean b){
		if(b == null){
			return false;
		}
		return b.booleanValue();
	}
	
	/**
	 * Returns the list itself when present, otherwise a new empty ArrayList, so callers can
	 * iterate reply lists without null checks.
	 */
	private <T> List<T> nonNullList(List<T> l,Class<T> c) {
		if(l == null){
			return new ArrayList<T>();
		}
		return l;
	}
	
	/**
	 * Any exception yields null after a debug log instead of reaching the caller.
	 */
	public QueryBRsOut queryBRs(String userId,String deviceId,String authToken,List<UUID> brIds) throws IOException{
		QueryBRsIn in = new QueryBRsIn(new Auth(userId, deviceId, authToken),brIds);
		QueryBRsOut out;
		try {
			out = callService("queryBRs", in, QueryBRsOut.class);
		} catch (Exception e) {
			log.debug("", e);
			out = null;
		}
		return out;
	}
	
	/**
	 * Failures propagate to the caller. The holders are written only after the reply parses:
	 * links, partners and result, with missing lists replaced by empty ones.
	 */
	public void reassignTeam(String userId,String deviceId,String authToken,List<Long> partnerIds,Long targetOrgNodeID,Date date,
			ResultHolder<List<PartnerRecord>> partners,
			ResultHolder<List<OrgNodeLinkPojo>> orgNodeLink,
			ResultHolder<UpdateResult> result) throws IOException{
		
		ReassignTeamOut out = callService(
				"reassignTeam",
				new ReassignTeamIn(new Auth(userId, deviceId, authToken),partnerIds,targetOrgNodeID,date),
				ReassignTeamOut.class);
		
		orgNodeLink.value = nonNullList(out.getNouPartnerOrgNodeLinks(),OrgNodeLinkPojo.class);
		partners.value = nonNullList(out.getNewOrUpdatedPartners(),PartnerRecord.class);
		result.value = out.getResult();
	}
	
	
	/**
	 * The raw reply is ignored, and any failure is logged at error level and swallowed, so the
	 * caller gets no sign of success or failure.
	 */
	public void sendFile(String userId,String deviceId,String authToken,byte[] data){
		SendFileIn in = new SendFileIn(new Auth(userId, deviceId, authToken), data);
		try {
			callService("sendFile", in, String.class);
		} catch (Exception e) {
			log.error("sendFile",e);
		}
	}
	
	
	/**
	 * An IOException becomes a RuntimeException. After parsing, the reply is normalized in place:
	 * the three Boolean flags default to false, and each list plus the geo-location set is
	 * replaced by an empty collection when missing.
	 */
	public void synch(SynchIn in,ResultHolder<SynchOut> out) {
		try {
			out.value = callService("synch", in, SynchOut.class);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		out.value.setDeviceArchived(booleanOrFalse(out.value.getDeviceArchived()));
		out.value.setSendDebugRequested(booleanOrFalse(out.value.getSendDebugRequested()));
		out.value.setWipeDbRequested(booleanOrFalse(out.value.getWipeDbRequested()));
		
		out.value.setNewOrUpdatedOrgs(nonNullList(out.value.getNewOrUpdatedOrgs(), OrgNodePojo.class));
		out.value.setNouPartnerOrgNodeLinks(nonNullList(out.value.getNouPartnerOrgNodeLinks(), OrgNodeLinkPojo.class));
		out.value.setNewOrUpdatedPartners(nonNullList(out.value.getNewOrUpdatedPartners(), PartnerRecord.class));
		out.value.setNouUsers(nonNullList(out.value.getNouUsers(), UserPojo.class));
		out.value.setServerNewOrUpdatedFingers(nonNullList(out.value.getServerNewOrUpdatedFingers(), FingerPrintPojo.class));
		out.value.setServerNewOrUpdatedFaces(nonNullList(out.value.getServerNewOrUpdatedFaces(),FaceImagePojo.class));
		
		out.value.setServerNewOrUpdatedActivities(nonNullList(out.value.getServerNewOrUpdatedActivities(), PartnerActivity.class));
		out.value.setServerNewOrUpdatedSessions(  nonNullList(out.value.getServerNewOrUpdatedSessions(), WorkSessionPojo.class));
		out.value.setServerNewOrUpdatedLoggedEvents(nonNullList(out.value.getServerNewOrUpdatedLoggedEvents(), LoggedEventPojo.class));
		
		if(out.value.getGeoLocations() == null){
			out.value.setGeoLocations(new HashSet<>());
		}
		
	}
	
	public void updateOrgNode(String userId,String deviceId,String authToken, 
			ResultHolder<OrgNodePojo> orgNode,
			ResultHolder<UpdateResult> result,
			ResultHolder<String> resultMessage) throws IOException {
		
		// The holder's current node is sent and then overwritten with the server's returned node,
		// so callers read orgNode after the call to get the stored version.
		UpdateOrgNodeOut out = callService("updateOrgNode",
				new UpdateOrgNodeIn(new Auth(userId, deviceId, authToken),orgNode.value),
				UpdateOrgNodeOut.class);

		orgNode.value =  out.getOrgNode();
		result.value = out.getResult();
		resultMessage.value = out.getResultMessage();

	}
	
	public void updatePartner(String userId,String deviceId,String authToken, 
			ResultHolder<PartnerRecord> partner,
			ResultHolder<UserPojo> partnerUser,
			String qrPayload,
			String userInputPassword,
			ResultHolder<UpdateResult> result,
			ResultHolder<String> resultMessage) throws IOException {
		
		// Both the partner and partnerUser holders are sent and then replaced by the server's
		// versions; result and resultMessage report the outcome.
		UpdatePartnerOut out = callService("updatePartner",
				new UpdatePartnerIn(new Auth(userId, deviceId, authToken),partner.value,partnerUser.value,qrPayload,userInputPassword),
				UpdatePartnerOut.class);

		partner.value =  out.getPartner();
		partnerUser.value = out.getPartnerUser();
		result.value = out.getResult();
		resultMessage.value = out.getResultMessage();

	}
		
	
	public void updatePartners(String userId,String deviceId,String authToken, 
			List<PartnerRecord> oldPartners) throws IOException {
		
		UpdatePartnersIn in  = new UpdatePartnersIn(new Auth(userId, deviceId, authToken),oldPartners);
		
		// Any failure is logged at debug level and rethrown, so callers can tell whether the
		// update was applied.
		try {
			callService("updatePartners",in,String.class);
		} catch (Exception e) {
			log.debug("updatePartners", e);
			throw e;
		} 
		
	}

}
