package com.pelmebex.common.util;

import java.util.Collection;

/**
 * Null-safe collection checks.
 */
public class CollectionUtil {

    /**
     * True for null or for a collection without elements.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
