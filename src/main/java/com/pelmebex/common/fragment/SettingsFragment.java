/*
 * Settings screen showing the image-download mode, the size of the Glide cache and a logout entry
 * whose visibility follows login state. The download mode is the boolean "flow_flag" in CacheUtil
 * and is switched from a dialog. Clearing the cache runs on a background thread and reports back
 * on the UI thread. Logout asks for confirmation, sends a logout request with id 1001 whose reply
 * comes back through this fragment's ResponseListener callbacks, clears local login state and
 * cached tip strings, and finishes the activity.
 */
package com.pelmebex.common.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmebex.common.DoubleBallApplication;
import com.pelmebex.common.util.DialogHelper;
import com.pelmebex.core.AppResources.IdRes;
import com.pelmebex.core.AppResources.LayoutRes;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.util.CacheUtil;
import com.pelmebex.core.util.FileUtils;
import com.pelmebex.core.util.LogUtils;
import com.pelmebex.core.view.Dialog1;
import com.pelmebex.login.LoginManager;

/**
 * @description:设置页面
 */
public class SettingsFragment extends FragmentBase implements ResponseListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(LayoutRes.settings_layout, container, false);
		setupTitle(view, "设置");
		bindViews(view);
		return view;
	}

	@Override
	public String getPageName() {
		return "settings";
	}

	private void bindViews(View view) {
		final TextView flowText = (TextView) view.findViewById(IdRes.tv_flow);
		// true selects the original-image mode and false the traffic-saving mode.
		if (CacheUtil.getBoolean2(getActivity(), "flow_flag")) {
			flowText.setText("最佳效果(下载原图)");
		} else {
			flowText.setText("较省流量(智能下图)");
		}
		if (!User.isLoggedIn()) {
			view.findViewById(IdRes.logout).setVisibility(View.GONE);
		} else {
			view.findViewById(IdRes.logout).setVisibility(View.VISIBLE);
		}
		// Login is checked again at click time, not only when the views are bound.
		view.findViewById(IdRes.logout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!User.isLoggedIn()) {
					Toast.makeText(getActivity(), "您尚未登录", Toast.LENGTH_SHORT).show();
				} else {
					showLogoutDialog(getActivity());
				}
			}
		});

		// When the size lookup below succeeds, this empty listener is replaced, since layout is
		// the same cache view; if the lookup throws, taps on the row do nothing.
		view.findViewById(IdRes.cache).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		view.findViewById(IdRes.flow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog gets the current mode; its well and spare buttons set the flag and
				// the label together.
				DialogHelper.showFlowDialog(getActivity(), CacheUtil.getBoolean2(getActivity(), "flow_flag"), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int id = v.getId();
						if (id == IdRes.well) {
							CacheUtil.putBoolean(getActivity(), "flow_flag", true);
							flowText.setText("最佳效果(下载原图)");
						} else if (id == IdRes.spare) {
							CacheUtil.putBoolean(getActivity(), "flow_flag", false);
							flowText.setText("较省流量(智能下图)");
						}
					}
				});
			}
		});
		final LinearLayout layout = (LinearLayout) view.findViewById(IdRes.cache);
		final TextView cacheSize = (TextView) view.findViewById(IdRes.cache_size);
		try {
			// The directory size is shown with an MB suffix; any exception shows 0MB and leaves
			// the row without the clearing action.
			String size = "" + FileUtils.getDirectorySize(FileUtils.getGlideCacheDir(getActivity()));
			cacheSize.setText(size + "MB");
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Deletion runs off the UI thread, and each step checks getActivity() so a
					// detached fragment skips the work and the UI callbacks.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								if (getActivity() != null) {
									// The path comes from the application context, so it does not
									// depend on the activity.
									String path = FileUtils.getGlideCacheDir(DoubleBallApplication.getInstance().getApplicationContext()).getAbsolutePath();
									FileUtils.deleteFiles(path, false);
								}
								if (getActivity() != null) {
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(DoubleBallApplication.getInstance().getApplicationContext(), "缓存清除完成", Toast.LENGTH_SHORT).show();
											if (cacheSize != null) {
												cacheSize.setText("0MB");
											}
										}
									});
								}
							} catch (final Exception e) {
								// A failure is reported by a toast on the UI thread, but only
								// while the fragment is still attached.
								if (getActivity() != null) {
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(DoubleBallApplication.getInstance().getApplicationContext(), "缓存清除失败", Toast.LENGTH_SHORT).show();
										}
									});
								}
								e.printStackTrace();
							}
						}
					}).start();
				}
			});
		} catch (Exception e) {
			if (cacheSize != null) {
				cacheSize.setText("0MB");
			}
			e.printStackTrace();
		}
	}

	/**
	 * Only the positive button logs out; both buttons dismiss the dialog.
	 */
	private void showLogoutDialog(final Context context) {
		Dialog1 dialog = new Dialog1(context);
		dialog.hideTitle();
		dialog.setContentText("确定要退出登录？");
		dialog.setButtonTexts("是的", "取消");
		dialog.setButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					showLoading();
					// The server request is sent, but local logout and finishing the activity go
					// ahead without waiting for its reply.
					LoginManager.getInstance().logoutRequest(1001, SettingsFragment.this, context);
					LoginManager.getInstance().logout(context);
					hideLoading2();
					clearCachedTips();
					getActivity().finish();
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void clearCachedTips() {
		CacheUtil.putString(getActivity().getApplicationContext(), "comment", "");
		CacheUtil.putString(getActivity().getApplicationContext(), "thumb_up", "");
		CacheUtil.putString(getActivity().getApplicationContext(), "notice", "");
	}

	@Override
	public void onSuccess(int requestId, Object result, Object cookie) {
		switch (requestId) {
			case 1001: {
				LogUtils.debug("request_log_out:", "server success!");
				break;
			}
			default:
				break;
		}
	}

	@Override
	public boolean onError(int requestId, Object error, Object cookie) {
		switch (requestId) {
			case 1001:
				return true;
			default:
				break;
		}
		return super.onError(requestId, error, cookie);
	}
}
