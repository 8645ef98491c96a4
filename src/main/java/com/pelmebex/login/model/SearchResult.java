package com.pelmebex.login.model;

/**
 * One master found by the expert search.
 */
public class SearchResult {
    public String id;
    public String name;
    public String icon;
}
