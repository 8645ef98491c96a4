// Stand-in for the Getui push SDK (com.igexin.sdk), which no registry serves: a tag the device subscribes to.
package com.igexin.sdk;

public class Tag {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
