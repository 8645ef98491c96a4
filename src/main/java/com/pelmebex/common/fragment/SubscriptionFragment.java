/*
 * Builds the push-subscription screen from the subscriptionItems table: one row per entry is
 * inflated into the wrapper, with its toggle preset from PreferenceHelper. Each toggle carries its
 * entry's tag. A tap flips the toggle's selected state and writes the new value to the matching
 * preference. The four lottery tags map to subscription keys, with "ssq" stored as "shuangseqiu",
 * while "comment" and "content" map to their own push settings.
 */
package com.pelmebex.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmebex.core.AppResources.IdRes;
import com.pelmebex.core.AppResources.LayoutRes;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.util.PreferenceHelper;

/**
 * @description:开奖推送消息编辑页面
 */
public class SubscriptionFragment extends FragmentBase implements View.OnClickListener {

	/**
	 * Each row is {tag, title, description}; a tag that matches no branch in onCreateView and
	 * onClick shows as off, and its taps are not saved.
	 */
	String[][] subscriptionItems = new String[][] {
			new String[] { "ssq", "双色球开奖", "每周二，四，日推送" },
			new String[] { "daletou", "大乐透开奖", "每周一，三，六推送" },
			new String[] { "fucai3d", "福彩3D开奖", "每日推送" },
			new String[] { "fucai3dshijihao", "福彩3D试机号开奖", "每日推送" },
			new String[] { "comment", "社区消息", "有人回复你发布的内容时推送" },
			new String[] { "content", "综合资讯", "新闻，预测，最新活动等资讯" } };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(LayoutRes.fragment_empty, container, false);
		LinearLayout wrapper = (LinearLayout) rootView.findViewById(IdRes.wrapper);
		// Rows are stacked vertically in the wrapper of the shared empty layout.
		wrapper.setOrientation(LinearLayout.VERTICAL);

		setupTitle(rootView, "开奖消息推送");

		PreferenceHelper pref = PreferenceHelper.getInstance();
		// 创建项
		for (String[] item : subscriptionItems) {
			String tag = item[0];
			boolean enabled = false;
			// Example: tag "ssq" reads the "shuangseqiu" subscription.
			if ("ssq".equals(tag)) {
				enabled = pref.isSubscribed("shuangseqiu");
			} else if ("daletou".equals(tag)) {
				enabled = pref.isSubscribed("daletou");
			} else if ("fucai3d".equals(tag)) {
				enabled = pref.isSubscribed("fucai3d");
			} else if ("fucai3dshijihao".equals(tag)) {
				enabled = pref.isSubscribed("fucai3dshijihao");
			} else if ("comment".equals(tag)) {
				enabled = pref.isLiveMsgPushEnabled();
			} else if ("content".equals(tag)) {
				enabled = pref.isContentMsgPushEnabled();
			}

			// Inflated with the wrapper as parent but not attached, so addView attaches it exactly
			// once.
			View itemView = createItemView(item, enabled, inflater, wrapper);
			wrapper.addView(itemView);
		}
		return rootView;
	}

	private View createItemView(String[] data, boolean enabled, LayoutInflater inflater, ViewGroup container) {
		View convertView = inflater.inflate(LayoutRes.item_message_subscription, container, false);

		TextView titleView = (TextView) convertView.findViewById(IdRes.title);
		titleView.setText(data[1]);

		TextView descView = (TextView) convertView.findViewById(IdRes.description);
		descView.setText(data[2]);

		TextView toggleView = (TextView) convertView.findViewById(IdRes.toggle);
		// onClick reads this tag to find the preference to change.
		toggleView.setTag(data[0]);
		toggleView.setSelected(enabled);
		toggleView.setOnClickListener(this);

		return convertView;
	}

	@Override
	public String getPageName() {
		return "lottery_push_news";
	}

	@Override
	public void onClick(View view) {
		// The view's selected state is flipped first and then saved, so the preference follows
		// what the toggle shows.
		view.setSelected(!view.isSelected());
		String propertyName = (String) view.getTag();
		PreferenceHelper pref = PreferenceHelper.getInstance();
		boolean enabled = view.isSelected();
		if ("ssq".equals(propertyName)) {
			pref.setSubscribed("shuangseqiu", enabled);
		} else if ("daletou".equals(propertyName)) {
			pref.setSubscribed("daletou", enabled);
		} else if ("fucai3d".equals(propertyName)) {
			pref.setSubscribed("fucai3d", enabled);
		} else if ("fucai3dshijihao".equals(propertyName)) {
			pref.setSubscribed("fucai3dshijihao", enabled);
		} else if ("comment".equals(propertyName)) {
			pref.setLiveMsgPushEnabled(enabled);
		} else if ("content".equals(propertyName)) {
			pref.setContentMsgPushEnabled(enabled);
		}
	}
}
