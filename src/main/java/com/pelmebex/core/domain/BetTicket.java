/*
 * Holds one bet ticket as public mutable fields with defaults, and is Serializable so it can be
 * passed whole. The constructors that take values stamp createTime with the current epoch
 * milliseconds as a decimal string.
 */
package com.pelmebex.core.domain;

import java.io.Serializable;

public class BetTicket implements Serializable {
    public int id = -1;
    public String name = "";
    public String issue = "";
    public String note = "";
    public int multiple = 1;
    public int status = 0;
    public int bonus = 0;
    public String numbers = "";
    public String createTime = "" ;
    public int quantity = 1;
    public String extra = "";
    public String remark = "";
    public String result = "";
    public boolean selected = false;

    /**
     * Leaves every field at its declared default, including an empty createTime.
     */
    public BetTicket(){

    }

    public BetTicket(String name, String issue, int multiple, String numbers){
        this.name = name;
        this.issue = issue;
        this.multiple = multiple;
        this.numbers = numbers;

        this.createTime = "" + System.currentTimeMillis();
    }

    public BetTicket(String name, String issue, int multiple, String numbers, int bonus){
        this.name = name;
        this.issue = issue;
        this.multiple = multiple;
        this.numbers = numbers;

        this.createTime = "" + System.currentTimeMillis();
        this.bonus = bonus;
    }

    /**
     * Copies only name, issue, multiple and numbers. bonus, status, id and the other fields keep
     * their declared defaults, and createTime is taken fresh rather than copied.
     */
    public BetTicket(BetTicket other){
        this.name = other.name;
        this.issue = other.issue;
        this.multiple = other.multiple;
        this.numbers = other.numbers;

        this.createTime = "" + System.currentTimeMillis();
    }
}
