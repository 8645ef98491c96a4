/*
 * Parses the "data" array of a response into RecommendItem records, copying id, user id, reason
 * and creation time from each element; a missing or empty array gives an empty list.
 */
package com.pelmebex.rank;

import com.pelmebex.core.domain.UserInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 推荐条目
 *
 */
public class RecommendItem{
	public int id;
	public int userId;
	public String recommendReason;
	public boolean vip;
	public long createTime;
	public UserInfo user;
	
	public static ArrayList<RecommendItem> parseList(JSONObject json,String vip_key) {
		ArrayList<RecommendItem> list = new ArrayList<RecommendItem>();
		
		JSONArray array = json.optJSONArray("data");
		if(array != null && array.length() > 0){
			for(int i = 0; i < array.length(); i++){
				RecommendItem item = new RecommendItem();
				JSONObject jo = array.optJSONObject(i);
				item.id = jo.optInt("id");
				item.userId = jo.optInt("user_id");
				item.recommendReason = jo.optString("recommend_reason");
				item.createTime = jo.optLong("create_time");
				JSONObject u = jo.optJSONObject("user");
				if(u !=null){
					// vip_key names a user field read as a number: above zero means VIP, and a
					// missing field defaults to 0, so false. Items without a "user" object keep
					// vip false and user null.
					item.vip = u.optDouble(vip_key, 0) > 0 ? true : false;
					item.user = UserInfo.fromJson(u);
				}
				list.add(item);
			}
		}
		return list;
	} 
	
	
}
