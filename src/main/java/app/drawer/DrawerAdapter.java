/*
 * Renders drawer entries as two kinds of rows: header rows showing only a title, and item rows
 * with a title, an optional icon and an optional counter badge. getItemViewType tells the list
 * which kind each position is, so a recycled view only comes back for a row of the same layout.
 * Each inflated row keeps a ViewHolder in its tag, so later binds skip findViewById, and each item
 * bind resets the icon and counter so a recycled row shows no stale data.
 */
package app.drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenritix.anid.app.R;

import java.util.Locale;

public class DrawerAdapter extends ArrayAdapter<DrawerItem> {

    /**
     * Caches the child views of one row; header rows fill only titleView.
     */
    static private class ViewHolder {
        TextView titleView;
        ImageView iconView;
        TextView counterView;
    }

    /**
     * Resolved once in the constructor and used to clear the counter background on rows without a
     * counter.
     */
    private final int transparentColor;

    public DrawerAdapter(Context context) {
        // Passes 0 as the layout resource because getView inflates its own layouts.
        super(context, 0);
        this.transparentColor = context.getResources().getColor(android.R.color.transparent);
    }

    @Override
    public int getViewTypeCount() {
        // Must cover both values getItemViewType returns, 0 and 1.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // 0 for headers, 1 for items; this keeps a header's convertView out of the item branch,
        // whose ViewHolder needs the icon and counter views.
        return getItem(position).isHeader() ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DrawerItem item = getItem(position);
        ViewHolder holder;  // to reference the child views for later actions
        if (item.isHeader()) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);

                // get row layouts's cached views
                holder = new ViewHolder();

                // inflate the layout and cache refs to views
                convertView = inflater.inflate(R.layout.drawer_header_row, parent, false);
                holder.titleView = (TextView) convertView.findViewById(R.id.drawer_item_name);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // getName returns an int, so setText resolves it as a string resource id.
            holder.titleView.setText(item.getName());
        } else {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);

                // get row layouts's cached views
                holder = new ViewHolder();

                // inflate the layout and cache refs to views
                convertView = inflater.inflate(R.layout.drawer_row, parent, false);
                holder.titleView = (TextView) convertView.findViewById(R.id.drawer_item_name);
                holder.iconView = (ImageView) convertView.findViewById(R.id.drawer_item_icon);
                holder.counterView = (TextView) convertView.findViewById(R.id.drawer_item_counter);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Set the data into the view
            holder.titleView.setText(item.getName());
            // Clears the image when there is no icon, since a recycled row may still show a
            // previous item's icon.
            if (item.getIconResId() != null)
                holder.iconView.setImageResource(item.getIconResId());
            else
                holder.iconView.setImageBitmap(null);
            if (item.getCounter() != null) {
                // Locale.US keeps the digits ASCII whatever the device locale, so a counter of 12
                // always shows as 12.
                holder.counterView.setText(String.format(Locale.US, "%d", item.getCounter()));
                // An item with a counter needs a non-null counterColorResId, because the id is
                // unboxed here.
                holder.counterView.setBackgroundColor(getContext().getResources().getColor(item.getCounterColorResId()));
            } else {
                holder.counterView.setText("");
                holder.counterView.setBackgroundColor(transparentColor);
            }
        }

        return convertView;
    }
}
