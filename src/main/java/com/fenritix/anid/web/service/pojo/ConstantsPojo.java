/*
 * Holds static values only: a cut-off date computed on each call, two fixed strings and four float
 * thresholds. The private constructor stops instances from being made. recordsOnDeviceAfter starts
 * from the current time, so its result moves with the clock.
 */
package com.fenritix.anid.web.service.pojo;

import java.util.Calendar;
import java.util.Date;

public final class ConstantsPojo {
    /**
     * Private and empty so the class cannot be instantiated; every member is reached statically.
     */
    private ConstantsPojo() {

    }

    /**
     * @return the cut-off date for records kept on the device
     */
    public static Date recordsOnDeviceAfter() {
        //Current date less one (1) month, day of month and time fields reset
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, -1);
        // The default lenient Calendar reads day 0 as the last day of the month before. So on 15
        // May the previous add gives 15 April, and this step gives 31 March, not 1 April.
        cal.set(Calendar.DAY_OF_MONTH, 0);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        //One more day back
        cal.add(Calendar.DAY_OF_MONTH,-1);
        return cal.getTime();
    }
    
    public static final String E = 
              "MThLeAsFFG13Ch4eBAwJAgEHBB0dAx4dAQEA"
            + "AwcHHhweGgUBBgMDDgwYHB4cCw8ODgQDAhNt"
            + "AQ4Lcw0bHB4YBAoLCwEICRQcHBwcHB4WDQUG"
            + "AgQEBh4dBBkVFRweGAQGAg8BDQ0UGhZvdQsd"
            + "HhwdAwABBQQDCxQZGx4AAAYEBwMHHR0BHBkF"
            + "EHIBaQsDBBoVFR0fGgcAAwYGBgMVbxxpCwMF"
            + "GxkZHR8fCQsLDAICAxdiEWkLHRweGwUDAAUF"
            + "AwcbHQITdG4JAhFpBHcLARBtAHcIHB4EAAQG"
            + "BwgJEHACaA0OGWcVaA4YGAYeHgQaHQYbHBwd"
            + "ABF0BmgLBRRmFGgLABFtDnkIAR8dEW0OD3YI"
            + "AhwdCDA7HBcLCwsCBw4PAgYBBwICAwE/PRoY"
            + "AwQABwQFDgkGDw4BAQI8PxgYAQQHBAcDDAoB"
            + "AwUGBg0=";
    public static final String M = 
              "Nz47AgAcHQEAAAAQcgIDaQwAGhkFAAAQZRFu"
            + "CQIFGB0CE20Mew8ZHB4WCwoOBAEGAxscHh0E"
            + "BwEHAwwIEW0eaQoeHgABBwIFCA0YFBYaAgIE"
            + "AgAEAhgcHhsGAwECBwMDGBweGg0OBAQABgca"
            + "HB4eBQYKAAgJARUZGxYNBgsJCAoEGxsZFwAB"
            + "CQAHBgISZQl2AxUUMTwbGAQGAQwJBQ0NDQkC"
            + "AQMCBjw+GRwLCAcAAAAAAAAAAAAAAT44AR4c"
            + "AggLAAAAAAAAAAAAAAc=";
    
    /**
     * The thresholds ascend as eerScore 13.2, fmr100Score 14.4, fmr1000Score 17.9 and zeroFmrScore
     * 25.3.
     */
    public static final float eerScore = 13.2f;
    
    public static final float fmr1000Score = 17.9f;
    
    public static final float fmr100Score = 14.4f;
    
    public static final float zeroFmrScore = 25.3f;
}
