/*
 * Binds each HeadcountItem to a list row showing the team name and five counts: all, absent, seen,
 * active and error. A ViewHolder kept in the view's tag saves repeated findViewById calls. Each
 * count view also gets the current item as its own tag, so anything that reads those tags sees the
 * item the row is showing now.
 */
package com.fenritix.anid.app.fingers.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenritix.anid.app.R;

import java.io.Serializable;

public class HeadcountAdapter extends ArrayAdapter<HeadcountItem> implements Serializable {
  private int layoutResId;

  private static class ViewHolder {
    TextView teamNameView;
    TextView allView;
    TextView absentView, seenView, activeView, errorView;
  }

  public HeadcountAdapter(Context context, int layoutResourceId) {
    super(context, layoutResourceId);
    this.layoutResId = layoutResourceId;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    HeadcountItem item = getItem(position);

    // Views are inflated and looked up only when no recycled view is given. Recycled views reuse
    // the holder from their tag.
    if (convertView == null) {
      LayoutInflater inflater = ((LayoutInflater) getContext()
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE));
      convertView = inflater.inflate(layoutResId, parent, false);
      holder = new ViewHolder();
      holder.teamNameView = (TextView) convertView.findViewById(R.id.headcount_team_name);
      holder.allView = (TextView) convertView.findViewById(R.id.headcount_all);
      holder.absentView = (TextView) convertView.findViewById(R.id.headcount_absent);
      holder.seenView = (TextView) convertView.findViewById(R.id.headcount_seen);
      holder.activeView = (TextView) convertView.findViewById(R.id.headcount_active);
      holder.errorView = (TextView) convertView.findViewById(R.id.headcount_error);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    // The count views receive the item as their tag on every call, like the texts below.
    holder.allView.setTag(item);
    holder.absentView.setTag(item);
    holder.seenView.setTag(item);
    holder.activeView.setTag(item);
    holder.errorView.setTag(item);

    holder.teamNameView.setText(item.getTeamName());
    // The counts are converted to strings because TextView.setText(int) would treat a number as a
    // string resource id.
    holder.allView.setText(Integer.toString(item.getAllCount()));
    holder.absentView.setText(Integer.toString(item.getAbsentCount()));
    holder.seenView.setText(Integer.toString(item.getSeenCount()));
    holder.activeView.setText(Integer.toString(item.getActiveCount()));
    holder.errorView.setText(Integer.toString(item.getErrorCount()));
    return convertView;
  }

}
