/*
 * Describes one play type of a lottery game: an id, a name, a game code, a list of Boolean flags
 * and optional labels. Each constructor stores the given lists themselves, not copies. Values a
 * constructor does not take keep their defaults, such as an empty labels list and directSelect
 * false.
 */
package com.pelmebex.core.domain;

import java.util.ArrayList;

public class LotteryType {
    public String id = "";
    public String name = "";
    public String code = "";
    public ArrayList<Boolean> enabledFlags = new ArrayList<>();
    public boolean directSelect = false;

    public ArrayList<String> labels = new ArrayList<>();
    public boolean flagged = false;

    public LotteryType(String id, String name, String code, ArrayList<Boolean> enabledFlags, ArrayList<String> labels, boolean directSelect){
        this.id = id;
        this.name = name;
        this.code = code;
        // Every constructor sets flagged to false, the same as its declared default.
        this.flagged = false;
        this.enabledFlags = enabledFlags;
        this.labels = labels;
        this.directSelect = directSelect;
    }

    public LotteryType(String id, String name, String code, ArrayList<Boolean> enabledFlags, boolean directSelect){
        this.id = id;
        this.name = name;
        this.code = code;
        this.flagged = false;
        this.enabledFlags = enabledFlags;
        this.directSelect = directSelect;
    }

    public LotteryType(String id, String name, String code, ArrayList<Boolean> enabledFlags){
        this.id = id;
        this.name = name;
        this.code = code;
        this.flagged = false;
        this.enabledFlags = enabledFlags;
    }

    public LotteryType(){

    }
}
