package com.fenritix.anid.web.model.organization;

/**
 * Metamodel class for Project
 * 
 */

public abstract class Project_ extends Company_ {

}
