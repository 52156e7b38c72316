package com.fenritix.anid.web.model.session;

import com.fenritix.anid.web.service.pojo.session.PaidPojo;

import java.util.Date;
import java.util.UUID;

/**
 * A work session; implemented by {@link WorkSession}
 */
public interface IWorkSession {
	/** Gets whether the session has been allocated */
	boolean isAllocated();
	void setAllocated(boolean allocated);
	
	/** Gets when the session has started */
	Date getBeginAt();
	void setBeginAt(Date beginAt);

	/** Gets total logged hours (normal, overtime 1..3, tea, lunch) */
	PaidPojo getHours();
	
	/** Gets the day of the session */
	Date getDay();
	void setDay(Date day);

	/** Gets when the session has ended */
	Date getEndAt();
	/**
	 * Implementations may store this under a differently named parameter, with the same meaning.
	 */
	void setEndAt(Date endAt);

	/** Gets when this session was last updated */
	Date getLastUpdatedAt();
	void setLastUpdatedAt(Date lastUpdatedAt);
	
	/** Gets total logged money (normal, overtime 1..3, tea, lunch) */
	PaidPojo getMoney();
	
	/** Gets the month of the session */
	Date getMonth();
	void setMonth(Date month);
	
	/** Gets partner ID; NULL if there is no partner */
	Long getPartnerId();
	
	/**
	 * The interface offers no setter for uuid. Implementations fix it, e.g. through the
	 * WorkSession constructor.
	 */
	UUID getUuid();
}
