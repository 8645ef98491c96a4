/*
 * Shows the daily check-in entry of a points page. The label and icon show whether the user has
 * checked in today, and a points amount is shown when one is passed in. Both values are read from
 * the fragment arguments, so the page must be started with an arguments bundle. Tapping the
 * check-in icon opens a web view page in the tab host that explains the daily check-in.
 */
package com.pelmebex.common.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmebex.core.AppResources.DrawableRes;
import com.pelmebex.core.AppResources.IdRes;
import com.pelmebex.core.AppResources.LayoutRes;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.view.webview.WebviewFragment;

import mango.common.navigation.FragmentSpec;
import mango.common.navigation.TabHostActivity;

public class EarnJifenFragment extends FragmentBase implements OnClickListener {

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(LayoutRes.fragment_earn_jifen, container, false);
		AppUtil.setClickListenerForIds(view, this, new int[] {IdRes.btn_attend});
		
		// A missing "attend" flag is treated as not checked in.
		boolean hasAttendToday = getArguments().getBoolean("attend", false);
		
		TextView text = (TextView) view.findViewById(IdRes.text_attend);
		ImageView icon = (ImageView) view.findViewById(IdRes.btn_attend);
		if (hasAttendToday) {
			text.setText("已签到");
			icon.setImageResource(DrawableRes.icon_has_attend);
		} else {
			text.setText("签到");
			icon.setImageResource(DrawableRes.icon_attend);
		}
		String jifenAmount = getArguments().getString("jifen_amount");
		// An absent or empty amount leaves the text that the layout defines for that view.
		if (!TextUtils.isEmpty(jifenAmount)) {
			AppUtil.setTextById(view, IdRes.opt_text, jifenAmount);
		}
		setupTitle(view, "赚积分");
		return view;
	}
	
	@Override
	public String getPageName() {
		return "earn_jifen";
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == IdRes.btn_attend) {
			// The spec carries the page address, one boolean flag and the title, and it turns off
			// the transition animation.
			FragmentSpec spec = new FragmentSpec(WebviewFragment.class.getName())
			.putString("url", "http://blog.example/?p=1518 ")
			.putBoolean("ksenfp_c0032_", false)
			.setTitle("每日签到说明")
			.setAnimated(false);
			TabHostActivity.startWithFragmentSpec(getActivity(), spec);
		}
	}
}
