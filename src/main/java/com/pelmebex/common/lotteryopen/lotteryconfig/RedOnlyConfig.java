/*
 * Configures a lottery whose result is a single list of numbers. applyResult splits the
 * comma-separated text into the RedOnlyLotteryResult supplied by createResult. The CREATOR
 * rebuilds the config from the five base values, in the order LotteryConfig.writeToParcel writes
 * them.
 */
package com.pelmebex.common.lotteryopen.lotteryconfig;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmebex.common.lotteryopen.lotteryresult.LotteryResult;
import com.pelmebex.common.lotteryopen.lotteryresult.RedOnlyLotteryResult;

public class RedOnlyConfig extends LotteryConfig {

	public RedOnlyConfig(String lotteryCode, String lotteryName,
			String datePattern, String alias) {
		super(lotteryCode, lotteryName, datePattern, alias);
	}
	
	/**
	 * The whole split array becomes numbers with no count check. ticket must be a
	 * RedOnlyLotteryResult or the cast throws ClassCastException.
	 */
	@Override
	public void applyResult(String resultText, LotteryResult ticket) {
		((RedOnlyLotteryResult)ticket).numbers = resultText.split(",");
	}

	@Override
	public LotteryResult createResult() {
		return new RedOnlyLotteryResult();
	}
	
	public static final Parcelable.Creator<RedOnlyConfig> CREATOR = new Parcelable.Creator(){

		@Override
		public RedOnlyConfig createFromParcel(Parcel source) {
			int configType = source.readInt();
			String lotteryCode = source.readString();
			String lotteryName = source.readString();
			String datePattern = source.readString();
			String alias = source.readString();
			RedOnlyConfig rbc = new RedOnlyConfig(lotteryCode, lotteryName, datePattern, alias);
			rbc.configType = configType;
			return rbc;
		}

		@Override
		public Object[] newArray(int size) {
			return new RedOnlyConfig[size];
		}		
	};

}
