/*
 * Metamodel for CheckOut, adding no attributes to those in RecordedActivity_.
 */
package com.fenritix.anid.web.model.recorded;

public abstract class CheckOut_ extends RecordedActivity_ {

}
