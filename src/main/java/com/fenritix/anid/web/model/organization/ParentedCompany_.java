package com.fenritix.anid.web.model.organization;

/**
 * Metamodel class for ParentedCompany
 * 
 */

public abstract class ParentedCompany_ extends Company_ {

}
