package com.fenritix.anid.web.service.pojo.params;

import java.io.Serializable;
import java.util.Date;

@Deprecated
public class SendReportIn implements Serializable {
    private static final long serialVersionUID = 1L;

    private Auth auth;

    private String email;
    private Date dateFrom;
    private Date dateTo;

    protected SendReportIn() {
    }

    public SendReportIn(Auth auth, String email, Date dateFrom, Date dateTo) {
        this.auth = auth;
        this.email = email;
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
    }

    public Auth getAuth() {
        return auth;
    }

    public Date getDateFrom() {
        return dateFrom;
    }

    public Date getDateTo() {
        return dateTo;
    }

    public String getEmail() {
        return email;
    }

    public void setAuth(Auth auth) {
        this.auth = auth;
    }

    public void setDateFrom(Date dateFrom) {
        this.dateFrom = dateFrom;
    }

    public void setDateTo(Date dateTo) {
        this.dateTo = dateTo;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public String toString() {
        // Calls getters on auth when it is set and prints null when it is not, for example after
        // the protected constructor. It prints only the username and android id, not the whole auth
        // object.
        return "SendReportIn [email=" + email + ", dateFrom=" + dateFrom + ", dateTo=" + dateTo + ", auth=" + (auth == null ? "null" : auth.getUsername() + "," + auth.getAndroidId()) + "]";
    }
}
