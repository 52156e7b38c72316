/*
 * Static helpers that return a random version 4 UUID, either as its 36-character string form or as
 * a UUID object. A private constructor prevents instantiation.
 */
package com.fenritix.anid.web.model.utils;

import java.util.UUID;

public final class IdGenerator {

    public static String createId() {
        return UUID.randomUUID().toString();
    }

    public static UUID createUUID() {
        return UUID.randomUUID();
    }

    // don't ever instantiate
    private IdGenerator() {
    }
}
