/*
 * Department node that adds no state or behavior beyond Company.
 */
package com.fenritix.anid.web.model.organization;

/**
 * Represents a department.
 * 
 */
public class Department extends Company {

    private static final long serialVersionUID = 1L;
}
