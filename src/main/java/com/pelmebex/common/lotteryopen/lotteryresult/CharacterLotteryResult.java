/*
 * Holds a draw whose outcome is an array of symbol strings. countNumbers and joinNumbers work on
 * that array. The parcel form is the LotteryResult base fields followed by the array's length and
 * contents, which the CREATOR reads back in the same order.
 */
package com.pelmebex.common.lotteryopen.lotteryresult;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmebex.common.lotteryopen.lotteryconfig.CharacterConfig;
import com.pelmebex.common.lotteryopen.lotteryconfig.LotteryConfig;
import com.pelmebex.core.util.AppUtil;

import java.util.ArrayList;

public class CharacterLotteryResult extends LotteryResult {
	
	public String[] characters;

	@Override
	public int countNumbers() {
		// A null array, as before any result text has been applied, counts as 0.
		return characters == null ? 0 : characters.length;
	}

	@Override
	public String joinNumbers() {
		return AppUtil.joinWithComma(characters);
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(this.getClass().getSimpleName());
		// config must already be set, as parseResult does, or this line throws
		// NullPointerException.
		sb.append(" name:").append(config.lotteryName);
		sb.append(", characters: ").append(AppUtil.joinObjects(characters));
		sb.append(", issue:").append(issue);
		return sb.toString();
	}
	
	public static final Parcelable.Creator<CharacterLotteryResult> CREATOR = new Parcelable.Creator<CharacterLotteryResult>(){

		@Override
		public CharacterLotteryResult createFromParcel(Parcel source) {
			CharacterLotteryResult ticket = new CharacterLotteryResult();
			ticket.issue = source.readString();
			ticket.drawTime = source.readString();
			ticket.money = source.readString();
			ticket.balance = source.readString();
			// The config is read as a nested parcelable, and this class loader is used to locate
			// its CREATOR.
			LotteryConfig config = source.readParcelable(CharacterConfig.class.getClassLoader());
			ticket.config = config;
			ticket.timeMillis = source.readLong();
			ticket.timeToNext = source.readLong();
			ticket.extra = source.readString();
			ArrayList<WinnerDetail> details = new ArrayList<WinnerDetail>();
			source.readTypedList(details, WinnerDetail.CREATOR);
			ticket.winners = details;
			
			// readStringArray fills a pre-sized array, so the length written just before the array
			// is read first to allocate one of the right size.
			int size = source.readInt();
			String[] characters = new String[size];
			source.readStringArray(characters);
			ticket.characters = characters;
			
			return ticket;
		}

		@Override
		public CharacterLotteryResult[] newArray(int size) {
			return new CharacterLotteryResult[size];
		}		
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(characters.length);
		dest.writeStringArray(characters);
	}
}
