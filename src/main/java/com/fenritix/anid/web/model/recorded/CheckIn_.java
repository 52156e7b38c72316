/*
 * Metamodel for CheckIn; it inherits every attribute from RecordedActivity_ and adds none.
 */
package com.fenritix.anid.web.model.recorded;

public abstract class CheckIn_ extends RecordedActivity_ {

}
