package com.pelmebex.common.model.master;

/**
 * A master (article author) that can be followed: id, name, avatar icon, v tag (1 = verified), introduction and follow state.
 */
public class MasterInfo {
    private String id;
    private String name;
    private String icon;
    private int vTag;
    private String description;
    private boolean attention;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getVTag() {
        return vTag;
    }

    public void setVTag(int vTag) {
        this.vTag = vTag;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isAttention() {
        return attention;
    }

    public void setAttention(boolean attention) {
        this.attention = attention;
    }
}
