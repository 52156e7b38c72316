/*
 * Serializable email record holding sender, recipient, subject, body, stack trace, creation time,
 * an id and an int ver field. The five-argument constructor stamps the creation time; the
 * no-argument one leaves it null until setCreatedAt. As in the other entities here, equals and
 * hashCode depend only on the id, so they change once an id is assigned.
 */
package com.fenritix.anid.web.model.utils;

import java.io.Serializable;
import java.util.Date;

public class EmailMessage implements Serializable {
    public static final int MAX_BODY_LENGTH = 4096;
    public static final int MAX_STACKTRACE_LENGTH = 4096;
    /**
     * default serial version id, required for serializable classes.
     */
    private static final long serialVersionUID = 1L;
    private Long id;
    private Date createdAt;
    private String fromAdd;
    private String toAdd;
    private String subject;
    private String body;
    private String stackTrace;
    /**
     * A primitive int, so it is 0 rather than null on a new instance.
     */
    private int ver;

    /**
     * Leaves every reference field null and ver at 0, including createdAt and id.
     */
    public EmailMessage() {
    }

    /**
     * Sets createdAt to the current time at construction; id stays null and ver stays 0 until
     * their setters are called.
     */
    public EmailMessage(String from, String to, String subject, String body,
                        String stackTrace) {
        this.createdAt = new Date();
        this.fromAdd = from;
        this.toAdd = to;
        this.subject = subject;
        this.body = body;
        this.stackTrace = stackTrace;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof EmailMessage)) {
            return false;
        }
        EmailMessage other = (EmailMessage) obj;
        if (getId() == null) {
            if (other.getId() != null) {
                return false;
            }
        } else if (!getId().equals(other.getId())) {
            return false;
        }
        return true;
    }

    public String getBody() {
        return body;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public String getFromAdd() {
        return fromAdd;
    }

    public Long getId() {
        return this.id;
    }

    public String getStackTrace() {
        return stackTrace;
    }

    public String getSubject() {
        return subject;
    }

    public String getToAdd() {
        return toAdd;
    }

    public int getVer() {
        return ver;
    }

    @Override
    public int hashCode() {
        final int PRIME = 31;
        int result = 1;
        result = PRIME * result + ((getId() == null) ? 0 : getId().hashCode());
        return result;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setFromAdd(String from) {
        this.fromAdd = from;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setStackTrace(String stackTrace) {
        this.stackTrace = stackTrace;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setToAdd(String to) {
        this.toAdd = to;
    }

    public void setVer(int ver) {
        this.ver = ver;
    }

}
