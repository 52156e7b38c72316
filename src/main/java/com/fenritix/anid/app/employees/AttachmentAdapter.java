/*
 * Binds a list of attachment entries to rows that show an image or icon, an optional
 * finger-position marker and two text lines. getView inflates a row once, caches its child views
 * in a ViewHolder kept as the row's tag, and rebinds them on each reuse. Tapping the image or the
 * marker toggles the entry in the selection kept by the SelectionAdapter base. Tapping elsewhere
 * on the row opens an enlarged dialog. Selection is drawn through the row's activated state, so
 * each toggle calls notifyDataSetChanged to redraw the rows.
 */
package com.fenritix.anid.app.employees;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenritix.anid.app.R;
import com.fenritix.anid.app.common.SelectionAdapter;
import com.fenritix.anid.app.fingers.widget.FingerPositionView;
import com.fenritix.anid.app.fingers.widget.FingerView;

import java.io.ByteArrayInputStream;

public class AttachmentAdapter extends SelectionAdapter<AttachmentItem> {

    /**
     * Cached child views of one row plus the entry it currently shows; stored as the row view's
     * tag so that rebinding and showEnlargedImage reach them without new lookups.
     */
    private static final class ViewHolder {
        View rowView;
        AttachmentItem item;
        ImageView imageView;
        FingerPositionView fingerPositionView;
        TextView line1View;
        TextView line2View;
    }

    public AttachmentAdapter(Context context) {
        super(context, 0);
    }

    /**
     * Called with the row view, whose tag is its ViewHolder; entries without image bytes open
     * nothing. The bytes are decoded into a bitmap, drawn at double scale with the entry's finger
     * template over it, and shown in a dialog without buttons.
     */
    private void showEnlargedImage(View view) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();

        if (viewHolder.item.getImage() != null) {
            FingerView fingerView = new FingerView(getContext(), null);
            fingerView.setAdditionalScale(2.0f);
            fingerView.setBitmap(BitmapFactory.decodeStream(new ByteArrayInputStream(viewHolder.item.getImage())));
            fingerView.setTemplate(viewHolder.item.getFingerTemplate());

            new AlertDialog.Builder(getContext())
                    .setView(fingerView)
                    .create()
                    .show();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final AttachmentItem item = getItem(position);
        ViewHolder viewHolder;

        // Listeners are attached only when a row is first inflated. They read the entry from the
        // tapped view's tag instead of capturing it, so a recycled row acts on whatever entry it
        // was last bound to.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.attachment_row, parent, false);
            viewHolder.rowView = convertView;
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.attachment_image);
            viewHolder.fingerPositionView = (FingerPositionView) convertView.findViewById(R.id.finger_position);
            viewHolder.line1View = (TextView) convertView.findViewById(R.id.attachment_line1);
            viewHolder.line2View = (TextView) convertView.findViewById(R.id.attachment_line2);

            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AttachmentItem attachmentItem = (AttachmentItem) view.getTag();
                    if (isSelected(attachmentItem)) {
                        deselect(attachmentItem);
                    } else {
                        select(attachmentItem);
                    }

                    // Redraw so that every visible row's activated state matches the new
                    // selection.
                    notifyDataSetChanged();
                }
            };

            viewHolder.imageView.setOnClickListener(clickListener);
            viewHolder.fingerPositionView.setOnClickListener(clickListener);

            View.OnClickListener viewEnlargementListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showEnlargedImage(view);
                }
            };

            // The enlargement listener sits on the row itself; the image and marker have their own
            // listener, so taps on them toggle selection instead.
            viewHolder.rowView.setOnClickListener(viewEnlargementListener);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Tags are reset on every bind, before the content is set, because the listeners from the
        // first inflation depend on them.
        viewHolder.item = item;
        viewHolder.imageView.setTag(item);
        viewHolder.fingerPositionView.setTag(item);

        // Image bytes take priority over the icon, and with neither the image view is removed from
        // the layout. For example, an entry from the five-argument AttachmentItem constructor has
        // both, so its decoded picture is shown, not the face icon.
        if (item.getImage() == null) {
            if (item.getIconRes() != null) {
                viewHolder.imageView.setVisibility(View.VISIBLE);
                viewHolder.imageView.setImageResource(item.getIconRes());
            } else {
                viewHolder.imageView.setVisibility(View.GONE);
            }
        } else {
            viewHolder.imageView.setVisibility(View.VISIBLE);
            viewHolder.imageView.setImageBitmap(BitmapFactory.decodeStream(new ByteArrayInputStream(item.getImage())));
        }

        // Entries without a finger position hide the marker; others mark that finger as present.
        if (item.getFingerPosition() == null) {
            viewHolder.fingerPositionView.setVisibility(View.GONE);
        } else {
            viewHolder.fingerPositionView.setVisibility(View.VISIBLE);
            viewHolder.fingerPositionView.showFinger(item.getFingerPosition(),
                    FingerPositionView.FingerStatus.FP_PRESENT);
        }

        viewHolder.line1View.setText(item.getLabel1());
        viewHolder.line2View.setText(item.getLabel2());

        // Activated reflects the current selection and is set on every bind, so a recycled row
        // never keeps the previous entry's state.
        convertView.setActivated(isSelected(item));

        return convertView;
    }
}
