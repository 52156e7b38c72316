/*
 * Declares one predicate that decides whether a given item is accepted.
 */
package app.grid;

public interface Acceptor<T> {

	boolean accepts(T item);
}
