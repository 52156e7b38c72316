/*
 * Pairs an Auth with raw file bytes; the array is stored and returned by reference, so later
 * writes to it by the caller show up here.
 */
package com.fenritix.anid.web.service.pojo.params;

import java.io.Serializable;

public class SendFileIn implements Serializable {
    private static final long serialVersionUID = 1L;

    private Auth auth;

    private byte[] file;

    protected SendFileIn() {
    }

    public SendFileIn(Auth auth, byte[] file) {
        this.auth = auth;
        this.file = file;
    }

    public Auth getAuth() {
        return auth;
    }

    public byte[] getFile() {
        return file;
    }

    public void setAuth(Auth auth) {
        this.auth = auth;
    }

    public void setFile(byte[] file) {
        this.file = file;
    }
}
