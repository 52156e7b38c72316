package com.fenritix.anid.web.model.organization;

/**
 * Metamodel class for Department
 * 
 */

public abstract class Department_ extends Company_ {

}
