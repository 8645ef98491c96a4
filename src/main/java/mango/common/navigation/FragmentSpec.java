/*
 * Describes one page for the tab host: the fragment class name, back-stack and animation flags,
 * title, subtitle, container id and an argument Bundle. Setters return this so calls can be
 * chained. Each alias method routes to one of a few setters or put methods, and those put methods
 * create the Bundle on first use. Specs travel inside a HostActivitySpec as Parcelables and can be
 * duplicated with copy or clone.
 */
package mango.common.navigation;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelmebex.common.DoubleBallApplication;
import com.pelmebex.core.base.FragmentBase;

import java.io.Serializable;

public class FragmentSpec implements Parcelable, Cloneable {
	
	@Override
	public Object clone() {
		// Object.clone makes a shallow copy, so the clone shares the same arguments Bundle, and a
		// put on either spec shows up in both.
		return this.copy();
	}

	public String className;
	public boolean addToBackStack = true;
	public boolean animated = true;
	public String title;
	public String subtitle;
	/**
	 * Stays 0 unless setContainerId is called; TabHostActivity passes it to the tab strip for each
	 * page.
	 */
	public int containerId;
	public Bundle arguments;
	
	public FragmentSpec(Class<? extends FragmentBase> clazz, Bundle args) {
		this(clazz.getName(), args);
	}

	public FragmentSpec(Class<? extends FragmentBase> clazz) {
		this(clazz.getName(), null);
	}

	public FragmentSpec(String clazz) {
		this(clazz, null);
	}

	/**
	 * Every constructor except the no-argument one ends up here. The Bundle passed in is stored as
	 * is, so later put calls write into the caller's own Bundle.
	 */
	public FragmentSpec(String clazz, Bundle args) {
		className = clazz;
		arguments = args;
	}

	/**
	 * Leaves className and arguments null; CREATOR uses it and then fills each field from the
	 * parcel.
	 */
	public FragmentSpec() {
	}

	public FragmentSpec setClassName(Class<? extends FragmentBase> clazz) {
		className = clazz.getName();
		return this;
	}

	public FragmentSpec setAddToBackStack(boolean value) {
		addToBackStack = value;
		return this;
	}

	public FragmentSpec setAnimated(boolean value) {
		animated = value;
		return this;
	}

	public FragmentSpec setTitle(String value) {
		title = value;
		return this;
	}

	/**
	 * Creates the Bundle only when needed, so a spec with no arguments parcels a null Bundle. The
	 * app's class loader is set so that values of the app's own Parcelable and Serializable types
	 * can be read back.
	 */
	private final Bundle ensureArguments() {
		if (arguments == null) {
			arguments = new Bundle();
			arguments.setClassLoader(DoubleBallApplication.class.getClassLoader());
		}

		return arguments;
	}

	public FragmentSpec putString(String key, String value) {
		ensureArguments();
		arguments.putString(key, value);
		return this;
	}

	public FragmentSpec putParcelable(String key, Parcelable p) {
		ensureArguments();
		arguments.putParcelable(key, p);
		return this;
	}

	public FragmentSpec putInt(String key, int value) {
		ensureArguments();
		arguments.putInt(key, value);
		return this;
	}

	public FragmentSpec putBoolean(String key, boolean value) {
		ensureArguments();
		arguments.putBoolean(key, value);
		return this;
	}

	public FragmentSpec putSerializable(String key, Serializable value) {
		ensureArguments();
		arguments.putSerializable(key, value);
		return this;
	}

	public FragmentSpec putAll(Bundle bundle) {
		ensureArguments();
		// Keys already in arguments are replaced by those from bundle.
		arguments.putAll(bundle);
		return this;
	}

	// The same setters under the names other pages use.

	public FragmentSpec withTitle(String value) {
		return setTitle(value);
	}

	public FragmentSpec withStack(boolean value) {
		return setAddToBackStack(value);
	}

	public FragmentSpec withAnimation(boolean value) {
		return setAnimated(value);
	}

	public FragmentSpec setSlideInOut(boolean value) {
		return setAnimated(value);
	}

	/**
	 * The page's own header shows when "khwhb_c0033_" is true, as WebviewForPayFragment.createSpec
	 * sets it.
	 */
	public FragmentSpec setHeaderVisible(boolean value) {
		return putBoolean("khwhb_c0033_", value);
	}

	/**
	 * Both names below write the same header flag as setHeaderVisible.
	 */
	public FragmentSpec setShowTitleBar(boolean value) {
		return setHeaderVisible(value);
	}

	public FragmentSpec setShowToolbar(boolean value) {
		return setHeaderVisible(value);
	}

	public FragmentSpec withString(String key, String value) {
		return putString(key, value);
	}

	public FragmentSpec withStringArg(String key, String value) {
		return putString(key, value);
	}

	public FragmentSpec putArgument(String key, String value) {
		return putString(key, value);
	}

	public FragmentSpec putArgument(String key, int value) {
		return putInt(key, value);
	}

	public FragmentSpec putExtra(String key, String value) {
		return putString(key, value);
	}

	public FragmentSpec putExtra(String key, int value) {
		return putInt(key, value);
	}

	public FragmentSpec putExtra(String key, boolean value) {
		return putBoolean(key, value);
	}

	public FragmentSpec withInt(String key, int value) {
		return putInt(key, value);
	}

	public FragmentSpec withBoolean(String key, boolean value) {
		return putBoolean(key, value);
	}

	public FragmentSpec withBooleanArg(String key, boolean value) {
		return putBoolean(key, value);
	}

	public FragmentSpec withBundle(Bundle bundle) {
		return putAll(bundle);
	}

	public FragmentSpec withArguments(Bundle bundle) {
		return putAll(bundle);
	}

	public FragmentSpec setSubtitle(String value) {
		subtitle = value;
		return this;
	}

	public FragmentSpec setContainerId(int value) {
		containerId = value;
		return this;
	}

	public FragmentSpec copy() {
		FragmentSpec copy = null;
		try {
			 // The class implements Cloneable, so this call succeeds, and the copy keeps every
			 // field value of this spec.
			 copy = (FragmentSpec) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return copy;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(className);
		// Booleans go as the strings "true" or "false" and are read back with
		// Boolean.parseBoolean. The write order here must match createFromParcel field by field.
		dest.writeString(String.valueOf(addToBackStack));
		dest.writeString(String.valueOf(animated));
		dest.writeString(title);
		dest.writeString(subtitle);
		dest.writeInt(containerId);
		dest.writeBundle(arguments);
	}

	public static final Parcelable.Creator<FragmentSpec> CREATOR = new Parcelable.Creator<FragmentSpec>() {
		@Override
		public FragmentSpec createFromParcel(Parcel source) {
			FragmentSpec obj = new FragmentSpec();
			obj.className = source.readString();
			obj.addToBackStack = Boolean.parseBoolean(source.readString());
			obj.animated = Boolean.parseBoolean(source.readString());
			obj.title = source.readString();
			obj.subtitle = source.readString();
			obj.containerId = source.readInt();
			// The Bundle is read without a class loader; HostSpecWrapper.createFragment sets the
			// app's loader on it before copying its values.
			obj.arguments = source.readBundle();
			return obj;
		}

		@Override
		public FragmentSpec[] newArray(int size) {
			return new FragmentSpec[size];
		}
	};
}
