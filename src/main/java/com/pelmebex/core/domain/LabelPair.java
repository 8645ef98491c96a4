package com.pelmebex.core.domain;

/**
 * Plain pair of label and value with no checks.
 */
public class LabelPair {
    public String label;
    public String value;

    public LabelPair(){}
}
