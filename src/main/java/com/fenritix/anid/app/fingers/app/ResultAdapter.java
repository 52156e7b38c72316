/*
 * Builds list rows from today's partner activities and from logged failure events, looking up
 * partner and team names in the database for each activity. Rows are ordered by timestamp in the
 * direction given by sortOrder. The bulk load adds rows without sorting and sorts once at the end,
 * while a single addActivity sorts after each insert.
 */
package com.fenritix.anid.app.fingers.app;

import android.content.Context;

import com.fenritix.anid.app.database.AppDatabase;
import com.fenritix.anid.app.database.CursorValues;
import com.fenritix.anid.web.service.pojo.LoggedEventPojo;
import com.fenritix.anid.web.service.pojo.OrgNodePojo;
import com.fenritix.anid.web.service.pojo.PartnerActivity;
import com.fenritix.anid.web.service.pojo.PartnerRecord;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Rows for today's activities and failure events, ordered by timestamp according to sortOrder.
 */
public class ResultAdapter extends DailyActivityResultAdapter
    implements Serializable {
  public ResultAdapter(Context context, int resource, int textViewResourceId) {
    super(context, resource, textViewResourceId);
  }

  /**
   * Re-sorts the whole list after each single addition so a new row lands in timestamp order.
   */
  public void addActivity(PartnerActivity x, boolean isUlActivity) {
    addActivityEntry(x, isUlActivity);
    sortRows();
  }

  /**
   * This method does not sort, so it suits bulk loading; callers must call sortRows afterwards.
   */
  public void addActivityEntry(PartnerActivity x, boolean isUlActivity) {
    // The activity's partner must exist in the partner table.
    PartnerRecord p =
        AppDatabase.getInstance()
            .getPartnerTable()
            .findById(PartnerRecord.class, x.getPartnerId().longValue());
    // The team name falls back to "No Team" both when the activity has no org node id and when
    // that id finds no row.
    OrgNodePojo node = null;
    if (x.getActivityOrgNodeId() != null) {
      node =
          AppDatabase.getInstance()
              .getOrgNodeTable()
              .findById(OrgNodePojo.class, x.getActivityOrgNodeId().longValue());
    }
    ResultRow row =
        new ResultRow(
            p.getId(),
            p.getName(),
            node == null ? "No Team" : node.getName(),
            x.getTask(),
            p.getExternalId(),
            p.getSecondaryId(),
            x.getType().toString(),
            x.getDateTime());
    addRow(row, isUlActivity);
  }

  /**
   * With showAll, every activity since the start of today is listed; otherwise only those whose
   * creatorPartnerId equals partnerId.
   */
  public void loadActivities(Long partnerId, boolean showAll) {
    clear();
    for (PartnerActivity x :
        showAll ? AppDatabase.getInstance()
            .getPartnerActivityTable()
            .queryRecords(PartnerActivity.class, "dateTime >= ?", new String[] {CursorValues.formatDateTime(CursorValues.getStartOfToday())})
                : AppDatabase.getInstance()
            .getPartnerActivityTable()
            .queryRecords(PartnerActivity.class, "dateTime >= ? AND creatorPartnerId = ?",
        new String[] {CursorValues.formatDateTime(CursorValues.getStartOfToday()), partnerId + ""})
    ) {
      addActivityEntry(x, false);
    }
    // Only two event types since the start of today are added: finger not recognised and scanner
    // error.
    for (LoggedEventPojo e : AppDatabase.getInstance()
        .getLoggedEventTable()
        .queryRecords(LoggedEventPojo.class, "dateTime >= ? AND (type = ? OR type = ?)",
      new String[] {
        CursorValues.formatDateTime(CursorValues.getStartOfToday()),
        LoggedEventPojo.EventType.FINGER_NOT_RECOGNISED.toString(),
        LoggedEventPojo.EventType.SCANNER_ERROR.toString()})) {
      addRow(new ResultRow(e), false);
    }
    // Sorting is done once, after both the activities and the events are added, so both kinds of
    // rows are ordered together.
    sortRows();
  }

  @Override
  public void sortRows() {
    sort(new Comparator() {
      @Override
      public int compare(Object lhs, Object rhs) {
        return compareRows((ResultRow) lhs, (ResultRow) rhs);
      }

      // sortOrder scales every result, so a negative value reverses the order, including where
      // rows without a timestamp fall.
      public int compareRows(ResultRow lhs, ResultRow rhs) {
        // For example, rows stamped 09:00, none and 08:00 sort to none, 08:00, 09:00 when
        // sortOrder is 1, and to 09:00, 08:00, none when it is -1.
        if (lhs.getTimestamp() == null && rhs.getTimestamp() == null) {
          return 0;
        }
        if (lhs.getTimestamp() == null && rhs.getTimestamp() != null) {
          return -1 * sortOrder;
        }
        if (lhs.getTimestamp() != null && rhs.getTimestamp() == null) {
          return 1 * sortOrder;
        }
        return lhs.getTimestamp()
                .compareTo(rhs.getTimestamp()) * sortOrder;
      }
    });
  }
}
