package com.pelmebex.common.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.AppConfig;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.BitmapScaler;
import com.pelmebex.core.view.ImgsBlock;
import com.pelmebex.login.api.FlauntUploader;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 晒单发表页: a title and one photo of the ticket; the photo goes to Qiniu first, then the title
 * and the photo's URL are posted through FlauntUploader.
 */
public class FlauntPublishFragment extends FragmentBase implements View.OnClickListener, ResponseListener {
	private TextView publishButton;
	private EditText titleInput;
	private ImgsBlock pictureBlock;
	private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(AppResources.LayoutRes.fragment_article_publish, container, false);
		setupTitle(contentView, "晒单");
		publishButton = (TextView) contentView.findViewById(AppResources.IdRes.set_btn);
		publishButton.setText("发布");
		publishButton.setVisibility(View.VISIBLE);
		publishButton.setOnClickListener(this);
		titleInput = (EditText) contentView.findViewById(AppResources.IdRes.input);
		// A flaunt has no body text.
		contentView.findViewById(AppResources.IdRes.content).setVisibility(View.GONE);
		contentView.findViewById(AppResources.IdRes.btn_select_photo).setOnClickListener(this);
		pictureBlock = (ImgsBlock) contentView.findViewById(AppResources.IdRes.pictures_layout);
		pictureBlock.fixedColumns = 3;
		pictureBlock.clickable = false;
		pictureBlock.bigGrid = true;
		return contentView;
	}

	@Override
	public String getPageName() {
		return "flaunt_publish";
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == AppResources.IdRes.set_btn) {
			if (TextUtils.isEmpty(titleInput.getText().toString())) {
				AppUtil.showToast("输入文字不能为空", getActivity());
			} else if (bitmaps.size() == 0) {
				AppUtil.showToast("图片不能为空", getActivity());
			} else {
				AppUtil.toggleSoftInput(titleInput, true);
				showLoading();
				publishButton.setEnabled(false);
				// Request 0 asks for the upload token; the reply continues in onSuccess.
				ApiRequester.getInstance().loadQiniuAuth(0, this);
			}
		} else if (id == AppResources.IdRes.btn_select_photo) {
			try {
				startActivityForResult(new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
			} catch (Exception e) {
				e.printStackTrace();
				AppUtil.showToast("打开相册时出错了", getActivity());
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
			try {
				Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), data.getData());
				// One photo per flaunt: a new pick replaces the previous one.
				bitmaps.clear();
				bitmaps.add(BitmapScaler.scaleBitmap(bitmap));
				pictureBlock.reset();
				pictureBlock.addBitmaps(bitmaps, true);
				pictureBlock.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
				AppUtil.showToast("未加载，请稍后重试", getActivity());
			}
		}
	}

	@Override
	public void onSuccess(int reqType, Object data, Object extra) {
		JSONObject obj = (JSONObject) data;
		if (reqType == 0) {
			String token = obj == null ? "" : obj.optString("token", "").trim();
			if (TextUtils.isEmpty(token)) {
				hideLoading2();
				publishButton.setEnabled(true);
				AppUtil.showErrorDialog(getActivity(), "发送出现错误，请稍后重试");
				return;
			}
			uploadPicture(token);
		} else if (reqType == 1) {
			hideLoading2();
			publishButton.setEnabled(true);
			String tips = obj == null ? "" : obj.optString("msg", "");
			if (obj == null || obj.optInt("status", -1) != 0) {
				AppUtil.showToast(TextUtils.isEmpty(tips) ? "发布出错了,请稍后重试" : tips, getActivity());
			} else {
				AppUtil.showToast(TextUtils.isEmpty(tips) ? "已成功发布" : tips, getActivity());
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
			}
		}
	}

	@Override
	public boolean onError(int requestCode, Object error, Object data) {
		hideLoading2();
		publishButton.setEnabled(true);
		return super.onError(requestCode, error, data);
	}

	/**
	 * Same key scheme as the article pictures: yyyyMMdd/md5-of-bytes.jpg.
	 */
	private void uploadPicture(String token) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmaps.get(0).compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] imageBytes = baos.toByteArray();
		String key = new SimpleDateFormat("yyyyMMdd").format(System.currentTimeMillis()) + "/"
				+ ArticlePublishFragment.md5(imageBytes) + ".jpg";
		new UploadManager(new Configuration.Builder().build()).put(imageBytes, key, token, new UpCompletionHandler() {
			@Override
			public void complete(String key, ResponseInfo info, JSONObject response) {
				if (info == null || !info.isOK()) {
					hideLoading2();
					publishButton.setEnabled(true);
					AppUtil.showErrorDialog(getActivity(), "发送出现错误，请稍后重试");
					return;
				}
				// Request 1 posts the flaunt; its reply lands in onSuccess.
				FlauntUploader.getInstance().upload(1, titleInput.getText().toString(),
						AppConfig.getInstance().pushUrl + key, FlauntPublishFragment.this);
			}
		}, null);
	}
}
