package com.fenritix.anid.web.model.partner;

import bt.c_2;

/**
 * Field names and value types follow all seventeen PostcodeDB properties, including gpId and the
 * coordinates, so a rename there should be repeated here.
 */
public abstract class PostcodeDB_ {

	public static volatile c_2<PostcodeDB, String> area1;
	public static volatile c_2<PostcodeDB, String> area2;
	public static volatile c_2<PostcodeDB, String> city;
	public static volatile c_2<PostcodeDB, String> dst;
	public static volatile c_2<PostcodeDB, Long> gpId;
	public static volatile c_2<PostcodeDB, Double> lat;
	public static volatile c_2<PostcodeDB, Double> lng;
	public static volatile c_2<PostcodeDB, String> tz;
	public static volatile c_2<PostcodeDB, String> zip;
	public static volatile c_2<PostcodeDB, String> language;
	public static volatile c_2<PostcodeDB, String> iso2;
	public static volatile c_2<PostcodeDB, String> country;
	public static volatile c_2<PostcodeDB, String> region1;
	public static volatile c_2<PostcodeDB, String> region2;
	public static volatile c_2<PostcodeDB, String> region3;
	public static volatile c_2<PostcodeDB, String> region4;
	public static volatile c_2<PostcodeDB, String> utc;
}
