package com.pelmebex.rank.dom;

/**
 * Ordered by name only. Both names must be non-null, and the argument must be a NamedItem.
 */
public class NamedItem implements Comparable {
    public String name;
    public String label;

    @Override
    public int compareTo(Object o) {
        return compareByName((NamedItem) o);
    }

    public int compareByName(NamedItem other) {
        return name.compareTo(other.name);
    }
}
