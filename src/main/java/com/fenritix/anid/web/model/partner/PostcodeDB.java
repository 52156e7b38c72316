/*
 * Carries one postcode lookup row: zip, city, area and region names, coordinates, time zone
 * fields, language and country codes, and a numeric gpId. Equality and hashing use the three
 * fields country, language and zip, not gpId. Two rows with different gpId or city but the same
 * three values are therefore equal, and only one of them is kept in a HashSet.
 */
package com.fenritix.anid.web.model.partner;

import java.io.Serializable;

public class PostcodeDB implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long gpId;

	private String zip;

	private String city;

	private String area1;

	private String area2;

	private String region1;

	private String region2;

	private String region3;

	private String region4;

	private Double lat;

	private Double lng;

	private String tz;

	private String utc;

	private String dst;

	private String language;

	private String iso2;

	private String country;

	public PostcodeDB() {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Comparing classes means a subclass instance never equals a plain PostcodeDB, unlike the
		// instanceof test in Address and Partner.
		if (getClass() != obj.getClass()) {
			return false;
		}
		PostcodeDB other = (PostcodeDB) obj;
		// Each of the three fields matches only if both are null or both are equal strings, so a
		// null zip equals only another null zip.
		if (country == null) {
			if (other.country != null) {
				return false;
			}
		} else if (!country.equals(other.country)) {
			return false;
		}
		if (language == null) {
			if (other.language != null) {
				return false;
			}
		} else if (!language.equals(other.language)) {
			return false;
		}
		if (zip == null) {
			if (other.zip != null) {
				return false;
			}
		} else if (!zip.equals(other.zip)) {
			return false;
		}
		return true;
	}

	public String getArea1() {
		return area1;
	}

	public String getArea2() {
		return area2;
	}

	public String getCity() {
		return city;
	}

	public String getCountry() {
		return country;
	}

	public String getDst() {
		return dst;
	}

	public Long getGpId() {
		return gpId;
	}

	public String getIso2() {
		return iso2;
	}

	public String getLanguage() {
		return language;
	}

	public Double getLat() {
		return lat;
	}

	public Double getLng() {
		return lng;
	}

	public String getRegion1() {
		return region1;
	}

	public String getRegion2() {
		return region2;
	}

	public String getRegion3() {
		return region3;
	}

	public String getRegion4() {
		return region4;
	}

	public String getTz() {
		return tz;
	}

	public String getUtc() {
		return utc;
	}

	public String getZip() {
		return zip;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the same three fields equals compares, in a fixed order; with all three null the
		// result is 31 * (31 * (31 * 1)) = 29791, and larger values wrap silently in int
		// arithmetic.
		result = prime * result + (country == null ? 0 : country.hashCode());
		result = prime * result + (language == null ? 0 : language.hashCode());
		result = prime * result + (zip == null ? 0 : zip.hashCode());
		return result;
	}

	public void setArea1(String area1) {
		this.area1 = area1;
	}

	public void setArea2(String area2) {
		this.area2 = area2;
	}

	public void setCity(String city) {
		this.city = city;
	}

	/**
	 * Changing country, language or zip after the object is in a hash-based collection changes its
	 * hashCode, and lookups no longer find it there.
	 */
	public void setCountry(String country) {
		this.country = country;
	}

	public void setDst(String dst) {
		this.dst = dst;
	}

	public void setGpId(Long gpId) {
		this.gpId = gpId;
	}

	public void setIso2(String iso2) {
		this.iso2 = iso2;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setLat(Double lat) {
		this.lat = lat;
	}

	public void setLng(Double lng) {
		this.lng = lng;
	}

	public void setRegion1(String region1) {
		this.region1 = region1;
	}

	public void setRegion2(String region2) {
		this.region2 = region2;
	}

	public void setRegion3(String region3) {
		this.region3 = region3;
	}

	public void setRegion4(String region4) {
		this.region4 = region4;
	}

	public void setTz(String tz) {
		this.tz = tz;
	}

	public void setUtc(String utc) {
		this.utc = utc;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

}
