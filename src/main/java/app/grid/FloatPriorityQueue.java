/*
 * Keeps a binary min-heap of values keyed by float priority, stored in a 1-based list where node i
 * has children 2i and 2i+1 and parent i/2. add appends and sifts up, while poll takes the root,
 * moves the last node into slot 1 and sifts down. peek and size skip the placeholder at index 0,
 * and clear puts it back.
 */
package app.grid;

import java.util.ArrayList;

public final class FloatPriorityQueue<E> {

    private static class HeapNode<E> {

        public float priority;
        public E value;

        public HeapNode() {
        }

        public HeapNode(float priority, E value) {
            this.priority = priority;
            this.value = value;
        }
    }

    // Index 0 holds an unused placeholder so the heap starts at index 1
    private final ArrayList<HeapNode<E>> nodes;

    public FloatPriorityQueue() {
        nodes = new ArrayList<>();
        nodes.add(new HeapNode());
    }

    /**
     * Starts at the root and swaps with the smaller child until the node is strictly smaller than
     * it; when both children tie, the right child is taken.
     */
    void siftDown() {
        int i = 1;
        while (true) {
            int j = i << 1;
            int k = (i << 1) + 1;
            if (j > size()) {
                break;
            }
            int childIndex;
            if (k > size()) {
                childIndex = j;
            }
            else {
                float p = nodes.get(j).priority;
                float q = nodes.get(k).priority;
                if (p < q) {
                    childIndex = j;
                }
                else {
                    childIndex = k;
                }
            }
            // Equal priorities keep sifting, so equal keys can pass each other.
            if (nodes.get(i).priority < nodes.get(childIndex).priority) {
                break;
            }
            swap(i, childIndex);
            i = childIndex;
        }
    }

    /**
     * Moves node i upward while its parent is not strictly smaller.
     */
    void siftUp(int i) {
        while (i > 1) {
            int j = i >> 1;
            if (nodes.get(j).priority < nodes.get(i).priority) {
                break;
            }
            swap(i, j);
            i = j;
        }
    }

    public void clear() {
        nodes.clear();
        nodes.add(new HeapNode());
    }

    /**
     * peek throws IllegalStateException on an empty queue before the list is touched. When one
     * element remains, slot 1 is set to itself and then removed, leaving size 0.
     */
    public E poll() {
        E e = peek();
        nodes.set(1, nodes.get(nodes.size() - 1));
        nodes.remove(nodes.size() - 1);
        siftDown();
        return e;
    }

    public void add(float p, E e) {
        nodes.add(new HeapNode(p, e));
        siftUp(nodes.size() - 1);
    }

    public E peek() {
        if (size() == 0) {
            throw new IllegalStateException();
        }
        return nodes.get(1).value;
    }

    public int size() {
        return nodes.size() - 1;
    }

    // Assumes (a, b) is within bounds of the list
    void swap(int a, int b) {
        HeapNode temp = nodes.get(a);
        nodes.set(a, nodes.get(b));
        nodes.set(b, temp);
    }
}
