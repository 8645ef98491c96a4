/*
 * A mutable pair of string key and value with plain getters and setters; both start as null.
 */
package com.pelmebex.core.domain;

public class KeyValueBean {

    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
