package com.fenritix.anid.web.model.organization;

/**
 * Representation of a team.
 * 
 */
public class Team extends Company {

    /**
     * No fields of its own; getTypeName reports it as Team.
     */
    private static final long serialVersionUID = 1L;
}
