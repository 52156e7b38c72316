/*
 * Serializable record of a logged error, holding the exception message and stack trace, the time
 * it was logged, and the user's name, comment, IP and user agent. Equality and hashing use only
 * the id, and the class offers no setter for the id.
 */
package com.fenritix.anid.web.model.utils;

import java.io.Serializable;
import java.util.Date;

public class ErrorReport implements Serializable {
    private static final long serialVersionUID = 1L;
    private String exceptionMessage;
    /**
     * Has no setter in this class, so it keeps whatever value it gets by other means, or null.
     */
    private Long id;
    private Date loggedDate;
    private String stackTrace;
    private String userComment;
    private String userName;
    private String userIp;
    private String userAgent;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof ErrorReport)) {
            return false;
        }
        ErrorReport other = (ErrorReport) obj;
        if (getId() == null) {
            if (other.getId() != null) {
                return false;
            }
        } else if (!getId().equals(other.getId())) {
            return false;
        }
        return true;
    }

    public String getExceptionMessage() {
        return exceptionMessage;
    }

    public Long getId() {
        return id;
    }

    public Date getLoggedDate() {
        return loggedDate;
    }

    public String getStackTrace() {
        return stackTrace;
    }

    public String getUserComment() {
        return userComment;
    }

    public String getUserName() {
        return userName;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
        return result;
    }

    public void setExceptionMessage(String exceptionMessage) {
        this.exceptionMessage = exceptionMessage;
    }

    public void setLoggedDate(Date loggedDate) {
        this.loggedDate = loggedDate;
    }

    public void setStackTrace(String stackTrace) {
        this.stackTrace = stackTrace;
    }

    public void setUserComment(String userComment) {
        this.userComment = userComment;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getUserIp() {
        return userIp;
    }

    public void setUserIp(String userIp) {
        this.userIp = userIp;
    }
}
