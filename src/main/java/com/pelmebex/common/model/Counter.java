package com.pelmebex.common.model;

/**
 * One day cell of the sign-in calendar: 2 today, 1 unsigned, 0 signed.
 */
public class Counter {
    private int value;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
