package com.pelmebex.login.model;

/**
 * A user in a fans/follow list: name, avatar, a label and a short description.
 */
public class FollowUser {
    public String id;
    public String name;
    public String avatar;
    public String label;
    public String description;
}
