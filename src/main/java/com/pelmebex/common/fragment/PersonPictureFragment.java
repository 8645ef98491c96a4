/*
 * Lets the user capture, review and submit three identity-card photos (front, reverse and
 * hand-held) and shows the result of their automatic audit. The int argument "state" picks the
 * mode: not taken, auto-failed, or any other value for read-only viewing. initState either shows
 * empty slots or loads the audit record through ApiRequester, which calls back into onSuccess.
 * Photos go out through takePhoto and come back in dispatchActivityResult under request codes 1 to
 * 3, filling the slot paths and pathMap. uploadPictures hands uploadList to the ListCallback
 * presenter, which answers through showUploadProgress, onImagesUploaded or showUploadFailed, and
 * onImagesUploaded then submits with request type 1 or 4.
 */
package com.pelmebex.common.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.permission.helper.PermissionUtil;
import com.pelmebex.common.fragment.upload.SummaryView;
import com.pelmebex.common.model.TabLayout2;
import com.pelmebex.common.presenter.WinningPresenter;
import com.pelmebex.common.callback.ListCallback;
import com.pelmebex.common.util.DialogHelper;
import com.pelmebex.common.util.ImageLoader;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.DataParser;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.domain.KeyValueBean;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.view.UploadImagDialog;
import com.pelmebex.publish.PublishManager;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mango.common.navigation.TabHostActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as click listener for every slot view, as the SummaryView the presenter reports upload
 * progress to, and as the ResponseListener for every ApiRequester call. Requests are told apart by
 * requestType: 1 first submit, 2 auto-failed record, 3 uploaded record, 4 resubmit.
 */
