/*
 * Presents another list in reverse order over the same storage: view index i maps to inner index
 * size - i - 1, so reads, writes and removals go straight to the wrapped list, and changes made
 * through either one show in the other. Bulk operations, list iterators, subList and lastIndexOf
 * throw UnsupportedOperationException, and iterator walks the inner list from its end.
 */
package app.grid;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public final class ReversedList<T> implements List<T> {

    private final List<T> inner;

    public ReversedList(List<T> inner) {
        this.inner = inner;
    }

    /**
     * View position index matches inner gap size - index: inserting at view 0 in a list of 3 calls
     * inner.add(3, t), which appends, and the appended element becomes view 0.
     */
    public void insert(int index, T t) {
        int i = this.size() - index;
        this.inner.add(i, t);
    }

    @Override
    public T get(int i) {
        return this.inner.get(this.size() - i - 1);
    }

    @Override
    public T set(int i, T t) {
        T result = this.inner.get(this.size() - i - 1);
        this.inner.set(this.size() - i - 1, t);
        return result;
    }

    /**
     * Appending to the view prepends to the inner list, so every inner element shifts up by one.
     */
    @Override
    public boolean add(T t) {
        this.inner.add(0, t);
        return true;
    }

    @Override
    public boolean contains(Object o) {
        return this.inner.contains(o);
    }

    /**
     * Finds the first match in view order with indexOf, then maps it back to an inner index;
     * returns false when nothing matches.
     */
    @Override
    public boolean remove(Object o) {
        int i = this.indexOf(o);
        if (i >= 0) {
            this.inner.remove(this.size() - i - 1);
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    public void add(int i, T t) {
        this.insert(i, t);
    }

    @Override
    public boolean addAll(Collection<? extends T> collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean addAll(int i, Collection<? extends T> collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void clear() {
        this.inner.clear();
    }

    @Override
    public boolean containsAll(Collection<?> collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int indexOf(Object object) {
        // This takes the last match in inner, which is the first matching position in the view.
        int n = this.inner.lastIndexOf(object);
        return n >= 0 ? this.inner.size() - n - 1 : -1;
    }

    @Override
    public boolean isEmpty() {
        return this.inner.isEmpty();
    }

    @Override
    public Iterator<T> iterator() {
        return new ReverseIterator(this.inner);
    }

    @Override
    public int lastIndexOf(Object object) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ListIterator<T> listIterator() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ListIterator<T> listIterator(int i) {
        throw new UnsupportedOperationException();
    }

    /**
     * With 5 elements, view index 0 removes inner index 4.
     */
    @Override
    public T remove(int i) {
        int j = this.inner.size() - i - 1;
        return this.inner.remove(j);
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean retainAll(Collection<?> collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int size() {
        return this.inner.size();
    }

    @Override
    public List<T> subList(int i, int i1) {
        throw new UnsupportedOperationException();
    }

    /**
     * Takes the inner list's array and passes its first size() slots to reverseRange so the result
     * reads in view order.
     */
    @Override
    public Object[] toArray() {
        Object[] items = this.inner.toArray();
        ArrayUtil.reverseRange(items, 0, this.inner.size());
        return items;
    }

    /**
     * This T is the method's own type parameter and hides the class's T.
     */
    @Override
    public <T> T[] toArray(T[] items) {
        items = this.inner.toArray(items);
        ArrayUtil.reverseRange(items, 0, this.inner.size());
        return items;
    }

    /**
     * Walks the wrapped list from its last index down to 0: index starts at size, and each next()
     * first lowers it by one and then reads that slot, so hasNext holds while index > 0. Once the
     * list is used up, next returns null.
     */
    private static class ReverseIterator<E> implements Iterator<E> {

        List<E> list;
        int index;

        public ReverseIterator(List<E> list) {
            this.list = list;
            this.index = list.size();
        }

        public E current() {
            return this.list.get(this.index);
        }

        public boolean step() {
            boolean result = false;
            if (this.index >= 0) {
                this.index--;
                result = this.index >= 0;
            }
            return result;
        }

        @Override
        public boolean hasNext() {
            return this.index > 0;
        }

        @Override
        public E next() {
            return this.step() ? this.current() : null;
        }

        /**
         * Removes the element last returned by next, which index still points at; the following
         * next reads index - 1, and removing a later element does not shift it.
         */
        @Override
        public void remove() {
            this.list.remove(this.index);
        }
    }
}
