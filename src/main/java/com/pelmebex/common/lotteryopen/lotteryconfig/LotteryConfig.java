/*
 * Base type for a lottery's settings that turns JSON draw records into LotteryResult objects.
 * parseResult and parseResultWithOpenTime get an empty result from the subclass's createResult,
 * copy the shared fields, and hand the raw number text to the subclass's applyResult. A
 * SimpleDateFormat built from datePattern is created on first use and kept for later calls. As a
 * Parcelable it writes five common values; each subclass CREATOR must read them back in that same
 * order and may append its own values after them.
 */
package com.pelmebex.common.lotteryopen.lotteryconfig;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmebex.common.lotteryopen.lotteryresult.LotteryResult;
import com.pelmebex.common.lotteryopen.lotteryresult.LotteryResult.WinnerDetail;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class LotteryConfig implements Parcelable {
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here is the parcel format: configType, lotteryCode, lotteryName, datePattern,
		// alias. Subclass overrides call this first and then append their own fields.
		dest.writeInt(configType);
		dest.writeString(lotteryCode);
		dest.writeString(lotteryName);
		dest.writeString(datePattern);
		dest.writeString(alias);
	}
	
	public String lotteryCode;
	
	public String lotteryName;
	
	public String alias;
	
	/**
	 * Built lazily from datePattern by the parse methods and reused across calls on this config.
	 * It stays null until a record with a time field is parsed.
	 */
	public SimpleDateFormat dateFormat;
	
	public String datePattern;
	
	/**
	 * Not set by the constructor; the CREATORs assign it after construction from the value read
	 * from the parcel.
	 */
	public int configType;
	
	/**
	 * Fills the subclass-specific number fields from the raw result text. Overrides cast ticket,
	 * so it must be the type createResult returns.
	 */
	public abstract void applyResult(String resultText, LotteryResult ticket);

	public LotteryConfig(String lotteryCode, String lotteryName, String datePattern, String alias) {
		this.lotteryCode = lotteryCode;
		this.alias = alias;
		this.datePattern = datePattern;
		this.lotteryName = lotteryName;
	}
	
	public LotteryResult parseResult(JSONObject resultObject) throws JSONException {
		return parseResult(resultObject, null);
	}

	/**
	 * Every key is optional, and a missing key leaves the matching field of result as it was, so
	 * passing an existing result merges into it. "time" is epoch milliseconds and is kept both raw
	 * and formatted with datePattern. A malformed value, such as a non-numeric time, throws
	 * JSONException out of this method.
	 */
	public LotteryResult parseResult(JSONObject resultObject, LotteryResult result) throws JSONException {
		if (result == null) {
			result = createResult();
		}
		result.config = this;
		if (resultObject.has("issue"))
			result.issue = resultObject.getString("issue");
		if (resultObject.has("time")) {
			if (dateFormat == null) {
				dateFormat = new SimpleDateFormat(datePattern);
			}
			long millis = resultObject.getLong("time");
			result.drawTime = dateFormat.format(new Date(millis));
			result.timeMillis = millis;
		}
		if (resultObject.has("money"))
			result.money = resultObject.getString("money");
		if (resultObject.has("balance"))
			result.balance = resultObject.getString("balance");
		if (resultObject.has("result")) {
			applyResult(resultObject.getString("result"), result);
		}
		if (resultObject.has("extra")) {
			result.extra = resultObject.getString("extra");
		}
		if (resultObject.has("time_to_next")) {
			if (dateFormat == null) {
				dateFormat = new SimpleDateFormat(datePattern);
			}
			result.timeToNext = resultObject.getLong("time_to_next");
		}
		if (resultObject.has("detail")) {
			JSONArray detailArray = resultObject.getJSONArray("detail");
			
			// Entries are appended to any existing winners list, so parsing twice into one result
			// adds the tiers again.
			ArrayList<WinnerDetail> details = result.winners;					
			if (details == null) {
				details = new ArrayList<WinnerDetail>(detailArray.length());
				result.winners = details;
			}
			for (int j = 0; j < detailArray.length(); j++) {
				JSONObject detail = detailArray.getJSONObject(j);
				// An entry is kept only if it has count, money and name. optInt gives 0 when count
				// cannot be read as a number.
				if (detail.has("count")) {
					int count = detail.optInt("count");
					if (detail.has("money")) {
						String money = detail.optString("money", "");
						String name;
						if (detail.has("name")) {
							name = detail.optString("name", "");		
							details.add(new WinnerDetail(name, money, count));
						}
					}
				}
			}
		}
		return result;		
	}
	
	/**
	 * Works like parseResult, except that "open_time" is in seconds and is multiplied by 1000,
	 * "sales" feeds money, and time_to_next is not read. For example, open_time 1500000000 becomes
	 * timeMillis 1500000000000.
	 */
	public LotteryResult parseResultWithOpenTime(JSONObject resultObject, LotteryResult result) throws JSONException {
		if (result == null) {
			result = createResult();
		}
		result.config = this;
		if (resultObject.has("issue"))
			result.issue = resultObject.getString("issue");
		if (resultObject.has("open_time")) {
			if (dateFormat == null) {
				dateFormat = new SimpleDateFormat(datePattern);
			}
			long millis = resultObject.getLong("open_time");
			result.drawTime = dateFormat.format(new Date(millis * 1000));
			result.timeMillis = millis * 1000;
		}
		if (resultObject.has("sales"))
			result.money = resultObject.getString("sales");
		if (resultObject.has("balance"))
			result.balance = resultObject.getString("balance");
		if (resultObject.has("result")) {
			applyResult(resultObject.getString("result"), result);
		}
		if (resultObject.has("extra")) {
			result.extra = resultObject.getString("extra");
		}
		if (resultObject.has("detail")) {
			JSONArray detailArray = resultObject.getJSONArray("detail");
			
			ArrayList<WinnerDetail> details = result.winners;					
			if (details == null) {
				details = new ArrayList<WinnerDetail>(detailArray.length());
				result.winners = details;
			}
			for (int j = 0; j < detailArray.length(); j++) {
				JSONObject detail = detailArray.getJSONObject(j);
				if (detail.has("count")) {
					int count = detail.optInt("count");
					if (detail.has("money")) {
						String money = detail.optString("money", "");
						String name;
						if (detail.has("name")) {
							name = detail.optString("name", "");		
							details.add(new WinnerDetail(name, money, count));
						}
					}
				}
			}
		}
		return result;		
	}
	
	@Override
	public String toString() {
		return this.getClass().getName();
	}
	
	public abstract LotteryResult createResult();

}
