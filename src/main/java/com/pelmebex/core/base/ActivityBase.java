/*
 * Base activity that wraps every subclass screen in a shared title-bar layout. Subclass content
 * goes into an inner frame, and setters control the bar's left, title and right slots. onCreate
 * builds that frame, starts device identification, logs an activity event, starts a one-time
 * online settings refresh and asks for location, storage, camera and phone-state permissions.
 * onResume and onPause pair page-tracking calls and start and stop a home-key watcher. They also
 * use a static timestamp, shared by all instances, to relaunch SplashActivity after more than ten
 * minutes away via the home key. The class also offers runtime-permission requests with a listener
 * callback, optional keyboard dismissal on taps, and loading and error handling delegated to a
 * lazily created ActivityFragmentUtil.
 */
package com.pelmebex.core.base;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.permission.helper.PermissionUtil;
import com.pelmebex.common.DoubleBallApplication;
import com.pelmebex.common.ads.AdConfigManager;
import com.pelmebex.common.util.DebouncedClickListener;
import com.pelmebex.core.R;
import com.pelmebex.core.datahandler.OnlineSettings;
import com.pelmebex.core.device.DeviceIdentifier;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.doubleball.wxapi.SplashActivity;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ActivityBase extends TranslucentActivity {

    /**
     * 60*10*1000 is 600,000 ms, or ten minutes; onResume relaunches the splash screen only when
     * more time than this has passed since the home key was pressed.
     */
    private static final long EXITTIMER = 60*10*1000;
    /**
     * Set only by openHideInput; while false, dispatchTouchEvent passes every event straight
     * through without the keyboard-hiding logic.
     */
    private boolean mInputTouchFlag;
    /**
     * Updated on every onResume to point at the activity just shown; held weakly so a finished
     * activity can still be collected.
     */
    public static WeakReference<ActivityBase> currentActivity;
    /**
     * Starts false, so the first onResume of each instance cancels notification -1; onStop resets
     * it only when isAppOnForeground reports the app is no longer in the foreground.
     */
    private boolean isActive; // 判断应用是否 退到前台 。

    /**
     * Set true in onResume and false in onPause.
     */
    public boolean isResumed = true;// 是否当前正在显示
    protected View leftView;
    protected View rightView;
    RelativeLayout mTitleView;
    LinearLayout layoutLeftTile;
    LinearLayout layoutRightTitle;
    ImageView iv_title_icon;
    ImageView iv_divider;
    FrameLayout container;
    public Dialog dialog = null;
    ImageView titleLeftImage;
    ImageView titleRightImage;
    TextView tv_activity_left_text;
    TextView titleRightText;
    TextView titleText;
    private ActivityFragmentUtil mBaseActivityFragmentUtil;
    private boolean needAnimation = true;
    private RightIconClickListener rightIconClickListener;
    /**
     * When set and its interceptFinish returns true, a tap on the left title area does not finish
     * the activity.
     */
    private FinishInterceptor mFinishListener;

    ViewGroup leftContainer;
    ViewGroup rightContainer;
    ViewGroup titleContainer;

    /********************** 权限用的**************************/
    private PermissionListener mPermissionListener;
    /********************** 权限用的**************************/


    private static long adPreTime = -1l;
    /**
     * Created in onCreate; onResume and onPause start and stop it, so home presses are only
     * observed while this activity is showing.
     */
    private HomeWatcher mHomeWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the superclass version directly because this class overrides setContentView to
        // place views into the inner container; the base layout must exist before initView can
        // find its views.
        super.setContentView(R.layout.activity_base);
        // Must run before a subclass calls setContentView, since both overrides add into
        // container, which stays null until this binds it.
        initView();
        //初始化设备id
        DeviceIdentifier.getInstance().start();
        // 统计DAU
        EventLogger.onEvent("USER_ACTIVE", this, new String[]{"active",
                String.valueOf(DeviceInfoProvider.getInstance().getDaysSinceFirstUse(this))});

        //OnlineSettings检验刷新
        if (!OnlineSettings.refreshPending) {
            // The static flag is set before the refresh so that later activities created while it
            // stays true skip this block; the application context is passed rather than this
            // activity.
            OnlineSettings.refreshPending = true;
            OnlineSettings.refreshIfNeeded(
                    DoubleBallApplication.getInstance().getApplicationContext());
        }

        // Uses request code 0; onRequestPermissionsResult acts only on code 1, so results for this
        // code that arrive there take the default branch and do nothing.
        PermissionUtil.with(this).requestCode(0).permissions(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE)
                .request();

        mHomeWatcher = new HomeWatcher(this);
        mHomeWatcher.setOnHomePressedListener(new HomeWatcher.HomePressListener() {
            @Override
            public void onHomePressed() {
                // Stores the press time in the static field so whichever ActivityBase resumes next
                // can measure how long the app was away.
                adPreTime = System.currentTimeMillis();
            }

            @Override
            public void onHomeLongPressed() {

            }
        });

    }

    @Override
    public void setContentView(View view) {
        // Content is added below the title bar at full size; each call adds another child rather
        // than replacing earlier content.
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating with a null root drops the layout's own root layout params; the addView below
        // then forces match-parent in both directions.
        View view = getLayoutInflater().inflate(layoutResID, null);
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onResume() {
        super.onResume();

        mHomeWatcher.startWatch();
        if (!isActive) {// 说明是 从后台 退到 前台
            NotificationManager nm = (NotificationManager) getSystemService(
                    Context.NOTIFICATION_SERVICE);
            // Runs only on the first resume of this instance or after onStop found the app out of
            // the foreground.
            nm.cancel(-1);
            isActive = true;
        }
        ActivityBase.currentActivity = new WeakReference<ActivityBase>(this);
        isResumed = true;
        // Page tracking runs only for subclasses that override getPageName to return a name; the
        // base returns null.
        if (getPageName() != null) {
            EventLogger.onPageStart(getPageName());
            EventLogger.onPageResume(getPageName(), this);
        }
        MobclickAgent.onResume(this);
        // try update ads
        if (System.currentTimeMillis() - AdConfigManager.lastRequestTime > 0.5 * 3600 * 1000) {
            // 0.5 * 3600 * 1000 is 1,800,000 ms, so ads are re-requested when the last request is
            // more than thirty minutes old.
            AdConfigManager.getInstance().requestAds(null, System.currentTimeMillis());
        }

        // -1 means no home press was recorded. Example: home pressed at t=0 and this resume at
        // t=700,000 ms gives timePass 700,000 > 600,000, so the splash screen launches; at 500,000
        // ms it does not.
        if (adPreTime != -1l) {
            long timePass = System.currentTimeMillis() - adPreTime;
            if (timePass > EXITTIMER) {
                startSplash();
            }
        }

        // Reset every time, so one home press can trigger the splash at most once and a resume
        // with no home press before it never does.
        adPreTime = -1l;

    }

    /**
     * 启动开屏页
     */
    private void startSplash() {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.putExtra("home", true);
        startActivity(intent);
    }


    @Override
    public void startActivity(Intent i) {
        super.startActivity(i);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mHomeWatcher.stopWatch();

        isResumed = false;
        if (getPageName() != null) {
            EventLogger.onPageEnd(getPageName());
            EventLogger.onPagePause(getPageName(), this);
        }
        MobclickAgent.onPause(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1, the code used by requestRunTimePermission, is handled.
        switch (requestCode) {
            case 1:
                // An empty result array invokes no listener method.
                if (grantResults.length > 0) {
                    //被拒绝的权限
                    List<String> deniedPermissions = new ArrayList<>();
                    List<String> grantedPermissions = new ArrayList<>();
                    // permissions and grantResults are parallel arrays; index i of one describes
                    // index i of the other.
                    for (int i = 0; i < grantResults.length; i++) {
                        int grantResult = grantResults[i];
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            String permission = permissions[i];
                            deniedPermissions.add(permission);
                        } else {
                            grantedPermissions.add(permissions[i]);
                        }
                    }
                    if (mPermissionListener != null) {
                        // Example: results granted, denied, granted call onPermissionsDenied with
                        // the one denied name, then onPermissionsGranted with the two granted
                        // names; all granted calls only onAllPermissionsGranted, and all denied
                        // still calls onPermissionsGranted with an empty list.
                        if (deniedPermissions.isEmpty()) {
                            mPermissionListener.onAllPermissionsGranted();
                        }else{
                            mPermissionListener.onPermissionsDenied(deniedPermissions);
                            mPermissionListener.onPermissionsGranted(grantedPermissions);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The dialog is dismissed after super.finish and the field cleared, so a later finish call
        // skips this.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private void initView() {
        tv_activity_left_text = (TextView) findViewById(R.id.tv_activity_left_text);
        mTitleView = (RelativeLayout) findViewById(R.id.title_view_id);
        layoutLeftTile = (LinearLayout) findViewById(R.id.ll_activity_left);
        // leftContainer and layoutLeftTile resolve to the same view id, as do rightContainer and
        // layoutRightTitle below; the insert methods add custom views into these containers.
        leftContainer = (ViewGroup) findViewById(R.id.ll_activity_left);
        titleContainer = (ViewGroup) findViewById(R.id.ll_title_container);
        layoutRightTitle = (LinearLayout) findViewById(R.id.ll_activity_right);
        titleText = (TextView) findViewById(R.id.tv_activity_title);
        titleRightText = (TextView) findViewById(R.id.tv_activity_right_text);
        titleLeftImage = (ImageView) findViewById(R.id.iv_activity_left);
        titleRightImage = (ImageView) findViewById(R.id.iv_activity_right);
        iv_title_icon = (ImageView) findViewById(R.id.iv_title_icon);
        iv_divider = (ImageView) findViewById(R.id.iv_divider);
        rightContainer = (ViewGroup) findViewById(R.id.ll_activity_right);

        container = (FrameLayout) findViewById(R.id.wrap_content);

        // The whole right area is the click target; taps do nothing until
        // setRightIconClickListener supplies a listener.
        layoutRightTitle.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (rightIconClickListener != null) {
                    rightIconClickListener.onClick();
                }
            }
        });
        layoutLeftTile.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // The interceptor can veto finishing by returning true; with no interceptor the
                // left area acts as a back button.
                if (mFinishListener != null && mFinishListener.interceptFinish()) {

                } else {
                    finish();
                }
            }
        });
    }


    /**
     * Subclasses return a non-null name to enable page tracking in onResume and onPause.
     */
    protected String getPageName() {
        return null;
    }

    /**
     * Created on first use and then reused, so all helper calls in one activity share one
     * instance, including the loading indicator shown and dismissed by showProgressDialog and
     * hideProgressDialog.
     */
    private final ActivityFragmentUtil baseUtil() {
        if (mBaseActivityFragmentUtil == null) {
            mBaseActivityFragmentUtil = new ActivityFragmentUtil();
        }
        return mBaseActivityFragmentUtil;
    }

    protected void setupBackButton() {
        baseUtil().bindBackButton(this);
    }

    protected void setupBackButtonHidden() {
        baseUtil().hideBackButton(this);
    }

    protected void setTitleLeftImageRes(int res) {
        titleLeftImage.setBackgroundResource(res);
    }

    protected void setTitle(String title) {
        baseUtil().setHeaderTitle(this, title);
    }

    protected boolean handleCommonAction(int what, Object... args) {
        return baseUtil().handleResultCode(this, what, args);
    }

    public boolean onError(int id, Object target, Object error) {
        // Passes a fixed code of -1, the target, and null to the helper; id and error are not
        // forwarded.
        return baseUtil().handleError(-1, target, null, this);
    }

    public void showProgressDialog() {
        baseUtil().showLoading(this);
    }

    public void hideProgressDialog() {
        baseUtil().dismissLoading();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!isAppOnForeground()) {
            isActive = false;
        }
    }

    /**
     * APP是否处于前台唤醒状态
     *
     * @return
     */
    public boolean isAppOnForeground() {

        // Returns a list of application processes that are running on the
        // device

        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        // A null process list is treated as background.
        if (appProcesses == null) return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    public void setNeedAnimation(boolean needAnimation) {
        this.needAnimation = needAnimation;
    }

    public void setRightIconClickListener(RightIconClickListener rightIconClickListener) {
        this.rightIconClickListener = rightIconClickListener;
    }

    public void setmFinishListener(FinishInterceptor mFinishListener) {
        this.mFinishListener = mFinishListener;
    }

    public interface FinishInterceptor {

        public boolean interceptFinish();
    }

    public interface RightIconClickListener {
        public void onClick();
    }


    /**
     * 在标题栏右边插入自定义view
     *
     * @param view
     */
    protected void insertRightView(View view) {
        if (view != null) {
            titleRightText.setVisibility(View.GONE);
            rightView = view;
            // The view must carry no layout params or LinearLayout ones, or this cast throws;
            // missing params default to wrap-content in both directions.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rightView.getLayoutParams();
            if (params == null) {
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            // Each inserted right view gets a 10 dp right margin; repeated calls add more views,
            // and rightView keeps only the latest one.
            params.rightMargin = AppUtil.dpToPx(ActivityBase.this, 10.0f);
            rightContainer.addView(rightView, params);
        }

    }

    /**
     * 在标题左边插入自定义view
     *
     * @param view
     */
    protected void insertLeftView(View view) {
        if (view != null) {
            // Both the default image and the text are hidden so only the custom view shows on the
            // left; unlike insertRightView, no margin is added.
            titleLeftImage.setVisibility(View.GONE);
            tv_activity_left_text.setVisibility(View.GONE);
            leftView = view;
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) leftView.getLayoutParams();
            if (params == null) {
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            leftContainer.addView(leftView, params);
        }

    }

    /**
     * 自定义标题view
     *
     * @param view
     */
    protected void insertTitleView(View view) {
        if (view != null) {
            iv_title_icon.setVisibility(View.GONE);
            titleText.setVisibility(View.GONE);
            // Expects RelativeLayout params or none; the default is full width and wrap-content
            // height.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
            if (params == null) {
                params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            titleContainer.addView(view, params);
        }
    }

    public void openHideInput() {
        // Once called, dispatchTouchEvent applies its keyboard-hiding checks to taps; nothing here
        // sets the flag back to false.
        mInputTouchFlag = true;
    }

    protected void visibleLeftText() {
        titleLeftImage.setVisibility(View.GONE);
        tv_activity_left_text.setVisibility(View.VISIBLE);
    }

    public void setRightGone() {
        layoutRightTitle.setVisibility(View.GONE);
    }

    public void setRightVisible() {
        layoutRightTitle.setVisibility(View.VISIBLE);
    }

    public void setTitleRightImageVisable() {
        titleRightImage.setVisibility(View.VISIBLE);
    }

    public void setTitleRightImageGone() {
        titleRightImage.setVisibility(View.GONE);
    }

    public void setTitleRightImageRes(int res) {
        titleRightImage.setBackgroundResource(res);
    }

    public void setLeftGone() {
        layoutLeftTile.setVisibility(View.GONE);
    }

    public void setLeftText(CharSequence text) {
        titleLeftImage.setVisibility(View.GONE);
        tv_activity_left_text.setVisibility(View.VISIBLE);
        tv_activity_left_text.setText(text);
    }

    public void setLeftText(int resId) {
        titleLeftImage.setVisibility(View.GONE);
        tv_activity_left_text.setVisibility(View.VISIBLE);
        tv_activity_left_text.setText(resId);
    }

    public void setTitleText(CharSequence text) {
        titleText.setText(text);
    }

    public void setTitleText(int resId) {
        titleText.setText(resId);
    }

    public void setRightTitle(CharSequence text) {
        titleRightText.setVisibility(View.VISIBLE);
        titleRightText.setText(text);
    }

    public void setRightTitle(int resId) {
        titleRightText.setVisibility(View.VISIBLE);
        titleRightText.setText(resId);
    }

    public void setTitleVisible() {
        mTitleView.setVisibility(View.VISIBLE);
        iv_divider.setVisibility(View.VISIBLE);
    }

    public void setTitleGone() {
        mTitleView.setVisibility(View.GONE);
        iv_divider.setVisibility(View.GONE);
    }


    public void setLineGone() {
        iv_divider.setVisibility(View.GONE);
    }


    public ViewGroup getTitleView() {
        return mTitleView;
    }

    /**
     * Coordinates of the last ACTION_DOWN, compared with ACTION_UP to tell a tap from a drag.
     */
    float xPort = 0;
    float yPort = 0;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!mInputTouchFlag) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xPort = ev.getX();
                yPort = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                float moveWidth = Math.abs(xPort - ev.getX());
                float moveHeight = Math.abs(yPort - ev.getY());
                // Example: down at (100,200) and up at (110,215) move 10 and 15, both within 20,
                // so this counts as a tap; up at (100,230) moves 30 vertically and falls through
                // to normal dispatch.
                if (moveWidth <= 20 && moveHeight <= 20) {
                    View v = getCurrentFocus();
                    if (v != null) {
                        // Dispatch runs first so focus can move to whatever was tapped before
                        // deciding whether to hide the keyboard.
                        boolean ret = super.dispatchTouchEvent(ev);
                        View newV = getCurrentFocus();
                        // If the tap cleared focus, the previously focused view is used for the
                        // checks and for hiding the keyboard.
                        if (newV == null) {
                            newV = v;
                        }

                        // The keyboard stays when the same view still has focus and the tap landed
                        // inside its on-screen bounds.
                        if (newV.equals(v)) {
                            Rect rect = new Rect();
                            int[] location = new int[2];
                            v.getLocationOnScreen(location);
                            rect.set(location[0], location[1], location[0] + v.getWidth(),
                                    location[1] + v.getHeight());
                            if (rect.contains((int) ev.getX(), (int) ev.getY())) {
                                return ret;
                            }
                        } else if (newV instanceof EditText) {
                            return ret;
                        }
                        // Any other tap hides the keyboard for the focused view's window and
                        // clears focus; the result already computed is returned, so the event is
                        // dispatched only once.
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(newV.getWindowToken(), 0);
                        newV.clearFocus();

                        return ret;
                    }
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    protected void setDividerHideOrShow(boolean b) {
        // Null-guarded, unlike the other title setters, which assume initView found every view.
        if (iv_divider != null && b) {
            iv_divider.setVisibility(View.VISIBLE);
        } else if (iv_divider != null) {
            iv_divider.setVisibility(View.GONE);
        }
    }

    public void startGoActivity(Class<?> pClass, Bundle pBundle) {
        Intent intent = new Intent(this, pClass);
        // A null bundle adds no extras.
        if (null != pBundle) intent.putExtras(pBundle);
        startActivity(intent);
    }

    public void startGoActivity(Class<?> pClass) {
        Intent intent = new Intent(this, pClass);
        startActivity(intent);
    }

    /********************** 权限用的**************************/

    /**
     * 调用权限操作回调
     */
    public interface PermissionListener {

        /**
         * 允许操作
         */
        void onAllPermissionsGranted();
        /**
         * When at least one permission was denied, this is called after onPermissionsDenied with
         * the granted subset, which may be empty.
         */
        void onPermissionsGranted(List<String> grantedPermissions);
        /**
         * 有权限被拒绝
         *
         * @param deniedPermissions 被拒绝的权限列表
         *
         */
        void onPermissionsDenied(List<String> deniedPermissions);
    }

    protected void requestRunTimePermission(String[] permissions, PermissionListener listener) {
        // Stored in a single field, so a second request made before the first returns replaces the
        // listener that receives both results.
        this.mPermissionListener = listener;
        List<String> permissionList = new ArrayList<>();
        for (String permission : permissions) {
            // Only permissions not yet granted are requested; ones already granted appear in
            // neither callback list.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }
        if (!permissionList.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), 1);
        } else {
            // When everything is already granted, the callback runs before this method returns and
            // no system dialog appears.
            mPermissionListener.onAllPermissionsGranted();
        }
    }

    /********************** 权限用的**************************/
}
