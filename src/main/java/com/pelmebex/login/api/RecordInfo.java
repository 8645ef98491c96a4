package com.pelmebex.login.api;

/**
 * Plain data holder with no parsing of its own.
 */
public class RecordInfo {
    public int total;
    public int level;
    public String label;
    public String note;
    public int code;
}
