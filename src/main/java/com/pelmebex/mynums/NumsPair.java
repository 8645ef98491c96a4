/*
 * Holds two strings, first and second, both set by the constructor.
 */
package com.pelmebex.mynums;

public class NumsPair {
    public String first, second;

    public NumsPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
