/*
 * Parcelable description of one TabHostActivity screen: header options, tab strip placement and
 * behaviour, pager settings, and a list of FragmentSpec pages, one per tab. TabHostActivity
 * receives it as an intent extra and reads it through HostSpecWrapper.
 */
package mango.common.navigation;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class HostActivitySpec implements Parcelable {
	// This is used to identify between multiple instances of TabHostActivity.
	public String tag;

	public String title;
	public boolean headerVisible = false;
	public boolean backButtonHidden = false;
	public boolean fragmentCached = false;
	public boolean tabScrollable = false;
	/**
	 * TabHostActivity adds the tab strip above the pager for 2 and below it for 3. The default 0,
	 * or any other value, leaves the strip out of the layout.
	 */
	public int tabPlacement;
	public String headerActionText;
	public Intent headerActionIntent;
	public ArrayList<FragmentSpec> fragmentSpecs = new ArrayList<FragmentSpec>();
	/**
	 * Handed to the pager, which raises it to page count minus one when fragmentCached is true.
	 */
	public int offscreenPageLimit = 10;
	/**
	 * When true, the activity reopens on the tab index last saved under the preference key built
	 * from tag.
	 */
	public boolean restoreLastTab = true;
	public boolean transAnimated = true;

	public HostActivitySpec(String tag) {
		this.tag = tag;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match createFromParcel exactly; booleans are written as strings.
		dest.writeString(tag);
		dest.writeString(title);
		dest.writeString(Boolean.toString(headerVisible));
		dest.writeString(Boolean.toString(backButtonHidden));
		dest.writeString(Boolean.toString(fragmentCached));
		dest.writeString(Boolean.toString(tabScrollable));
		dest.writeInt(tabPlacement);
		dest.writeString(headerActionText);
		// A null headerActionIntent is written as null and read back as null.
		dest.writeParcelable(headerActionIntent, 0);
		dest.writeParcelableArray(
				fragmentSpecs.toArray(new FragmentSpec[fragmentSpecs.size()]),
				0);
		dest.writeInt(offscreenPageLimit);
		dest.writeString(Boolean.toString(restoreLastTab));
		dest.writeString(Boolean.toString(transAnimated));
	}

	public static final Parcelable.Creator<HostActivitySpec> CREATOR = new Parcelable.Creator<HostActivitySpec>() {
		@Override
		public HostActivitySpec createFromParcel(Parcel source) {
			HostActivitySpec obj = new HostActivitySpec(source.readString());
			obj.title = source.readString();
			obj.headerVisible = Boolean.parseBoolean(source.readString());
			obj.backButtonHidden = Boolean.parseBoolean(source.readString());
			obj.fragmentCached = Boolean.parseBoolean(source.readString());
			obj.tabScrollable = Boolean.parseBoolean(source.readString());
			obj.tabPlacement = source.readInt();
			obj.headerActionText = source.readString();
			obj.headerActionIntent = (Intent) source.readParcelable(Intent.class
					.getClassLoader());
			Parcelable[] temp = source.readParcelableArray(FragmentSpec.class
					.getClassLoader());
			// The array holds objects built by FragmentSpec.CREATOR, so each cast succeeds; its
			// length sets the list's starting capacity.
			obj.fragmentSpecs = new ArrayList<FragmentSpec>(temp.length);
			for (Parcelable p : temp) {
				obj.fragmentSpecs.add((FragmentSpec) p);
			}

			obj.offscreenPageLimit = source.readInt();
			obj.restoreLastTab = Boolean.parseBoolean(source.readString());
			obj.transAnimated = Boolean.parseBoolean(source.readString());

			return obj;
		}

		@Override
		public HostActivitySpec[] newArray(int size) {
			return new HostActivitySpec[size];
		}
	};
}
