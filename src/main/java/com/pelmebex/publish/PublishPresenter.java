/*
 * Runs the publish screen. It reads the launching Intent into a PublishDraft, drives the views of
 * PublishActivity, and feeds back the results of the picker, camera, sticker, location and
 * prediction screens. handleIntent must run first, because it sets the mode, maxPhotoCount and the
 * issue and grade flags that onPhotoClick, onImageResult and validateInput read later. All draft
 * data is held in the PublishDraft, and the typed text is also cached under "publish_et_cache" so
 * it survives an exit. On publish, validateInput copies the activity's fields into the draft, the
 * draft is built into a LiveMsg, any source draft message is removed, and PublishManager saves and
 * sends the new one.
 */
package com.pelmebex.publish;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.permission.helper.PermissionUtil;
import com.pelmebex.common.fragment.CompileBitmapFragment;
import com.pelmebex.common.fragment.ImageBrowseFragment;
import com.pelmebex.common.fragment.LiveLotteryTypePredictionFragment;
import com.pelmebex.common.fragment.LocationFragment;
import com.pelmebex.common.fragment.UserInfoFragment;
import com.pelmebex.common.live.LiveMsg;
import com.pelmebex.common.live.LivePrediction;
import com.pelmebex.common.live.PredictionData;
import com.pelmebex.common.live.PredictionItem;
import com.pelmebex.common.model.LocationBean;
import com.pelmebex.common.model.SendAwardBean;
import com.pelmebex.common.util.DialogHelper;
import com.pelmebex.common.widget.imagepicker.bean.ImageItem;
import com.pelmebex.common.widget.imagepicker.ui.ImageGridActivity;
import com.pelmebex.core.AppResources.DrawableRes;
import com.pelmebex.core.AppResources.IdRes;
import com.pelmebex.core.AppResources.LayoutRes;
import com.pelmebex.core.AppResources.StyleRes;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.domain.UserProfile;
import com.pelmebex.core.stats.StaticsReportAgent;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.CacheUtil;
import com.pelmebex.login.LoginManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mango.common.navigation.FragmentSpec;
import mango.common.navigation.TabHostActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态发布的数据管理和交互逻辑
 */

public class PublishPresenter {

    /**
     * Built once, when the class loads, from the external storage root; openCamera creates the
     * folder if it is missing and names each capture inside it.
     */
    public static String cameraDir = Environment.getExternalStorageDirectory().getPath() + "/wangcaissq/camera/";
    private PublishActivity activity;
    /**
     * Created once for each presenter and never replaced, so every method reads and writes this
     * same draft.
     */
    private PublishDraft dataManager;

    /**
     * setupLocation attaches this listener when the network is available and locationClickListener
     * when it is not.
     */
    private PublishClickListener locationCallback;//定位回调
    private LimitedLocationClickListener locationClickListener;//限制定位监听
    /**
     * Set only by onLocationResult; updateLocationText shows the address only while this is true.
     */
    private boolean hasLocation;

    /**
     * These two flags are set only in mode 3 of handleIntent and read by validateInput, so in
     * every other mode they keep their default of false.
     */
    private boolean needIssueNumber;
    private boolean needAwardLevel;
    /**
     * openCamera assigns this before it launches the camera, and the request-102 branch of
     * onImageResult looks for the captured file at this path.
     */
    private String capturedPath = "";

    /**
     * Created on first use and then reused; showPhotoDialog sets its content and listeners again
     * every time.
     */
    private Dialog pickDialog;

    /**
     * handleIntent sets this to 4, 2 or 3 by mode. For an unknown mode it stays 0, so
     * onImageResult refuses every image, because any count is at least 0.
     */
    private int maxPhotoCount;

    /**
     * The constructor does not read the Intent, so handleIntent must be called before the other
     * methods are used.
     */
    public PublishPresenter(PublishActivity activity) {
        this.activity = activity;
        this.dataManager = new PublishDraft();
        locationCallback = new PublishClickListener(this);
        locationClickListener = new LimitedLocationClickListener(activity);
    }

