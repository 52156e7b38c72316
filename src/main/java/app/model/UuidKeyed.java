/*
 * Base for objects keyed by a UUID, which is null until set; setUuid returns this so calls can be
 * chained.
 */
package app.model;

import java.util.UUID;

public abstract class UuidKeyed {

    private UUID uuid;

    public UUID getUuid() {
        return uuid;
    }

    public UuidKeyed setUuid(UUID uuid) {
        this.uuid = uuid;
        return this;
    }
}
