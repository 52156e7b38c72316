/*
 * Extends the cursor adapter so that chosen child views in each row get click listeners. Callers
 * fill the map returned by getClickListeners before rows are drawn. getView binds each listener to
 * the child with that ID on every call, because rows are recycled.
 */
package app.views;

import android.content.Context;
import android.database.Cursor;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;

public class ClickableCursorAdapter extends SimpleCursorAdapter {

    // A set of (view ID; click listener) to be applied to each view
    private final SparseArray<View.OnClickListener> clickListeners = new SparseArray<>();

    public ClickableCursorAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags) {
        super(context, layout, cursor, from, to, flags);
    }

    public SparseArray<View.OnClickListener> getClickListeners() {
        return clickListeners;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        for (int i = 0; i < clickListeners.size(); i++) {
            int viewId = clickListeners.keyAt(i);
            View.OnClickListener listener = clickListeners.valueAt(i);
            View v = view.findViewById(viewId);
            // Every ID in the map must exist in the row layout, since the lookup result is used
            // directly.
            v.setOnClickListener(listener);
            // Storing the row position in the tag lets one shared listener find which row was
            // clicked by reading the clicked view's tag.
            v.setTag(position);
        }
        return view;
    }
}
