/*
 * Project node that adds no state or behavior beyond Company.
 */
package com.fenritix.anid.web.model.organization;

/**
 * Represents a project.
 * 
 */
public class Project extends Company {

    private static final long serialVersionUID = 1L;
}
