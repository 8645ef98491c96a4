package com.pelmebex.core.stats;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton SQLite store for queued statistics events; every public data method is synchronized on
 * this instance, so calls from the report thread and others never interleave.
 */
public class StaticsDatabase extends SQLiteOpenHelper {
    private static StaticsDatabase instance;

    /**
     * Opened once as the instance is built, so creating the helper creates or opens the database
     * file and runs onCreate on first use.
     */
    private SQLiteDatabase db = getWritableDatabase();

    public static synchronized StaticsDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new StaticsDatabase(context);
        }
        return instance;
    }

    /**
     * The singleton always uses database file "db_statics.db" at schema version 1.
     */
    private StaticsDatabase(Context context) {
        this(context, "db_statics.db", null, 1);
    }

    public StaticsDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // One row per event: an autoincremented id used later for deletion, and the event JSON as
        // text.
        String sql = "CREATE TABLE IF NOT EXISTS data_statics (" +
                "  id integer PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "  statics varchar NOT NULL" +
                "  )";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1) {

    }

    /**
     * Null models are ignored; insert failures are only printed, so a lost event does not reach
     * the caller.
     */
    public synchronized void saveStatic(StaticsModel m) {
        if (m == null) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("statics", m.getStatics());
        try {
            db.insert("data_statics", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the query itself throws, and an empty list when the table has no rows;
     * callers must handle both.
     */
    public synchronized List<StaticsModel> loadAll() {
        List<StaticsModel> result = null;
        Cursor cursor = null;

        try {
            cursor = db.rawQuery("select * from data_statics", null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cursor != null) {
            result = new ArrayList<StaticsModel>();
            while (cursor.moveToNext()) {
                StaticsModel model = new StaticsModel();
                // rowId is kept so the exact rows that were sent can be deleted after a successful
                // upload.
                model.rowId = cursor.getInt(cursor.getColumnIndex("id"));
                model.statics = cursor.getString(cursor.getColumnIndex("statics"));
                result.add(model);
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Deletes by row id only; a model never loaded from the table keeps rowId 0 and matches no
     * row.
     */
    public synchronized void deleteStatic(StaticsModel m) {
        if (m == null) {
            return;
        }

        String[] args = new String[]{String.valueOf(m.rowId)};
        try {
            db.delete("data_statics", "id=?", args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null or empty lists do nothing; each model is deleted one at a time.
     */
    public synchronized void deleteAll(List<StaticsModel> list) {
        if (list != null && list.size() > 0) {
            for (StaticsModel m : list) {
                deleteStatic(m);
            }
        }
    }

}
