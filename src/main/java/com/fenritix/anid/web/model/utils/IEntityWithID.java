/*
 * Contract for entities that expose a Long id, which may be null.
 */
package com.fenritix.anid.web.model.utils;

public interface IEntityWithID {

    public Long getId();
}
