/*
 * Extends ArrayAdapter with a set of selected items that is kept apart from the item list. Every
 * change to the selection goes through notifyCountChanged. It reports the new count to the
 * registered listeners only when the count differs from the last one reported.
 */
package com.fenritix.anid.app.common;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SelectionAdapter<T> extends ArrayAdapter<T> {

    public interface CountListener {
        void onCountChanged(int count);
    }

    private final Set<T> selected = new HashSet<>();
    private final List<CountListener> listeners = new ArrayList<>();
    /**
     * Null until the first notification, so the very first count, even 0, is always reported.
     */
    private Integer lastCount = null;

    public SelectionAdapter(Context context, int resource) {
        super(context, resource);
    }

    public void select(T item) {
        if (!isSelected(item)) {
            selected.add(item);
            this.notifyCountChanged();
        }
    }

    public void clearSelection() {
        selected.clear();
        this.notifyCountChanged();
    }

    /**
     * Returns the live list; listeners are registered by adding to it.
     */
    public List<CountListener> getListeners() {
        return listeners;
    }

    public Set<T> getSelectedItems() {
        return Collections.unmodifiableSet(selected);
    }

    public boolean isSelected(T item) {
        return selected.contains(item);
    }

    private void notifyCountChanged() {
        int count = selected.size();

        // Listeners are only told when the count actually changed
        if (lastCount != null && lastCount == count) return;
        lastCount = count;

        for (CountListener l : listeners) {
            l.onCountChanged(count);
        }
    }

    @Override
    public void remove(T item) {
        if (isSelected(item)) {
            selected.remove(item);
            notifyCountChanged();
        }
        super.remove(item);
    }

    public void deselect(T item) {
        if (isSelected(item)) {
            selected.remove(item);
            notifyCountChanged();
        }
    }

    public void selectAll() {
        // Duplicates in the list collapse in the set; notifyDataSetChanged lets visible rows
        // redraw their selected state.
        for (int i = 0; i < this.getCount(); i++) {
            selected.add(this.getItem(i));
        }
        this.notifyCountChanged();
        this.notifyDataSetChanged();
    }
}
