/*
 * Opens db_lottery_filter.db at version 1 and creates the lottery_filter table on first open;
 * onUpgrade is empty, so raising the version alone alters nothing.
 */
package com.pelmebex.core.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LotteryFilterDbHelper extends SQLiteOpenHelper {
	
	public LotteryFilterDbHelper(Context context) {  
		super(context, "db_lottery_filter.db", null, 1);  
	}  
	  
	@Override  
	public void onCreate(SQLiteDatabase db) {  
		// 创建存储数据表
		createTable(db, "lottery_filter"); 
	}  
	
	/* 
     * 建表SQL语句 
     */
	private void createTable(SQLiteDatabase db, String tableName) { 
		// Declaring _id as integer PRIMARY KEY makes it the SQLite rowid, so inserts that omit it,
		// as insertFilter does, get an id assigned.
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ tableName + " ("
				+ "_id integer PRIMARY KEY NOT NULL,"
				+ "filtername varchar NOT NULL,"
				+ "filterkey varchar NOT NULL,"
				+ "isexclude integer NOT NULL DEFAULT(0),"
				+ "createtime integer NOT NULL DEFAULT(0),"
				+ "lotterykey varchar NOT NULL,"
				+ "content varchar NOT NULL,"
				+ "title varchar NOT NULL" 
				+ ");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
}
