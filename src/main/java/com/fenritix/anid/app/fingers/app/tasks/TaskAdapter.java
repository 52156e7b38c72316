/*
 * Renders task entries as list rows, each showing the task name in its own text color. A row is
 * inflated from the task row layout only when no recycled view is offered, and a small holder kept
 * in the view's tag caches the name field for later reuse.
 */
package com.fenritix.anid.app.fingers.app.tasks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenritix.anid.app.R;

public class TaskAdapter extends ArrayAdapter<TaskItem> {
    public TaskAdapter(Context context) {
        // Passes 0 as the layout resource because getView inflates and binds its rows itself.
        super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TaskItem entry = getItem(position);
        ViewHolder holder;

        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.task_row, parent, false);
            holder.nameView = (TextView) convertView.findViewById(R.id.taskRowTaskName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.nameView.setText(entry.getName());
        holder.nameView.setTextColor(entry.getColor());

        return convertView;
    }

    private static class ViewHolder {
        TextView nameView;
    }
}
