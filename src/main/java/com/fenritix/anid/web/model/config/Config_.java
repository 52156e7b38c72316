/*
 * JPA static metamodel for Config, giving Criteria queries a typed handle for each persisted
 * field; the provider assigns these handles at startup, so they stay null until the persistence
 * unit is ready.
 */
package com.fenritix.anid.web.model.config;

import javax.persistence.metamodel.ListAttribute;
import javax.persistence.metamodel.SingularAttribute;

public abstract class Config_ {

	public static volatile SingularAttribute<Config, String> id;
	/**
	 * Uses ListAttribute rather than SingularAttribute, matching the List-valued softwareUpdate field.
	 */
	public static volatile ListAttribute<Config, SoftwareUpdate> softwareUpdate;

	public static volatile SingularAttribute<Config, String> googleAnalTrackId;
	public static volatile SingularAttribute<Config, String> geoCoderNominatimUrl;
	public static volatile SingularAttribute<Config, Long> geoCoderWaitBetweenRequests;
	public static volatile SingularAttribute<Config, String> adminEmail;
	/**
	 * maxQueryResults and emailAllowed are typed Integer and Boolean here because generic
	 * attribute types take boxed classes, while the matching Config fields are primitive int and
	 * boolean.
	 */
	public static volatile SingularAttribute<Config, Integer> maxQueryResults;
	public static volatile SingularAttribute<Config, Long> conversationTOMillis;
	public static volatile SingularAttribute<Config, String> dateFmt;
	public static volatile SingularAttribute<Config, String> dateTimeFmt;
	public static volatile SingularAttribute<Config, String> dateTimeLongFmt;
	public static volatile SingularAttribute<Config, String> currencyFmt;
	public static volatile SingularAttribute<Config, String> serverUrl;
	public static volatile SingularAttribute<Config, Boolean> emailAllowed;

}
