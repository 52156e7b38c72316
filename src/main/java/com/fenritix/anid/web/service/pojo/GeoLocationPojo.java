/*
 * Pairs an inherited id with a display name. equals and hashCode read only getId and ignore
 * displayName.
 */
package com.fenritix.anid.web.service.pojo;

public class GeoLocationPojo extends SynchronizedRecord {
	private static final long serialVersionUID = 1L;

	private String displayName;

	public GeoLocationPojo() {
	}

	public GeoLocationPojo(final Long id, final String displayName) {
    	super(id, Boolean.FALSE,Boolean.FALSE);
		this.displayName = displayName;
	}

	/**
	 * Two instances with null ids compare equal, and instanceof lets subclasses match. For
	 * example, id 5 named "A" equals id 5 named "B".
	 */
	@Override
	public boolean equals(Object obj) {
		boolean result = true;
		if (this != obj) {
			if (obj == null) {
				result = false;
			}
			else {
				if (!(obj instanceof GeoLocationPojo)) {
					result = false;
				} else {
					GeoLocationPojo that = (GeoLocationPojo) obj;
					if (this.getId() == null) {
			            if (that.getId() != null) {
			            	result=false;
			            }
			        }
			        else if (!this.getId().equals(that.getId())) {
			        	result=false;
			        }
				}
			}
		}
		return result;
	}

	public String getDisplayName() {
		return displayName;
	}

	@Override
	public int hashCode() {
		// Yields 31 for a null id and 31 plus the id's hash otherwise, consistent with equals.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
}
