package com.pelmebex.core.domain;

/**
 * Plain pair of a prediction's create time and issue with no checks.
 */
public class LabelPair {
    public String createTime;
    public String issue;

    public LabelPair(){}
}
