/*
 * UUID-keyed record type; FingerPrintTable passes it as its change handler class.
 */
package app.model;

public class FingerPrintRecord extends UuidKeyedRecord {
}
