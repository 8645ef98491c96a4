/*
 * Holds a draw split into red and blue number arrays, as RedBlueConfig.applyResult fills them.
 * Counting tolerates either array being null, and joining puts the red and blue parts back into
 * one comma-separated line. The parcel form is the LotteryResult base fields, then the red array,
 * then the blue array, each preceded by its length; the CREATOR reads them in that order.
 */
package com.pelmebex.common.lotteryopen.lotteryresult;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmebex.common.lotteryopen.lotteryconfig.LotteryConfig;
import com.pelmebex.common.lotteryopen.lotteryconfig.RedBlueConfig;
import com.pelmebex.core.util.AppUtil;

import java.util.ArrayList;

public class RedBlueLotteryResult extends LotteryResult {

	public String[] redNumbers, blueNumbers;

	@Override
	public int countNumbers() {
		// Sum of both lengths, treating a null array as empty. For example, 6 red and 1 blue give
		// 7.
		int count = 0;
		if (redNumbers != null)
			count += redNumbers.length;
		if (blueNumbers != null)
			count += blueNumbers.length;
		return count;
	}

	@Override
	public String joinNumbers() {
		// A single comma goes between the red and blue parts, matching the one comma-separated
		// string that applyResult splits.
		return AppUtil.joinWithComma(redNumbers) + "," + AppUtil.joinWithComma(blueNumbers);
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(this.getClass().getSimpleName());
		sb.append(" name:").append(config.lotteryName);
		sb.append(", issue:").append(issue);
		sb.append(", red: ").append(AppUtil.joinObjects(redNumbers));
		sb.append(", blue:").append(AppUtil.joinObjects(blueNumbers));
		// Unlike the other result types, this also appends the winner tiers from detailText on a
		// new line. config must be non-null for this method.
		sb.append("\n").append(detailText());
		return sb.toString();
	}

	public static final Parcelable.Creator<RedBlueLotteryResult> CREATOR = new Parcelable.Creator<RedBlueLotteryResult>() {

		@Override
		public RedBlueLotteryResult createFromParcel(Parcel source) {
			RedBlueLotteryResult ticket = new RedBlueLotteryResult();
			ticket.issue = source.readString();
			ticket.drawTime = source.readString();
			ticket.money = source.readString();
			ticket.balance = source.readString();
			LotteryConfig config = source.readParcelable(RedBlueConfig.class
					.getClassLoader());
			ticket.config = config;
			ticket.timeMillis = source.readLong();
			ticket.timeToNext = source.readLong();
			ticket.extra = source.readString();
			ArrayList<WinnerDetail> details = new ArrayList<WinnerDetail>();
			source.readTypedList(details, WinnerDetail.CREATOR);
			ticket.winners = details;

			// read redNumbers
			int size = source.readInt();
			String[] redNumbers = new String[size];
			source.readStringArray(redNumbers);
			ticket.redNumbers = redNumbers;

			// read blueNumbers
			size = source.readInt();
			String[] blueNumbers = new String[size];
			source.readStringArray(blueNumbers);
			ticket.blueNumbers = blueNumbers;

			return ticket;
		}

		@Override
		public RedBlueLotteryResult[] newArray(int size) {
			return new RedBlueLotteryResult[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// Each array is preceded by its length so the CREATOR can allocate the exact size that
		// readStringArray expects.
		dest.writeInt(redNumbers.length);
		dest.writeStringArray(redNumbers);
		dest.writeInt(blueNumbers.length);
		dest.writeStringArray(blueNumbers);
	}
}
