package com.fenritix.anid.web.service.pojo.commands;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Encodes a command as the text of a QR code that a terminal reads back.
 */
public final class CmdEncrypt {

    private CmdEncrypt() {
    }

    /**
     * @return the UTF-8 bytes of command in Base64
     */
    public static String encrypt(String command) {
        return Base64.getEncoder().encodeToString(command.getBytes(StandardCharsets.UTF_8));
    }
}
