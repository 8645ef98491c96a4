package com.pelmebex.rank.dom;

/**
 * Ordered by id only. Both ids must be non-null, and the argument must be a NamedItem.
 */
public class NamedItem implements Comparable {
    public String id;
    public String name;

    @Override
    public int compareTo(Object o) {
        return compareByName((NamedItem) o);
    }

    public int compareByName(NamedItem other) {
        return id.compareTo(other.id);
    }
}
