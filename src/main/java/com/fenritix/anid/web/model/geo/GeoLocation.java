/*
 * Holds a display name and a country string, and is the type GeoCode links to through its
 * geoLocation field. Equality and hashing depend only on the id, so two instances with null ids
 * are equal, and an instance's hash changes once setId assigns an id.
 */
package com.fenritix.anid.web.model.geo;

import java.io.Serializable;

public class GeoLocation implements Serializable {

    private static final long serialVersionUID = 1L;

    private String country;

    private String displayName;

    private Long id;

    /**
     * Protected, so only subclasses and same-package code can create an instance, and all its
     * fields start null.
     */
    protected GeoLocation() {
    }

    /**
     * Leaves id null until the protected setId assigns one.
     */
    public GeoLocation(String displayName, String country) {
        super();
        this.displayName = displayName;
        this.country = country;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof GeoLocation)) {
            return false;
        }
        GeoLocation other = (GeoLocation) obj;
        if (getId() == null) {
            if (other.getId() != null) {
                return false;
            }
        } else if (!getId().equals(other.getId())) {
            return false;
        }
        return true;
    }

    public String getCountry() {
        return this.country;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public Long getId() {
        return this.id;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
        return result;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    protected void setId(Long id) {
        this.id = id;
    }

}
