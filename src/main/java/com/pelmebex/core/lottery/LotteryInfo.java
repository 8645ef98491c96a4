/*
 * Holds one lottery's description as plain public fields, built either directly or from JSON.
 * fromJsonObject reads snake_case keys with opt accessors, so absent or unconvertible keys fall
 * back to the same defaults the fields start with; fromJsonArray applies it to each element.
 */
package com.pelmebex.core.lottery;

import android.graphics.Color;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LotteryInfo {
	public int id = -1;
	public double price = 0.00;
	public double sale = 0.00;
	
	public String name = "";
	public String lotteryKey = "";
	public String url = "";
	public String iconUrl = "";
	public int color = Color.WHITE;
	
	public int days = 0;
	public long startTime = 0;
	public long endTime = 0;
	public int times = 0;
	public int timesLeft = 0;
	
	public String masterNames = "";
	public int issue = 0;
	public int issueLeft = 0;
	/**
	 * enabled is never read from JSON or set by the constructors, so it stays false until set
	 * directly.
	 */
	public boolean enabled = false;
	
	public LotteryInfo(){}
	
	public LotteryInfo(int id, double price, double sale, String name, String lotteryKey, String url, String iconUrl,
			int color, int days, long startTime, long endTime, int times, int timesLeft, 
			String masterNames, int issue, int issueLeft){
		this.id = id;
		this.price = price;
		this.sale = sale;
		this.name = name;
		this.lotteryKey = lotteryKey;
		this.url = url;
		this.iconUrl = iconUrl;
		this.color = color;
		this.days = days;
		this.startTime = startTime;
		this.endTime = endTime;
		this.times = times;
		this.timesLeft = timesLeft;
		this.masterNames = masterNames;
		this.issue = issue;
		this.issueLeft = issueLeft;
	}
	
	public static LotteryInfo fromJsonObject(JSONObject obj){
		// A null object gives null rather than a default instance.
		if(obj==null)return null;
		LotteryInfo info = new LotteryInfo(obj.optInt("id", -1), 
				obj.optDouble("price", 00.00), 
				obj.optDouble("sale", 00.00), 
				obj.optString("name", ""),
				obj.optString("lottery_key", ""), 
				obj.optString("url", ""), 
				obj.optString("icon_url", ""), 
				obj.optInt("color", Color.WHITE), 
				obj.optInt("days", 0), 
				obj.optLong("start_time", 0), 
				obj.optLong("end_time", 0), 
				obj.optInt("times", 0), 
				obj.optInt("times_left", 0), 
				obj.optString("master_names", ""), 
				obj.optInt("issue", 0), 
				obj.optInt("issue_left", 0));
		return info;
	}
	
	public static ArrayList<LotteryInfo> fromJsonArray(JSONArray arr){
		ArrayList<LotteryInfo> res = null;
		if(arr!=null){
			res = new ArrayList<LotteryInfo>();
			// An element that is not a JSON object throws inside the loop, is logged and skipped,
			// so the result can be shorter than the array; a null array gives null.
			for (int i = 0; i < arr.length(); i++) {
				try {
					JSONObject obj = arr.getJSONObject(i);
					res.add(fromJsonObject(obj));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		return res;
	}
}
