/*
 * Records one filter selection as a numeric type, a nums string and a position. Position can be
 * set and is printed by toString, but it has no getter.
 */
package com.pelmebex.core.domain;

public class FilterChoiceBean {
    private int type;
    private String nums;
    private int position;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getNums() {
        return nums;
    }

    public void setNums(String nums) {
        this.nums = nums;
    }

    public void setPosition(int position){
        this.position = position;
    }

    @Override
    public String toString() {
        return "FilterChoiceBean{" +
               "type=" + type +
               ", nums='" + nums + '\'' +
               ", position=" + position +
               '}';
    }
}
