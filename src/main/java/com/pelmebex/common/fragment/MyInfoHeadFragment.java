/*
 * Lets a logged-in user replace their avatar: it shows the current icon, gets a new image from the
 * camera or a content picker, and uploads it. Images return through onActivityResult, which may
 * send them on to a square crop activity and then keeps the final bitmap in headBitmap for
 * preview. Tapping confirm requests an upload token (request code 0); onSuccess stores it and
 * starts a thread that compresses the bitmap to JPEG and uploads it under a date-and-MD5 key. A
 * successful upload sends the new icon URL through updateInfo with request code 1, whose onSuccess
 * refreshes the user and finishes the activity with RESULT_OK.
 */
package com.pelmebex.common.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.permission.helper.PermissionUtil;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.AppConfig;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.DateUtil;
import com.pelmebex.core.util.FileUtils;
import com.pelmebex.login.LoginManager;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;

import org.json.JSONObject;

/**
 * Acts as its own click handler and as the ResponseListener passed to both loadQiniuAuth and
 * updateInfo, so onSuccess tells the two replies apart by request code (0 for the token, 1 for the
 * profile update).
 */
public class MyInfoHeadFragment extends FragmentBase implements View.OnClickListener, ResponseListener {

    private NetworkImageView headImageView;
    private ImageView takePhotoButton;
    private ImageView selectPhotoButton;
    private TextView confirmView;
    /**
     * File Uri the camera is asked to write to; request 2 falls back to it when the camera returns
     * no data Uri.
     */
    private Uri photoUri;
    /**
     * Public URL of the uploaded image, built as pushUrl plus the storage key once the upload
     * succeeds.
     */
    private String headUrl = "";
    private LoginManager loginManager;
    private File photoFile;
    /**
     * Written on the main thread in onSuccess before the worker thread is started, so Thread.start
     * makes the value visible to uploadHead.
     */
    private String uploadToken;

    /**
     * The image chosen for upload; while it is null the confirm button only shows a toast.
     */
    private Bitmap headBitmap = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(AppResources.LayoutRes.activity_myinfo_head, container, false);
        setupTitle(view, "设定头像");
        loginManager = LoginManager.getInstance();

        confirmView = (TextView) view.findViewById(AppResources.IdRes.set_btn);
        confirmView.setBackgroundResource(AppResources.DrawableRes.btn_title_bg);
        confirmView.setText("确定");
        confirmView.setOnClickListener(this);
        confirmView.setVisibility(View.VISIBLE);

        headImageView = (NetworkImageView) view.findViewById(AppResources.IdRes.v_select_pics);
        // The existing icon is loaded through the shared image loader only for a logged-in user;
        // otherwise the view keeps its layout default.
        if (User.isLoggedIn()) {
            headImageView.setImageUrl(loginManager.getUser().icon, com.pelmebex.core.util.RequestManager.getInstance().getImageLoader());
        }

        takePhotoButton = (ImageView) view.findViewById(AppResources.IdRes.btn_take_photo);
        takePhotoButton.setOnClickListener(this);


        selectPhotoButton = (ImageView) view.findViewById(AppResources.IdRes.btn_select_photo);
        selectPhotoButton.setOnClickListener(this);

        // The network check only warns; the buttons stay active either way.
        if (!AppUtil.isNetworkAvailable(getActivity())) {
            AppUtil.showNetworkErrorDialog(getActivity());
        }

