/*
 * Rounds numbers to two decimal places by multiplying by 100, applying Math.round, and dividing by
 * 100. moneyRound and the double version of twoDecimals compute the same result.
 */
package com.fenritix.anid.web.model.utils;

import java.io.Serializable;

public final class Round implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final double TWODECIMALS = 100.0d;
    private static final double ROUNDBASE = 100.0d;

    public static double moneyRound(double number) {
        // Binary floating point affects the result: 1.005 * 100 evaluates to 100.49999999999999,
        // which rounds to 100 and returns 1.0. Math.round rounds halves toward positive infinity,
        // so -0.125 gives -12.5, then -12, then -0.12.
        return Math.round((number * ROUNDBASE)) / ROUNDBASE;
    }

    public static double twoDecimals(double number) {
        return Math.round((number * TWODECIMALS)) / TWODECIMALS;
    }

    public static float twoDecimals(float number) {
        // The float is widened to double when multiplied by 100.0, Math.round(double) returns a
        // long, and dividing that long by 100.0 gives a double, which is then cast back to float,
        // so the result is the float nearest to the two-decimal value.
        return (float) (Math.round((number * TWODECIMALS)) / TWODECIMALS);
    }

    private Round() {
    }

}
