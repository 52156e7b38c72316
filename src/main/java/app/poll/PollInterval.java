/*
 * Contract for an adaptive poll wait: getInterval supplies it, adjust takes each poll's result.
 */
package app.poll;

import java.io.Serializable;

public interface PollInterval extends Serializable{

	public int getInterval();
    public void adjust(int result);
}
