/*
 * A named group of number rows, each row a string array.
 */
package com.pelmebex.rank.dom;

import java.util.ArrayList;

public class NumberGroup {
    public String name = "";
    public ArrayList<String[]> numbers = new ArrayList<String[]>();
}
