/*
 * Holds one string key with its string value as public mutable fields.
 */
package com.pelmebex.common.model;

public class NamePair {

    public String key;
    public String value;

    public NamePair(String key, String value) {
        this.key = key;
        this.value = value;
    }

}
