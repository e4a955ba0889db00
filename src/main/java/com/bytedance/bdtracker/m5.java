package com.bytedance.bdtracker;

/**
 * Holds a value that {@link #a} computes on the first {@link #b} and that is kept from then on.
 */
public abstract class m5<T> {
    private boolean computed;
    private T value;

    public abstract T a(Object... args);

    public synchronized T b(Object... args) {
        if (!computed) {
            value = a(args);
            computed = true;
        }
        return value;
    }
}
