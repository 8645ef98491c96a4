/*
 * Keeps one shared TagRegistry whose tags list holds the default forum tags, created on the first
 * getInstance call.
 */
package com.pelmebex.core.domain;

import java.util.ArrayList;

public class TagRegistry {
    public ArrayList<ForumTag> tags = new ArrayList<>();

    private static TagRegistry instance;

    public static TagRegistry getInstance(){
        if(instance == null){
            instance = new TagRegistry();
        }
        return instance;
    }

    /**
     * Returns a new list on every call, holding eight tags in a fixed order, each with an id, a
     * name and a color. Each tag's index stays -1 and selected stays false.
     */
    public static ArrayList<ForumTag> buildDefaultTags(){
        return new ArrayList<ForumTag>(){{
            add(new ForumTag("3", "晒奖", "#ffa800"));
            add(new ForumTag("4", "吐槽", "#d20000"));
            add(new ForumTag("5", "预测", "#035cff"));
            add(new ForumTag("6", "求号", "#ee00c4"));
            add(new ForumTag("7", "发红包", "#ff4800"));
            add(new ForumTag("8", "搞笑", "#00d2ff"));
            add(new ForumTag("9", "藏机图", "#4f4f4f"));
            add(new ForumTag("10", "建议", "#009732"));
        }};
    }

    public TagRegistry(){
        tags = buildDefaultTags();
    }
}