    /**
     * 读取入参, 更新视图
     */
    public void handleIntent(Intent intent) {

        // The cached text is applied first, so a restored draft message further down can replace
        // it with its own content.
        String cache = CacheUtil.getString2(activity, "publish_et_cache");
        if (!TextUtils.isEmpty(cache)) {
            activity.setInputText(cache);
        }

        LiveMsg msg = intent.getParcelableExtra("message");
        int mode = intent.getIntExtra("type", 0);//发布模式: 0:动态; 3: 晒中奖; 4: 晒彩票
        String bitmap = intent.getStringExtra("bitmapfile");

        // The mode is stored before the switch so that getMode calls made later, including from
        // callbacks, see it.
        dataManager.setMode(mode);
        // Modes 3 and 4 swap this add-photo drawable for photo_conpile. validMode tells showPhotos
        // whether the mode was recognised.
        int addPhotoRes = DrawableRes.add_photo;
        boolean validMode;//是否为已知的发布模式

        switch (mode) {
            case 0: {
                String result = intent.getStringExtra("result");//预测返回结果
                long amount = intent.getLongExtra("rbAmount", 0);//红包金额
                String title = "";
                boolean isAnonymous = false;

                // A non-empty result means the screen was opened from a prediction. If the JSON
                // fails to parse, the exception is only logged, and isAnonymous and title keep
                // false and empty, because they are set only after a successful parse.
                if (!TextUtils.isEmpty(result)) {//是预测
                    try {
                        ArrayList<LivePrediction> predictions = dataManager.addPredictionJson(result, amount);
                        activity.showPredictions(predictions);
                        isAnonymous = true;
                        title = dataManager.getTitle();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                //是匿名
                dataManager.setAnonymous(isAnonymous);
                maxPhotoCount = 4;
                activity.setPublishMode(isAnonymous, title);
                validMode = true;
                break;
            }

            case 4: {//晒彩票
                maxPhotoCount = 2;
                addPhotoRes = DrawableRes.photo_conpile;
                activity.showPhotoHint();
                validMode = true;
                break;
            }

            case 3: {
                maxPhotoCount = 3;
                addPhotoRes = DrawableRes.photo_conpile;

                // Without the award bean the screen cannot work, so it closes and returns before
                // photos, draft restore and the silence check run.
                SendAwardBean bean = intent.getParcelableExtra("data");
                if (bean == null) {
                    activity.showToast("未加载，请稍后重试！");
                    activity.finish();
                    return;
                }

                dataManager.setAward(bean);

                // bean.key must be non-null here. The "ggl" and "other" keys need neither an issue
                // nor a grade. Every other key needs an issue, needs a grade only when bean.items
                // is non-empty, and starts loading its issue list through requestData.
                if (bean.key.equals("ggl") || bean.key.equals("other")/*其他彩种*/) {
                    needIssueNumber = false;//当前下拉的列表不需
                    needAwardLevel = false;
                } else {
                    needIssueNumber = true;
                    //根据名称, 获取一份列表数据, 根据列表个数, 决定是否显示!
                    if (bean.items != null && bean.items.size() != 0) {
                        needAwardLevel = true;
                        activity.setGradeOptions(bean.items);
                    } else {
                        needAwardLevel = false;
                    }
                    activity.requestData(bean.key);
                }
                // The header joins the award name with the fixed suffix; for example, a name X
                // gives "X晒奖".
                activity.showAwardMode(bean.name + "晒奖", needIssueNumber, needAwardLevel);
                validMode = true;
                break;
            }
            default:
                validMode = false;
        }

        // The list returned by the draft is what the grid shows, together with the limit and the
        // add-button drawable chosen above.
        ArrayList<String> photos = dataManager.addPhoto(bitmap);//图片
        activity.showPhotos(photos, maxPhotoCount, addPhotoRes, validMode);
        //刷新草稿数据
        if (msg != null) {
            // msg is a saved draft. Restoring it replaces the text and predictions, and if it
            // holds any predictions the screen switches to anonymous prediction mode whatever the
            // Intent's mode was. setupLocation runs only on this draft path.
            dataManager.restoreFrom(msg);
            activity.setInputText(msg.content);

            ArrayList<LivePrediction> predictions = dataManager.getPredictions();
            if (predictions.size() > 0) {//存在predictions， 显示predictions
                activity.showPredictions(predictions);
                activity.setPublishMode(true, dataManager.getTitle());
            }
            activity.refreshPhotos();
            setupLocation();
            if (!TextUtils.isEmpty(msg.award)) {
                activity.setGradeText(msg.award);
            }
            if (!TextUtils.isEmpty(msg.issue)) {
                activity.setIssueText(msg.issue);
            }
            if (!TextUtils.isEmpty(msg.score)) {
                activity.setScoreText(msg.score);
            }
        }

        //检查禁言
        ApiRequester.getInstance().checkSocialSilence(0, new ResponseListener() {
            @Override
            public void onSuccess(int apiTag, Object result, Object request) {

            }

            @Override
            public boolean onError(int apiTag, Object error, Object request) {
                if (error.toString().contains("40002")) {
                    activity.showExitDialog("禁言提示", "您已被禁言", "知道了");
                }
                return true;
            }
        });
    }

    /**
     * 列表的选择事件
     *
     * @param position
     */
    public void onAwardItemClick(int position) {
        // position indexes the award bean's items, so this is valid only in mode 3 after
        // handleIntent has stored a bean that has items.
        activity.setGradeText(dataManager.getAward().items.get(position));
    }

    /**
     * 预测选择项的事件
     *
     * @param index
     */
    public void onItemCheckChanged(int index) {
        // The draft reports whether the "again" control should stay visible after the removal.
        boolean show = dataManager.removePrediction(index);
        activity.setAgainVisible(show);
    }

    /**
     * 添加新的预测彩票
     */
    public void openPredictionPicker(int request, int index) {
        // A negative index opens a fresh picker, flagged with start_key. Any other index reopens
        // the prediction at that index, flagged with update_key, after recording the index in the
        // draft.
        if (index < 0) {
            Bundle bundle = new Bundle();
            bundle.putString("ik_flag_for_prediction", dataManager.getPredictionType());
            bundle.putBoolean("start_key", true);
            TabHostActivity.startForFragmentSpecResult(activity, request, new FragmentSpec(LiveLotteryTypePredictionFragment.class).putAll(bundle));
        } else {
            //reload
            dataManager.setSelectedIndex(index);
            LivePrediction lp = dataManager.getPrediction(index);
            String currentPredictNum = "";
            // Only the first round is used. Within an item the numbers are joined by commas, and
            // every item, even an empty one, is followed by a "+". For example, items [1,2] and
            // [7] give "1,2+7+", which is trimmed to "1,2+7"; items [] and [5] give "+5+", which
            // is trimmed to "+5".
            if (lp != null && lp.rounds != null && lp.rounds.size() > 0) {
                PredictionData rData = lp.rounds.get(0);
                for (int i = 0; i < rData.items.size(); i++) {
                    if (rData.items != null && rData.items.size() > 0) {
                        PredictionItem item = rData.items.get(i);
                        if (item.predictNumbers != null && item.predictNumbers.size() > 0) {
                            for (int j = 0; j < item.predictNumbers.size(); j++) {
                                currentPredictNum += item.predictNumbers.get(j).toString() + (j < item.predictNumbers.size() - 1 ? "," : "");
                            }
                        }
                    }
                    currentPredictNum += "+";
                }
                // Whenever the loop has run, the last character is always the trailing "+". When
                // the round has no items the string stays empty and the trim is skipped.
                if (!TextUtils.isEmpty(currentPredictNum)) {
                    currentPredictNum = currentPredictNum.substring(0, currentPredictNum.length() - 1);
                }
            }
            Bundle bundle = new Bundle();
            bundle.putString("ik_flag_for_prediction", dataManager.getPredictionType());
            bundle.putString("select_number", currentPredictNum);
            bundle.putString("mode", "item");
            bundle.putString("position", "0");
            bundle.putBoolean("update_key", true);
            TabHostActivity.startForFragmentSpecResult(activity, request, new FragmentSpec(LiveLotteryTypePredictionFragment.class).putAll(bundle));
        }
    }

    /**
     * 追加投注: 追加预测的投注结果
     */
    public void handleLotteryResult(Intent data) {
        // The new prediction JSON is appended to the draft. If it fails to parse, the exception is
        // only logged and the visibility of the "again" control is left as it was.
        if (data != null) {
            String result = data.getStringExtra("result");
            long amount = data.getLongExtra("rbAmount", 0);
            boolean showAgain = false;
            if (!TextUtils.isEmpty(result)) {
                try {
                    showAgain = dataManager.appendPredictionJson(result, amount);
                    activity.setAgainVisible(showAgain);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 预测数字结果
     */
    public void handleNumberResult(Intent data) {
        if (data == null) {
            return;
        }
        if (data == null) {
            return;
        }
        // The returned JSON goes to replacePredictionJson instead of being appended, and its
        // return value sets whether the "again" control is visible.
        String result = data.getStringExtra("result");
        long amount = data.getLongExtra("rbAmount", 0);

        boolean showAgain = false;
        if (!TextUtils.isEmpty(result)) {
            try {
                showAgain = dataManager.replacePredictionJson(result, amount);
                activity.setAgainVisible(showAgain);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 打开图片选择器
     */
    public void openGallery() {
        // Picking photos requires a bound phone number; see isProfileComplete.
        if (!isProfileComplete()) {
            activity.showBindPhoneDialog();
            return;
        }
        try {
            if (PermissionUtil.hasPermission(activity, "android.permission.READ_EXTERNAL_STORAGE")) {
                Intent intent = new Intent(activity, ImageGridActivity.class);
                //传入允许选择的图片数量
                intent.putExtra("max_photo_number", 4 - dataManager.getPhotoCount());
                // Request code 101 brings the result back to the case 101 branch of onImageResult.
                activity.startActivityForResult(intent, 101);
            } else {
                AppUtil.showToast("请打开读取设备外部存储空间权限", activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * UserInfo有手机就认为资料填写完的
     */
    private boolean isProfileComplete() {
        // The profile counts as complete only when a user is logged in, has a profile, and has a
        // non-empty phone number.
        User user = LoginManager.getInstance().getUser();
        if (user == null)
            return false;

        UserProfile profile = user.getUserProfile();
        if (profile == null)
            return false;

        if (!TextUtils.isEmpty(profile.getPhone())) {
            return true;
        }
        return false;
    }

    /**
     * 选择返回, 或者拍照返回
     */
    public void onImageResult(Intent data, int requestCode) {
        // Every kind of result is handled only while write-storage permission is granted;
        // otherwise only a toast is shown.
        if (PermissionUtil.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // This check runs on the draft's current count before the result is looked at; for
            // example, in mode 4 with 2 photos a new result only shows the message.
            if (dataManager.getPhotoCount() >= maxPhotoCount) {
                activity.showMessage("最多附带" + maxPhotoCount + "张图片", "可以删除部分照片以便上传新照片", "知道了");
                return;
            }

            switch (requestCode) {
                case 101:
                    if (data != null) {
                        try {
                            // If the extra is missing or has the wrong type, the exception is
                            // caught and reported as a storage-permission problem, and nothing is
                            // refreshed.
                            ArrayList<ImageItem> selectedImages = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                            int count = selectedImages.size();
                            for (int i = 0; i < count; i++) {
                                dataManager.addPhoto(selectedImages.get(i).path);
                            }
                            activity.refreshPhotos();
                        } catch (Exception e) {
                            showError("请您打开读取存储文件权限");
                            e.printStackTrace();
                        }
                    }
                    break;
                case 102://拍照后
                    /**
                     * 流程:
                     * 动态: 立即压缩, 显示
                     * 其他: 先添加贴纸
                     */
                    File captureFile = new File(capturedPath);
                    // The capture is used only if the file exists at capturedPath. Mode 0
                    // compresses it asynchronously, and the add and refresh are posted to the UI
                    // thread so the draft's list and the grid are changed on the main thread.
                    if (captureFile.exists()) {
                        if (dataManager.getMode() == 0) {//普通
                            try {
                                PublishManager.getInstance().compressImage(capturedPath, new PublishManager.CompressCallback() {
                                    @Override
                                    public void onCompressed(final String outputPath) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                dataManager.addPhoto(outputPath);
                                                activity.refreshPhotos();
                                            }
                                        });
                                    }
                                });
                            } catch (Exception e) {
                                showError("请您打开读取存储文件权限");
                                e.printStackTrace();
                            }
                        } else {//需要添加贴纸
                            // Other modes send the raw capture to CompileBitmapFragment under
                            // request 104, whose result comes back to the case 104 branch below.
                            TabHostActivity.startForFragmentSpecResult(activity, 104, new FragmentSpec(CompileBitmapFragment
                                    .class).putString("bitmap", capturedPath).putBoolean("resultfalg", true));
                        }
                    }
                    break;
                case 104://贴纸结果
                    if (data != null) {
                        // The sticker output is added only when a non-empty path is returned and
                        // the file exists on disk.
                        String sticker = data.getStringExtra("imgpath");
                        if (!TextUtils.isEmpty(sticker)) {
                            File newStickerFile = new File(sticker);
                            if (newStickerFile.exists()) {
                                dataManager.addPhoto(sticker);
                                activity.refreshPhotos();
                            }
                        }
                    }
                    break;
                default:
            }
        } else {
            AppUtil.showToast("请在手机设置中，开启相册权限", activity);
        }
    }

    /**
     * 删除图片
     *
     * @param index
     */
    public void removePhoto(int index) {
        // The draft drops the photo before the grid redraws, so the grid always reflects the
        // draft's list.
        dataManager.removePhoto(index);
        activity.refreshPhotos();
    }

    /**
     * 图片点击事件
     */
    public void onPhotoClick(int index) {
        // Photos fill the cells from 0 to count minus 1, so an index equal to the count is the
        // trailing add cell. Mode 0 offers the camera-or-gallery dialog, modes 3 and 4 go straight
        // to the camera, and any other mode does nothing.
        if (index == dataManager.getPhotoCount()) {
            //表示点击最后 +
            int mode = dataManager.getMode();
            if (mode == 0) {//弹出拍照或相册选择框
                showPhotoDialog();
            } else if (mode == 3 || mode == 4) {//立即显示系统拍照
                openCamera();
            }
        } else {
            //进入图片浏览界面
            TabHostActivity.startWithFragmentSpec(activity, new FragmentSpec(ImageBrowseFragment.class).putInt("item_type", 200).putInt(""
                    + "item_position", index).putSerializable("item_list", dataManager.getPhotos()));
        }
    }

    /**
     * 显示图片对话框
     */
    void showPhotoDialog() {
        // The dialog instance is reused, but its content view is set again and both listeners are
        // rebound on every call.
        if (pickDialog == null) {
            this.pickDialog = new Dialog(activity, StyleRes.common_dialog);
        }
        pickDialog.setContentView(LayoutRes.dialog_camera_publish);
        pickDialog.findViewById(IdRes.tv_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without camera permission the dialog stays open and only a toast is shown, so
                // the user can grant the permission and tap again.
                if (AppUtil.checkPermission2(activity, Manifest.permission.CAMERA)) {
                    openCamera();
                    pickDialog.dismiss();
                } else {
                    Toast.makeText(activity, "请开启照相权限！", Toast.LENGTH_SHORT).show();
                }
            }
        });
        pickDialog.findViewById(IdRes.tv_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed whether or not openGallery actually opened the picker.
                openGallery();
                pickDialog.dismiss();
            }
        });
        pickDialog.show();
    }

    /**
     * 打开相机
     */
    public void openCamera() {
        // The same bound-phone rule as openGallery applies before the camera opens.
        if (!isProfileComplete()) {
            activity.showBindPhoneDialog();
            return;
        }
        try {
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                // The file name is the current time in milliseconds. capturedPath is set before
                // the folder is created and the camera launched, so the case 102 branch of
                // onImageResult can find the file.
                capturedPath = cameraDir + System.currentTimeMillis() + ".jpg";
                Intent intent = new Intent();
                intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                File file = new File(cameraDir);
                if (!file.exists()) {
                    file.mkdirs();
                }
                // The camera is given a file URI as its output target, and request code 102 routes
                // the result back to onImageResult.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(capturedPath)));
                activity.startActivityForResult(intent, 102);
            } else {
                activity.showToast("请确认已经插入SD卡");
            }
        } catch (Exception e) {
            activity.showToast("请您确认是否打开相机权限");
            e.printStackTrace();
        }
    }

    /**
     * 打开定位界面
     */
    public void openLocationPicker() {
        Bundle bundle = new Bundle();
        // The current draft location is passed in so the picker can start from it; request code
        // 103 marks the result.
        bundle.putParcelable("curloc", dataManager.getLocation());
        TabHostActivity.startForFragmentSpecResult(activity, 103, new FragmentSpec(LocationFragment.class).putAll(bundle));
    }

    /**
     * 设置定位
     */
    public void setupLocation() {
        // When offline, the location text is refreshed from the draft and the limited listener is
        // attached. When online, only PublishClickListener is attached and the text is left
        // unchanged.
        if (!AppUtil.isNetworkAvailable(activity)) {
            updateLocationText();
            //设置定位
            activity.setLocationClickListener(locationClickListener);
        } else {
            //设置点击!
            activity.setLocationClickListener(locationCallback);
        }
    }

    /**
     * 更新定位文字
     */
    private void updateLocationText() {
        LocationBean lb = dataManager.getLocation();
        // With a POI name the text reads "name·address"; without one it shows only the address. If
        // no location is set, or hasLocation is false, the placeholder prompt is shown.
        if (hasLocation && lb != null) {
            if (TextUtils.isEmpty(lb.getPoiName())) {
                activity.setLocationText(lb.getAddress());
            } else {
                activity.setLocationText(lb.getPoiName() + "·" + lb.getAddress());
            }
        } else {
            activity.setLocationText("显示所在位置");
        }
    }

    /**
     * 定位结果
     */
    public void onLocationResult(Intent intent) {
        // A null Intent leaves the location unchanged. Otherwise the location is stored even when
        // it has no point, but then hasLocation becomes false and the placeholder is shown.
        if (intent != null) {
            LocationBean lb = intent.getParcelableExtra("location");
            dataManager.setLocation(lb);
            if (dataManager.getLocation().getPoint() != null) {
                hasLocation = true;
                updateLocationText();
            } else {
                hasLocation = false;
                updateLocationText();
            }
        }
    }

    /**
     * 退出确认
     */
    public void confirmExit() {
        // Empty input exits at once. Otherwise the dialog's ok button saves the text to the cache
        // and cancel clears it; both then finish, and other views are ignored.
        if (TextUtils.isEmpty(activity.getInput())) {
            activity.finish();
        } else {
            DialogHelper.showUserSaveDialog(activity, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = v.getId();
                    if (id == IdRes.btn_ok) {
                        CacheUtil.putString(activity, "publish_et_cache", activity.getInput());
                        activity.finish();
                    } else if (id == IdRes.btn_cancel) {
                        CacheUtil.putString(activity, "publish_et_cache", "");
                        activity.finish();
                    }
                }
            });
        }
    }

    /**
     * 检查最低中奖金额
     *
     * @param isPublish true 表示要发布的时候, 检查, false 表示每次数据变化就检查
     */
    public void checkMinAmount(boolean isPublish) {
        try {
            // The check runs only when isPublish is false. For example, "3" shows the
            // minimum-amount toast, while text that cannot be parsed is caught and only logged.
            if (!isPublish) {
                double amount = Double.parseDouble(activity.getScore());
                if (amount < 5) {
                    activity.showToast("中奖金额最小为5元");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 新的彩票期号加载成功
     */
    public void onIssuesLoaded(JSONObject response) {
        // The entries array must be present. Issues accumulate in the draft across pages until
        // there are at least 50; then the list goes to the activity and the progress dialog
        // closes.
        JSONArray array = response.optJSONArray("entries");
        for (int i = 0; i < array.length(); i++) {
            JSONObject singleIssue = array.optJSONObject(i);
            dataManager.addIssueOption(singleIssue.optString("issue"));
        }

        if (dataManager.getIssueOptions().size() >= 50) {
            activity.setIssueOptions(dataManager.getIssueOptions());
            activity.hideProgressDialog();
        } else {
            //不足50期时继续加载上一页
            ApiRequester.getInstance().loadLotteryNumsByPage(2, activity, dataManager.getAward().key, response.optInt("current") - 1);
        }
    }

    /**
     * 期号列表点击事件
     */
    public void onIssueClick(int position) {
        // position indexes the draft's accumulated issue list, so the picker must have been filled
        // by onIssuesLoaded.
        activity.setIssueText(dataManager.getIssueOptions().get(position));
    }

    /**
     * 加载更多期号
     */
    public void loadMoreIssues() {
        List<String> issues = dataManager.getIssueOptions();
        // Fewer than 50 issues means paging is still in progress, so a progress dialog is shown
        // instead of the picker.
        if (issues.size() < 50) {
            activity.showProgressDialog();
        } else {
            activity.showIssuePicker();
        }
    }

    /**
     * 发布
     */
    public void publish() {
        // The cache is cleared even if validation then fails. Disabling send blocks a second tap
        // until validation finishes, and a failed check enables it again.
        CacheUtil.putString(activity, "publish_et_cache", "");
        activity.setSendEnabled(false);
        if (validateInput()) {//返回true, 表示验证未通过
            activity.setSendEnabled(true);
            return;
        }

        //分析有无草稿, 如果有草稿, 先删除草稿
        dataManager.buildLiveMsg();

        // The source message is the draft restored in handleIntent; it is removed so that the
        // saved copy and the new post do not both remain.
        if (dataManager.getSourceMsg() != null) {//草稿
            PublishManager.getInstance().removeMsg(dataManager.getSourceMsg());
        }

        // The screen closes at once; saving and sending continue in PublishManager after the
        // activity is gone.
        PublishManager.getInstance().saveAndPublish(dataManager.getLiveMsg(), true);
        activity.finish();
    }

    /**
     * 验证输入内容
     */
    private boolean validateInput() {
        // The return value is inverted: true means the input failed, and every failing path shows
        // a message before returning.
        if (!AppUtil.isNetworkAvailable(activity)) {
            activity.showMessage("无可用网络", "请联网后重试", "知道了");
            return true;
        }
        //检查所有输入项
        String text = activity.getInput();

        if (TextUtils.isEmpty(text)) {
            return showError("输入的文字不能为空");
        }

        // The minimum text length comes from getPhotoLimit; for example, a limit of 10 rejects 6
        // characters.
        int photoLimitCount = dataManager.getPhotoLimit();
        if (text.length() < photoLimitCount) {
            return showError("至少输入" + photoLimitCount + "个字");
        }
        // Text is stored in the draft only after the empty and length checks pass.
        dataManager.setText(text);

        if (dataManager.getMode() == 0) {
            // An anonymous mode 0 post is a prediction post, so it needs at least one prediction.
            if (dataManager.isAnonymous() && dataManager.getPredictions().size() == 0) {
                return showError("请选择您的预测号码");
            }
        } else if (dataManager.getMode() == 4) {//晒彩票一张照片
            if (dataManager.getPhotos().size() == 0) {
                return showError("请晒出您的彩票");
            }
        } else if (dataManager.getMode() == 3) {//中奖金额必须填, 期号，等级有才要填
            if (dataManager.getPhotos().size() == 0) {
                return showError("至少发布一张中奖彩票");
            }

            String score = activity.getScore();
            // The amount must parse as a double and be at least 5; for example, "4.5" fails, "5"
            // passes, and "5元" throws NumberFormatException and is reported as invalid.
            if (TextUtils.isEmpty(score)) {
                return showError("中奖金额未填写");
            } else {
                double amount;
                try {
                    amount = Double.parseDouble(score);
                } catch (NumberFormatException e) {
                    return showError("中奖金额不合法");
                }
                if (amount < 5.0) {
                    return showError("中奖金额最小为5元");
                }
            }
            dataManager.setScore(score);

            //期号
            String issue = activity.getIssue();
            // The issue is stored even when empty if this award does not need one; the grade below
            // follows the same rule.
            if (needIssueNumber && TextUtils.isEmpty(issue)) {
                return showError("期号未选择");
            }
            dataManager.setAwardIssue(issue);
            //等级
            String grade = activity.getGrade();
            if (needAwardLevel && TextUtils.isEmpty(grade)) {
                return showError("中奖等级未选择");
            }

            dataManager.setAwardGrade(grade);
            dataManager.setWinnerName(dataManager.getAward().name);

            //构建中奖信息
            try {
                // The award details are also packed into the draft's content as JSON: score,
                // issue, award (the grade) and the award name.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("score", score);
                jsonObject.put("issue", issue);
                jsonObject.put("award", grade);
                jsonObject.put("name", dataManager.getAward().name);

                dataManager.setContent(jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                return showError("数据不合法");
            }
        }

        // Reaching here means every check passed. Modes other than 0, 3 and 4 are checked only for
        // network and text.
        return false;
    }

    /**
     * Always returns true after the toast, so a failing check can be reported and returned in one
     * statement.
     */
    private boolean showError(String msg) {
        activity.showToast(msg);
        return true;
    }

    /**
     * 统计相关
     */
    public void trackPublishEdit() {
        // One event is reported per mode, all under "process_graph" and "publish_edit"; modes
        // other than 0, 3 and 4 report nothing.
        if (dataManager.getMode() == 0) {
            if (dataManager.isAnonymous()) {
                //动态
                StaticsReportAgent.getInstance().report("publish_dongtai", "process_graph", "publish_edit");
            } else {
                //预测
                StaticsReportAgent.getInstance().report("publish_prediction", "process_graph", "publish_edit");
            }
        } else if (dataManager.getMode() == 4) {
            StaticsReportAgent.getInstance().report("publish_flaunt_lottery", "process_graph", "publish_edit");
        } else if (dataManager.getMode() == 3) {
            StaticsReportAgent.getInstance().report("publish_flaunt_award", "process_graph", "publish_edit");
        }
    }

    public void openUserInfo() {
        Bundle bundle = new Bundle();
        // The current login user is passed as is, with no check that anyone is logged in.
        bundle.putParcelable("user", LoginManager.getInstance().getUser());
        TabHostActivity.startWithFragment(activity, UserInfoFragment.class, bundle);
    }

    public void setLocation(LocationBean lb) {
        // Only the draft is updated; hasLocation and the location text stay as they were until
        // updateLocationText runs again.
        dataManager.setLocation(lb);
    }
}
