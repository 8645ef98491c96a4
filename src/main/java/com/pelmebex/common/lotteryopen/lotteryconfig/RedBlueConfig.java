/*
 * Configures a lottery whose result is a fixed number of red picks followed by a fixed number of
 * blue picks. applyResult splits the comma-separated text by those counts into a
 * RedBlueLotteryResult. The two counts travel through a parcel after the base fields.
 */
package com.pelmebex.common.lotteryopen.lotteryconfig;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmebex.common.lotteryopen.lotteryresult.LotteryResult;
import com.pelmebex.common.lotteryopen.lotteryresult.RedBlueLotteryResult;

public class RedBlueConfig extends LotteryConfig {
	
	/**
	 * How many leading entries of the result text are red, and how many follow them as blue.
	 */
	public int redCount, blueCount;

	public RedBlueConfig(String lotteryCode, String lotteryName,
			String datePattern, String alias, int redCount, int blueCount) {
		super(lotteryCode, lotteryName, datePattern, alias);		
		this.redCount = redCount;
		this.blueCount = blueCount;
	}

	@Override
	public void applyResult(String resultText, LotteryResult ticket) {
		String[] numbers = resultText.split(",");
		RedBlueLotteryResult redBlueResult = (RedBlueLotteryResult) ticket;
		redBlueResult.redNumbers = new String[redCount];
		redBlueResult.blueNumbers = new String[blueCount];
		// Example with redCount 6 and blueCount 1: "01,02,03,04,05,06,07" gives red 01 to 06 and
		// blue 07. Entries beyond redCount + blueCount are ignored, and fewer than that makes
		// arraycopy throw IndexOutOfBoundsException.
		System.arraycopy(numbers, 0, redBlueResult.redNumbers, 0, redCount);
		System.arraycopy(numbers, redCount, redBlueResult.blueNumbers, 0, blueCount);
	}
	
	@Override
	public LotteryResult createResult() {
		return new RedBlueLotteryResult();
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(this.getClass().getName());
		sb.append(" red:").append(redCount).append(", blue:").append(blueCount);
		return sb.toString();
	}
	
	public static final Parcelable.Creator<RedBlueConfig> CREATOR = new Parcelable.Creator(){

		@Override
		public RedBlueConfig createFromParcel(Parcel source) {
			int configType = source.readInt();
			String lotteryCode = source.readString();
			String lotteryName = source.readString();
			String datePattern = source.readString();
			String alias = source.readString();
			// The two counts follow the five base values, in the order writeToParcel appends them.
			int redCount = source.readInt();
			int blueCount = source.readInt();
			RedBlueConfig rbc = new RedBlueConfig(lotteryCode, lotteryName, datePattern, alias, redCount, blueCount);
			rbc.configType = configType;
			return rbc;
		}

		@Override
		public Object[] newArray(int size) {
			return new RedBlueConfig[size];
		}		
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(redCount);
		dest.writeInt(blueCount);
	}

}