public class PersonPictureFragment extends FragmentBase implements OnClickListener, SummaryView,
ResponseListener {

    /**
     * Value of mode when the automatic audit rejected one or more photos; only files actually
     * retaken are uploaded in this mode.
     */
    private static final int TYPE_AUTO_FAILED = -1;
    /**
     * Value of mode when no photos exist yet; all three must be taken before the upload button
     * enables. Any mode other than these two is handled as read-only viewing.
     */
    private static final int TYPE_NOT_TAKEN = 0;

    private View rootView;
    private TabLayout2 idCardInfo;
    private TextView frontErrorText;
    private TextView handErrorText;
    private TextView reverseErrorText;

    private TextView numText;
    private TextView pictureText;
    private TextView progressText;
    private TextView hintText;

    private TextView closeText;
    private TextView cancelText;
    private TextView againUploadText;
    private TextView uploadResultText;
    private LinearLayout uploadResultLayout;

    private LinearLayout uploadDialogLayout;
    private RelativeLayout hintLayout;
    /**
     * Last progress value from the presenter, kept in a field so the UI-thread runnables can read
     * it; shown after rounding by toIntPercent.
     */
    private double progress;
    /**
     * Items to upload, each with the local file path as key and the slot key (frontKey, reverseKey
     * or handKey) as value; rebuilt from scratch on every upload.
     */
    private List<KeyValueBean> uploadList;
    /**
     * Copy of the list the presenter returned after the images uploaded, kept so a failed submit
     * can be retried without uploading the files again.
     */
    private List<KeyValueBean> cachedList;
    /**
     * Static, so shared by every instance; true once images have uploaded and retryUpload should
     * only resubmit cachedList, reset to false whenever a new upload starts.
     */
    private static boolean useCachedList = false;
    /**
     * Slot keys used as KeyValueBean values in uploadList and as pathMap keys; submitUpload
     * matches on them to pick each slot's address.
     */
    private static String frontKey = "infront";
    private static String reverseKey = "reverse";
    private static String handKey = "inhand";

    /**
     * Path shown for each slot in the picture viewer: a local file after a capture, or the server
     * path from the audit record.
     */
    private Map<String, String> pathMap;// <key,path>
    private ImageView frontImage,reverseImage,handImage;
    private ImageView frontAddImage,reverseAddImage,handAddImage;
    private RelativeLayout frontTakePhotoLayout,handTakePhotoLayout,reverseTakePhotoLayout;

    private TextView frontTypeText, frontStatusText, frontShrinkText, frontExampleText;
    private Button frontAgainButton;
    private File frontFile;
    private String frontPath;
    /**
     * Folder on external storage where takePhoto asks the camera to write; created on demand.
     */
    private static String photoDir = Environment.getExternalStorageDirectory().getPath()
            + "/wangcaissq/camera/";

    private Button reverseAgainButton;
    private TextView reverseTypeText, reverseStatusText, reverseShrinkText, reverseExampleText;
    private File reverseFile;
    private String reversePath;

    private Button handAgainButton;
    private TextView handTypeText, handStatusText, handExampleText;
    private File handFile;
    private String handPath;

    /**
     * Number of slots the audit rejected, counted by showAutoFailedRecord; in auto-failed mode the
     * upload button stays disabled until at least this many photos exist. Static, so it outlives
     * the fragment instance.
     */
    private static int invalidPictureCount = 0;

    private Dialog uploadDialog;
    private Button uploadButton;
    private TextView errorReasonText;
    /**
     * Set from the "state" argument in initViews before any other state is read.
     */
    private int mode = TYPE_NOT_TAKEN;
    /**
     * Presenter that uploads images and reports back through the SummaryView methods; created once
     * per view.
     */
    private ListCallback uploader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters below: uploader must exist before any click can start an upload, and
        // initViews must read mode and bind views before initState uses them.
        rootView = inflater.inflate(AppResources.LayoutRes.fragment_person_picture, container, false);
        setupTitle(rootView, getActivity().getString(AppResources.StringRes.person_picture));
        uploader = new WinningPresenter(this);
        initViews();
        initState();
        return rootView;
    }

    private void initViews() {
        // Requires arguments to be present; getInt returns 0, which is TYPE_NOT_TAKEN, when the
        // "state" key is missing.
        mode = getArguments().getInt("state");
        // The three slots include the same layout, so the same child ids are looked up inside each
        // slot view to get that slot's own image, status, example, retake and add views; the hand
        // slot has no shrink text.
        View frontView = rootView.findViewById(AppResources.IdRes.view_person_front);
        View reverseView = rootView.findViewById(AppResources.IdRes.view_person_reverse);
        View handView = rootView.findViewById(AppResources.IdRes.view_inhand_picture);
        pathMap = new HashMap<String, String>();
        uploadList = new ArrayList<KeyValueBean>();
        cachedList = new ArrayList<KeyValueBean>();

        uploadButton = (Button) rootView.findViewById(AppResources.IdRes.btn_upload);
        errorReasonText = (TextView) rootView.findViewById(AppResources.IdRes.error_reason);
        frontImage = (ImageView) frontView.findViewById(AppResources.IdRes.iv_picture);
        frontTypeText = (TextView) frontView.findViewById(AppResources.IdRes.tv_person_picture_type);
        frontStatusText = (TextView) frontView
                .findViewById(AppResources.IdRes.tv_picture_status);
        frontShrinkText = (TextView) frontView
                .findViewById(AppResources.IdRes.tv_shrink_picture);
        frontExampleText = (TextView) frontView.findViewById(AppResources.IdRes.tv_look_example);
        frontAgainButton = (Button) frontView.findViewById(AppResources.IdRes.btn_again_take);
        frontAddImage = (ImageView) frontView.findViewById(AppResources.IdRes.add_picture);
        frontTakePhotoLayout = (RelativeLayout) frontView.findViewById(AppResources.IdRes.rl_takephoto);
        frontErrorText = (TextView) frontView.findViewById(AppResources.IdRes.tv_error);

        reverseImage = (ImageView) reverseView.findViewById(AppResources.IdRes.iv_picture);
        reverseTypeText = (TextView) reverseView
                .findViewById(AppResources.IdRes.tv_person_picture_type);
        reverseStatusText = (TextView) reverseView
                .findViewById(AppResources.IdRes.tv_picture_status);
        reverseShrinkText = (TextView) reverseView
                .findViewById(AppResources.IdRes.tv_shrink_picture);
        reverseExampleText = (TextView) reverseView.findViewById(AppResources.IdRes.tv_look_example);
        reverseAgainButton = (Button) reverseView.findViewById(AppResources.IdRes.btn_again_take);
        reverseAddImage = (ImageView) reverseView.findViewById(AppResources.IdRes.add_picture);
        reverseTakePhotoLayout = (RelativeLayout) reverseView.findViewById(AppResources.IdRes.rl_takephoto);
        reverseErrorText = (TextView) reverseView.findViewById(AppResources.IdRes.tv_error);

        handImage = (ImageView) handView.findViewById(AppResources.IdRes.iv_picture);
        handTypeText = (TextView) handView.findViewById(AppResources.IdRes.tv_person_picture_type);
        handStatusText = (TextView) handView.findViewById(AppResources.IdRes.tv_picture_status);
        handExampleText = (TextView) handView.findViewById(AppResources.IdRes.tv_look_example);
        handAgainButton = (Button) handView.findViewById(AppResources.IdRes.btn_again_take);
        handAddImage = (ImageView) handView.findViewById(AppResources.IdRes.add_picture);
        handTakePhotoLayout = (RelativeLayout) handView.findViewById(AppResources.IdRes.rl_takephoto);
        handErrorText = (TextView) handView.findViewById(AppResources.IdRes.tv_error);

        // Every clickable view routes to this fragment's onClick, which tells them apart by
        // identity.
        handAddImage.setOnClickListener(this);
        reverseAddImage.setOnClickListener(this);
        frontAddImage.setOnClickListener(this);
        frontAgainButton.setOnClickListener(this);
        reverseAgainButton.setOnClickListener(this);
        handAgainButton.setOnClickListener(this);
        uploadButton.setOnClickListener(this);
        frontExampleText.setOnClickListener(this);
        reverseExampleText.setOnClickListener(this);
        handExampleText.setOnClickListener(this);
        reverseImage.setOnClickListener(this);
        handImage.setOnClickListener(this);
        frontImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The numbers passed on name the slot the same way everywhere: 1 front, 2 reverse, 3
        // hand-held. Images open the viewer, retake buttons open the camera directly, and the
        // example text and add icon first show the guide dialog.
        if (v == frontImage) {// 身份证正面大图
            openPictureViewer(1);
        } else if (v == handImage) {// 手持身份证大图
            openPictureViewer(3);
        } else if (v == reverseImage) {// 身份证反面大图
            openPictureViewer(2);
        } else if (v == uploadButton) {// 提交
            uploadPictures();
        } else if (v == frontAgainButton) {// 重新上传身份证正面
            takePhoto(1);
        } else if (v == handAgainButton) {// 重新上传手持身份证
            takePhoto(3);
        } else if (v == reverseAgainButton) {// 重新上传身份证反面
            takePhoto(2);
        } else if (v == frontExampleText) {// 身份证正面示例图
            bindTakePhotoClick(v, 1);
        } else if (v == handExampleText) {// 手持身份证示例图
            bindTakePhotoClick(v, 3);
        } else if (v == reverseExampleText) {// 身份证反面示例图
            bindTakePhotoClick(v, 2);
        } else if (v == frontAddImage) {// 添加身份证正面
            bindTakePhotoClick(v,1);
        } else if (v == handAddImage) {// 添加手持身份证
            bindTakePhotoClick(v,3);
        } else if (v == reverseAddImage) {// 添加身份证反面
            bindTakePhotoClick(v,2);
        }
    }

    private void uploadPictures() {
        // In not-taken mode all three paths are queued and a confirmation dialog listing them is
        // shown; the presenter starts only when the user confirms. Other modes besides the two
        // handled here do nothing.
        if (mode == TYPE_NOT_TAKEN) {
            uploadList.clear();
            // A fresh upload drops any cached result so a later retry uploads again rather than
            // resubmitting old addresses.
            useCachedList = false;
            addUploadItem(frontPath, frontKey);
            addUploadItem(reversePath, reverseKey);
            addUploadItem(handPath, handKey);
            new UploadImagDialog(getActivity(), uploadList, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The progress layout is shown before the upload starts so progress callbacks
                    // have views to write into.
                    showUploadDialog(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
                    uploader.uploadImages(uploadList);
                }
            }).show();
        } else if (mode == TYPE_AUTO_FAILED) {
            // In auto-failed mode only slots with a file on disk are queued, e.g. with just the
            // front retaken uploadList holds one item, and the upload starts without confirmation.
            showUploadDialog(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
            uploadList.clear();
            useCachedList = false;
            if (fileExists(frontFile))
                addUploadItem(frontPath, frontKey);
            if (fileExists(reverseFile))
                addUploadItem(reversePath, reverseKey);
            if (fileExists(handFile))
                addUploadItem(handPath, handKey);

            uploader.uploadImages(uploadList);
        }
    }

    private boolean fileExists(File file) {
        // Null-safe check, needed because the slot files stay null until a photo is returned for
        // that slot.
        return file != null && file.exists();
    }

    private void addUploadItem(String path, String type) {
        // The path goes in as the key and the slot key as the value; showUploadProgress and
        // submitUpload read getValue to tell the slots apart.
        KeyValueBean item = new KeyValueBean();
        item.setKey(path);
        item.setValue(type);
        uploadList.add(item);
    }

    /**
     * 进入查看图片界面
     */
    private void openPictureViewer(int type) {
        // The viewer receives the slot number and whatever pathMap holds for that slot; before any
        // capture or record load that is null.
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        if (type == 1) {// 进入查看身份证正面纸质照片
            bundle.putString("path", pathMap.get(frontKey));
        } else if (type == 3) {// 进入大图查看手持身份证照
            bundle.putString("path", pathMap.get(handKey));
        } else if (type == 2) {// 进入查看身份证反面纸质照片
            bundle.putString("path", pathMap.get(reverseKey));
        }// 区别身份证照片是1，反面是2，手持身份证是3
        TabHostActivity.startWithFragment(getActivity(), MagnifyPictrueFragment.class,
                bundle);
    }

    /**
     * 显示上传对话框，首次调用时创建
     */
    private void showUploadDialog(int dialogLayout, int cancelLayout, int uploadResultTextLayout,
            int closeTextVisibility, int uploadResultVisibility) {

        // The dialog and its views are built lazily on first call and reused, so later calls only
        // change visibilities. The five arguments are visibilities for the upload layout, hint
        // layout, result text, close text and result layout; callers pass one of three sets:
        // progress, failure (hint with cancel and retry) or success (hint with close).
        if (uploadDialog == null) {
            uploadDialog = new Dialog(getActivity(), AppResources.StyleRes.common_dialog);// 创建自定义样式dialog
            uploadDialog.setContentView(AppResources.LayoutRes.dialog_upload);
            uploadDialogLayout = (LinearLayout) uploadDialog
                    .findViewById(AppResources.IdRes.ll_upload);
            uploadResultText = (TextView) uploadDialog.findViewById(AppResources.IdRes.tv_upload_result);
            cancelText = (TextView) uploadDialog.findViewById(AppResources.IdRes.tv_cancel);
            againUploadText = (TextView) uploadDialog.findViewById(AppResources.IdRes.tv_again_upload);

            numText = (TextView) uploadDialog.findViewById(AppResources.IdRes.tv_num);
            pictureText = (TextView) uploadDialog.findViewById(AppResources.IdRes.tv_picture);
            progressText = (TextView) uploadDialog
                    .findViewById(AppResources.IdRes.tv_upload_progress);
            hintText = (TextView) uploadDialog.findViewById(AppResources.IdRes.tv_hint);
            hintLayout = (RelativeLayout) uploadDialog.findViewById(AppResources.IdRes.rl_hint);
            uploadResultLayout = (LinearLayout) uploadDialog
                    .findViewById(AppResources.IdRes.ll_upload_result);
            closeText = (TextView) uploadDialog.findViewById(AppResources.IdRes.tv_close);

        }
        // Counters from a previous upload are cleared so stale numbers never show when the layout
        // is reused.
        numText.setText("");
        pictureText.setText("");
        progressText.setText("");
        hintLayout.setVisibility(cancelLayout);
        uploadResultLayout.setVisibility(uploadResultVisibility);
        closeText.setVisibility(closeTextVisibility);
        uploadDialogLayout.setVisibility(dialogLayout);
        uploadResultText.setVisibility(uploadResultTextLayout);
        // Touches outside do not cancel it, so the user leaves only through the dialog's own
        // cancel, retry or close actions.
        uploadDialog.setCanceledOnTouchOutside(false);
        // show is skipped when already visible because this is called repeatedly while the same
        // dialog stays open.
        if (!uploadDialog.isShowing()) {
            uploadDialog.show();
        }
    }

    private void bindTakePhotoClick(View v, final int type) {
        // Shows the sample-photo dialog for the slot and opens the camera only when its button is
        // pressed; the clicked view itself is not used.
        DialogHelper.showPersonPictureDialog(getActivity(), type, new OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto(type);
            }
        });
    }

    private void initState() {
        // The button update below disables the button in both editable modes, since no slot file
        // exists yet. Auto-failed and view modes show the image views at once and fill them when
        // the record arrives in onSuccess as request type 2 or 3.
        frontTypeText.setText(AppResources.StringRes.idcard_infront);
        reverseTypeText.setText(AppResources.StringRes.idcard_reverse);
        handTypeText.setText(AppResources.StringRes.idcard_inhand);
        updateUploadButton(mode); //检查是否可以提交审核
        if (mode == TYPE_AUTO_FAILED) {// 自动审核失败
            showRecords2();
            // Request type 2 lands in showAutoFailedRecord, which marks rejected slots and sets
            // invalidPictureCount.
            ApiRequester.getInstance().loadIdCardInfo(2,this);
        } else if (mode == TYPE_NOT_TAKEN) {// 未拍摄
            showNotTakenState();
        } else {//已上传--》查看
            showRecords2();
            ApiRequester.getInstance().loadIdCardInfo(3,this);// 加载审批记录
        }
    }

    /**
     * 显示未拍摄状态
     */
    private void showNotTakenState() {
        // Each slot shows only its add icon; the image and retake area stay hidden until a photo
        // is returned.
        handStatusText.setText(AppResources.StringRes.not_take_pictures);
        reverseStatusText.setText(AppResources.StringRes.not_take_pictures);
        frontStatusText.setText(AppResources.StringRes.not_take_pictures);
        frontAddImage.setVisibility(View.VISIBLE);
        handAddImage.setVisibility(View.VISIBLE);
        reverseAddImage.setVisibility(View.VISIBLE);
        uploadButton.setVisibility(View.VISIBLE);
        frontImage.setVisibility(View.GONE);
        reverseImage.setVisibility(View.GONE);
        handImage.setVisibility(View.GONE);
        reverseTakePhotoLayout.setVisibility(View.GONE);
        handTakePhotoLayout.setVisibility(View.GONE);
        frontTakePhotoLayout.setVisibility(View.GONE);
    }

    /**
     * 显示已上传的记录：图片位显示图片，隐藏添加图标，记录加载后再按审核状态刷新
     */
    private void showRecords2() {
        // Retake areas are left as they are here; showAutoFailedRecord or showLockedRecord sets
        // them once the record is loaded.
        frontAddImage.setVisibility(View.GONE);
        handAddImage.setVisibility(View.GONE);
        reverseAddImage.setVisibility(View.GONE);
        frontImage.setVisibility(View.VISIBLE);
        reverseImage.setVisibility(View.VISIBLE);
        handImage.setVisibility(View.VISIBLE);
    }

    /**
     * * 更新拍摄的图片
     * 
     * @param file
     *            图片地址
     * @param textView
     *            图片状态
     */
    void refreshPictureSlot(File file, TextView textView,RelativeLayout takePhotoLayout,ImageView imageView,ImageView addimageView) {
        // File existence is the only test of whether the camera produced a photo: missing returns
        // the slot to its add icon, present loads the local image with the wait-upload status and
        // shows the retake area. The file must not be null.
        if (!file.exists()) {
            textView.setText(AppResources.StringRes.not_take_pictures);
            takePhotoLayout.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
            addimageView.setVisibility(View.VISIBLE);
        } else {
            textView.setText(AppResources.StringRes.wait_upload);
            imageView.setVisibility(View.VISIBLE);
            ImageLoader.loadImageFile(getActivity(),file, imageView);
            addimageView.setVisibility(View.GONE);
            takePhotoLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 检查是否可以提交
     */
    private void updateUploadButton(int type) {
        // The first branch tests the argument and the second the mode field; every caller passes
        // mode, so both see the same value. In not-taken mode all three files must exist.
        if (type == TYPE_NOT_TAKEN) {
            if (fileExists(frontFile) && fileExists(handFile)  && fileExists(reverseFile)) {
                uploadButton.setEnabled(true);
            } else {
                uploadButton.setEnabled(false);
            }
        } else if (mode == TYPE_AUTO_FAILED) {// 自动审核失败
            if (fileExists(frontFile)
                    || fileExists(handFile) 
                    || fileExists(reverseFile)) {
                // Example: the audit rejected front and hand, so invalidPictureCount is 2; after
                // retaking only the front count is 1 and the button stays off, after retaking both
                // it is 2 and turns on. Any existing slot file counts, including a retaken
                // accepted slot.
                int count = 0;
                if (fileExists(handFile))
                    count += 1;
                if (fileExists(frontFile))
                    count += 1;
                if (fileExists(reverseFile))
                    count += 1;

                if (count < invalidPictureCount) {
                    uploadButton.setEnabled(false);
                } else {
                    uploadButton.setEnabled(true);
                }
            } else {
                uploadButton.setEnabled(false);
            }
        }
    }

    /**
     * 处理拍照返回的结果
     */
    @Override
    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        super.dispatchActivityResult(requestCode, resultCode, data);
        // Write permission is checked because the photo lives on external storage; without it only
        // a toast is shown and the slot is left unchanged.
        if (PermissionUtil.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // The result code is not checked; whether a photo was taken is judged only by whether
            // the camera wrote the file at the path takePhoto chose. Request codes 1 to 3 are the
            // slot numbers takePhoto used.
            switch (requestCode) {
                case 1:// 接受到身份证正面照片的返回
                    // Rebuilt from frontPath, which takePhoto set just before launching the
                    // camera.
                    frontFile = new File(frontPath);
                    if (frontFile.exists()) {
                        try {
                            // The callback may replace frontPath and frontFile with the compressed
                            // file; the lines after this call read whatever frontPath holds once
                            // it returns. A compression exception is only logged and the original
                            // photo is kept.
                            PublishManager.getInstance().compressImage(frontFile.getAbsolutePath(),
                                    new PublishManager.CompressCallback() {
                                        @Override
                                        public void onCompressed(String path) {
                                            frontPath = path;
                                            frontFile = new File(frontPath);
                                        }
                                    });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        pathMap.put(frontKey, frontPath);// 把身份证正面照放入pathMap
                        refreshPictureSlot(frontFile, frontStatusText,frontTakePhotoLayout,frontImage,frontAddImage);// 在当前界面更新身份证正面图片地址
                        updateUploadButton(mode);// 判断是否可以提交审批
                    } else {
                        // When no file came back the slot returns to its add icon, except in
                        // auto-failed mode, where the server image stays shown.
                        if (mode != TYPE_AUTO_FAILED) {
                            frontAddImage.setVisibility(View.VISIBLE);
                            frontImage.setVisibility(View.GONE);
                        }
                    }
                    break;
                case 2:
                    // Same steps as the front case for the reverse slot; here the button is
                    // updated before the preview refreshes, and neither step depends on the other.
                    reverseFile = new File(reversePath);
                    if (reverseFile.exists()) {
                        try {
                            PublishManager.getInstance().compressImage(reverseFile.getAbsolutePath(),
                                    new PublishManager.CompressCallback() {
                                        @Override
                                        public void onCompressed(String path) {
                                            reversePath = path;
                                            reverseFile = new File(reversePath);
                                        }
                                    });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        pathMap.put(reverseKey, reversePath);
                        updateUploadButton(mode);
                        refreshPictureSlot(reverseFile, reverseStatusText,reverseTakePhotoLayout,reverseImage,reverseAddImage);
                    } else {
                        if (mode != TYPE_AUTO_FAILED) {
                            reverseAddImage.setVisibility(View.VISIBLE);
                            reverseImage.setVisibility(View.GONE);
                        }
                    }
                    break;
                case 3:
                    // Same steps as the front case for the hand-held slot.
                    handFile = new File(handPath);
                    if (handFile.exists()) {
                        try {
                            PublishManager.getInstance().compressImage(handFile.getAbsolutePath(),
                                    new PublishManager.CompressCallback() {
                                        @Override
                                        public void onCompressed(String path) {
                                            handPath = path;
                                            handFile = new File(handPath);
                                        }
                                    });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        pathMap.put(handKey, handPath);
                        refreshPictureSlot(handFile, handStatusText,handTakePhotoLayout,handImage,handAddImage);
                        updateUploadButton(mode);
                    } else {
                        if (mode != TYPE_AUTO_FAILED) {
                            handAddImage.setVisibility(View.VISIBLE);
                            handImage.setVisibility(View.GONE);
                        }
                    }
                    break;
                default:
                    break;
            }
        }else{
            AppUtil.showToast("请在手机设置中，开启相册权限", getActivity());
            AppUtil.showToast("请在手机设置中，开启相册权限", getActivity());
        }
    }

    /**
     * double 转int 返回百分比的整数
     */
    public int toIntPercent(double dl) {
        // The pattern has no fraction digits, so DecimalFormat rounds to a whole number with its
        // default half-even mode: 37.6 becomes 38, 42.5 becomes 42 and 43.5 becomes 44; the text
        // is then parsed back to an int.
        DecimalFormat df = new DecimalFormat("######0");
        return Integer.parseInt(df.format(dl));
    }

    @Override
    public void showUploadProgress(double progress, final int step) {
        // The value is kept in a field and all view updates are posted to the UI thread, so the
        // presenter may call this from any thread; when the fragment is detached nothing is shown.
        this.progress = progress;
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // In not-taken mode uploadList always holds front, reverse and hand in that
                    // order, so step 0, 1 and 2 map to those labels.
                    int index = step;
                    progressText.setText("上传进度" + toIntPercent(PersonPictureFragment.this.progress) + "%");
                    if (mode == TYPE_NOT_TAKEN) {
                        switch (index) {
                            case 0:
                                pictureText.setText("身份证正面");
                                break;
                            case 1:
                                pictureText.setText("身份证反面");
                                break;
                            case 2:
                                pictureText.setText("手持身份证");
                                break;
                        }
                    } else if (mode == TYPE_AUTO_FAILED) {
                        // In auto-failed mode the loop walks the whole list and the last entry
                        // decides the label, whatever step is.
                        for (int i = 0; i < uploadList.size(); i++) {
                            if (uploadList.get(i).getValue().equals("infront")) {
                                pictureText.setText("身份证正面");
                            } else if (uploadList.get(i).getValue().equals("reverse")) {
                                pictureText.setText("身份证反面");
                            } else {
                                pictureText.setText("手持身份证");
                            }
                        }

                    }
                    // Example: step 1 with three queued items shows 2/3.
                    numText.setText((index + 1) + "/" + uploadList.size());

                    // While uploading, the result text serves as the cancel control; pressing it
                    // closes the dialog and asks the presenter to cancel.
                    uploadResultText.setText("取消上传");
                    uploadResultText.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            uploadDialog.dismiss();
                            uploader.cancelUpload();
                        }
                    });

                }
            });

            if (getActivity() != null) {
                // A second runnable repeats the update with label strings from resources and
                // rebinds the cancel listener; it is posted after the first, so its labels are the
                // ones left on screen.
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        int index = step;

                        progressText.setText("上传进度" + toIntPercent(PersonPictureFragment.this.progress) + "%");
                        if (mode == TYPE_NOT_TAKEN) {
                            switch (index) {
                                case 0:
                                    pictureText.setText(AppResources.StringRes.idcard_infront);
                                    break;
                                case 1:
                                    pictureText.setText(AppResources.StringRes.idcard_reverse);
                                    break;
                                case 2:
                                    pictureText.setText(AppResources.StringRes.idcard_inhand);
                                    break;
                            }
                        } else if (PersonPictureFragment.this.mode == TYPE_AUTO_FAILED) {
                            for (int i = 0; i < uploadList.size(); i++) {
                                if (uploadList.get(i).getValue().equals(frontKey)) {
                                    pictureText.setText(AppResources.StringRes.idcard_infront);
                                } else if (uploadList.get(i).getValue().equals(reverseKey)) {
                                    pictureText.setText(AppResources.StringRes.idcard_reverse);
                                } else {
                                    pictureText.setText(AppResources.StringRes.idcard_inhand);
                                }
                            }

                        }
                        numText.setText((index + 1) + "/" + uploadList.size());

                        uploadResultText.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                uploadDialog.dismiss();
                                uploader.cancelUpload();
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * 将上传的图片保存
     */
    @Override
    public void onImagesUploaded(List<KeyValueBean> list) {
        // Caching before submitting means that if the submit then fails, retryUpload resends only
        // the returned list instead of uploading the files again.
        useCachedList = true;
        cachedList.clear();
        cachedList.addAll(list);
        submitUpload(list);
    }

    @Override
    public void showUploadFailed() {
        // Used for presenter upload failures and for submit failures from onSuccess and onError;
        // switches the reused dialog to the hint layout with cancel and retry actions.
        showUploadDialog(View.GONE, View.VISIBLE, View.GONE, View.GONE, View.VISIBLE);
        hintText.setText("图片上传失败");
        cancelText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                uploadDialog.dismiss();
            }
        });
        againUploadText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadDialog.dismiss();
                // The dialog is dismissed first; retryUpload shows it again in progress layout
                // when it uploads anew.
                retryUpload();
            }
        });
    }

    /**
     * 上传失败后的逻辑操作
     */
    private void retryUpload() {
        // Chooses the step to repeat: after a successful image upload only the submit is redone,
        // otherwise uploading starts over from the same uploadList.
        if (useCachedList) {
            submitUpload(cachedList);
        } else {
            showUploadDialog(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
            uploader.uploadImages(uploadList);
        }
    }

    /**
     * 上传提交
     */
    private void submitUpload(List<KeyValueBean> list) {
        // Any slot absent from the list stays null, as in auto-failed mode when only some photos
        // were retaken. If a slot key appears more than once, the last entry wins.
        String infront = null;
        String inhand = null;
        String reverse = null;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getValue().equals(handKey)) {
                inhand = list.get(i).getKey();
            }
            if (list.get(i).getValue().equals(reverseKey)) {
                reverse = list.get(i).getKey();
            }
            if (list.get(i).getValue().equals(frontKey)) {
                infront = list.get(i).getKey();
            }
        }
        // A first submission uses request type 1 and a resubmission after a failed audit uses 4;
        // both report back to onSuccess or onError with that type.
        if (mode == TYPE_NOT_TAKEN) {// 提交自动审核
            ApiRequester.getInstance().submitIdCardImages(1, infront, reverse, inhand, this);
        } else {// 重新上传审核
            ApiRequester.getInstance().resetIdCardImages(4, infront, reverse, inhand, this);
        }
    }

    @Override
    public void onSuccess(int requestType, Object responseObj, Object extra)
            throws JSONException {
        // requestType is the number passed to ApiRequester; each branch casts the response to
        // JSONObject.
        if (requestType == 1) {
            hideLoading2();
            JSONObject response = (JSONObject) responseObj;
            // A status of 0 means the submit was accepted; anything else is shown as an upload
            // failure. getInt throws JSONException when the field is missing, which this method
            // declares.
            int status = response.getInt("status");
            response.getString("msg");
            if (status == 0) {
                // setResult(1) tells the launching activity the images were submitted; closing the
                // success dialog then finishes that activity.
                getActivity().setResult(1);
                showUploadDialog(View.GONE, View.VISIBLE, View.GONE, View.VISIBLE,View.GONE);
                hintText.setText("图片上传成功");
                closeText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (uploadDialog != null) {
                            getActivity().finish();
                            uploadDialog.dismiss();
                        }
                    }
                });
                uploadDialog.show();
            } else {
                showUploadFailed();
            }

        } else if (requestType == 2) {// 自动审核失败
            hideLoading2();
            JSONObject response = (JSONObject) responseObj;
            // Parsed into a TabLayout2 whose config holds, per slot, the path, status text, code
            // and reason.
            idCardInfo = DataParser.parseImageAudit(response);
            showAutoFailedRecord(idCardInfo);
        } else if (requestType == 3) {// 查看已上传记录
            hideLoading2();
            JSONObject response = (JSONObject) responseObj;
            idCardInfo = DataParser.parseImageAudit(response);
            // The read-only record is drawn only when the parsed status is 0; otherwise the slots
            // stay as showRecords2 left them.
            if (idCardInfo.getStatus() == 0) {
                showLockedRecord(idCardInfo);
            }
        } else if (requestType == 4) {// 重新上传审核
            hideLoading2();
            JSONObject response = (JSONObject) responseObj;
            int status = response.getInt("status");
            // Same success handling as request type 1, for a resubmission.
            if (status == 0) {
                getActivity().setResult(1);
                showUploadDialog(View.GONE, View.VISIBLE, View.GONE, View.VISIBLE,View.GONE);
                hintText.setText("图片上传成功");
                closeText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (uploadDialog != null) {
                            getActivity().finish();
                            uploadDialog.dismiss();
                        }
                    }
                });
            } else {
                showUploadFailed();
            }
        }
    }

    @Override
    public boolean onError(int requestType, Object errorMsg, Object extra) {

        // Submit failures (types 1 and 4) reopen the failure dialog so the user can retry; other
        // failures fall back to the base handling and its return value.
        boolean handled = true;
        if (requestType == 1 || requestType == 4) {
            showUploadFailed();
        } else {
            handled = super.onError(requestType, errorMsg, extra);
        }
        return handled;
    }

    // 自动审核失败的记录
    private void showAutoFailedRecord(TabLayout2 idCardInfo) {
        // Reset before counting so reloading the record never adds to an old total.
        invalidPictureCount = 0;// 定义一个无效图片的数量
        handTakePhotoLayout.setVisibility(View.VISIBLE);
        frontTakePhotoLayout.setVisibility(View.VISIBLE);
        reverseTakePhotoLayout.setVisibility(View.VISIBLE);
        frontErrorText.setVisibility(View.GONE);
        reverseErrorText.setVisibility(View.GONE);
        handErrorText.setVisibility(View.GONE);
        frontImage.setVisibility(View.VISIBLE);
        handImage.setVisibility(View.VISIBLE);
        reverseImage.setVisibility(View.VISIBLE);
        errorReasonText.setVisibility(View.VISIBLE);
        // Server paths go into pathMap so tapping a slot shows the audited image until a new photo
        // replaces the entry.
        pathMap.put(frontKey, idCardInfo.getConfig().getFront().getPath());
        pathMap.put(reverseKey, idCardInfo.getConfig().getReverse().getPath());
        pathMap.put(handKey, idCardInfo.getConfig().getHand().getPath());
        ImageLoader.loadImage(getActivity(),
                idCardInfo.getConfig().getHand().getPath(), handImage);
        ImageLoader.loadImage(getActivity(), idCardInfo.getConfig().getReverse()
                .getPath(), reverseImage);
        ImageLoader.loadImage(getActivity(),
                idCardInfo.getConfig().getFront().getPath(), frontImage);
        handStatusText.setText(idCardInfo.getConfig().getHand().getStatusText());
        reverseStatusText.setText(idCardInfo.getConfig().getReverse().getStatusText());
        frontStatusText.setText(idCardInfo.getConfig().getFront().getStatusText());
        frontAddImage.setVisibility(View.GONE);
        handAddImage.setVisibility(View.GONE);
        reverseAddImage.setVisibility(View.GONE);

        // A code of -1 marks a rejected slot: its retake area and reason text show and it counts
        // toward invalidPictureCount, while accepted slots hide both.
        if (idCardInfo.getConfig().getHand().getCode() == -1) {
            handTakePhotoLayout.setVisibility(View.VISIBLE);
            handErrorText.setVisibility(View.VISIBLE);
            handErrorText.setText(idCardInfo.getConfig().getHand().getReason());
            invalidPictureCount += 1;
        } else {
            handTakePhotoLayout.setVisibility(View.GONE);
            handErrorText.setVisibility(View.GONE);
        }
        if (idCardInfo.getConfig().getFront().getCode() == -1) {
            frontTakePhotoLayout.setVisibility(View.VISIBLE);
            frontErrorText.setVisibility(View.VISIBLE);
            invalidPictureCount += 1;
            frontErrorText.setText(idCardInfo.getConfig().getFront().getReason());
        } else {
            frontTakePhotoLayout.setVisibility(View.GONE);
            frontErrorText.setVisibility(View.GONE);
        }
        if (idCardInfo.getConfig().getReverse().getCode() == -1) {
            reverseTakePhotoLayout.setVisibility(View.VISIBLE);
            reverseErrorText.setVisibility(View.VISIBLE);
            invalidPictureCount += 1;
            reverseErrorText.setText(idCardInfo.getConfig().getReverse().getReason());
        } else {
            reverseTakePhotoLayout.setVisibility(View.GONE);
            reverseErrorText.setVisibility(View.GONE);
        }
        // The button is made visible, but stays disabled until updateUploadButton runs after
        // enough retakes.
        uploadButton.setVisibility(View.VISIBLE);
    }

    // 已上传记录的查看状态
    private void showLockedRecord(TabLayout2 idCardInfo) {
        // Read-only view: every retake area, error text and the upload button are hidden, leaving
        // images and status texts; tapping an image still opens the viewer through pathMap.
        handTakePhotoLayout.setVisibility(View.GONE);
        frontTakePhotoLayout.setVisibility(View.GONE);
        reverseTakePhotoLayout.setVisibility(View.GONE);

        errorReasonText.setVisibility(View.GONE);
        frontErrorText.setVisibility(View.GONE);
        reverseErrorText.setVisibility(View.GONE);
        handErrorText.setVisibility(View.GONE);
        frontImage.setVisibility(View.VISIBLE);
        handImage.setVisibility(View.VISIBLE);
        reverseImage.setVisibility(View.VISIBLE);
        pathMap.put(frontKey, idCardInfo.getConfig().getFront().getPath());
        pathMap.put(reverseKey, idCardInfo.getConfig().getReverse().getPath());
        pathMap.put(handKey, idCardInfo.getConfig().getHand().getPath());
        ImageLoader.loadImage(getActivity(),idCardInfo.getConfig().getHand().getPath(), handImage);
        ImageLoader.loadImage(getActivity(), idCardInfo.getConfig().getReverse()
                .getPath(), reverseImage);
        ImageLoader.loadImage(getActivity(),
                idCardInfo.getConfig().getFront().getPath(), frontImage);
        reverseStatusText.setText(idCardInfo.getConfig().getReverse().getStatusText());
        handStatusText.setText(idCardInfo.getConfig().getHand().getStatusText());
        frontStatusText.setText(idCardInfo.getConfig().getFront().getStatusText());
        frontAddImage.setVisibility(View.GONE);
        handAddImage.setVisibility(View.GONE);
        reverseAddImage.setVisibility(View.GONE);
        uploadButton.setVisibility(View.GONE);
    }

    public void takePhoto(int type) {
        // The slot number doubles as the request code, so dispatchActivityResult knows which path
        // to read.
        try {
            if (android.os.Environment.getExternalStorageState().equals(
                    android.os.Environment.MEDIA_MOUNTED)) {
                if (type == 1) {
                    // A millisecond timestamp name gives each capture a new file, so a retake
                    // never overwrites a previous photo that pathMap or uploadList may still name.
                    frontPath = photoDir + System.currentTimeMillis() + ".jpg";
                } else if (type == 3) {
                    handPath = photoDir + System.currentTimeMillis() + ".jpg";
                } else if (type == 2) {
                    reversePath = photoDir + System.currentTimeMillis() + ".jpg";
                }// 区别前后照片的路径
                Intent intent = new Intent();
                intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                File folder = new File(photoDir);
                // The folder must exist before the camera app is asked to write into it.
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                Uri tempUri;
                if (type == 1) {
                    tempUri = Uri.fromFile(new File(frontPath));
                } else if (type == 3) {
                    tempUri = Uri.fromFile(new File(handPath));
                } else if (type == 2) {
                    tempUri = Uri.fromFile(new File(reversePath));
                } else
                    tempUri = null;
                // EXTRA_OUTPUT makes the camera write the full image to this file instead of
                // returning a thumbnail in the result Intent; an unknown type passes a null Uri.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
                // Started from the activity rather than the fragment, so the result is delivered
                // to the activity first.
                getActivity().startActivityForResult(intent, type);
            } else {
                AppUtil.showToast("请确认已经插入SD卡", getActivity());
            }
        } catch (Exception e) {
            // Any failure here, such as no camera app to handle the intent, ends in a toast asking
            // to check the camera permission.
            AppUtil.showToast("请您确认是否打开相机权限", getActivity());
            e.printStackTrace();
        }
    }

}
