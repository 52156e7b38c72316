/*
 * Declares one predicate that decides whether a given item is chosen.
 */
package app.grid;

public interface Chooser<T> {

	boolean accepts(T item);
}
