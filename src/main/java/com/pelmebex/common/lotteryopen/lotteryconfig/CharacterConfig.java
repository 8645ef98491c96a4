/*
 * Configures a lottery whose draw result is a list of comma-separated symbols. applyResult splits
 * the result text into the CharacterLotteryResult that createResult supplies. The CREATOR rebuilds
 * a config from the five values the base class writes to a parcel.
 */
package com.pelmebex.common.lotteryopen.lotteryconfig;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmebex.common.lotteryopen.lotteryresult.CharacterLotteryResult;
import com.pelmebex.common.lotteryopen.lotteryresult.LotteryResult;

public class CharacterConfig extends LotteryConfig {
	
	public CharacterConfig(String lotteryCode, String lotteryName, String datePattern, String alias) {
		super(lotteryCode, lotteryName, datePattern, alias);
	}

	/**
	 * The result must be a CharacterLotteryResult or the cast throws ClassCastException.
	 * String.split drops trailing empty entries, so "A,B," yields two characters.
	 */
	@Override
	public void applyResult(String resultText, LotteryResult result) {
		((CharacterLotteryResult)result).characters = resultText.split(",");
	}
	
	@Override
	public LotteryResult createResult() {
		return new CharacterLotteryResult();
	}
	
	public static final Parcelable.Creator<CharacterConfig> CREATOR = new Parcelable.Creator(){

		@Override
		public CharacterConfig createFromParcel(Parcel source) {
			int configType = source.readInt();
			String lotteryCode = source.readString();
			String lotteryName = source.readString();
			String datePattern = source.readString();
			String alias = source.readString();
			CharacterConfig cc = new CharacterConfig(lotteryCode, lotteryName, datePattern, alias);
			cc.configType = configType;
			return cc;
		}

		@Override
		public Object[] newArray(int size) {
			return new CharacterConfig[size];
		}		
	};

}
