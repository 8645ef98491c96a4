/*
 * Lets the user write a titled article with one to three gallery pictures and publish it. The
 * title-bar button checks the network, the title and the picture count. It then requests an upload
 * token on a background thread (reqType 0). The reqType 0 reply stores the token and starts
 * another thread that uploads every bitmap. Each successful upload adds a URL to imageUrls. When
 * that count reaches the number of bitmaps, the URLs are joined with semicolons and the article is
 * sent (reqType 1). That reply re-enables the button and either shares or finishes the activity.
 * msgHandler keeps bitmaps and the picture grid in step when the grid deletes a picture.
 */
package com.pelmebex.common.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmebex.common.util.DialogHelper;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.AppConfig;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.domain.ForumTag;
import com.pelmebex.core.domain.LotteryTypeRegistry;
import com.pelmebex.core.domain.TagRegistry;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.BitmapScaler;
import com.pelmebex.core.view.CommonDialog;
import com.pelmebex.core.view.CommonPopList;
import com.pelmebex.core.view.ImgsBlock;
import com.pelmebex.core.view.LoadingDialog;
import com.pelmebex.login.api.ArticleUploader;
import com.pelmebex.share.ShareContent;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import mango.common.navigation.FragmentSpec;

import org.json.JSONObject;

/**
 * 发文界面。
 */
