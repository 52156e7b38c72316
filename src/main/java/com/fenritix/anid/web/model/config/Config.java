package com.fenritix.anid.web.model.config;

import javax.persistence.EntityManager;

import java.util.Date;
import java.util.List;

/**
 * This is the base system config, held as a singleton.
 */
public final class Config {

	/**
	 * Serves as both the id given to every new Config and the key it is looked up by, so a stored
	 * default is found again on init.
	 */
	private static final String DEFAULT_KEY = "SYSCONFIG";

	/**
	 * Time the current instance was set. It stays null until getInstance or init first runs.
	 */
	private static Date loaded;

	/**
	 * For email notifications
	 */
	private boolean emailAllowed;
	
	/**
	 * Email address of the website admins.
	 */
	private String adminEmail;

	/**
	 * URL of the Nominatim geocoding server. Value may be null.
	 */
	private String geoCoderNominatimUrl;

	/**
	 * Wait between geocoder requests.
	 */
	private Long geoCoderWaitBetweenRequests;

	/**
	 * The Google Analytics Track Id.
	 */
	private String googleAnalTrackId;

	/**
	 * An int to limit the number of records shown.
	 */
	private int maxQueryResults = 100;

	/**
	 * Conversation timeout in millis.
	 */
	private Long conversationTOMillis = (30 * 60 * 1000L);

	/**
	 * How dates are formatted
	 */
	private String dateFmt = "dd/MM/yyyy";
	private String dateTimeFmt = "dd/MM/yyyy HH:mm";
	private String dateTimeLongFmt = "dd/MM/yyyy HH:mm:ss";

	/**
	 * A string describing the Java.DecimalFormat formatter to render CURRENCY
	 */
	private String currencyFmt = "$###,###,###,###,##0.##";

	/**
	 * The base URL of the server
	 */
	private String serverUrl = "http://localhost:8080";

	/**
	 * The constructor sets this to DEFAULT_KEY, and equality and hash depend only on this.
	 */
	private String id;
	
	/**
	 * Available software updates
	 */
	private List<SoftwareUpdate> softwareUpdate;

	/**
	 * The singleton instance of this class.
	 */
	private static Config instance;

	/**
	 * Creates an unsaved default when init has not run. A later init replaces the instance, so
	 * references taken earlier keep the old object.
	 */
	public static Config getInstance() {
		if (instance == null) {
			instance = new Config();
			loaded = new Date();
		}
		return instance;
	}

	/**
	 * @return the loaded
	 */
	public static Date getLoaded() {
		return loaded;
	}

	/**
	 * @param dataStore
	 * @return the stored config, or null
	 */
	public static Config getPersistentInstance(EntityManager dataStore) {
		// The result may be null, and init relies on that to decide whether to create and store a
		// default.
		return dataStore.find(Config.class, DEFAULT_KEY);
	}

	/**
	 * Loads the stored config under DEFAULT_KEY, or stores a new default if none exists. loaded is
	 * reset either way.
	 */
	public static void init(EntityManager dataStore) {
		instance = getPersistentInstance(dataStore);
		loaded = new Date();
		if (instance == null) {
			instance = new Config();
			dataStore.persist(instance);
		}
	}

	/**
	 * Prevent direct creation
	 */
	private Config() {
		id = DEFAULT_KEY;
	}
	
	/**
	 * Every instance built by the private constructor shares the id DEFAULT_KEY, so they compare
	 * equal unless setId changed one.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof Config)) {
			return false;
		}
		Config other = (Config) obj;
		return getId() == null ? other.getId() == null : getId().equals(other.getId());
	}

	public String getAdminEmail() {
		return adminEmail;
	}

	/**
	 * The default is 30 * 60 * 1000 = 1,800,000 ms, which is 30 minutes.
	 */
	public Long getConversationTOMillis() {
		return conversationTOMillis;
	}

	/**
	 * The default pattern renders 1234.5 as "$1,234.5" and 0 as "$0", with "$" as a literal
	 * prefix.
	 */
	public String getCurrencyFmt() {
		return currencyFmt;
	}

	public String getDateFmt() {
		return dateFmt;
	}

