package com.pelmebex.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelmebex.common.model.Notice;

import java.util.ArrayList;
import java.util.List;

/**
 * The browsing history of expert pages, newest view first.
 */
public class RecentPreviewDbManager {

	private static final String TABLE = "tb_recentpreview";
	private static final int PAGE_SIZE = 20;

	private SQLiteDatabase db;
	private RecentPreviewDbHelper helper;

	public RecentPreviewDbManager(Context context) {
		helper = new RecentPreviewDbHelper(context);
		db = helper.getWritableDatabase();
	}

	/**
	 * Stores the view; a second view of the same expert replaces the first one.
	 */
	public void addPreview(String table, Notice notice) {
		ContentValues cv = new ContentValues();
		cv.put("id", notice.getId());
		cv.put("title", notice.getName());
		cv.put("date", notice.getLotteryKey());
		cv.put("content", notice.getViewTime());
		cv.put("link", notice.getIcon());
		db.replace(table, null, cv);
	}

	public List<Notice> getAllPreviews() {
		return query(null);
	}

	/**
	 * The page of 20 views that starts at offset.
	 */
	public List<Notice> getPreviewsPage(int offset) {
		return query(Math.max(offset, 0) + "," + PAGE_SIZE);
	}

	private List<Notice> query(String limit) {
		List<Notice> list = new ArrayList<Notice>();
		Cursor cursor = db.query(TABLE, new String[]{"id", "title", "date", "content", "link"},
				null, null, null, null, "cast(content as integer) desc", limit);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Notice notice = new Notice();
				notice.setId(cursor.getInt(0));
				notice.setName(cursor.getString(1));
				notice.setLotteryKey(cursor.getString(2));
				notice.setViewTime(cursor.getString(3));
				notice.setIcon(cursor.getString(4));
				list.add(notice);
			}
			cursor.close();
		}
		return list;
	}

	public void close() {
		db.close();
	}
}
