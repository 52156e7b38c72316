/*
 * UUID-keyed record type; LoggedEventTable passes it as its change handler class.
 */
package app.model;

public class LoggedEventRecord extends UuidKeyedRecord {
}
