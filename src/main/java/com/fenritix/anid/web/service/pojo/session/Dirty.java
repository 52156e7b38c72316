/*
 * Declares a get/set pair for a Boolean local-dirty flag, whose value can be null.
 */
package com.fenritix.anid.web.service.pojo.session;

public interface Dirty {
	public abstract Boolean getLocalDirty();

	public abstract void setLocalDirty(Boolean localDirty);
}
