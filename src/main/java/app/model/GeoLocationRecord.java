/*
 * Concrete UUID-keyed record type that adds no members beyond the inherited uuid.
 */
package app.model;

public class GeoLocationRecord extends UuidKeyedRecord {

}
