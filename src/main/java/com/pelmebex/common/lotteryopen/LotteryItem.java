/*
 * Carries the latest and previous lottery results plus a list of item configs. It can be passed
 * through a Parcel. Only the two results are written, and they are read back in the same order.
 */
package com.pelmebex.common.lotteryopen;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmebex.common.lotteryopen.lotteryresult.LotteryResult;
import com.pelmebex.core.util.ItemConfig;

import java.util.ArrayList;

public class LotteryItem implements Parcelable {
	public LotteryResult latestResult;
	public LotteryResult previousResult;
	public ArrayList<ItemConfig> configs;
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The write order, latest then previous, must match readItem, or the two results come back
		// swapped.
		out.writeParcelable(latestResult, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
		out.writeParcelable(previousResult, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
	}
	public static final Parcelable.Creator<LotteryItem> CREATOR = new Parcelable.Creator<LotteryItem>() {
		public LotteryItem createFromParcel(Parcel in) {
			return readItem(in);
		}
		public LotteryItem[] newArray(int size) {
			return newItemArray(size);
		}
		private LotteryItem readItem(Parcel in) {
			LotteryItem lotteryItem = new LotteryItem();
			// The LotteryResult class loader is given so readParcelable can rebuild the stored
			// result objects.
			lotteryItem.latestResult = in.readParcelable(LotteryResult.class.getClassLoader());
			lotteryItem.previousResult = in.readParcelable(LotteryResult.class.getClassLoader());
			return lotteryItem;
		}
		private LotteryItem[] newItemArray(int size) {
			return new LotteryItem[size];
		}
	};
}
