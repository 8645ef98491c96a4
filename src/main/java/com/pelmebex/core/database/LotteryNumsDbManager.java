/*
 * Opens the lottery numbers database writable on construction and supplies the table name the
 * helper uses when creating it.
 */
package com.pelmebex.core.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class LotteryNumsDbManager {
	
	private SQLiteDatabase db;
	private LotteryNumsDbHelper helper;
	
	public LotteryNumsDbManager(Context context) {
		helper = new LotteryNumsDbHelper(context);
		db = helper.getWritableDatabase();
	}
	
	public static String tableName() {
		return "lottery_nums";
	}
}
