package com.fenritix.anid.web.model.organization;

/**
 * Metamodel class for Company
 * 
 */

public abstract class Company_ extends OrgNode_ {

}
