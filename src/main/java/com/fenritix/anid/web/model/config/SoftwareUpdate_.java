/*
 * JPA static metamodel for SoftwareUpdate; the provider fills these handles at startup, letting
 * Criteria queries refer to fields such as platform and version with checked types.
 */
package com.fenritix.anid.web.model.config;

import javax.persistence.metamodel.SingularAttribute;

public abstract class SoftwareUpdate_ {

	public static volatile SingularAttribute<SoftwareUpdate, Integer> id;
	public static volatile SingularAttribute<SoftwareUpdate, String> version;
	public static volatile SingularAttribute<SoftwareUpdate, PlatformsAnID> platform;
	public static volatile SingularAttribute<SoftwareUpdate, String> downloadLink;
	public static volatile SingularAttribute<SoftwareUpdate, Boolean> wipeAfterUpgrade;

}
