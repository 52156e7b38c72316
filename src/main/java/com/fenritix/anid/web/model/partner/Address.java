/*
 * Holds one postal address as mutable string fields plus an id and a version number, and
 * serializes as a plain Java object. equals and hashCode both read only getId(), so two instances
 * with the same id are equal whatever their lines say. id and ver have getters but no setters
 * here, so callers can read them but not assign them through this class.
 */
package com.fenritix.anid.web.model.partner;

import java.io.Serializable;

public class Address implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private Long id;
	private int ver;
	
	private String line1;
	private String line2;
	private String line3;
	private String unit;
	private String line4;
	private String postcode;
	private String country;
	
	public Address() {
		super();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Using instanceof instead of comparing classes lets a subclass instance equal an Address
		// with the same id.
		if (!(obj instanceof Address))
			return false;
		Address other = (Address) obj;
		// Two null ids count as equal, so any two addresses without an id compare equal to each
		// other.
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		
		return true;
	}

	public String getCountry() {
		return country;
	}

	
	public Long getId() {
		return id;
	}

	public String getLine1() {
		return line1;
	}

	public String getLine2() {
		return line2;
	}

	public String getLine3() {
		return line3;
	}

	public String getLine4() {
		return line4;
	}

	public String getPostcode() {
		return postcode;
	}

	public String getUnit() {
		return unit;
	}
	
	public int getVer() {
		return ver;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Matches equals by using only id: a null id gives 31, and id 5L gives 31 + 5 = 36.
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		
		return result;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setLine1(String line1) {
		this.line1 = line1;
	}

	public void setLine2(String line2) {
		this.line2 = line2;
	}

	public void setLine3(String line3) {
		this.line3 = line3;
	}

	public void setLine4(String line4) {
		this.line4 = line4;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// Each non-null field is appended with a trailing comma except country, and id, ver and
		// unit are never printed; with only line1 set to A the result is Address [line1=A, ].
		builder.append("Address [");
		if (line1 != null)
			builder.append("line1=").append(line1).append(", ");
		if (line2 != null)
			builder.append("line2=").append(line2).append(", ");
		if (line3 != null)
			builder.append("line3=").append(line3).append(", ");
		if (line4 != null)
			builder.append("line4=").append(line4).append(", ");
		if (postcode != null)
			builder.append("postcode=").append(postcode).append(", ");
		if (country != null)
			builder.append("country=").append(country);
		builder.append("]");
		return builder.toString();
	}

	
}
