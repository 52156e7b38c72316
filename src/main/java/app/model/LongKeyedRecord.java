/*
 * Abstract LongKeyed subclass with no members of its own; only the id is inherited.
 */
package app.model;

public abstract class LongKeyedRecord extends LongKeyed {

}
