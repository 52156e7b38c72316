/*
 * UUID-keyed record type; FaceImageTable passes it as its change handler class.
 */
package app.model;

public class FaceImageRecord extends UuidKeyedRecord {
}
