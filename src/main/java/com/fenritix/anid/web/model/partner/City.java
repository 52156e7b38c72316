/*
 * Mutable serializable bean: each field starts null, setters store values as given with no checks,
 * and getters return them unchanged.
 */
package com.fenritix.anid.web.model.partner;

import java.io.Serializable;

/**
 * A city of an address: id, name and country.
 */
public class City implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Boxed, so the id stays null until set.
	 */
	private Long id;
	private String name;
	private String country;

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCountry() {
		return country;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCountry(String country) {
		this.country = country;
	}
}
