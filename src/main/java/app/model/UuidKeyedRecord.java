/*
 * Abstract UuidKeyed subclass with no members of its own; only the uuid is inherited.
 */
package app.model;

public abstract class UuidKeyedRecord extends UuidKeyed {

}