public class ArticlePublishFragment extends FragmentBase implements
		View.OnClickListener, ResponseListener, CommonPopList.ItemSelectListener {
	private TextView publishButton;
	private EditText titleInput;
	private EditText contentInput;
	private ImageView selectPhotoButton;
	private ImgsBlock picturesBlock;
	private CheckBox shareCheckBox;

	/**
	 * Scaled pictures in the order they were picked. The size of this list drives the limit check,
	 * the publish check and the count that decides when all uploads are done.
	 */
	private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
	/**
	 * Cleared at the start of each upload round. It is compared against bitmaps.size() to detect
	 * that every picture has uploaded.
	 */
	private ArrayList<String> imageUrls = new ArrayList<String>();
	private LoadingDialog loadingDialog;
	/**
	 * Set from the reqType 0 reply; uploadImages stops when it is null or empty.
	 */
	private String uploadToken;

	private String draftTitle = "";
	private String draftContent = "";
	/**
	 * Checked before the gallery opens: with 3 pictures held, a fourth pick is refused with a
	 * dialog.
	 */
	private int maxPictures = 3; // 最多附带的图片数
	private CommonPopList popList;

	private ArrayList<ForumTag> categories = new ArrayList<ForumTag>();
	/**
	 * Captured when publish is pressed and used only in the share text. The uploaded article reads
	 * titleInput again when the last upload completes.
	 */
	private String articleTitle = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View contentView = inflater.inflate(
				AppResources.LayoutRes.fragment_article_publish, container,
				false);

		setupTitle(contentView, "输入文章");
		publishButton = (TextView) contentView
				.findViewById(AppResources.IdRes.set_btn);
		publishButton.setText("发布");
		publishButton.setTextColor(getResources().getColor(
				AppResources.ColorRes.white));
		publishButton.setOnClickListener(this);
		publishButton.setVisibility(View.VISIBLE);

		categories = TagRegistry.getInstance().tags;

		titleInput = ((EditText) contentView
				.findViewById(AppResources.IdRes.input));
		titleInput.requestFocus();

		contentInput = (EditText) contentView
				.findViewById(AppResources.IdRes.content);

		selectPhotoButton = (ImageView) contentView
				.findViewById(AppResources.IdRes.btn_select_photo);
		selectPhotoButton.setOnClickListener(this);
		picturesBlock = (ImgsBlock) contentView
				.findViewById(AppResources.IdRes.pictures_layout);
		// Three fixed columns, no full-size view, and a delete button that reports back through
		// msgHandler.
		picturesBlock.fixedColumns = 3; // 按3列显示
		picturesBlock.clickable = false; // 不可点击查看大图
		picturesBlock.deletable = true; // 显示删除按钮，点击可删除图片
		picturesBlock.bigGrid = true;
		// 删除图片时会发消息回来
		picturesBlock.setMsgHandler(msgHandler);

		// 是否同步分享
		shareCheckBox = (CheckBox) contentView.findViewById(AppResources.IdRes.checkbox_share);
		AppUtil.setClickListenerById(contentView, AppResources.IdRes.checkbox_share_txt, this);

		// Only a warning; the page is still built without a network.
		if (!AppUtil.isNetworkAvailable(getActivity())) {
			AppUtil.showNetworkErrorDialog(getActivity());
		}
		// Created here; showLoading recreates it if onDestroy has set it to null.
		loadingDialog = LoadingDialog.create(getActivity());
		loadingDialog.setCanceledOnTouchOutside(false);
		return contentView;
	}

	@Override
	public void onStop() {
		System.gc();
		super.onStop();
	}

	@Override
	public String getPageName() {
		return "article_public";
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == AppResources.IdRes.set_btn) { // 标题栏上的发布按钮
			if (!AppUtil.isNetworkAvailable(getActivity())) {
				CommonDialog.showSimpleDialog(getActivity(), "无可用网络", "请联网后重试",
						"知道了", true);
				return;
			}

			// Only the title and at least one picture are required; the content field may be
			// empty.
			String temp = titleInput.getText().toString();
			if (TextUtils.isEmpty(temp)) {
				AppUtil.showToast("输入文字不能为空", getActivity());
			} else {
				articleTitle = temp;
				if (bitmaps.size() == 0) {
					AppUtil.showToast("图片不能为空", getActivity());
					return;
				}
				AppUtil.toggleSoftInput(titleInput, true);
				showLoading(true);
				// Re-enabled by the reqType 1 reply, by handleError, or when an empty token or a
				// failed upload stops the publish.
				publishButton.setEnabled(false); // 等服务器返回结果后再启用，以防多次点击
				// The token request runs on its own thread; the flow continues in onSuccess or
				// handleError.
				new Thread(new Runnable() {
					@Override
					public void run() {
						ApiRequester.getInstance().loadQiniuAuth(0,
								ArticlePublishFragment.this);
					}
				}).start();
			}
		} else if (id == AppResources.IdRes.btn_select_photo) {
			// bitmaps can never exceed maxPictures through the gallery, because a pick is only
			// started below the limit.
			if (bitmaps.size() >= maxPictures) {
				AppUtil.showDialog(getActivity(), "最多附带" + maxPictures + "张图片",
						"可以删除部分照片以便上传新照片", "知道了");
				return;
			}

			openGallery();
		} else if (id == AppResources.IdRes.checkbox_share_txt) {
			// Tapping the text beside the checkbox toggles it.
			shareCheckBox.setChecked(!shareCheckBox.isChecked());
		}
	}

	/**
	 * 显示/隐藏等待对话框
	 */
	private void showLoading(boolean show) {
		// Rebuilt lazily so a call after onDestroy still has a dialog to show or dismiss.
		if (loadingDialog == null) {
			loadingDialog = LoadingDialog.create(getActivity());
			loadingDialog.setCanceledOnTouchOutside(false);
		}
		if (show) {
			if (loadingDialog != null && !loadingDialog.isShowing()) {
				loadingDialog.show();
			}
		} else {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
	}

	@Override
	public void onSuccess(int reqType, Object data, Object cacheKey) {
		JSONObject obj = null;
		switch (reqType) {
			// The upload thread starts whether or not a token was read. uploadImages itself stops
			// on an empty token.
			case 0: // 获取七牛服务器上传token
				obj = (JSONObject) data;
				if (obj == null) {
					AppUtil.showErrorDialog(getActivity(), "发送出现错误，请稍后重试");
				}
				if (obj != null) {
					uploadToken = obj.optString("token", "").trim();
				}

				// 在后台线程上传图片
				new Thread(new Runnable() {
					@Override
					public void run() {
						uploadImages();
					}
				}).start();
				break;
			case 1: // 添加文章
				showLoading(false);
				publishButton.setEnabled(true);
				JSONObject obj1 = (JSONObject) data;

				// A missing status reads as -1 and is treated as a failure.
				int status = obj1.optInt("status", -1);
				String tips = obj1.optString("msg", "");
				// A non-empty msg takes priority. It is shown and the page stays open, even with
				// status 0. For example, {"status":0,"msg":"ok"} only shows "ok".
				if (!TextUtils.isEmpty(tips)) { // 服务器返回了提示信息就显示
					AppUtil.showToast(tips, getActivity());
				    break;
				}
				if (status != 0) {
					AppUtil.showToast("发布出错了,请稍后重试", getActivity());
				    break;
				}
				AppUtil.showToast("已成功发布", getActivity());
				// After 300 ms the page either opens the share dialog or finishes. In both cases
				// the activity ends with RESULT_OK.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (shareCheckBox.isChecked()) {
							String shareText = articleTitle
									+ "-- 我刚在" + getString(AppResources.StringRes.app_name) + "（官方版）上发布的专家文章，看了大幅提高你的中奖机会哦。点击链接下载应用后查看。";
							DialogHelper.showShareDialogWithListener(getActivity(),
									new ShareContent("",
											shareText,
											shareText,
											"http://a.app.qq.com/o/simple.jsp?pkgname=" + getContext().getPackageName())
									, "分享到QQ空间等社交网络，好东西要让更多人看到。", new DialogInterface.OnDismissListener() {
										@Override
										public void onDismiss(DialogInterface dialog) {
											// Dismissing the share dialog, shared or not, closes
											// the page.
											getActivity().setResult(Activity.RESULT_OK);
											getActivity().finish();
										}
									});
						} else {
							getActivity().setResult(Activity.RESULT_OK);
							getActivity().finish();
						}
					}
				}, 300);
				break;
		}
	}

	/**
	 * Restores the button and the loading state, then lets the base class handle the error with
	 * request type -1.
	 */
	@Override
	public boolean handleError(Object cacheKey) {
		showLoading(false);
		publishButton.setEnabled(true);
		return super.onError(-1, cacheKey, null);
	}

	@Override
	public void onDestroy() {
		if (loadingDialog != null) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			loadingDialog = null;
		}
		super.onDestroy();
	}

	/**
	 * 图片读取失败时的提示。
	 */
	private void showPictureLoadError() {
		AppUtil.showToast("未加载，请稍后重试", getActivity());
	}

	/**
	 * 逐张上传七牛服务器，收集返回的URL（以分号分隔），然后上服务器发送文章
	 */
	private void uploadImages() {
		// Runs on a background thread, so UI changes are posted to msgHandler.
		if (TextUtils.isEmpty(uploadToken)) {
			msgHandler.post(new Runnable() {
				@Override
				public void run() {
					AppUtil.showErrorDialog(getActivity(), "发送出现错误，请稍后重试");
					showLoading(false);
					publishButton.setEnabled(true);
				}
			});
			return;
		}

		Configuration config = new Configuration.Builder().build();
		UploadManager uploadManager = new UploadManager(config);
		// Cleared so a retry counts completions from zero.
		imageUrls.clear();
		// Pictures are submitted from last to first. An exception for one picture is logged and
		// the loop continues with the next.
		for (int i = bitmaps.size() - 1; i >= 0; i--) {
			try {
				uploadBitmap(bitmaps.get(i), uploadManager, uploadToken);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void uploadBitmap(Bitmap bitmap, UploadManager uploadManager,
							  String token) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] imageBytes = baos.toByteArray();
		// The upload key has the form "<yyyyMMdd>/<32 hex MD5 digits>.jpg". Identical image bytes
		// on the same day give the same key.
		uploadManager.put(imageBytes, new SimpleDateFormat("yyyyMMdd")
				.format(System.currentTimeMillis()) + "/" + md5(imageBytes)
				+ ".jpg", token, new UpCompletionHandler() {
			@Override
			public void complete(String key, ResponseInfo info,
								 JSONObject response) {
				// A failed upload stops the publish; only successful uploads count toward
				// completion.
				if (info == null || !info.isOK()) {
					msgHandler.post(new Runnable() {
						@Override
						public void run() {
							showLoading(false);
							publishButton.setEnabled(true);
							AppUtil.showErrorDialog(getActivity(), "发送出现错误，请稍后重试");
						}
					});
					return;
				}
				// The public URL is the configured pushUrl with the stored key appended. URLs are
				// added in the order completions arrive.
				imageUrls.add(AppConfig.getInstance().pushUrl + key);
				// 全部图片上传完成后再提交文章
				if (imageUrls.size() >= bitmaps.size()) {
					// 用分号拼接上传后的图片地址
					StringBuilder sb = new StringBuilder();
					// Example: ["a", "b", "c"] becomes "a;b;c", with no trailing separator.
					for (int i = 0; i < imageUrls.size(); i++) {
						sb.append(imageUrls.get(i));
						if (i < imageUrls.size() - 1) {
							sb.append(";");
						}
					}
					// 给服务器发请求
					String title = titleInput.getText().toString();
					String content = contentInput.getText().toString();
					// Request type 1 routes the server reply to the reqType 1 branch of onSuccess.
					ArticleUploader.getInstance().upload(
							1, title, sb.toString(),
							content, ArticlePublishFragment.this);
				}
			}
		}, null);
	}

	/**
	 * Returns lowercase hex of the MD5 digest, 32 characters. It returns an empty string if MD5 is
	 * unavailable.
	 */
	public static String md5(byte[] input) {
		String encryptedString = "";
		try {
			MessageDigest bmd5 = MessageDigest.getInstance("MD5");
			bmd5.update(input);
			encryptedString = toHex(bmd5.digest());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return encryptedString;
	}

	private static String toHex(byte[] input) {
		return bytesToHex(input, 0, input.length);
	}

	/**
	 * Writes two lowercase hex digits per byte, high nibble first. For example, 0x3C gives "3c".
	 * Masking before the shift keeps a negative byte such as -1 within 0..15, so it gives "ff".
	 */
	private static String bytesToHex(byte[] bytes, int start, int length) {
		final char[] lookup = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f'};
		StringBuffer sb = new StringBuffer(length * 2);
		int end = start + length;
		for (int i = start; i < end; i++) {
			sb.append(lookup[(bytes[i] & 0xF0) >> 4]);
			sb.append(lookup[bytes[i] & 0xF]);
		}
		return sb.toString();
	}

	/**
	 * 刷新图片区域
	 */
	private void refreshPictures() {
		// Rebuilds the grid from bitmaps and hides it when the list is empty.
		picturesBlock.reset();
		picturesBlock.addBitmaps(bitmaps, true);
		picturesBlock.setVisibility(bitmaps.size() <= 0 ? View.GONE
				: View.VISIBLE);
		picturesBlock.requestLayout();
	}

	/**
	 * 打开相册
	 */
	private void openGallery() {
		try {
			AppUtil.toggleSoftInput(titleInput, true);
			Intent intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			// Request code 1 is the one onActivityResult handles.
			startActivityForResult(intent, 1);
		} catch (Exception e) {
			e.printStackTrace();
			AppUtil.showToast("打开相册时出错了", getActivity());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick is ignored silently. A missing URI, a null bitmap or any exception
		// shows the load-error toast.
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				if (data != null && data.getData() != null) {
					Bitmap bitmap;
					try {
						bitmap = MediaStore.Images.Media.getBitmap(
								getActivity().getContentResolver(),
								data.getData());
						if (bitmap != null) {
							// Only the scaled copy is kept and displayed.
							bitmaps.add(BitmapScaler.scaleBitmap(bitmap));
							refreshPictures();
						} else {
							showPictureLoadError();
						}
					} catch (Exception e) {
						showPictureLoadError();
						e.printStackTrace();
					}
				} else {
					showPictureLoadError();
				}
			}
		}
	}

	/**
	 * Receives what == 0 with an Integer index when the grid deletes a picture. It also runs the
	 * UI runnables posted from the upload threads.
	 */
	private Handler msgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			if (what == 0) { // 删除图片
				int index = (Integer) msg.obj;
				// An index past the end of the list is ignored.
				if (bitmaps.size() > index) {
					bitmaps.remove(index);
					refreshPictures();
				}
				return;
			}
		}
	};

	/**
	 * 选中分类后去填写预测。
	 */
	@Override
	public void onItemSelected(int index) {
		// Passes the id of the lottery type at the chosen index to LivePredictionFragment under
		// request code 0. It then closes the pop list if one exists.
		Bundle b = new Bundle();
		b.putString("ik_flag_for_prediction",
				LotteryTypeRegistry.getInstance().types.get(index).id);
		startSpecForResult(new FragmentSpec(LivePredictionFragment.class)
						.putAll(b),
				0);

		if (popList != null) {
			popList.dismiss();
		}
	}
}
