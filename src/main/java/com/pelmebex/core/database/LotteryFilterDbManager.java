/*
 * Stores and reads saved filter conditions in the lottery_filter table over one writable
 * connection opened in the constructor and kept until close. Rows inserted with the same lottery
 * key and creation time form one group: queryCreateTimes lists the distinct times,
 * queryFilterEntry rebuilds one time's rows into a CommonFilterConditionEntry, and getFilterGroups
 * joins the two.
 */
package com.pelmebex.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelmebex.common.model.CommonFilterConditionEntry;
import com.pelmebex.common.model.FilterConditionEntry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class LotteryFilterDbManager {
	private SQLiteDatabase db;
	private LotteryFilterDbHelper helper;
	
	public LotteryFilterDbManager(Context context) { 
		helper = new LotteryFilterDbHelper(context);
		db = helper.getWritableDatabase();
	}

	/**
	 * Returns null rather than an empty list when the lottery key has no rows; otherwise one group
	 * per distinct creation time, newest first, because the list keeps the order of
	 * queryCreateTimes.
	 */
	public ArrayList<CommonFilterConditionEntry> getFilterGroups(String typeKey){
		ArrayList<CommonFilterConditionEntry> list=null;//通过loterykey查询对应的历史记录
		ArrayList<Long> createtimes=queryCreateTimes(typeKey);//通过时间查询记录条数，将同一时间的的数据放在一起
		if(createtimes==null||createtimes.size()==0){
			return list;
		}
		list=new ArrayList<CommonFilterConditionEntry>();
		for(int i=0;i<createtimes.size();i++){
			list.add(queryFilterEntry(typeKey, createtimes.get(i)));
		}
		return list;
	}
	/*                      
	* Description: 根据关键词类型，获取所有存储或收藏过的不同创建时间（去掉重复项）
	*/ 
		public ArrayList<Long> queryCreateTimes(String searchTag) { 
			ArrayList<Long> results=null;
			// Grouping by createtime collapses rows saved together into one value; for example
			// rows at times 5, 5 and 9 give the list [9, 5].
			String sql="select createtime from lottery_filter"
					+" where lotterykey =?"
					+" group by createtime order by createtime desc";
			Cursor cusor = db.rawQuery(sql, new String[] {String.valueOf(searchTag)});
			if(cusor!=null){
				results=new ArrayList<Long>();
				while(cusor.moveToNext()){
					long createtime=cusor.getLong(cusor.getColumnIndex("createtime"));
					results.add(createtime);		
				}
				cusor.close();
			}
			return results;
	}
		/*                      
		* Description: 根据关键词类型与不同创建时间，获取所有同一时间存储的CommonFilterConditionEntry 对象
		*/
		public CommonFilterConditionEntry queryFilterEntry(String searchTag,long createtime) {
			ArrayList<FilterConditionEntry> list = null;
			CommonFilterConditionEntry group=null;
			Cursor cusor = db.rawQuery("select * from lottery_filter where "
					+ "createtime= ?" + " and "
					+ "lotterykey=?",
					new String[] {String.valueOf(createtime), String.valueOf(searchTag)});
			if (cusor != null) {
				group = new CommonFilterConditionEntry();
				// The group is named with the lottery key passed in; a time with no rows still
				// yields a group, with an empty condition list.
				group.setFilterName(searchTag);
				list= new ArrayList<FilterConditionEntry>();
				while (cusor.moveToNext()) {
					FilterConditionEntry filterConditionEntry = new FilterConditionEntry();
					// The row id is kept as the entry type, which deleteFilter later reads back as
					// the key of the row to delete.
					filterConditionEntry.setEntryType(cusor.getInt(cusor
							.getColumnIndex("_id")));
					filterConditionEntry.setFilterKey(cusor.getString(cusor
							.getColumnIndex("filterkey")));
					filterConditionEntry.setFilterName(cusor.getString(cusor
							.getColumnIndex("filtername")));
					filterConditionEntry.setCreateTime(cusor.getInt(cusor.getColumnIndex("createtime")));
					filterConditionEntry.setExclude(cusor.getInt(cusor
							.getColumnIndex("isexclude")));
					// Each row overwrites the group's lottery key with its title column, so the
					// last row read decides it.
					group.setLotteryKey(cusor
							.getString(cusor
									.getColumnIndex("title")));
					try {
						filterConditionEntry
								.setFilterConditions(filterConditionEntry
										.parseFilterConditions(cusor.getString(cusor
												.getColumnIndex("content"))));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					list.add(filterConditionEntry);
				}
				group.setFilterConditions(list);
				cusor.close();
			}
			return group;
		}
	
	/*                      
	* Description: 插入一条筛选条件数据
	*/ 
	public void insertFilter(FilterConditionEntry filterConditionEntry){
		ContentValues cv = new ContentValues();
		cv.put("filtername", filterConditionEntry.getFilterName());
		cv.put("filterkey", filterConditionEntry.getFilterKey());
		cv.put("isexclude", filterConditionEntry.getExclude());
		cv.put("createtime", filterConditionEntry.getCreateTime());
		cv.put("lotterykey", filterConditionEntry.getLotteryKey());
		try {
			cv.put("content", filterConditionEntry.toJsonString());
		} catch (JSONException e) {
			// The content column is NOT NULL, so a failed serialisation stores an empty string
			// instead of losing the row.
			cv.put("content", "");
			e.printStackTrace();
		}
		cv.put("title", filterConditionEntry.getSaveTitle());
		db.insert("lottery_filter", null, cv);

	}
	public void deleteFilter(FilterConditionEntry filterConditionEntry){
		db.delete("lottery_filter", "_id=?",
				 new String[] { String.valueOf(filterConditionEntry.getEntryType())});
	}
	/**
	 * Deletes each entry separately by row id; a null or empty list does nothing.
	 */
	public void deleteFilters(List<FilterConditionEntry> filterConditionEntries){
		if(filterConditionEntries!=null&&filterConditionEntries.size()>0){
			for(int i=0;i<filterConditionEntries.size();i++){
				deleteFilter(filterConditionEntries.get(i));
			}
		}
	}
	
	public void close() {
		db.close();
	}
}
