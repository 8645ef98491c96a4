/*
 * Opens db_mynums.db at schema version 2 and owns the table named by MyNumsDbManager.tableName().
 * A fresh install runs onCreate, which builds every column including islong and isopen; a database
 * still at version 1 runs onUpgrade instead, which appends those two columns.
 */
package com.pelmebex.core.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyNumsDbHelper extends SQLiteOpenHelper {
	public MyNumsDbHelper(Context context) {
        super(context, "db_mynums.db", null, 2);
	}
	  
	@Override  
	public void onCreate(SQLiteDatabase db) {
		// 创建存储数据表
		createTable(db, MyNumsDbManager.tableName());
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

                "numstype INTEGER, " +
                "nums VARCHAR, " +
                "createtime VARCHAR, " +
                "times INTEGER, " +

                "hits VARCHAR, " +
                "filters VARCHAR, " +
                "other VARCHAR," +
        		"islong INTEGER default 0," +
        		"isopen INTEGER default 0)");
	}
	
	@Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 has an upgrade step; both new columns default to 0, so rows saved before
        // the upgrade read as 0 in them.
        switch(oldVersion) {
        case 1:
        	db.execSQL("ALTER TABLE " + MyNumsDbManager.tableName() +
    				" ADD COLUMN islong INTEGER default 0");
        	db.execSQL("ALTER TABLE " + MyNumsDbManager.tableName() +
    				" ADD COLUMN isopen INTEGER default 0");
         	break;
        }
    }
}
