/*
 * Tallies team members' check-in and check-out events. startProcess must run first: it loads the
 * member ids into all and absent and clears everything else. Each processRecord call then takes
 * the partner out of absent, adds it to seen, and moves it into or out of active. Out-of-order
 * events are logged as ActionError entries. statusMap keeps each partner's last event, which
 * decides how the next one is judged. Getters expose the live collections.
 */
package com.fenritix.anid.web.service.pojo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class DailyHeadCountCalculator implements Serializable{
	private static final long serialVersionUID = 1L;

	/**
	 * As a non-static inner class, each error keeps a reference to its enclosing calculator, so
	 * serializing an error also serializes that calculator.
	 */
	public class ActionError implements Serializable {
		private static final long serialVersionUID = 1L;
		public ActionError(long partnerId, UUID activityId, String error) {
			super();
			this.partnerId = partnerId;
			this.activityId = activityId;
			this.error = error;
		}
		public UUID getActivityId() {
			return activityId;
		}
		public String getError() {
			return error;
		}
		public long getPartnerId() {
			return partnerId;
		}
		private long partnerId;
		private UUID activityId;
		private String error;
	}
	private Long teamId;
	private String teamName;
	
	private List<Long> all = new ArrayList<>();
	
	private List<Long> absent = new ArrayList<>();
	private Set<Long> seen = new HashSet<>();
	private List<Long> active = new ArrayList<>();
	private List<ActionError> error = new ArrayList<>();
	/**
	 * Stores the latest type per partner. It is overwritten on every record, even one that
	 * produced an error.
	 */
	private final Map<Long , PartnerActivity.ActivityType> statusMap = new HashMap<>();
	
	public DailyHeadCountCalculator(final Long teamId, final String teamName) {
		super();
		this.teamId = teamId;
		this.teamName = teamName;
	}
	
	public List<Long> getAbsent() {
		return absent;
	}
	public List<Long> getActive() {
		return active;
	}
	public List<Long> getAll() {
		return all;
	}
	public List<ActionError> getError() {
		return error;
	}
	public Set<Long> getSeen() {
		return seen;
	}
	public Long getTeamId() {
		return teamId;
	}
	public String getTeamName() {
		return teamName;
	}
	public void processRecord(
			final long partnerId, 
			final UUID activityId, 
			final PartnerActivity.ActivityType activityType) {
		// put returns the previous value, so this one call reads the prior state and records the
		// new one; a partner's first record gets null.
		final PartnerActivity.ActivityType prior = statusMap.put(partnerId,activityType);
		// Boxing selects remove(Object), which deletes one matching id instead of treating the
		// value as an index.
		absent.remove(Long.valueOf(partnerId));
		// Ids never passed to startProcess are still added to seen and active; nothing checks them
		// against all.
		seen.add(partnerId);
		// Trace for partner 7: CHECKIN adds 7 to active, CHECKOUT removes it, and a later CHECKIN
		// re-adds it. Any type other than CHECKOUT is handled like a check-in.
		if (prior == null) {
			if ( activityType == PartnerActivity.ActivityType.CHECKOUT ) {
				error.add(new ActionError(partnerId,activityId,"CheckOut without prior CheckIn"));
			} else {
				active.add(partnerId);
			}
		} else if ( prior == PartnerActivity.ActivityType.CHECKIN ) {
			if ( activityType == PartnerActivity.ActivityType.CHECKOUT ) {
				active.remove(Long.valueOf(partnerId));
			} else {
				error.add(new ActionError(partnerId,activityId,"Duplicate CheckIn"));
			}
		} else if ( prior == PartnerActivity.ActivityType.CHECKOUT ) {
			if ( activityType == PartnerActivity.ActivityType.CHECKOUT ) {
				error.add(new ActionError(partnerId,activityId,"Duplicate CheckOut"));
			} else {
				active.add(partnerId);
			}
		}
	}
	/**
	 * Copies the elements of memberIds into both all and absent, without keeping the list itself.
	 * Duplicates in memberIds stay duplicated, and each processRecord call removes just one of them
	 * from absent.
	 */
	public void startProcess(final List<Long> memberIds) {
		all.clear();
		all.addAll(memberIds);
		absent.clear();
		absent.addAll(memberIds);
		seen.clear();
		active.clear();
		this.error.clear();
		statusMap.clear();
		
	}
	
}
