package com.fenritix.anid.web.model.organization;

/**
 * Represents a subsidiary organization.
 * 
 */
public class Subsidiary extends ParentedCompany {

    /**
     * No fields of its own; getTypeName reports it as Subsidiary.
     */
    private static final long serialVersionUID = 1L;
}
