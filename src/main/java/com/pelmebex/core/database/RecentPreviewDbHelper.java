package com.pelmebex.core.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens db_recent_preview.db at schema version 1, holding the tb_recentpreview table of recently
 * viewed experts.
 */
public class RecentPreviewDbHelper extends SQLiteOpenHelper {

	public RecentPreviewDbHelper(Context context) {
		super(context, "db_recent_preview.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// One row per expert: id is the master id, date the lottery key, content the view time in
		// milliseconds, link the avatar url.
		db.execSQL("CREATE TABLE IF NOT EXISTS tb_recentpreview ("
				+ "_id integer PRIMARY KEY NOT NULL,"
				+ "id integer NOT NULL UNIQUE,"
				+ "title varchar,"
				+ "date varchar,"
				+ "content varchar,"
				+ "link varchar"
				+ ");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
}
