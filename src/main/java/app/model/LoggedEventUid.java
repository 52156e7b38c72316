/*
 * UUID-keyed uid type; LoggedEventTable passes it as its delete handler class.
 */
package app.model;

public class LoggedEventUid extends UuidKeyedUid {
}
