package com.pelmebex.common.model;

/**
 * A payment channel: key (e.g. alipay), icon url and shown name.
 */
public class PayChannel {
    private String key;
    private String icon;
    private String name;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
