/*
 * Carries one crash report as plain text fields. Every value, including memory sizes, version code
 * and the start and crash dates, is a String, with no parsing or checks. Only the implicit
 * no-argument constructor exists, so each field stays null until its setter is called. Getters
 * hand back the stored reference unchanged. Unlike the record classes around it, the class does
 * not implement Serializable.
 */
package com.fenritix.anid.web.service.pojo;

public class CrashReportPojo {
    /**
     * reportId and installationId are independent strings; nothing here links a report to an
     * installation or checks either for null or blank.
     */
    private String reportId;
    private String installationId;
    /**
     * The whole stack trace is kept as one String, so its size is bounded only by what the caller
     * passes in.
     */
    private String stackTrace;
    private String androidVersion;
    private String deviceFeatures;
    private String settingsSystem;
    private String settingsGlobal;
    private String settingsSecure;
    private String environment;
    private String initialConfig;
    private String crashConfig;
    private String packageName;
    private String filePath;
    private String phoneModel;
    private String brand;
    private String product;
    private String build;
    private String dumpSysMemInfo;
    /**
     * Both memory sizes are text, so a caller must parse them before any arithmetic or comparison,
     * and an unparsable value is stored without complaint.
     */
    private String availMemSize;
    private String totalMemSize;
    private String appVersionName;
    private String sharedPrefs;
    /**
     * appVersionCode is text even where a numeric code is expected; comparing two codes as strings
     * orders "10" before "9".
     */
    private String appVersionCode;
    private String userEmail;
    /**
     * Both dates are Strings in whatever format the caller supplied. Sorting them as text follows
     * time order only if that format is sortable.
     */
    private String userAppStartDate;
    private String userAppCrashDate;
    private String display;
    public String getAndroidVersion() {
        return androidVersion;
    }
    public String getAppVersionCode() {
        return appVersionCode;
    }
    public String getAppVersionName() {
        return appVersionName;
    }
    public String getAvailMemSize() {
        return availMemSize;
    }
    public String getBrand() {
        return brand;
    }
    public String getBuild() {
        return build;
    }
    public String getCrashConfig() {
        return crashConfig;
    }
    public String getDeviceFeatures() {
        return deviceFeatures;
    }
    public String getDisplay() {
        return display;
    }
    public String getDumpSysMemInfo() {
        return dumpSysMemInfo;
    }
    public String getEnvironment() {
        return environment;
    }
    public String getFilePath() {
        return filePath;
    }
    public String getInitialConfig() {
        return initialConfig;
    }
    public String getInstallationId() {
        return installationId;
    }
    public String getPackageName() {
        return packageName;
    }
    public String getPhoneModel() {
        return phoneModel;
    }
    public String getProduct() {
        return product;
    }
    public String getReportId() {
        return reportId;
    }
    public String getSettingsGlobal() {
        return settingsGlobal;
    }
    public String getSettingsSecure() {
        return settingsSecure;
    }
    public String getSettingsSystem() {
        return settingsSystem;
    }
    public String getSharedPrefs() {
        return sharedPrefs;
    }
    public String getStackTrace() {
        return stackTrace;
    }
    public String getTotalMemSize() {
        return totalMemSize;
    }
    public String getUserAppCrashDate() {
        return userAppCrashDate;
    }
    public String getUserAppStartDate() {
        return userAppStartDate;
    }
    public String getUserEmail() {
        return userEmail;
    }
    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }
    public void setAppVersionCode(String appVersionCode) {
        this.appVersionCode = appVersionCode;
    }
    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }
    public void setAvailMemSize(String availMemSize) {
        this.availMemSize = availMemSize;
    }
    public void setBrand(String brand) {
        this.brand = brand;
    }
    public void setBuild(String build) {
        this.build = build;
    }
    public void setCrashConfig(String crashConfig) {
        this.crashConfig = crashConfig;
    }
    public void setDeviceFeatures(String deviceFeatures) {
        this.deviceFeatures = deviceFeatures;
    }
    public void setDisplay(String display) {
        this.display = display;
    }
    public void setDumpSysMemInfo(String dumpSysMemInfo) {
        this.dumpSysMemInfo = dumpSysMemInfo;
    }
    public void setEnvironment(String environment) {
        this.environment = environment;
    }
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
    public void setInitialConfig(String initialConfig) {
        this.initialConfig = initialConfig;
    }
    public void setInstallationId(String installationId) {
        this.installationId = installationId;
    }
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
    public void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }
    public void setProduct(String product) {
        this.product = product;
    }
    public void setReportId(String reportId) {
        this.reportId = reportId;
    }
    public void setSettingsGlobal(String settingsGlobal) {
        this.settingsGlobal = settingsGlobal;
    }
    public void setSettingsSecure(String settingsSecure) {
        this.settingsSecure = settingsSecure;
    }
    public void setSettingsSystem(String settingsSystem) {
        this.settingsSystem = settingsSystem;
    }
    public void setSharedPrefs(String sharedPrefs) {
        this.sharedPrefs = sharedPrefs;
    }
    public void setStackTrace(String stackTrace) {
        this.stackTrace = stackTrace;
    }
    public void setTotalMemSize(String totalMemSize) {
        this.totalMemSize = totalMemSize;
    }
    public void setUserAppCrashDate(String userAppCrashDate) {
        this.userAppCrashDate = userAppCrashDate;
    }
    public void setUserAppStartDate(String userAppStartDate) {
        this.userAppStartDate = userAppStartDate;
    }
    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }
}
