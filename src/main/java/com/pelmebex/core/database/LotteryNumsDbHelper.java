/*
 * Opens db_lottery_nums.db at version 1 and, on first open, creates the table named by
 * LotteryNumsDbManager.tableName() with an auto-incremented id plus lottery key, issue, date,
 * numbers and one more text column; onUpgrade is empty.
 */
package com.pelmebex.core.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LotteryNumsDbHelper extends SQLiteOpenHelper {
	public LotteryNumsDbHelper(Context context) {
        super(context, "db_lottery_nums.db", null, 1);
	}
	  
	@Override  
	public void onCreate(SQLiteDatabase db) {
		// 创建存储数据表
		createTable(db, LotteryNumsDbManager.tableName());
	}
	
	/* 
     * 建表SQL语句 
     */
	private void createTable(SQLiteDatabase db, String tableName) { 
		db.execSQL("CREATE TABLE IF NOT EXISTS "
                + tableName + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "lotterykey VARCHAR, " +
                "issue VARCHAR, " +
                "date VARCHAR, " +
                "nums VARCHAR, " +
                "other VARCHAR)");
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
}
