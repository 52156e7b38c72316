/*
 * Keeps a double as its raw IEEE 754 bits in an AtomicLong, so single reads and writes are atomic
 * across threads. It offers no compare-and-set, so FaceSearcher guards its check-then-set with
 * synchronized. Number conversions are plain casts, so 2.9 yields intValue 2.
 */
package app.recognition;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 아토믹 실수
 */
class AtomicDouble extends Number {

    private AtomicLong value;

    public AtomicDouble() {
        this(0.0);
    }

    public AtomicDouble(double initialValue) {
        value = new AtomicLong(Double.doubleToLongBits(initialValue));
    }

    public final void setValue(double newValue) {
        value.set(Double.doubleToLongBits(newValue));
    }

    public final double getValue() {
        return Double.longBitsToDouble(value.get());
    }

    @Override
    public float floatValue() {return (float) getValue();}
    @Override
    public double doubleValue() {return getValue();}
    @Override
    public int intValue() {return (int) getValue();}
    @Override
    public long longValue() {return (long) getValue();}

}
