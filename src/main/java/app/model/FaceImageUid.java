/*
 * UUID-keyed uid type; FaceImageTable passes it as its delete handler class.
 */
package app.model;

public class FaceImageUid extends UuidKeyedUid {
}
