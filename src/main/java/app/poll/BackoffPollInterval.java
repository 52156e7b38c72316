/*
 * Adapts a polling wait multiplicatively: adjust divides the wait by factor after a poll that
 * found something and multiplies it after an empty poll, clamping to minWait or maxWait.
 * getInterval gives the poller the truncated wait, and subclasses reshape it through the protected
 * setters.
 */
package app.poll;

public class BackoffPollInterval implements PollInterval {

	private float currentWait;
	private int minWait,maxWait;
	private float factor;
	
	public BackoffPollInterval(float currentWait,int minWait,int maxWait,float factor){
		super();
		this.currentWait = currentWait;
		this.minWait = minWait;
		this.maxWait = maxWait;
		this.factor = factor;
	}

	// new result
	@Override
	public void adjust(int nq) {
		// With factor 2, minWait 5, maxWait 60 and wait 40, a hit gives 20 and a miss gives 80,
		// clamped to 60; only the bound in the direction of change is checked, and the
		// constructor's wait is not clamped.
		if(nq > 0){ // something new
			currentWait = currentWait / factor; // speed up
			if(currentWait < minWait) {
				currentWait = minWait;
			}
		}else{      // nothing; incr
			currentWait = currentWait * factor;
			if(currentWait > maxWait) {
				currentWait = maxWait;
			}
		}
	}
	
	public float getFactor() {
		return factor;
	}

	public int getMaxWait() {
		return maxWait;
	}

	public int getMinWait() {
		return minWait;
	}

	@Override
	public int getInterval() {
		return (int)currentWait;
	}
	
	
	protected float getCurrentWait() {
		return currentWait;
	}
	protected void setMaxWait(int maxWait) {
		this.maxWait = maxWait;
	}
	
	protected void setCurrentWait(float currentWait) {
		this.currentWait = currentWait;
	}

	
	@Override
	public String toString() {
		return "PollIntervalAlg1 [minWait=" + minWait + ", maxWait=" + maxWait + ", f=" + factor + "]";
	}

}
