/*
 * Keeps an ordered list of strings, stored under storageKey as one comma-joined preference value.
 * Every change calls save, and load replaces the list with the stored value. setStorageKey must be
 * called before load or save. A maxSize of -1 means no limit. addItem moves an existing entry, so
 * entries stay unique; when the list is full, a new entry pushes one out from the opposite end.
 */
package com.pelmebex.common.lotteryopen;

import android.text.TextUtils;

import com.pelmebex.core.util.PreferenceHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class PersistentStringList {
	private ArrayList<String> items = new ArrayList<String>();
	private String storageKey;
	private int maxSize;
	/**
	 * pos 0 puts the item at the front and pos 1 at the end. For example, [a,b,c] with maxSize 3:
	 * addItem("d",0) drops c to give [d,a,b], and addItem("b",1) gives [a,c,b].
	 */
	public void addItem(String item, int pos) {
		int itemIndex = indexOfItem(item);
		if (itemIndex == -1) {
			if (maxSize == -1 || items.size() < maxSize) {
				if (pos == 0) {
					items.add(0, item);
				} else if (pos == 1) {
					items.add(item);
				}
				save();
			}	else {
				if (pos == 0) {
					items.remove(items.size() - 1);
					items.add(0, item);
				} else if (pos == 1) {
					items.remove(0);
					items.add(item);
				}
				save();
			}
		} else {
			items.remove(itemIndex);
			if (pos == 0) {
				items.add(0, item);
			} else if (pos == 1) {
				items.add(item);
			}
			save();
		}
	}
	public void removeAt(int index) {
		items.remove(index);
		save();
	}
	public ArrayList<String> getItems() {
		return items;
	}
	public void move(int from, int to) {
		String toMove = items.remove(from);
		items.add(to, toMove);
		save();
	}
	public void setMaxSize(int maxSize){
		this.maxSize = maxSize;
	}
	public int indexOfItem(String item){
		return items.indexOf(item);
	}
	public void setStorageKey(String key) {
		this.storageKey = key;
	}
	public void load() {
		items.clear();
		String content = PreferenceHelper.getInstance().getStringOrDefault(storageKey, "");
		if (!TextUtils.isEmpty(content)) {
			// The stored text is split on commas, so the item order matches the order save wrote.
			String[] temp = content.split(",");
			items.addAll(Arrays.asList(temp));
		}
	}
	public void save() {
		String content = "";
		Iterator<String> itr = items.iterator();
		while (itr.hasNext()) {
			content += itr.next() + ",";
		}
		// Clean last ,
		if (content.contains(",") && content.length() > 0) {
			content = content.substring(0, content.length() - 1);
		}
		// An empty list is stored as the empty string, and load reads that back as no items.
		PreferenceHelper.getInstance().putString(storageKey, content);
	}
	public String toString() {
		return items.toString();
	}
}
