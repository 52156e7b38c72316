/*
 * Shows result rows in a list, kept in order by title and then timestamp, with the direction set
 * by sortOrder. add and addRow insert a row and re-sort the list, while appendRow inserts without
 * sorting. Rows added as animated wait in a set until getView first binds them, play a slide-in
 * animation, and then leave the set. clear and removeRow remove rows from that set as well as from
 * the list. Tapping a row opens the employee details screen when the row carries a partner id.
 */
package com.fenritix.anid.app.fingers.app;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenritix.anid.app.R;
import com.fenritix.anid.app.employees.EmployeeDetailsActivity;

import java.io.Serializable;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

public class DailyActivityResultAdapter extends ArrayAdapter implements Serializable {
  private final int textColor;
  private int layoutResId;
  /**
   * Each comparator result is multiplied by this value, so 1 gives ascending order and -1 gives
   * descending order. With 0, every pair compares equal and sorting leaves the order unchanged.
   */
  protected int sortOrder;
  /**
   * Holds rows that have not yet been bound to a view. Lookups use ResultRow's equals and
   * hashCode.
   */
  private Set<Object> pendingAnimations = new HashSet<>();

  @Override
  public void add(Object object) {
    // Goes through addRow so that rows added via the base API are also sorted. Any object that is
    // not a ResultRow throws ClassCastException here.
    addRow((ResultRow) object);
  }

  @Override
  public void remove(Object object) {
    removeRow((ResultRow) object);
  }

  private static class ViewHolder {
    TextView nameView;
    TextView activityTypeView;
    TextView teamNameView;
    TextView idsView;
    TextView dateTimeView;
    Long employeeId;
  }

  public DailyActivityResultAdapter(Context context, int layoutResourceId, int sortOrder) {
    super(context, layoutResourceId);
    textColor = context.getResources().getColor(android.R.color.primary_text_light);
    this.sortOrder = sortOrder;
    this.layoutResId = layoutResourceId;
  }

  public void addRow(ResultRow result) {
    super.add(result);
    sortRows();
  }

  public void addRow(ResultRow result, boolean animated) {
    if (animated) {
      pendingAnimations.add(result);
    }
    super.add(result);
    sortRows();
  }

  /**
   * Unlike addRow, this keeps the new row at the end of the list. The list stays in insertion
   * order until sortRows is called.
   */
  public void appendRow(ResultRow result, boolean animated) {
    if (animated) {
      pendingAnimations.add(result);
    }
    super.add(result);
  }

  @Override
  public void clear() {
    // Emptying the set along with the rows means a row added later that equals an old one is not
    // animated by mistake.
    pendingAnimations.clear();
    super.clear();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    // A view is inflated and wired only when no recycled view is offered. The holder is stored in
    // the tag so later binds skip findViewById.
    if (convertView == null) {
      LayoutInflater inflater = ((LayoutInflater) getContext()
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE));
      convertView = inflater.inflate(layoutResId, parent, false);
      convertView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // The listener reads the holder at click time. Because employeeId is rewritten on every
          // bind, a click follows whichever row the recycled view shows now.
          ViewHolder holder = (ViewHolder) view.getTag();
          if (holder.employeeId != null) {
            getContext().startActivity(EmployeeDetailsActivity.createIntent(getContext(), holder.employeeId));
          }

        }
      });
      holder = new ViewHolder();
      holder.nameView = (TextView) convertView.findViewById(R.id.daily_activity_result_name);
      holder.activityTypeView = (TextView) convertView
          .findViewById(R.id.daily_activity_result_activity_type);
      holder.teamNameView = (TextView) convertView
          .findViewById(R.id.daily_activity_result_team_name);
      holder.idsView = (TextView) convertView.findViewById(R.id.daily_activity_result_ids);
      holder.dateTimeView = (TextView) convertView
          .findViewById(R.id.daily_activity_result_datetime);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    ResultRow row = (ResultRow) getItem(position);

    //Format the Team Name
    String teamNameTypeString = row.getSubtitle();
    // The type is appended only when it is non-empty. For example, subtitle "North" with type "Day"
    // gives "North / Day"; with no subtitle the type is shown alone.
    if(row.getType()!= null && !row.getType().isEmpty()){
      teamNameTypeString = (teamNameTypeString == null ? "" : teamNameTypeString + " / ") + row.getType();
    }

    // This is set on every bind, including to null. A null id makes a click on this view do
    // nothing, instead of opening the previous row's employee.
    holder.employeeId = row.getPartnerId();
    holder.nameView.setText(row.getTitle());
    holder.teamNameView.setText(teamNameTypeString);
    holder.activityTypeView.setText(row.getStatus());
    holder.idsView.setText(row.getDetail());
    holder.dateTimeView.setText(row.getDateText());

    // The row leaves the set after its first animation, so scrolling back to it does not replay
    // the slide.
    if (pendingAnimations.contains(row)) {
      convertView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_top_to_bottom));
      pendingAnimations.remove(row);
    }


    // The color is reset on each bind because a recycled view may still carry red from an earlier
    // ERROR row.
    int color = textColor;

    // Logic for row color
    if( "ERROR".equals(row.getStatus()) ) {
      color = Color.RED;
    }
    holder.nameView.setTextColor(color);
    holder.teamNameView.setTextColor(color);
    holder.activityTypeView.setTextColor(color);
    holder.idsView.setTextColor(color);
    holder.dateTimeView.setTextColor(color);



    return convertView;
  }

  public void removeRow(ResultRow record) {
    pendingAnimations.remove(record);
    super.remove(record);
  }

  public void sortRows() {
    sort(new Comparator<ResultRow>() {
      @Override
      public int compare(ResultRow record1, ResultRow record2) {
        // Titles must be non-null, or compareTo throws. For equal titles, the timestamps decide
        // the order.
        int compare = record1.getTitle().compareTo(record2.getTitle());
        if (compare != 0) {
          return compare * sortOrder;
        } else {
          // A row without a timestamp sorts before one with a timestamp in ascending order. For
          // example, two rows titled "Ann" with timestamps null and 10:00 give -1 * 1 = -1, so the
          // null row comes first.
          if (record1.getTimestamp() == null && record2.getTimestamp() == null) {
            return 0;
          } else if (record1.getTimestamp() == null && record2.getTimestamp() != null) {
            return -1 * sortOrder;
          } else if (record1.getTimestamp() != null && record2.getTimestamp() == null) {
            return sortOrder;
          }

          compare = record1.getTimestamp().compareTo(record2.getTimestamp());
        }

        return compare * sortOrder;
      }
    });
  }
}
