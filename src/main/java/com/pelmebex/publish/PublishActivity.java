/*
 * Screen for composing a post: text, an optional prediction list, photos, award fields (issue,
 * grade, amount) and a location line. The activity acts as the view for PublishPresenter. It
 * forwards clicks, list taps, activity results, the back key, focus changes and network callbacks
 * to the presenter. The presenter calls back the public setters to switch mode and fill lists and
 * pickers. At startup a one-shot AMap location fix fills the location text and the presenter's
 * location, then tears the client down.
 */
package com.pelmebex.publish;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bigkoo.pickerview.OptionsPickerView;
import com.pelmebex.common.live.LivePrediction;
import com.pelmebex.common.model.LocationBean;
import com.pelmebex.common.util.DialogHelper;
import com.pelmebex.common.util.StringUtils;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.ActivityBase;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.DecimalInputFilter;
import com.pelmebex.core.view.CommonDialog;
import com.pelmebex.core.view.GrideViewForScrollView;
import com.pelmebex.core.view.ListViewForScrollView;

import java.util.ArrayList;

import org.json.JSONObject;

public class PublishActivity extends ActivityBase implements View.OnClickListener,
        View.OnFocusChangeListener, AdapterView.OnItemClickListener, ResponseListener {

    private ImageView backButton;
    private TextView titleView;
    private TextView sendView;

    private EditText inputEdit;
    private LinearLayout predictionGroup;
    private TextView predictionDesc;
    private ListViewForScrollView predictionList;
    private Button againButton;
    private LinearLayout awardGroup;
    private LinearLayout issueGroup;
    private TextView issueText;
    private LinearLayout gradeGroup;
    private TextView gradeText;
    private EditText scoreEdit;
    private GrideViewForScrollView photoGrid;
    private LinearLayout locationGroup;
    private TextView locationText;
    private PublishPresenter presenter;
    private PredictionListAdapter predictionAdapter;
    private PhotoGridAdapter photoAdapter;
    private OptionsPickerView<String> gradePicker;
    private OptionsPickerView<String> issuePicker;
    private TextView photoDesc;
    /**
     * Guards the location listener so that only the first delivered fix is used; the callback
     * clears it.
     */
    private boolean isFirstLocation = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openHideInput();
        setContentView(AppResources.LayoutRes.activity_publish);
        // Views are bound before location starts and before the presenter reads the intent,
        // because the listener and the presenter's setters write into these fields.
        bindViews();
        startLocation();
        // The location callback uses presenter, which is assigned here, right after startLocation
        // returns, so the first fix must arrive asynchronously after this.
        initPresenter();
    }

    private void bindViews() {
        backButton = (ImageView) findViewById(AppResources.IdRes.btn_publish_back);
        titleView = (TextView) findViewById(AppResources.IdRes.tv_publish_title);
        sendView = (TextView) findViewById(AppResources.IdRes.tv_publish_send);
        inputEdit = (EditText) findViewById(AppResources.IdRes.et_publish_input);
        predictionGroup = (LinearLayout) findViewById(AppResources.IdRes.ll_publish_prediction_group);
        predictionDesc = (TextView) findViewById(AppResources.IdRes.tv_publish_predictiondesc);
        predictionList = (ListViewForScrollView) findViewById(AppResources.IdRes.lvs_publish_prelist);
        againButton = (Button) findViewById(AppResources.IdRes.btn_publish_again);
        awardGroup = (LinearLayout) findViewById(AppResources.IdRes.ll_publish_awardgroup);
        issueGroup = (LinearLayout) findViewById(AppResources.IdRes.ll_publish_issue);
        issueText = (TextView) findViewById(AppResources.IdRes.tv_issue);
        gradeGroup = (LinearLayout) findViewById(AppResources.IdRes.ll_publish_grade);
        gradeText = (TextView) findViewById(AppResources.IdRes.tv_grade);
        scoreEdit = (EditText) findViewById(AppResources.IdRes.tv_score);
        photoGrid = (GrideViewForScrollView) findViewById(AppResources.IdRes.gv_publish_photo);
        locationGroup = (LinearLayout) findViewById(AppResources.IdRes.ll_publish_location);
        locationText = (TextView) findViewById(AppResources.IdRes.tv_publish_location);
        photoDesc = (TextView) findViewById(AppResources.IdRes.tv_publish_photodesc);

    }

    private void initPresenter() {
        presenter = new PublishPresenter(this);
        Intent intent = getIntent();
        // The presenter reads the launch intent before any click listener is attached, so no click
        // reaches it before its data is set up.
        presenter.handleIntent(intent);//初始化数据
        presenter.trackPublishEdit();
        backButton.setOnClickListener(this);
        againButton.setOnClickListener(this);
        locationGroup.setOnClickListener(this);
        predictionList.setOnItemClickListener(this);
        photoGrid.setOnItemClickListener(this);
        sendView.setOnClickListener(this);
    }

    /**
     * Stays "" until the first fix replaces it with an address or with the placeholder text.
     */
    private String locationAddress = "";

    private void startLocation() {
        AMapLocationClientOption option = buildLocationOption();
        // The client is a local that the anonymous listener captures, and that listener stops and
        // destroys it itself; no field keeps it.
        AMapLocationClient locationClient = new AMapLocationClient(this);
        // 设置定位参数
        locationClient.setLocationOption(buildLocationOption());
        // 设置定位监听
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // Updates keep arriving every 20 seconds because setOnceLocation is false, so this
                // flag stops handling after the first one.
                if (isFirstLocation) {
                    String province = aMapLocation.getProvince();
                    String mCity = aMapLocation.getCity();
                    String district = aMapLocation.getDistrict();
                    // When province and city match, the name is used once: province "A", city "A",
                    // district "B" gives concat("A", "B") instead of "A A B".
                    if (province.equals(mCity)) {
                        locationAddress = StringUtils.concat(mCity, district);
                    } else {
                        locationAddress = StringUtils.concat(province, mCity, district);
                    }
                    // If the address comes out empty, only the placeholder is shown and the
                    // presenter gets no location.
                    if (TextUtils.isEmpty(locationAddress)) {
                        locationAddress = "显示所在位置";
                        locationText.setText(locationAddress);
                    } else {
                        locationText.setText(locationAddress);
                        LocationBean location = new LocationBean(locationAddress, "", true, null, "");
                        presenter.setLocation(location);
                    }
                    isFirstLocation = false;
                    // The listener is removed, updates are stopped and the client is destroyed, so
                    // no further fix is handled and the client is released.
                    locationClient.unRegisterLocationListener(this);//　移除定位监听
                    locationClient.stopLocation();
                    locationClient.onDestroy();
                }
            }
        });
        // Sets the option built by buildLocationOption again before starting.
        locationClient.setLocationOption(option);
        locationClient.startLocation();
    }

    /**
     * Asks for high-accuracy mode without GPS first, a 30 s HTTP timeout, a 20 s interval,
     * continuous updates and address fields, which fill province, city and district.
     * setLocationProtocol is static and applies to every client.
     */
    private AMapLocationClientOption buildLocationOption() {
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setGpsFirst(false);
        option.setHttpTimeOut(30000L);
        option.setInterval(20000L);
        option.setNeedAddress(true);
        option.setOnceLocation(false);
        option.setOnceLocationLatest(false);
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        return option;
    }

    public void showPredictions(ArrayList<LivePrediction> predictions) {
        // Each call builds a new adapter that replaces the old one. The presenter is passed in so
        // that rows can report back to it.
        predictionAdapter = new PredictionListAdapter(this, predictions,
                AppResources.LayoutRes.publish_prediction_layout, presenter);
        predictionList.setAdapter(predictionAdapter);
    }

    /**
     * 彩票图片
     */
    public void showPhotos(ArrayList<String> photos, int maxCount, int errId,
                           boolean showCloseIcon) {
        // maxCount, errId and showCloseIcon go straight to the adapter. refreshPhotos later
        // redraws this adapter, so it needs this method to have run first.
        photoAdapter = new PhotoGridAdapter(this, photos,
                AppResources.LayoutRes.publish_photo_layout, presenter, maxCount, errId,
                showCloseIcon);
        photoGrid.setAdapter(photoAdapter);
    }

    /**
     * 发布预测或动态
     */
    public void setPublishMode(boolean isPredicted, String desc) {
        // Predicted mode shows the prediction block; otherwise it is hidden. In both cases desc is
        // written to predictionDesc.
        if (isPredicted) {
            predictionGroup.setVisibility(View.VISIBLE);
            titleView.setText("发布预测");
            inputEdit.setHint(" 大师，写下你的预测理由吧！");
        } else {
            predictionGroup.setVisibility(View.GONE);
            titleView.setText("发布动态");
            inputEdit.setHint(" 大师、写下你此刻的直觉吧！");
        }
        predictionDesc.setText(desc);
    }

    /**
     * 晒彩票
     */
    public void showPhotoHint() {
        photoDesc.setVisibility(View.VISIBLE);
        photoDesc.setText("图片必须是彩票");
        inputEdit.setHint(" 求好运，中大奖！\n (只可上传彩票，并遮罩条形码或识别码)");
        titleView.setText("晒彩票");
    }

    public void showAwardMode(String title, boolean isShowIssue, boolean isShowGrade) {
        photoDesc.setVisibility(View.VISIBLE);
        inputEdit.setHint(" 中奖啦，请您发话！\n (只可上传中奖彩票或支票，并遮罩条形码活识别码)");
        photoDesc.setText("必须上传中奖彩票或支票");
        awardGroup.setVisibility(View.VISIBLE);
        titleView.setText(title);
        // The issue and grade rows are shown or removed independently, so either or both can be
        // absent.
        int issueVisibility = isShowIssue ? View.VISIBLE : View.GONE;
        issueGroup.setVisibility(issueVisibility);
        int gradeVisibility = isShowGrade ? View.VISIBLE : View.GONE;
        gradeGroup.setVisibility(gradeVisibility);
        DecimalInputFilter decimalInputFilter = new DecimalInputFilter();
        InputFilter[] filters = new InputFilter[]{decimalInputFilter};
        // DecimalInputFilter filters what can be typed into the amount field. The focus listener
        // lets onFocusChange report focus changes on this field to the presenter.
        scoreEdit.setFilters(filters);
        scoreEdit.setOnFocusChangeListener(this);
    }

    public void setAgainVisible(boolean isSelected) {
        if (isSelected) {
            againButton.setVisibility(View.VISIBLE);
        } else {
            againButton.setVisibility(View.GONE);
        }
        // Needs showPredictions to have run first, because it refreshes predictionAdapter.
        predictionAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 10 and 11 act only on RESULT_OK; they match openPredictionPicker(10, -1) from the
        // "again" button and (11, position) from a list tap. Codes 101, 102 and 104 reach
        // onImageResult with any result code, including a cancel.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            presenter.handleLotteryResult(data);
        } else if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            presenter.handleNumberResult(data);
        } else if (requestCode == 101) {
            presenter.onImageResult(data, requestCode);
        } else if (requestCode == 102) {
            presenter.onImageResult(data, requestCode);
        } else if (requestCode == 103) {
            presenter.onLocationResult(data);
        } else if (requestCode == 104) {
            presenter.onImageResult(data, requestCode);
        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched by reference. gradeGroup and issueGroup get this listener only in
        // setGradeOptions, so gradePicker is already built when that branch runs.
        if (v == backButton) {
            presenter.confirmExit();
        } else if (v == againButton) {
            presenter.openPredictionPicker(10, -1);
        } else if (v == locationGroup) {
            presenter.openLocationPicker();
        } else if (v == gradeGroup) {//等级选择
            gradePicker.show();
        } else if (v == issueGroup) {//选择的是期号
            // Asks the presenter for issues instead of opening a picker; showIssuePicker later
            // opens the picker built by setIssueOptions.
            presenter.loadMoreIssues();
        } else if (v == sendView) {
            presenter.publish();
        }
    }

    public void refreshPhotos() {
        photoAdapter.notifyDataSetChanged();
    }

    public void showMessage(String title, String message, String warning) {
        AppUtil.showDialog(this, title, message, warning);
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs every time the screen comes back, for example from the settings screen, so the
        // presenter can refresh the location row each time.
        presenter.setupLocation();
    }

    public void setLocationText(String text) {
        locationText.setText(text);
    }

    public void setLocationClickListener(View.OnClickListener listener) {
        // Replaces this activity as the row's listener, so after this call the locationGroup
        // branch of onClick no longer runs.
        locationGroup.setOnClickListener(listener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back is consumed and sent to confirmExit; the screen closes only through the confirm
        // button of showExitDialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            presenter.confirmExit();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == predictionList) {
            // The tapped position is passed along with request code 11, so onActivityResult sends
            // that result to handleNumberResult.
            presenter.openPredictionPicker(11, position);
        } else if (parent == photoGrid) {
            // Tapping a photo opens it, the last cell adds photos; the delete icon removes one.
            presenter.onPhotoClick(position);
        }
    }

    /**
     * Builds a new non-cyclic picker that opens on the first entry, and only then makes the grade
     * and issue rows clickable.
     */
    public void setGradeOptions(ArrayList<String> grades) {
        gradePicker = new OptionsPickerView<>(this);
        gradePicker.setPicker(grades);//设置选择器数据
        gradePicker.setCyclic(false);//设置循环
        gradePicker.setSelectOptions(0);//设置默认选中项
        gradePicker.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // The grade picker reports its choice through onAwardItemClick.
                presenter.onAwardItemClick(options1);
            }
        });
        gradeGroup.setOnClickListener(this);
        // The issue row is made clickable here even if setIssueOptions has not yet built
        // issuePicker; a click only calls loadMoreIssues.
        issueGroup.setOnClickListener(this);
    }

    @Override
    public String getPageName() {
        return "publish";
    }

    public void setIssueOptions(ArrayList<String> issues) {

        // showIssuePicker needs this to have run first, because it shows issuePicker directly.
        issuePicker = new OptionsPickerView<>(this);
        issuePicker.setPicker(issues);//设置选择器数据
        issuePicker.setCyclic(false);//设置循环
        issuePicker.setSelectOptions(0);//设置默认选中项
        issuePicker.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // The issue picker reports its choice through onIssueClick.
                presenter.onIssueClick(options1);
            }
        });
    }

    public void requestData(String lottery) {
        // Action id 2 marks this request, and onSuccess routes the reply for case 2 back to the
        // presenter.
        ApiRequester.getInstance().loadLotteryNumsByPage(2, this,
                lottery, -1);
    }

    public void setGradeText(String gradeText) {
        this.gradeText.setText(gradeText);
    }

    @Override
    public void onSuccess(int action, Object object, Object extra) {
        switch (action) {
            case 2:
                // For action 2 the result is cast to JSONObject before it goes to onIssuesLoaded.
                JSONObject data = (JSONObject) object;
                presenter.onIssuesLoaded(data);
                break;
            default:
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v == scoreEdit) {
            // Called both when the amount field gains focus and when it loses it, with hasFocus
            // telling which.
            presenter.checkMinAmount(hasFocus);
        }
    }

    public String getScore() {
        return scoreEdit.getText().toString().trim();
    }

    public String getInput() {
        return inputEdit.getText().toString().trim();
    }

    public void setIssueText(String issueText) {
        this.issueText.setText(issueText);
    }

    public void showIssuePicker() {
        issuePicker.show();
    }

    public String getIssue() {
        // The "请选择" placeholder means nothing is selected, so it becomes ""; any other text is
        // returned trimmed.
        return issueText.getText().toString().trim().equals("请选择") ? "" : issueText.getText().toString().trim();
    }

    public String getGrade() {
        return gradeText.getText().toString().trim().equals("请选择") ? "" : gradeText.getText().toString().trim();
    }

    public void setSendEnabled(boolean b) {
        sendView.setEnabled(b);
    }

    public void setInputText(String s) {
        inputEdit.setText(s);
    }

    public void setScoreText(String s) {
        scoreEdit.setText(s);
    }

    public void showBindPhoneDialog() {
        // The dialog's confirm button sends the user to the user-info screen through the
        // presenter.
        DialogHelper.showBindPhoneDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.openUserInfo();
            }
        });

    }

    public void showExitDialog(String title, String warning, String edit) {
        // Only the dialog's confirm button finishes the activity.
        CommonDialog.showDialogWithListener(this, title, warning, edit, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
