package com.fenritix.anid.web.service.pojo;

import java.io.Serializable;

/**
 * A file made by the server, such as the QR code PDF, as its bytes.
 */
public class JsonFileOut implements Serializable {
    private static final long serialVersionUID = 1L;

    private byte[] fileData;

    public byte[] getFileData() {
        return fileData;
    }

    public void setFileData(byte[] fileData) {
        this.fileData = fileData;
    }
}
