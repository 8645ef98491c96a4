/*
 * A section header with a title, a position index and a count, which can be passed through a
 * Parcel. Only the title and count are written. An item read back from a Parcel therefore has
 * index -1, the field default.
 */
package com.pelmebex.common.lotteryopen;

import android.os.Parcel;
import android.os.Parcelable;

public class SectionItem implements Parcelable {
	public String title;
	/**
	 * -1 is the value when no index was given, as with the no-argument constructor or parcel
	 * reading.
	 */
	public int index = -1;
	public int count;
	public SectionItem() {
		super();
	}
	public SectionItem(String title, int index) {
		this.title = title;
		this.index = index;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The write order, title then count, must match readSection.
		out.writeString(title);
		out.writeInt(count);
	}
	public static final Parcelable.Creator<SectionItem> CREATOR = new Parcelable.Creator<SectionItem>() {
		public SectionItem createFromParcel(Parcel in) {
			return readSection(in);
		}
		public SectionItem[] newArray(int size) {
			return newSectionArray(size);
		}
		private SectionItem readSection(Parcel in) {
			SectionItem item = new SectionItem();
			item.title = in.readString();
			item.count = in.readInt();
			return item;
		}
		private SectionItem[] newSectionArray(int size) {
			return new SectionItem[size];
		}
	};
}
