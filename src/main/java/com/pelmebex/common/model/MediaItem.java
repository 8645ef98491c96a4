package com.pelmebex.common.model;

/**
 * A user awarded by a master, as the award list returns it.
 */
public class MediaItem {
    public String userId;
    public String name;
    public int amount;
    public int state;
    public long createTime;
    public String msg;
    public String masterId;
    public int id;
    public String icon;
}
