package com.pelmebex.core.domain;

/**
 * One entry of the online "snatchConfig_1" list: a name, the version code it applies to and
 * whether it is closed.
 */
public class SnatchItem {
    public String name;
    public String versionCode;
    public boolean closed;

    public SnatchItem(String name, String versionCode, boolean closed) {
        this.name = name;
        this.versionCode = versionCode;
        this.closed = closed;
    }
}
