/*
 * Crash report entity that adds a numeric id and a linked MobileDevice to the fields inherited
 * from CrashReportPojo. It re-declares the inherited getters so that the long text ones can carry
 * a Hibernate TextType mapping. Most setters for those text fields pass their value through trunc
 * before storing it, so a stored value is at most MAX_FIELD_LEN characters. Equality and hash code
 * depend only on the id.
 */
package com.fenritix.anid.web.model.utils;

import com.fenritix.anid.web.model.security.MobileDevice;
import com.fenritix.anid.web.service.pojo.CrashReportPojo;

import org.hibernate.annotations.Type;

public class CrashReport extends CrashReportPojo {

    /**
     * Character cap applied by trunc, counted in String.length units: a 10000-character stack
     * trace is stored as its first 8192 characters.
     */
    private static final int MAX_FIELD_LEN = 8192;
    private MobileDevice device;
    /**
     * Null until a value is assigned through the protected setId; equals and hashCode read it
     * through getId.
     */
    private Long id;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof CrashReport)) {
            return false;
        }
        CrashReport other = (CrashReport) obj;
        if (getId() == null) {
            if (other.getId() != null) {
                return false;
            }
        } else if (!getId().equals(other.getId())) {
            return false;
        }
        return true;
    }

    @Override
    public String getAndroidVersion() {
        return super.getAndroidVersion();
    }

    @Override
    public String getAppVersionCode() {
        return super.getAppVersionCode();
    }

    @Override
    public String getAppVersionName() {
        return super.getAppVersionName();
    }

    @Override
    public String getAvailMemSize() {
        return super.getAvailMemSize();
    }

    @Override
    public String getBrand() {
        return super.getBrand();
    }

    @Override
    public String getBuild() {
        return super.getBuild();
    }

    /**
     * Hibernate's TextType maps the string to an unbounded text column rather than a
     * length-limited varchar; the other getters with this annotation follow the same mapping.
     */
    @Override
    @Type(type = "org.hibernate.type.TextType")
    public String getCrashConfig() {
        return super.getCrashConfig();
    }

    public MobileDevice getDevice() {
        return device;
    }

    @Override
    @Type(type = "org.hibernate.type.TextType")
    public String getDeviceFeatures() {
        return super.getDeviceFeatures();
    }

    @Override
    public String getDisplay() {
        return super.getDisplay();
    }

    @Override
    @Type(type = "org.hibernate.type.TextType")
    public String getDumpSysMemInfo() {
        return super.getDumpSysMemInfo();
    }

    @Override
    @Type(type = "org.hibernate.type.TextType")
    public String getEnvironment() {
        return super.getEnvironment();
    }

    @Override
    @Type(type = "org.hibernate.type.TextType")
    public String getFilePath() {
        return super.getFilePath();
    }

    public Long getId() {
        return id;
    }

    @Override
    @Type(type = "org.hibernate.type.TextType")
    public String getInitialConfig() {
        return super.getInitialConfig();
    }

    @Override
    public String getInstallationId() {
        return super.getInstallationId();
    }

    @Override
    public String getPackageName() {
        return super.getPackageName();
    }

    @Override
    public String getPhoneModel() {
        return super.getPhoneModel();
    }

    @Override
    public String getProduct() {
        return super.getProduct();
    }

    @Override
    public String getReportId() {
        return super.getReportId();
    }

    @Override
    @Type(type = "org.hibernate.type.TextType")
    public String getSettingsGlobal() {
        return super.getSettingsGlobal();
    }

    @Override
    @Type(type = "org.hibernate.type.TextType")
    public String getSettingsSecure() {
        return super.getSettingsSecure();
    }

    @Override
    @Type(type = "org.hibernate.type.TextType")
    public String getSettingsSystem() {
        return super.getSettingsSystem();
    }

    @Override
    @Type(type = "org.hibernate.type.TextType")
    public String getSharedPrefs() {
        return super.getSharedPrefs();
    }

    @Override
    @Type(type = "org.hibernate.type.TextType")
    public String getStackTrace() {
        return super.getStackTrace();
    }

    @Override
    public String getTotalMemSize() {
        return super.getTotalMemSize();
    }

    @Override
    public String getUserAppCrashDate() {
        return super.getUserAppCrashDate();
    }

    @Override
    public String getUserAppStartDate() {
        return super.getUserAppStartDate();
    }

    @Override
    public String getUserEmail() {
        return super.getUserEmail();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
        return result;
    }

    @Override
    public void setCrashConfig(String v) {
        v = trunc(v);
        super.setCrashConfig(v);
    }

    public void setDevice(MobileDevice device) {
        this.device = device;
    }

    @Override
    public void setDeviceFeatures(String v) {
        v = trunc(v);
        super.setDeviceFeatures(v);
    }

    @Override
    public void setEnvironment(String v) {
        v = trunc(v);
        super.setEnvironment(v);
    }

    /**
     * Protected, so within this code only this class, its subclasses and its package can assign
     * the id.
     */
    protected void setId(Long id) {
        this.id = id;
    }

    @Override
    public void setInitialConfig(String v) {
        v = trunc(v);
        super.setInitialConfig(v);
    }

    @Override
    public void setSettingsGlobal(String v) {
        v = trunc(v);
        super.setSettingsGlobal(v);
    }

    @Override
    public void setSettingsSecure(String v) {
        v = trunc(v);
        super.setSettingsSecure(v);
    }

    @Override
    public void setSettingsSystem(String v) {
        v = trunc(v);
        super.setSettingsSystem(v);
    }

    @Override
    public void setSharedPrefs(String v) {
        v = trunc(v);
        super.setSharedPrefs(v);
    }

    @Override
    public void setStackTrace(String v) {
        v = trunc(v);
        super.setStackTrace(v);
    }

    // cuts values longer than MAX_FIELD_LEN; null passes through
    private String trunc(String v) {
        // A 8193-character value becomes substring(0, 8192); a value of exactly 8192 characters,
        // an empty string or null is returned unchanged.
        if (v != null && v.length() > MAX_FIELD_LEN) {
            return v.substring(0, MAX_FIELD_LEN);
        }
        return v;
    }
}
