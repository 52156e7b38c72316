/*
 * Sends a crash report with a username and device id given directly, without the Auth object and
 * token that other requests carry.
 */
package com.fenritix.anid.web.service.pojo.params;

import com.fenritix.anid.web.service.pojo.CrashReportPojo;

import java.io.Serializable;

public class CrashReportIn implements Serializable {

    private static final long serialVersionUID = 1L;
    private String username;
    private String androidId;
    private CrashReportPojo report;

    /**
     * Only subclasses and same-package code can create an empty instance; setters then fill the
     * username, androidId and report.
     */
    protected CrashReportIn(){}

    public CrashReportIn(String username, String androidId, CrashReportPojo report) {
        this.username = username;
        this.androidId = androidId;
        this.report = report;
    }

    public String getAndroidId() {
        return androidId;
    }

    public CrashReportPojo getReport() {
        return report;
    }

    public String getUsername() {
        return username;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setReport(CrashReportPojo report) {
        this.report = report;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
