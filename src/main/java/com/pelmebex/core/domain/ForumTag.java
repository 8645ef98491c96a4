/*
 * Holds one forum tag: an id, a display name and a color string, plus an index that starts at -1
 * and a selected flag.
 */
package com.pelmebex.core.domain;

public class ForumTag {
    private static ForumTag instance = new ForumTag();

    public String id = "";
    public String color = "#2a2a2a";
    public String name = "";
    public int index = -1;
    public boolean selected = false;

    public ForumTag(String id, String name, String color){
        this.id = id;
        this.name = name;
        this.color = color;
    }

    public ForumTag(){

    }
}
