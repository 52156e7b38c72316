/*
 * Concrete UUID-keyed uid type that adds no members beyond the inherited uuid.
 */
package app.model;

public class GeoLocationUid extends UuidKeyedUid {

}
