/*
 * Named entry in a category, ordered by its code string; comparing with a null code throws.
 */
package com.pelmebex.rank.dom;

public class CodedEntry implements Comparable {
    public String name;
    public String code;
    public NamedItem category;

    @Override
    public int compareTo(Object o) {
        return compareByCode((CodedEntry) o);
    }

    public int compareByCode(CodedEntry other) {
        return code.compareTo(other.code);
    }
}
