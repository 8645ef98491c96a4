/*
 * Shows a paged list of users for a follow or fan relation and opens a user's page when a row is
 * tapped. The constructor starts the first request at once. loadData calls loadFollowList with
 * requestKey and the lastId cursor, with this adapter as the listener. onSuccess turns each entry
 * into a UserPair, moves lastId on, appends the page, and picks an empty-list message from
 * showingFans and isSelf. A single lazily built loading dialog is shared by loadData, onSuccess,
 * onError and finishLoad, and each of the last three dismisses it.
 */
package com.pelmebex.common.live;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmebex.activity.SpecialistActivity;
import com.pelmebex.common.adapter.LoadMoreAdapter;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.domain.UserInfo;
import com.pelmebex.core.domain.UserPair;
import com.pelmebex.core.domain.UserProfile;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.view.HeadPortraitView;
import com.pelmebex.core.view.LoadingDialog;
import com.pelmebex.login.LoginManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserRelationAdapter extends LoadMoreAdapter implements ResponseListener {
	private Context context;
	private ListView listView;
	private TextView emptyView;
	private HashMap<String, Bitmap> avatarCache = new HashMap<String, Bitmap>();
	private LoadingDialog loadingDialog;
	/**
	 * Paging cursor: the empty string asks for the first page, and onSuccess overwrites it after
	 * each page.
	 */
	private String lastId = "";
	private String requestKey = "";
	private Boolean showingFans = false;
	private Boolean isSelf = true;
	public UserRelationAdapter(Context context, String requestKey, boolean showingFans, boolean isSelf, ListView listView, TextView emptyView) {
		this.context = context;
		this.requestKey = requestKey;
		this.listView = listView;
		this.emptyView = emptyView;
		this.showingFans = showingFans;
		this.isSelf = isSelf;
		// The first request is fired during construction, so the list and empty views must already
		// exist when the adapter is built.
		loadData();
	}
	public void refresh() {
		// The cursor is reset before clearData and loadData so the new request starts from the
		// first page, not after the old last item.
		this.lastId = "";
		clearData();
		loadData();
	}
	@Override
	public void loadData() {
		// The dialog is built once and reused by every later load.
		if (loadingDialog == null) {
			loadingDialog = LoadingDialog.create(context);
			loadingDialog.setCanceledOnTouchOutside(false);
		}
		if (AppUtil.isNetworkAvailable(context)) {
			// The blocking dialog only appears when the list is empty, so the first load shows it
			// and later pages load without it.
			if (!loadingDialog.isShowing() && getCount() <= 0) {
				loadingDialog.show();
			}
			ApiRequester.getInstance().loadFollowList(0, this, requestKey, lastId, isSelf);
		} else {
			AppUtil.showNetworkErrorDialog(context);
		}
	}
	@Override
	public View getContentView(final int position, View convertView, ViewGroup parent) {
		// This local context comes from the parent view, while the click handler uses the
		// adapter's own context field.
		Context context = parent.getContext();
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(AppResources.LayoutRes.item_user, parent, false);
		}
		// Items are the UserPair objects appended in onSuccess.
		final UserPair pair = (UserPair) getItem(position);
		final UserInfo info = pair.info;
		UserProfile profile = pair.profile;
		HeadPortraitView iconView = (HeadPortraitView) convertView.findViewById(AppResources.IdRes.icon);
		iconView.setPortrait(info.getIcon(), false);
		LinearLayout llGroup = (LinearLayout) convertView.findViewById(AppResources.IdRes.ll_group);
		TextView nameView = (TextView) convertView.findViewById(AppResources.IdRes.name);
		TextView groupName = (TextView) convertView.findViewById(AppResources.IdRes.group_name);
		TextView groupDesc = (TextView) convertView.findViewById(AppResources.IdRes.group_desc);
		// A non-empty profile description selects the two-line layout; otherwise only the single
		// name view is shown.
		if (profile != null && !TextUtils.isEmpty(profile.getDescription())) {
			nameView.setVisibility(View.GONE);
			llGroup.setVisibility(View.VISIBLE);
			groupName.setText(TextUtils.isEmpty(info.getName()) ? "无名大神" : info.getName());
			groupDesc.setText(profile.getDescription());
		} else {
			llGroup.setVisibility(View.GONE);
			nameView.setVisibility(View.VISIBLE);
			AppUtil.setTextIfNotEmpty(nameView, (TextUtils.isEmpty(info.getName()) ? "无名大神" : info.getName()));
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserRelationAdapter.this.context, SpecialistActivity.class);
				intent.putExtra("config", SpecialistActivity.createConfig(String.valueOf(info.getId()), info.getIcon(), info.getName(), 0));
				// The launch goes through the login manager, which decides whether the intent can
				// be started now.
				LoginManager.getInstance().requireLoginForIntent(UserRelationAdapter.this.context, intent);
			}
		});
		return convertView;
	}
	@Override
	public void onSuccess(int method, Object obj, Object owner) throws JSONException {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		// The response is assumed to be a JSONObject whose list sits under "data".
		JSONObject data = (JSONObject) obj;
		JSONArray jsonArray = data.optJSONArray("data");
		if (jsonArray != null) {
			ArrayList<UserPair> users = new ArrayList<UserPair>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jo = jsonArray.getJSONObject(i);
				JSONObject joUser = jo.optJSONObject("user");
				UserInfo info = UserInfo.fromJson(joUser);
				// 可能没有profile
				JSONObject joProfile = jo.optJSONObject("profile");
				UserProfile profile = UserProfile.fromJson(joProfile);
				UserPair pair = new UserPair(info, profile);
				users.add(pair);
				// The cursor is the outer entry's "id", not the user's id. An empty array leaves
				// lastId unchanged.
				if (i == jsonArray.length() - 1) {
					lastId = jo.optString("id", "");
				}
			}
			appendData(users);
			// The message comes from four texts chosen by showingFans first, then isSelf.
			if (getCount() <= 0) {
				emptyView.setVisibility(View.VISIBLE);
				if (showingFans) {
					if (isSelf) {
						emptyView.setText("好可惜呀，您还没有粉丝哦~\n\n积极发言或评论，\n就能成为社区红人儿，\n您的粉丝数量肯定会爆增！");
					} else {
						emptyView.setText("您还没有关注其他人哦~\n\n关注后就能及时看到他的动态，\n还有可能吸引他来关注您哦！");
					}
				} else {
					if (isSelf) {
						emptyView.setText("没有粉丝\n可能是发言或评论不够积极吧！");
					} else {
						emptyView.setText("没有关注其他人，简直太懒了！");
					}
				}
			} else {
				emptyView.setVisibility(View.GONE);
			}
		} else {
			// A response with no "data" array is reported as a network error. The dialog has
			// already been dismissed above.
			AppUtil.showNetworkErrorDialog(context);
		}
	}
	@Override
	public boolean onError(int method, Object obj, Object owner) {
		AppUtil.handleError(context, obj);
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		updateEmptyView();
		return true;
	}
	@Override
	protected void finishLoad() {
		super.finishLoad();
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		updateEmptyView();
	}
	/**
	 * This does nothing unless both views were supplied. When it runs, the list view is always
	 * made visible and the empty view follows the item count.
	 */
	private void updateEmptyView() {
		if (listView != null && emptyView != null) {
			emptyView.setVisibility(getCount() > 0 ? View.GONE : View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
		}
	}
}
