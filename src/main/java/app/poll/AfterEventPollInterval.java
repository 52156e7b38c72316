/*
 * Extends the backoff interval so a poll that found something also caps the wait at maxAfterEvent,
 * while idle polls still back off up to maxWait.
 */
package app.poll;

public class AfterEventPollInterval extends BackoffPollInterval {
	
	
	private final int maxAfterEvent;
	
	public AfterEventPollInterval(float currentWait,int minWait, int maxWait,
			float factor, int maxAfterEvent) {
		super(currentWait,minWait, maxWait, factor);
		this.maxAfterEvent = maxAfterEvent;
		
	}
	
	@Override
	public void adjust(int result){
		super.adjust(result);
		if(result > 0){ // event
			// Example: minWait 5, factor 2, maxAfterEvent 10, wait 60; the base step halves it to
			// 30, and this cap lowers it to 10.
			if(getCurrentWait() > maxAfterEvent){
				setCurrentWait(maxAfterEvent);
			}
		}
		
				
	}

	public int getMaxAfterEvent() {
		return maxAfterEvent;
	}

	@Override
	public String toString() {
		return "PollIntervalAlg2 [maxAfterEvent=" + maxAfterEvent + ", min="
				+ getMinWait() + ", max=" + getMaxWait() + ", f=" + getFactor() + "]";
	}

}
