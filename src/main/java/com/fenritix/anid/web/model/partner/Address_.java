package com.fenritix.anid.web.model.partner;

import bt.c_2;

/**
 * Field names and value types follow Address properties, so a rename or type change there should
 * be repeated here.
 */
public abstract class Address_ {

	public static volatile c_2<Address, String> country;
	public static volatile c_2<Address, Long> id;
	public static volatile c_2<Address, String> line1;
	public static volatile c_2<Address, String> line2;
	public static volatile c_2<Address, String> line3;
	public static volatile c_2<Address, String> line4;
	public static volatile c_2<Address, String> postcode;
	public static volatile c_2<Address, String> unit;
	/**
	 * Integer here for the primitive int field.
	 */
	public static volatile c_2<Address, Integer> ver;

}
