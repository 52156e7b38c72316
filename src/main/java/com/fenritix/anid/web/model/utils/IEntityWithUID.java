/*
 * Contract for entities that expose a java.util.UUID as their identifier.
 */
package com.fenritix.anid.web.model.utils;

import java.util.UUID;

public interface IEntityWithUID {

    UUID getUuid();
}
