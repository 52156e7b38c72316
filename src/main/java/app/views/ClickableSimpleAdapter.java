/*
 * Extends SimpleAdapter so chosen child views in each row get click listeners. The listener map is
 * shared with callers through getClickListeners and applied in getView on every call, because a
 * recycled row still carries the listener and tag of the row it last showed.
 */
package app.views;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

public class ClickableSimpleAdapter extends SimpleAdapter {

    // A set of (view ID; click listener) to be applied to each view
    private final SparseArray<View.OnClickListener> clickListeners = new SparseArray<>();

    public ClickableSimpleAdapter(Context context, List<? extends Map<String, ?>> data,
                                  int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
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
            v.setOnClickListener(listener);
            // The tag holds the row position in the data list, so a listener can map the clicked
            // view back to its data entry through getTag.
            v.setTag(position);
        }
        return view;
    }
}
