/*
 * Holds each lottery's ranking categories and coded entries, and offers static lookups over them.
 * loadAll parses one built-in JSON config per key in LOTTERY_KEYS through
 * DataParser.parseRankTypes, pairing the two arrays by index. The static helpers instead read
 * LotteryConfigLoader.rankInfos by lottery key, so that map must already hold an instance for the
 * key they are given. From it they list categories and entries in sorted order, find an entry by
 * code, filter entries by category id, locate an entry's category position, join codes into a
 * comma string and reorder entries with the current one first.
 */
package com.pelmebex.rank;

import android.text.TextUtils;

import com.pelmebex.core.datahandler.DataParser;
import com.pelmebex.core.util.LotteryConfigLoader;
import com.pelmebex.rank.dom.CodedEntry;
import com.pelmebex.rank.dom.NamedItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RankRepository {
	/**
	 * Parallel to CATEGORY_JSON: key i is parsed from config i, so both arrays must keep the same
	 * length and order.
	 */
	public static String[] LOTTERY_KEYS = new String[] { "shuangseqiu", "daletou", "fucai3d", "pailie3", "qilecai" };
	/**
	 * Each config lists categories with type, id and name, plus the groups they belong to under
	 * "type".
	 */
	public static String[] CATEGORY_JSON = new String[] {
			"{\"category\":[{\"type\":1,\"id\":1,\"name\":\"红球25码\"},{\"type\":1,\"id\":2,\"name\":\"红球20码\"},{\"type\":1,\"id\":3,\"name\":\"红球12码\"},{\"type\":2,\"id\":4,\"name\":\"红球独胆\"},{\"type\":2,\"id\":5,\"name\":\"红球双胆\"},{\"type\":2,\"id\":6,\"name\":\"红球三胆\"},{\"type\":3,\"id\":7,\"name\":\"红球杀三\"},{\"type\":3,\"id\":8,\"name\":\"红球杀六\"},{\"type\":4,\"id\":9,\"name\":\"蓝球定三\"},{\"type\":4,\"id\":10,\"name\":\"蓝球定五\"},{\"type\":4,\"id\":11,\"name\":\"蓝球杀五\"}],\"status\":0," + "\"type\":[{\"id\":1,\"name\":\"红球大底\"},{\"id\":2,\"name\":\"红球胆码\"},{\"id\":3,\"name\":\"红球杀码\"},{\"id\":4,\"name\":\"蓝球\"}]}",
			"{\"category\":[{\"type\":4,\"id\":30,\"name\":\"蓝球定六\"},{\"type\":4,\"id\":31,\"name\":\"蓝球定二\"},{\"type\":4,\"id\":32,\"name\":\"蓝球定一\"},{\"type\":4,\"id\":33,\"name\":\"蓝球杀三\"},{\"type\":2,\"id\":25,\"name\":\"红球三胆\"},{\"type\":2,\"id\":26,\"name\":\"红球双胆\"},{\"type\":2,\"id\":27,\"name\":\"红球独胆\"},{\"type\":3,\"id\":29,\"name\":\"红球杀三\"},{\"type\":3,\"id\":28,\"name\":\"红球杀六\"},{\"type\":1,\"id\":24,\"name\":\"红球10码\"},{\"type\":1,\"id\":23,\"name\":\"红球20码\"}],"
					+ "\"type\":[{\"id\":1,\"name\":\"红球大底\"},{\"id\":2,\"name\":\"红球胆码\"},{\"id\":3,\"name\":\"红球杀码\"},{\"id\":4,\"name\":\"蓝球\"}]}",
			"{\"category\":[{\"type\":5,\"id\":12,\"name\":\"独胆\"},{\"type\":5,\"id\":13,\"name\":\"双胆\"},{\"type\":5,\"id\":14,\"name\":\"三胆\"},{\"type\":6,\"id\":15,\"name\":\"杀一\"},{\"type\":6,\"id\":16,\"name\":\"杀二\"},{\"type\":7,\"id\":17,\"name\":\"五码组选\"},{\"type\":7,\"id\":18,\"name\":\"六码组选\"},{\"type\":7,\"id\":19,\"name\":\"七码组选\"},{\"type\":8,\"id\":20,\"name\":\"3*3*3\"},{\"type\":8,\"id\":21,\"name\":\"4*4*4\"},{\"type\":8,\"id\":22,\"name\":\"5*5*5\"}],\"status\":0,\"type\":[{\"id\":5,\"name\":\"胆码\"},{\"id\":6,\"name\":\"杀码\"},{\"id\":7,\"name\":\"组选\"},{\"id\":8,\"name\":\"定位\"}]}",
			"{\"category\":[{\"type\":5,\"id\":34,\"name\":\"独胆\"},{\"type\":5,\"id\":35,\"name\":\"双胆\"},{\"type\":5,\"id\":36,\"name\":\"三胆\"},{\"type\":6,\"id\":37,\"name\":\"杀一\"},{\"type\":6,\"id\":38,\"name\":\"杀二\"},{\"type\":7,\"id\":39,\"name\":\"五码组选\"},{\"type\":7,\"id\":40,\"name\":\"六码组选\"},{\"type\":7,\"id\":41,\"name\":\"七码组选\"},"
					+ "{\"type\":8,\"id\":42,\"name\":\"定位3*3*3\"},{\"type\":8,\"id\":43,\"name\":\"定位4*4*4\"},{\"type\":8,\"id\":44,\"name\":\"定位5*5*5\"}],\"type\":[{\"id\":5,\"name\":\"胆码\"},{\"id\":6,\"name\":\"杀码\"},{\"id\":7,\"name\":\"组选\"},{\"id\":8,\"name\":\"定位\"}]}",
			"{\"category\":[{\"type\":10,\"id\":45,\"name\":\"独胆\"},{\"type\":10,\"id\":46,\"name\":\"双胆\"},{\"type\":10,\"id\":47,\"name\":\"三胆\"},{\"type\":11,\"id\":48,\"name\":\"杀三码\"},{\"type\":11,\"id\":49,\"name\":\"杀六码\"},{\"type\":9,\"id\":50,\"name\":\"12码\"},{\"type\":9,\"id\":51,\"name\":\"18码\"},{\"type\":9,\"id\":52,\"name\":\"22码\"}],\"type\":[{\"id\":9,\"name\":\"复式\"},{\"id\":10,\"name\":\"胆码\"},{\"id\":11,\"name\":\"杀码\"}]}}" };

	public HashMap<String, NamedItem> categories = new HashMap<String, NamedItem>();
	/**
	 * Keyed by entry code, since findEntry looks entries up with the code string.
	 */
	public HashMap<String, CodedEntry> entries = new HashMap<String, CodedEntry>();

	/**
	 * All or nothing: one JSONException discards every config already parsed and returns an empty
	 * map.
	 */
	public static HashMap<String, RankRepository> loadAll() {
		HashMap<String, RankRepository> ret;
		try {
			ret = new HashMap<String, RankRepository>();
			for (int i = 0; i < LOTTERY_KEYS.length; i++) {
				ret.put(LOTTERY_KEYS[i], DataParser.parseRankTypes(new JSONObject(CATEGORY_JSON[i])));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ret = new HashMap<String, RankRepository>();
		}
		return ret;
	}

	/**
	 * Falls back to a new empty map only when the stored categories map is null; otherwise the
	 * stored map itself is returned, so changes to it reach the repository.
	 */
	public static HashMap<String, NamedItem> getCategories(String lotteryKey) {
		return LotteryConfigLoader.rankInfos.get(lotteryKey).categories == null ? new HashMap<String, NamedItem>() : LotteryConfigLoader.rankInfos.get(lotteryKey).categories;
	}

	public static ArrayList<NamedItem> getSortedCategories(String lotteryKey) {
		// Copies the values into a new list and sorts it by NamedItem's own ordering, leaving the
		// map untouched.
		ArrayList<NamedItem> categoryList = new ArrayList<NamedItem>(getCategories(lotteryKey).values());
		Collections.sort(categoryList);
		return categoryList;
	}

	public static HashMap<String, CodedEntry> getEntryMap(String lotteryKey) {

		return LotteryConfigLoader.rankInfos.get(lotteryKey).entries == null ? new HashMap<String, CodedEntry>() : LotteryConfigLoader.rankInfos.get(lotteryKey).entries;
	}

	public static ArrayList<CodedEntry> getSortedEntries(String lotteryKey) {
		ArrayList<CodedEntry> entryList = new ArrayList<CodedEntry>(getEntryMap(lotteryKey).values());
		Collections.sort(entryList);
		return entryList;
	}

	/**
	 * A null or empty code gives null without a lookup; an unknown code also gives null from the
	 * map.
	 */
	public static CodedEntry findEntry(String lotteryKey, String entryCode) {
		return TextUtils.isEmpty(entryCode) ? null : LotteryConfigLoader.rankInfos.get(lotteryKey).entries.get(entryCode);
	}

	public static ArrayList<CodedEntry> getEntriesByCategory(String lotteryKey, String category) {
		return filterByCategory(getSortedEntries(lotteryKey), category);
	}

	/**
	 * Keeps the input order, so sorted input gives sorted output; category must be non-null
	 * because equals is called on it.
	 */
	public static ArrayList<CodedEntry> filterByCategory(ArrayList<CodedEntry> allEntries, String category) {
		ArrayList<CodedEntry> entries = new ArrayList<CodedEntry>();
		for (CodedEntry e : allEntries) {
			if (category.equals(e.category.id)) {
				entries.add(e);
			}
		}
		return entries;
	}

	/**
	 * Returns the position of the entry's category in the sorted category list, e.g. 2 when it is
	 * third. An empty or unknown code, or a category not in the list, gives 0, the same as the
	 * first category.
	 */
	public static int indexOfCategory(String lotteryKey, String entryCode) {
		int ret = 0;
		CodedEntry entry = findEntry(lotteryKey, entryCode);
		if (entry != null) {
			ArrayList<NamedItem> categories = getSortedCategories(lotteryKey);
			for (int i = 0; i < categories.size(); i++) {
				if (categories.get(i).id.equals(entry.category.id)) {
					ret = i;
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * Joins the codes of the category at categoryIndex in the sorted list, e.g. entries with codes
	 * a, b, c give "a,b,c". An index outside the list, or a category without entries, gives an
	 * empty string.
	 */
	public static String joinEntries(String lotteryKey, int categoryIndex) {

		StringBuilder strEntries = new StringBuilder();
		strEntries.append("");
		ArrayList<NamedItem> categories = getSortedCategories(lotteryKey);
		int categorySize = categories.size();
		if (categoryIndex >= 0 && categoryIndex < categorySize) {
			ArrayList<CodedEntry> entries = getEntriesByCategory(lotteryKey, categories.get(categoryIndex).id);
			int entrySize = entries.size();
			for (int i = 0; i < entrySize; i++) {
				strEntries.append(entries.get(i).code);
				// The comma goes only between codes, never after the last one.
				if (i < entrySize - 1) {
					strEntries.append(",");
				}
			}
		}
		return strEntries.toString();
	}

	// 排序(当前焦点类型在前)
	public static ArrayList<CodedEntry> orderEntries(ArrayList<NamedItem> categoryList, String currentCode, String lotteryKey) {
		// 先取出当前筛选
		CodedEntry currentEntry = new CodedEntry();
		// Entries are collected category by category in the caller's categoryList order, and the
		// one whose code matches currentCode is taken out and put first. For example, categories A
		// (a1, a2) and B (b1) with currentCode "b1" give b1, a1, a2. currentCode must be non-null
		// once any category has entries.
		ArrayList<CodedEntry> entryList = new ArrayList<CodedEntry>();
		ArrayList<CodedEntry> ret = new ArrayList<CodedEntry>();
		for (NamedItem category : categoryList) {
			ArrayList<CodedEntry> children = getEntriesByCategory(lotteryKey, category.id);
			for (int i = 0; i < children.size(); i++) {
				entryList.add(children.get(i));
				if (currentCode.equals(children.get(i).code)) {
					currentEntry = children.get(i);
				}
			}
		}
		if (entryList.remove(currentEntry)) {
			ret.add(currentEntry);
		}
		// The remaining entries follow in collection order.
		for (int i = 0; i < entryList.size(); i++) {
			ret.add(entryList.get(i));
		}
		return ret;
	}

}
