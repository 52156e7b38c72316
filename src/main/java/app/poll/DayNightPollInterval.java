/*
 * Adds a time-of-day ceiling to the after-event interval. Before each adjust it sets the backoff
 * maximum to the night or day limit according to the current local hour, so idle polls can back
 * off further at night. It then applies the usual step and the post-event cap.
 */
package app.poll;

import java.util.Calendar;

public class DayNightPollInterval extends AfterEventPollInterval{
	
	private int   maxWaitDay,maxWaitNight,nightStartHour,nightEndHour;
	
	public DayNightPollInterval(float currentWait,int minWait, int maxWaitDay,
			float factor, int maxAfterEvent,
			
			int maxWaitNight,int nightStartHour,int nightEndHour) {
		
		super(currentWait,minWait, maxWaitDay, factor, maxAfterEvent);
		
		this.maxWaitDay = maxWaitDay;
		this.maxWaitNight = maxWaitNight;
		this.nightStartHour = nightStartHour;
		this.nightEndHour = nightEndHour;
	}
	
	
	@Override
	public void adjust(int result){
		if(isNight()){
			setMaxWait(maxWaitNight);
		}else{
			setMaxWait(maxWaitDay);
		}
		super.adjust(result);
		
		if(result > 0){ // event
			if(getCurrentWait() > getMaxAfterEvent()){
				setCurrentWait(getMaxAfterEvent());
			}
		}
		
	}
	
	protected boolean isNight(){
		int hour = Calendar.getInstance().get( Calendar.HOUR_OF_DAY );
		
		// With nightStartHour 22 and nightEndHour 6, hours 22–23 and 0–6 count as night, with both
		// ends inclusive.
		return hour >= nightStartHour || hour <= nightEndHour ;
		
	}


	@Override
	public String toString() {
		return "PollIntervalAlg2b [maxWaitDay=" + maxWaitDay + ", maxWaitNight=" + maxWaitNight + ", nightStartHour="
				+ nightStartHour + ", nightEndHour=" + nightEndHour + ", toString()=" + super.toString() + "]";
	}

}
