package com.fenritix.anid.web.model.partner;

import bt.c_2;

/**
 * Field names and value types follow City's id, name and country.
 */
public abstract class City_ {

	public static volatile c_2<City, String> country;
	public static volatile c_2<City, Long> id;
	public static volatile c_2<City, String> name;

}
