/*
 * Keeps one DailyHeadCountCalculator per org node id in a static map and fills it from activities
 * recorded since the start of today. refreshAll empties the map, finds every org node id that has
 * activity today, and for each one streams that node's activities into the node's calculator.
 * getOrCreate is the only place calculators are made, so both refreshAll and recordActivity go
 * through the same path. recordActivity adds one new activity without a rebuild.
 * getSortedCalculators gives a copy ordered by seen count.
 */
package com.fenritix.anid.app.fingers.app;

import android.database.Cursor;

import app.database.tables.PartnerActivityTable;
import app.database.tables.PartnerTable;

import com.fenritix.anid.app.database.AppDatabase;
import com.fenritix.anid.app.database.CursorValues;
import com.fenritix.anid.web.service.pojo.DailyHeadCountCalculator;
import com.fenritix.anid.web.service.pojo.PartnerActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class DailyHeadCountRegistry {
	/**
	 * Keyed by org node id. HashMap accepts a null key, which holds activities that have no org
	 * node.
	 */
	private static Map<Long, DailyHeadCountCalculator> calculators;
	
	static {
		if (calculators == null)
			calculators = new HashMap<Long, DailyHeadCountCalculator>();
	}
	
	/**
	 * Rebuilds the calculators for every org node that has activity
	 * since the start of today.
	 */
	public static void refreshAll() {
		// The start of today is the lower time bound for both queries.
		String start = CursorValues.formatDateTime(CursorValues.getStartOfToday());
		// Clearing first means a node with no activity today drops out of the map after a refresh.
		calculators.clear();
		Cursor cursor = AppDatabase.getInstance().getDatabase().rawQuery("SELECT distinct act.activityOrgNodeId FROM " + AppDatabase.getInstance().getPartnerActivityTable().getTableName() + " act  WHERE act.dateTime >= ?", 
				new String[] { start });
		try {
		// On an empty result isAfterLast is already true after moveToFirst, so the loop body never
		// runs.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Long orgNodeId = null;
			// A NULL column becomes a null key rather than 0, which keeps "no org node" apart from
			// node 0.
			if (!cursor.isNull(0)) {
				orgNodeId = Long.valueOf(cursor.getLong(0));
			}
			loadRecords(orgNodeId,start);
			cursor.moveToNext();
		}
		} finally {
			cursor.close();
		}
	}

	private static void loadRecords(Long orgNodeId, String start) {
		DailyHeadCountCalculator calculator = getOrCreate(orgNodeId);
		PartnerActivityTable activityTable = AppDatabase.getInstance().getPartnerActivityTable();
		PartnerTable partnerTable = AppDatabase.getInstance().getPartnerTable();
		// SQL "= ?" never matches NULL, so the null case uses "is null" and passes only the date
		// argument. The join drops activities whose partner row is missing. Ordering by partner
		// and then time hands each partner's records to the calculator in time order.
		Cursor partnerCursor = AppDatabase.getInstance().getDatabase().rawQuery(
				"SELECT act.partnerId, act.uuid, act.type" + 
				" FROM " + activityTable.getTableName() + " act, " + partnerTable.getTableName() + " p WHERE p._id = act.partnerId" +
				((orgNodeId == null)? " AND act.activityOrgNodeId is null" : " AND act.activityOrgNodeId = ?") + 
				" AND act.dateTime >= ? ORDER BY act.partnerId, act.dateTime",
				(orgNodeId == null) ? new String[] { start } :
			         new String[] { String.valueOf(orgNodeId), start });
		try {
		partnerCursor.moveToFirst();
		while (!partnerCursor.isAfterLast()) {
			Long partnerId = partnerCursor.getLong(0);
			UUID uuid = CursorValues.getUuid(partnerCursor, 1);
			// valueOf throws IllegalArgumentException if a stored type is not the name of an enum
			// constant.
			PartnerActivity.ActivityType type = PartnerActivity.ActivityType.valueOf(partnerCursor.getString(2));

			calculator.processRecord(partnerId,uuid,type);
			partnerCursor.moveToNext();
		}
		} finally {
			partnerCursor.close();
		}
	}
	
	/**
	 * startProcess gets the node's linked partner ids once, before the calculator enters the map,
	 * so it runs before any processRecord for that node.
	 */
	private static DailyHeadCountCalculator getOrCreate(Long orgNodeId) {
		DailyHeadCountCalculator calculator = calculators.get(orgNodeId);
		if (calculator == null) {
			calculator = new DailyHeadCountCalculator(orgNodeId,AppDatabase.getInstance().getOrgNodeTable().getTeamName(orgNodeId));
			calculator.startProcess(AppDatabase.getInstance().getOrgNodeLinkTable().findPartnerIdsForOrgNode(orgNodeId));
			calculators.put(orgNodeId, calculator);
		}
		return calculator;
	}
	
	/**
	 * Sorts a copy, so the map is not touched. The order is descending by seen size, and
	 * Collections.sort is stable, so ties keep the map's iteration order. For example, sizes 3, 7,
	 * 7 become 7, 7, 3.
	 */
	public static List<DailyHeadCountCalculator> getSortedCalculators() {
		List<DailyHeadCountCalculator> l = new ArrayList<DailyHeadCountCalculator>(calculators.values());
		Collections.sort(l,new Comparator<DailyHeadCountCalculator>() {
			@Override
			public int compare(DailyHeadCountCalculator lhs,
					DailyHeadCountCalculator rhs) {
				return compareBySeenCount(lhs,rhs);
			}
			
			public int compareBySeenCount(DailyHeadCountCalculator lhs, DailyHeadCountCalculator rhs) {
				int lhscount = lhs.getSeen().size();
				int rhscount = rhs.getSeen().size();
				if (lhscount > rhscount)
					return -1;
				else if (lhscount < rhscount)
					return 1;
				else
					return 0;
			}
		});
		return l;
	}

	/**
	 * Returns the live map, not a copy.
	 */
	public static Map<Long,DailyHeadCountCalculator> getCalculators() {
		return calculators;
	}

	/**
	 * Incremental path: the first activity for a node creates and starts its calculator.
	 */
	public static void recordActivity(Long orgNodeId, long partnerId, UUID activityUuid, PartnerActivity.ActivityType type) {
		DailyHeadCountCalculator calc = getOrCreate(orgNodeId);
		calc.processRecord(partnerId, activityUuid, type);
	}
}
