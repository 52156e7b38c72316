/*
 * UUID-keyed uid type; FingerPrintTable passes it as its delete handler class.
 */
package app.model;

public class FingerPrintUid extends UuidKeyedUid {
}
