package com.pelmebex.common.model;

/**
 * An icon resource id with its label, one trend list row.
 */
public class IdName {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public IdName(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
