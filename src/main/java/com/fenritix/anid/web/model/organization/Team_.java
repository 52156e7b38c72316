package com.fenritix.anid.web.model.organization;

/**
 * Metamodel class for Team
 * 
 */

public abstract class Team_ extends Company_ {

}