        return view;
    }


    @Override
    public void onStop() {
        System.gc();
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        if (viewId == AppResources.IdRes.btn_take_photo) {
            takePhoto();
            return;
        }
        if (viewId == AppResources.IdRes.btn_select_photo) {
            pickFromGallery();
            return;
        }
        if (viewId == AppResources.IdRes.set_btn) {
            // Nothing has been picked or cropped yet, so there is nothing to upload.
            if (null == headBitmap) {
                AppUtil.showToast("请选择新头像后重试", getActivity());
                return;
            }
            // Disabled for the whole token-then-upload chain so a second tap cannot start another
            // request; handleError and the upload failure branches turn it back on.
            confirmView.setEnabled(false);
            // Request the upload token first; the upload starts in onSuccess
            ApiRequester.getInstance().loadQiniuAuth(0, this);
        }
    }

    @Override
    public boolean handleError(Object errorInfo) {
        confirmView.setEnabled(true);
        return AppUtil.handleError(getActivity(), errorInfo);
    }

    @Override
    public boolean onError(int code, Object errorInfo, Object extra) {
        return super.onError(code, errorInfo, extra);
    }

    @Override
    public void onDestroy() {
        System.gc();
        super.onDestroy();
    }

    private void showNotLoaded() {
        AppUtil.showToast("未加载，请稍后重试", getActivity());
    }

    /**
     * Runs on the worker thread started in onSuccess, so UI changes for the missing-token case are
     * posted to confirmView to run on its UI thread.
     */
    private void uploadHead() {


        // An empty or missing token stops here, because the upload cannot be authorised without
        // it.
        if (TextUtils.isEmpty(uploadToken)) {
            confirmView.post(new Runnable() {
                @Override
                public void run() {
                    hideLoading2();
                    confirmView.setEnabled(true);
                    AppUtil.showErrorDialog(getActivity(), "发送出现错误，请稍后重试");
                }
            });
            return;
        }

        Configuration config = new Configuration.Builder().build();
        UploadManager uploadManager = new UploadManager(config);
        try {

            if (headBitmap != null) {
                uploadBitmap(headBitmap, uploadManager, uploadToken);
            } else {
                AppUtil.showToast("请选择新头像后重试", getActivity());
            }
        } catch (Exception e) {
            // Exceptions from the upload setup are only printed; the loading state and button are
            // left as they are.
            e.printStackTrace();
        }
    }

    /**
     * Compresses at JPEG quality 50 and uploads the bytes under a key of the form
     * yyyyMMdd/<md5>.jpg, so the same image picked twice on one day maps to the same key.
     */
    private void uploadBitmap(Bitmap bitmap, UploadManager uploadManager, String uploadToken) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        final byte[] data = baos.toByteArray();
        // A new SimpleDateFormat per call keeps the non-thread-safe formatter off shared state.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        String key = df.format(System.currentTimeMillis())+ "/" + md5Hex(data) + ".jpg";
        // This runs on the worker thread started in onSuccess. The completion handler sets headUrl
        // and updates the user only when info reports success.
        uploadManager.put(data, key, uploadToken, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                // A null info counts as a failure, the same as a non-OK status.
                if (info == null || !info.isOK()) {
                    hideLoading2();
                    confirmView.setEnabled(true);
                    AppUtil.showErrorDialog(getActivity(), "发送出现错误，请稍后重试");
                    return;
                }
                headUrl = AppConfig.getInstance().pushUrl + key;
                // Request code 1 routes the reply to the case 1 branch of onSuccess, which
                // finishes the screen.
                LoginManager.getInstance().updateInfo(1, AppUtil.mapOf("icon", headUrl), MyInfoHeadFragment.this);
            }
        }, null);
    }


    /**
     * Hashes the whole array; the 16-byte MD5 digest becomes 32 lowercase hex characters. If MD5
     * is unavailable the initial value is returned.
     */
    public static String md5Hex(byte[] bytes) {
        String md5 = "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(bytes);
            md5 = toHex(messageDigest.digest());
            return md5;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return md5;
        }
    }

    private static String toHex(byte[] bytes) {
        return toHexString(bytes, 0, bytes.length);
    }

    @Override
    public String getPageName() {
        return "set_head";
    }

    /**
     * Each byte becomes two characters, high nibble first; for byte 0xA3, (0xA3 & 0xF0) >> 4 is 10
     * giving 'a' and 0xA3 & 0x0F is 3 giving '3', so "a3". The masks also strip the sign of
     * negative bytes.
     */
    private static String toHexString(byte[] src, int offset, int length) {
        char[] HEX = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        final StringBuffer sb = new StringBuffer(length * 2);
        final int endIndex = offset + length;
        for (int i = offset; i < endIndex; i++) {
            sb.append(HEX[(src[i] & 0xF0) >> 4]).append(HEX[src[i] & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * Asks a crop activity for a 1:1, 256x256 result returned inline as the "data" extra, which
     * the request-3 branch of onActivityResult reads; any failure to launch becomes a toast.
     */
    private void cropImage(Uri uri) {
        try {
            Intent intent = new Intent();
            intent.setAction("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 256);
            intent.putExtra("outputY", 256);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, 3);

        } catch (Exception e) {
            e.printStackTrace();
            AppUtil.showToast("出错了，请稍后重试", getActivity());
        }
    }


    /**
     * Uses the same crop extras and request code 3 as cropImage, so whatever the picker returns, a
     * data Uri or a "data" bitmap, goes through the request-3 branch.
     */
    private void pickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 256);
        intent.putExtra("outputY", 256);
        intent.putExtra("return-data", true);
        try {
            startActivityForResult(intent, 3);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            AppUtil.showToast("手机不支持", getActivity());
        }
    }

    /**
     * Creates a timestamped file in the image cache and, when that succeeds, tells the camera to
     * write there; the result arrives with request code 2.
     */
    private void takePhoto() {
        try {
            final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            photoFile = FileUtils.getImageCacheFile("wangcaissq_", DateUtil.currentMillisText() + ".jpg");
            // getCanonicalPath can throw IOException, which the outer catch turns into a toast; if
            // no file is created, EXTRA_OUTPUT is not set and photoUri keeps its earlier value.
            if (null != photoFile && !TextUtils.isEmpty(photoFile.getCanonicalPath())) {
                photoUri = Uri.fromFile(photoFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            }

            startActivityForResult(intent, 2);

        } catch (Exception e) {
            e.printStackTrace();
            AppUtil.showToast("打开相机时出错了", getActivity());
        }

    }

    /**
     * Shows the local bitmap in place of the network image; a null headBitmap leaves the view
     * unchanged.
     */
    private void showPreview() {
        if (headBitmap != null) {
            headImageView.setImageBitmap(headBitmap);
        }
    }

    // requestCode 1: picked image, 2: camera capture, 3: cropped image
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled; a cancelled picker or camera changes nothing and any
        // earlier headBitmap stays selected.
        Bitmap bitmap = null;
        if (resultCode == Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            if ((requestCode == 1) && (resultCode == Activity.RESULT_OK)) {

                // The storage permission is checked before reading the picked image through the
                // content resolver.
                if (PermissionUtil.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    if ((data != null) && (data.getData() != null)) {
                        ContentResolver resolver = getActivity().getContentResolver();
                        try {
                            bitmap = MediaStore.Images.Media.getBitmap(resolver, data.getData());
                            if (bitmap != null) {
                                headBitmap = processBitmap(bitmap);
                                showPreview();
                            } else {
                                showNotLoaded();
                            }
                        } catch (Exception e) {
                            showNotLoaded();
                            e.printStackTrace();
                        }
                    } else {
                        showNotLoaded();
                    }
                } else {
                    AppUtil.showToast("请在手机设置中，开启相册权限", getActivity());
                }

                return;
            } else if (requestCode == 2) {

                if (PermissionUtil.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // A camera that returns a data Uri has that Uri cropped; otherwise the else
                    // branch crops the file the camera was told to write.
                    if ((data != null) && (resultCode == Activity.RESULT_OK) && (data.getData() != null)) {
                        Uri uri = data.getData();
                        if (uri != null) {
                            cropImage(uri);
                        } else {

                            Bundle bundle = data.getExtras();
                            if (bundle != null) {
                                Bitmap photo = bundle.getParcelable("data");
                                if (photo != null) {
                                    headBitmap = processBitmap(photo);
                                    showPreview();
                                } else {
                                    showNotLoaded();
                                }
                            } else {
                                showNotLoaded();
                            }
                        }

                        return;
                    } else {
                        // No result data: the photo was written to photoUri
                        try {
                            // If takePhoto never set photoUri, nothing is shown and no crop
                            // starts.
                            if (photoUri != null) {
                                cropImage(photoUri);
                            }
                        } catch (Exception e) {
                            showNotLoaded();
                            e.printStackTrace();
                        }
                    }
                } else {
                    AppUtil.showToast("请在手机设置中，开启相册权限", getActivity());
                }

            } else if (requestCode == 3) {
                // Final step for both the crop activity and the gallery picker; the data Uri is
                // tried first, then the inline "data" bitmap.
                Bundle bundle = null;
                try {
                    if (data.getData() != null) {
                        ContentResolver resolver = getActivity().getContentResolver();
                        bitmap = MediaStore.Images.Media.getBitmap(resolver, data.getData());
                    } else if (data.getExtras() != null) {
                        bundle = data.getExtras();
                        bitmap = bundle.getParcelable("data");
                    } else {
                        showNotLoaded();

                    }


                    // Both sources end here, so a missing bitmap from either shows the not-loaded
                    // toast.
                    if (bitmap != null) {
                        headBitmap = processBitmap(bitmap);
                        showPreview();
                    } else {
                        showNotLoaded();
                    }

                } catch (Exception e) {
                    showNotLoaded();
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the same bitmap unchanged; every branch that sets headBitmap goes through it.
     */
    private Bitmap processBitmap(Bitmap bitmap) {
        return bitmap;
    }

    @Override
    public void onSuccess(int requestCode, Object response, Object passData) {
        hideLoading2();
        switch (requestCode) {
            case 0:
                JSONObject jsonObj = (JSONObject) response;
                if (jsonObj != null) {
                    // optString falls back to an empty string and the result is trimmed; an empty
                    // token is rejected by uploadHead on the worker thread.
                    uploadToken = jsonObj.optString("token", "").trim();
                    showLoading();
                    // The upload runs on a plain thread so compression and hashing stay off the UI
                    // thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            uploadHead();
                        }
                    }).start();

                } else {
                    AppUtil.showErrorDialog(getActivity(), "发送出现错误，请稍后重试");
                }
                break;
            case 1:

                // Profile update succeeded: the user is refreshed and the activity returns
                // RESULT_OK to its caller before it closes.
                confirmView.setEnabled(true);
                AppUtil.showToast("已成功上传头像", getActivity());
                loginManager.refreshUser(getContext());
                getActivity().setResult(Activity.RESULT_OK, new Intent());
                getActivity().finish();
                break;
            default:
                break;
        }
    }
}
