/*
 * Holds two values of any type so one method can return both; each getter returns Object, so
 * callers cast the result.
 */
package com.calmetor.timetrack.util;

/**
 * Two values returned together.
 */
public class Pair {
    private Object value1;
    private Object value2;

    public Pair(Object value1, Object value2) {
        this.value1 = value1;
        this.value2 = value2;
    }

    public Object getValue1() {
        return value1;
    }

    public Object getValue2() {
        return value2;
    }
}
