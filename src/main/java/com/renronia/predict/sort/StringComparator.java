/*
 * Compares two objects by casting both to String and using String.compareTo's lexicographic order.
 */
package com.renronia.predict.sort;

import java.util.Comparator;

/**
 * @注释 String比较
 */
public class StringComparator implements Comparator {
	@Override
	public int compare(Object o1, Object o2) {
		String s = (String) o1;
		String s2 = (String) o2;
		return s.compareTo(s2);
	}
}