	public String getDateTimeFmt() {
		return dateTimeFmt;
	}

	public String getDateTimeLongFmt() {
		return dateTimeLongFmt;
	}

	public String getGeoCoderNominatimUrl() {
		return geoCoderNominatimUrl;
	}

	public Long getGeoCoderWaitBetweenRequests() {
		return geoCoderWaitBetweenRequests;
	}

	public String getGoogleAnalTrackId() {
		return googleAnalTrackId;
	}

	public String getId() {
		return id;
	}

	public int getMaxQueryResults() {
		return maxQueryResults;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	/**
	 * Null until set, since no list is created by the constructor.
	 */
	public List<SoftwareUpdate> getSoftwareUpdate() {
		return softwareUpdate;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		return prime + ((getId() == null) ? 0 : getId().hashCode());
	}

	/**
	 * True when email is off. Otherwise adminEmail must be non-null and non-empty, and a string of
	 * spaces still passes.
	 */
	public boolean isAdminEmailFilledIfEmailAllowed() {
		return (!emailAllowed) || (adminEmail != null && !adminEmail.isEmpty());
	}

	/**
	 * @return the emailAllowed
	 */
	public boolean isEmailAllowed() {
		return emailAllowed;
	}

	public boolean isServerUrlNotEndsWithSlash() {
		return getServerUrl() == null || !getServerUrl().endsWith("/");
	}

	/**
	 * @param adminEmail
	 *            the adminEmail to set
	 */
	public void setAdminEmail(String adminEmail) {
		this.adminEmail = adminEmail;
	}

	/**
	 * @param conversationTOMillis
	 *            the conversationTOMillis to set
	 */
	public void setConversationTOMillis(Long conversationTOMillis) {
		this.conversationTOMillis = conversationTOMillis;
	}

	/**
	 * @param currencyFmt
	 *            the currencyFmt to set
	 */
	public void setCurrencyFmt(String currencyFmt) {
		this.currencyFmt = currencyFmt;
	}

	/**
	 * @param dateFmt
	 *            the dateFmt to set
	 */
	public void setDateFmt(String dateFmt) {
		this.dateFmt = dateFmt;
	}

	/**
	 * @param dateTimeFmt
	 *            the dateTimeFmt to set
	 */
	public void setDateTimeFmt(String dateTimeFmt) {
		this.dateTimeFmt = dateTimeFmt;
	}

	/**
	 * @param dateTimeLongFmt
	 *            the dateTimeLongFmt to set
	 */
	public void setDateTimeLongFmt(String dateTimeLongFmt) {
		this.dateTimeLongFmt = dateTimeLongFmt;
	}

	/**
	 * @param emailAllowed
	 *            the emailAllowed to set
	 */
	public void setEmailAllowed(boolean emailAllowed) {
		this.emailAllowed = emailAllowed;
	}

	/**
	 * @param geoCoderNominatimUrl
	 *            the geoCoderNominatimUrl to set
	 */
	public void setGeoCoderNominatimUrl(String geoCoderNominatimUrl) {
		this.geoCoderNominatimUrl = geoCoderNominatimUrl;
	}

	/**
	 * @param geoCoderWaitBetweenRequests
	 *            the geoCoderWaitBetweenRequests to set
	 */
	public void setGeoCoderWaitBetweenRequests(Long geoCoderWaitBetweenRequests) {
		this.geoCoderWaitBetweenRequests = geoCoderWaitBetweenRequests;
	}

	/**
	 * @param googleAnalTrackId
	 *            the googleAnalTrackId to set
	 */
	public void setGoogleAnalTrackId(String googleAnalTrackId) {
		this.googleAnalTrackId = googleAnalTrackId;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @param maxQueryResults
	 *            the maxQueryResults to set
	 */
	public void setMaxQueryResults(int maxQueryResults) {
		this.maxQueryResults = maxQueryResults;
	}

	/**
	 * @param serverUrl
	 *            the serverUrl to set
	 */
	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	public void setSoftwareUpdate(List<SoftwareUpdate> softwareUpdate) {
		this.softwareUpdate = softwareUpdate;
	}

}
