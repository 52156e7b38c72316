package com.fenritix.anid.web.service.pojo.commands;

import java.io.Serializable;

/**
 * A command for a terminal: join the Wi-Fi network ssid with key.
 */
public class CmdWifi implements Serializable {
    private static final long serialVersionUID = 1L;

    private String ssid;
    private String key;

    protected CmdWifi() {
    }

    public CmdWifi(String ssid, String key) {
        this.ssid = ssid;
        this.key = key;
    }

    public String getSsid() {
        return ssid;
    }

    public String getKey() {
        return key;
    }
}
