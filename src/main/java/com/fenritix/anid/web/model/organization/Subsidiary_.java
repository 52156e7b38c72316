package com.fenritix.anid.web.model.organization;

/**
 * Metamodel class for Subsidiary
 * 
 */

public abstract class Subsidiary_ extends ParentedCompany_ {

}
