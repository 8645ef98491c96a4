package com.pelmebex.login.api;

/**
 * A master found by search. Plain data holder with no parsing of its own.
 */
public class RecordInfo {
    public int favs;
    public int views;
    public String masterName;
    public String masterIcon;
    public int masterId;
}
