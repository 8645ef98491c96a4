package com.pelmebex.core.util;

import java.io.Serializable;

/**
 * One entry of a tool grid or the toolbox menu: a type code the page dispatches on, its name,
 * description, icon (resource or url) and link (an "s://" tool code or a web address).
 */
public class ItemConfig implements Serializable {
    public int type;
    public String name;
    public String description;
    public int iconResId;
    public String iconUrl;
    public String link;
    /** What the entry stands for when it is not a built-in tool, e.g. the ad of a type 0 entry. */
    public Serializable extra;

    public ItemConfig() {
    }

    public ItemConfig(int type, String name, int iconResId) {
        this.type = type;
        this.name = name;
        this.iconResId = iconResId;
    }

    public ItemConfig(int type, String name, String description, int iconResId, String link) {
        this.type = type;
        this.name = name;
        this.description = description;
        this.iconResId = iconResId;
        this.link = link;
    }
}
