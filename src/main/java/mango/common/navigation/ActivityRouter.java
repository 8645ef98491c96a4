package mango.common.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelmebex.core.base.ActivityBase;

/**
 * Base of the page host TabHostActivity, so pages can cast their activity to it for the title
 * bar; its static launchers open a fragment page in a TabHostActivity.
 */
public class ActivityRouter extends ActivityBase {

	private String pageName;

	public void setPageName(String pageName) {
		this.pageName = pageName;
	}

	@Override
	public String getPageName() {
		return pageName;
	}

	public static Intent buildIntent(Context ctx, FragmentSpec spec) {
		return TabHostActivity.createIntent(ctx, spec);
	}

	public static void open(Context ctx, FragmentSpec spec) {
		TabHostActivity.startWithFragmentSpec(ctx, spec);
	}

	public static void open(Context ctx, Class fragment, Bundle args) {
		TabHostActivity.startWithFragment(ctx, fragment, args);
	}

	public static void openFragment(Context ctx, Class fragment, Bundle args) {
		TabHostActivity.startWithFragment(ctx, fragment, args);
	}

	public static void start(Context ctx, FragmentSpec spec) {
		TabHostActivity.startWithFragmentSpec(ctx, spec);
	}

	public static void start(Context ctx, Class fragment, Bundle args) {
		TabHostActivity.startWithFragment(ctx, fragment, args);
	}

	public static void launch(Context ctx, FragmentSpec spec) {
		TabHostActivity.startWithFragmentSpec(ctx, spec);
	}

	public static void route(Context ctx, FragmentSpec spec) {
		TabHostActivity.startWithFragmentSpec(ctx, spec);
	}

	/**
	 * A request code above 0 opens the page for a result; 0 just opens it.
	 */
	public static void startFragment(Activity ctx, int requestCode, Class fragment, Bundle args) {
		if (requestCode > 0) {
			TabHostActivity.startForFragmentResult(ctx, requestCode, fragment, args);
		} else {
			TabHostActivity.startWithFragment(ctx, fragment, args);
		}
	}

	public static void startFragmentWithSpec(Activity ctx, int requestCode, FragmentSpec spec) {
		if (requestCode > 0) {
			TabHostActivity.startForFragmentSpecResult(ctx, requestCode, spec);
		} else {
			TabHostActivity.startWithFragmentSpec(ctx, spec);
		}
	}

	public static void startForResult(Activity ctx, int requestCode, FragmentSpec spec) {
		TabHostActivity.startForFragmentSpecResult(ctx, requestCode, spec);
	}

	public static void startForResult(Activity ctx, int requestCode, Class fragment, Bundle args) {
		TabHostActivity.startForFragmentResult(ctx, requestCode, fragment, args);
	}

	public static void startFragmentForResult(Activity ctx, int requestCode, Class fragment, Bundle args) {
		TabHostActivity.startForFragmentResult(ctx, requestCode, fragment, args);
	}

	public static void openFragmentForResult(Activity ctx, int requestCode, Class fragment, Bundle args) {
		TabHostActivity.startForFragmentResult(ctx, requestCode, fragment, args);
	}
}
