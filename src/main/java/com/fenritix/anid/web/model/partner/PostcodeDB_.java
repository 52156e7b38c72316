/*
 * Static JPA metamodel for PostcodeDB, one typed attribute per property and set by the persistence
 * provider at startup; gpId is typed Long and lat and lng Double, matching the entity's fields.
 */
package com.fenritix.anid.web.model.partner;

import javax.persistence.metamodel.SingularAttribute;

public abstract class PostcodeDB_ {

	public static volatile SingularAttribute<PostcodeDB, String> area1;
	public static volatile SingularAttribute<PostcodeDB, String> area2;
	public static volatile SingularAttribute<PostcodeDB, String> city;
	public static volatile SingularAttribute<PostcodeDB, String> dst;
	public static volatile SingularAttribute<PostcodeDB, Long> gpId;
	public static volatile SingularAttribute<PostcodeDB, Double> lat;
	public static volatile SingularAttribute<PostcodeDB, Double> lng;
	public static volatile SingularAttribute<PostcodeDB, String> tz;
	/**
	 * zip, language and country are the three properties PostcodeDB.equals compares, so a criteria
	 * query on all three picks out rows the entity treats as equal.
	 */
	public static volatile SingularAttribute<PostcodeDB, String> zip;
	public static volatile SingularAttribute<PostcodeDB, String> language;
	public static volatile SingularAttribute<PostcodeDB, String> iso2;
	public static volatile SingularAttribute<PostcodeDB, String> country;
	public static volatile SingularAttribute<PostcodeDB, String> region1;
	public static volatile SingularAttribute<PostcodeDB, String> region2;
	public static volatile SingularAttribute<PostcodeDB, String> region3;
	public static volatile SingularAttribute<PostcodeDB, String> region4;
	public static volatile SingularAttribute<PostcodeDB, String> utc;
}
