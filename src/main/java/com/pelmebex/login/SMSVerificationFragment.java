/*
 * Shows the SMS code entry screen for one phone number, sends or resends the code through
 * VerifyDataHandler, and checks the typed or auto-read code. The static start methods stash a
 * listener and a password-mode flag in static fields, which onCreateView copies into the instance
 * while it reads phone, smsId and business id from the arguments. After a code is accepted, the
 * screen either finishes with phone, smsId and code (through the listener or an activity result)
 * or, in password mode, binds the phone through LoginManager. Two CountDownTimer subclasses drive
 * the 60-second resend wait and a five-minute lockout once the send count passes three, and
 * stopTimers releases both along with the SMS receiver.
 */
package com.pelmebex.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmebex.common.util.DialogHelper;
import com.pelmebex.core.R;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.domain.UserProfile;
import com.pelmebex.core.listener.EventCallback;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.LogUtils;
import com.pelmebex.core.view.Dialog1;
import com.pelmebex.sms.SMSReceiver;

import mango.common.navigation.FragmentSpec;
import mango.common.navigation.TabHostActivity;

/**
 * 短信验证界面
 */
public class SMSVerificationFragment extends FragmentBase implements View.OnClickListener, EventCallback {
    private View rootView;
    private ResendCountdownTimer waitTimer;
    private FiveMinuteTimer fiveMinuteTimer;
    private TextView submitButton;
    private EditTextDeleteView codeInput;
    private VerifyDataHandler verifyHandler;
    private TextView waitText;

    /**
     * smsId is replaced by each successful send and is what verification uses; buziId also becomes
     * the resend timer's name and so its preference key.
     */
    private String buziId, smsId;

    private String phone;
    private SMSReceiver smsReceiver;
    private TextView sendCodeText;
    /**
     * Static handoff slot: start sets it, and the next onCreateView moves it into listener and
     * clears it, so a second start before that overwrites the first listener.
     */
    private static EventCallback pendingListener;
    /**
     * When null, finishWithResult returns the result as an activity result instead of an event.
     */
    private EventCallback listener;
    /**
     * Unlike pendingListener this is never cleared in onCreateView; each start method sets it
     * before launching, so an instance takes the value of the call that opened it.
     */
    private static boolean pendingPasswordMode = false;

    /**
     * Starts at 1 and requestSmsCode increments before each send, so the confirm dialog is offered
     * while sendCount <= 3 and later taps go to the frequency limit.
     */
    private int sendCount = 1;
    /**
     * False during the five-minute lockout; FiveMinuteTimer sets it back to true when its count
     * reaches zero.
     */
    private boolean canResend = true;
    /**
     * When true, an accepted code leads to bindPhone instead of finishWithResult.
     */
    private boolean passwordMode = false;

    /**
     * 启动界面，并将结果返回给startFragmentSpec的调用者
     *
     * @param requestCode   请求码
     * @param context       上下文
     * @param phone         手机号码
     */
    public static void startForResult(int requestCode, Context context, String phone,
                                      String smsId, String businessKey) {
        // Without this reset, a value left by an earlier startForPassword would apply to this
        // screen.
        pendingPasswordMode = false;
        FragmentSpec fragmentSpec = new FragmentSpec(SMSVerificationFragment.class,
                AppUtil.bundleOf("phone", phone, "smsId", smsId, "buziId", businessKey));
        // The cast requires context to be an Activity; any other Context throws
        // ClassCastException.
        TabHostActivity.startForFragmentSpecResult((Activity) context, requestCode, fragmentSpec);
    }

    /**
     * 启动界面，并将结果返回给指定的listener
     *
     * @param listener      结果回调
     * @param context       上下文
     * @param phone         手机号码
     */
    public static void start(EventCallback listener, Context context, String phone, String smsId,
                             String businessKey) {
        pendingListener = listener;
        pendingPasswordMode = false;
        TabHostActivity.startWithFragmentSpec(context,
                new FragmentSpec(SMSVerificationFragment.class,
                        AppUtil.bundleOf("phone", phone, "smsId", smsId, "buziId", businessKey)));
    }

    /**
     * 启动界面，并将结果返回给startFragmentSpec的调用者
     *
     * @param passwordMode  passwordMode为true表示验证成功后绑定手机
     * @param requestCode   请求码
     * @param activity      启动来源界面
     * @param phone         手机号码
     */
    public static void startForPassword(boolean passwordMode, int requestCode, Activity activity, String phone, String smsId,
                                        String businessKey) {
        pendingPasswordMode = passwordMode;
        TabHostActivity.startForFragmentSpecResult(activity, requestCode,
                new FragmentSpec(SMSVerificationFragment.class,
                        AppUtil.bundleOf("phone", phone, "smsId", smsId, "buziId", businessKey)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The listener is taken exactly once; clearing the static field keeps a later launch from
        // reusing it.
        listener = pendingListener;
        pendingListener = null;
        passwordMode = pendingPasswordMode;
        Bundle arguments = getArguments();
        // getArguments must be non-null here; all three start methods supply the bundle.
        phone = arguments.getString("phone");
        smsId = arguments.getString("smsId");
        buziId = arguments.getString("buziId");
        rootView = inflater.inflate(R.layout.fragment_sms_verification, container, false);
        AppUtil.setTextIfNotEmpty(rootView.findViewById(R.id.phone), AppUtil.formatPhoneNumber(phone));
        setupTitle(rootView, "设置密码");
        verifyHandler = VerifyDataHandler.getInstance();
        smsReceiver = new SMSReceiver();
        // This fragment is registered as the receiver's listener so received messages reach
        // onEvent; stopTimers unregisters it.
        smsReceiver.register(getContext());
        smsReceiver.setListener(this);
        waitText = (TextView) rootView.findViewById(R.id.text_wait);
        sendCodeText = (TextView) rootView.findViewById(R.id.send_code);
        submitButton = (TextView) rootView.findViewById(R.id.submit);
        codeInput = (EditTextDeleteView) rootView.findViewById(R.id.vcode);
        codeInput.getAlertView().setText("短信验证码:");
        // Caps the code at 4 characters, the same length at which codeWatcher enables submit.
        codeInput.getInputField().setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(4)});
        codeInput.getInputField().addTextChangedListener(codeWatcher);
        AppUtil.setClickListenerForIds(rootView, this,
                R.id.send_code, R.id.submit);

        // An empty smsId means no code has been sent yet, so one is requested now; with an
        // existing smsId only the 60-second wait is restarted.
        if (TextUtils.isEmpty(smsId)) {
            requestSmsCode();
        } else {
            waitTimer = new ResendCountdownTimer(buziId, 60);
            waitTimer.start();
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppUtil.setClickListenerForIds(rootView, this,
                R.id.page_header_back_btn);
    }

    @Override
    public boolean onBackPressed() {
        showCancelDialog();
        // Returning true consumes the back press, so the cancel dialog decides whether the screen
        // closes.
        return true;
    }

    private void requestSmsCode() {
        showLoading();
        // Incremented before the request, so failed sends count too; from the initial 1, the
        // automatic first send makes it 2.
        sendCount++;
        verifyHandler.sendSmsCode(1, phone, buziId,
                new ResponseListener() {

                    @Override
                    public void onSuccess(int requestCodeHere, Object result, Object data) {
                        // Keeps the newest session id so the next verification matches the latest
                        // code sent.
                        smsId = (String) result;
                        AppUtil.showToastById(R.string.sms_send, getContext());
                        hideLoading2();
                        // The response can arrive after the fragment has left its activity; the
                        // timer and views are touched only while it is still attached.
                        if (getActivity() != null) {
                            waitTimer = new ResendCountdownTimer(buziId, 60);
                            waitTimer.start();
                            showWaitState(true);
                        }
                    }

                    @Override
                    public boolean onError(int requestCode, Object error, Object data) {
                        return SMSVerificationFragment.this.onError(requestCode, error, data);
                    }
                });
    }

    public void showWaitState(boolean bShow) {
        if (bShow) {
            waitText.setVisibility(View.VISIBLE);
            sendCodeText.setVisibility(View.GONE);
        } else {
            waitText.setVisibility(View.GONE);
            sendCodeText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopTimers();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.send_code) {
            // Example: after the automatic send sendCount is 2, so taps at 2 and 3 ask for
            // confirmation and resend; once a confirmed resend raises it to 4, taps take the
            // lockout path.
            if (sendCount <= 3) {
                showResendDialog();
            } else {
                handleResendClick();
            }
        } else if (id == R.id.submit) {
            String text = codeInput.getText().toString();
            // Only empty input is rejected here; codeWatcher already keeps submit disabled below
            // four characters.
            if (TextUtils.isEmpty(text)) {
                AppUtil.showToast("请输入正确的验证码", v.getContext());
            } else {
                verifyCode(smsId, text, getActivity());
            }
        } else if (id == R.id.page_header_back_btn) {
            showCancelDialog();
        }
    }


    private void showResendDialog() {
        new Dialog1(getActivity())
                .hideTitle().setContentText("重新获取验证码")
                .setButtonClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button sends; any other choice just closes the dialog.
                        if (which == DialogInterface.BUTTON_POSITIVE) { // 确定
                            requestSmsCode();
                        }
                        dialog.dismiss();
                    }
                })
                .show();
    }


    private void handleResendClick() {
        // The lockout timer starts only on the first over-limit tap; taps during the lockout only
        // show the dialog again.
        if (canResend) {
            startFiveMinuteLimit();
            showTooFrequentDialog();
        } else {
            showTooFrequentDialog();
        }
    }


    private void showTooFrequentDialog() {
        new Dialog1(getActivity())
                .hideTitle()
                .setContentText("请求过于频繁,请您5分钟后再次尝试")
                .setButtonTexts("等待", "确定")
                .setButtonClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive button cancels the whole screen with RESULT_CANCELED; the
                        // other button only dismisses the dialog.
                        if (which == DialogInterface.BUTTON_POSITIVE) { // 确定
                            getActivity().setResult(Activity.RESULT_CANCELED);
                            getActivity().finish();
                        }
                        dialog.dismiss();
                    }
                })
                .show();
    }


    private void startFiveMinuteLimit() {
        canResend = false;
        // 计时器以秒为单位
        fiveMinuteTimer = new FiveMinuteTimer("five_minute", 5 * 60);
        fiveMinuteTimer.start();
    }


    /**
     * Each resource is set to null after release, so a second call, as onDestroy makes after
     * onEvent has stopped things, does nothing more.
     */
    private void stopTimers() {
        if (waitTimer != null) {
            waitTimer.cancel();
            waitTimer = null;
        }

        if (smsReceiver != null) {
            smsReceiver.unregister(getContext());
            smsReceiver = null;
        }

        if (fiveMinuteTimer != null) {
            fiveMinuteTimer.cancel();
            fiveMinuteTimer = null;
        }
    }

    /**
     * The parameters are final because the callbacks below capture them.
     */
    private void verifyCode(final String smsId, final String code, final Activity activity) {
        showLoading();
        verifyHandler.verifySmsCode(1001, phone,
                smsId,
                code, new ResponseListener() {
                    @Override
                    public void onSuccess(int requestCode, Object result, Object data) {
                        hideLoading2();
                        LogUtils.error("verifyCode", "onsucess");
                        // result is the Boolean from the check parser in VerifyDataHandler; false
                        // means the server rejected the code.
                        if ((Boolean) result) {
                            if (passwordMode) {
                                bindPhone(smsId, code, activity);
                            } else {
                                finishWithResult(smsId, code, activity);
                            }
                        } else {
                            AppUtil.showToast("验证码错误，请检查", activity);
                        }
                    }

                    @Override
                    public boolean onError(int requestCode, Object error, Object data) {
                        return SMSVerificationFragment.this.onError(requestCode, error, data);
                    }
                });
    }

    private void finishWithResult(String smsId, String code, Activity activity) {
        if (activity != null) {
            // Picks the channel by how the screen was opened: start supplies a listener, while the
            // result-based starts leave it null.
            if (listener == null) {
                Intent intent = new Intent();
                intent.putExtra("smsId", smsId);
                intent.putExtra("smsCode", code);
                intent.putExtra("phone", phone);

                activity.setResult(Activity.RESULT_OK, intent);
            } else {
                // Event 104 carries phone, smsId and code in the same roles as the intent extras
                // above.
                listener.onEvent(104, phone, smsId, code);
            }

            activity.finish();
        }
    }

    /**
     * 绑定手机
     */
    private void bindPhone(final String smsId, final String code, final Activity activity) {
        if (activity != null) {
            LoginManager.getInstance().bindPhone(1005, phone, smsId, code, new ResponseListener() {
                @Override
                public void onSuccess(int requestCode, Object result, Object data) {
                    activity.finish();
                    pendingPasswordMode = false;
                    AppUtil.showToast("手机号绑定成功", activity);
                    // Keeps the in-memory user's phone in step with the newly bound number; a
                    // missing user or profile skips the update.
                    User user = LoginManager.getInstance().getUser();
                    if (user != null) {
                        UserProfile profile = user.getUserProfile();
                        if (profile != null) {
                            profile.setPhone(phone);
                        }
                    }

                    // Launched from the activity that was just asked to finish, passing phone,
                    // code and smsId on to the success screen.
                    TabHostActivity.startForFragmentSpecResult(activity, 1101, new FragmentSpec(BindingMobilePhoneSuccess.class)
                            .putString("phone", phone)
                            .putString("smsCode", code)
                            .putString("smsId", smsId));
                }

                @Override
                public boolean onError(int requestCode, Object error, Object data) {
                    return false;
                }
            });
        }
    }

    @Override
    public void onEvent(int evtCode, Object... args) {
        if (evtCode == 103) {
            String smsText = (String) args[0];
            // Only a message that yields a code fills the input; other messages are ignored.
            String verificationCode = AppUtil.extractVerificationCode(smsText);
            if (verificationCode != null) {
                codeInput.setText(verificationCode);
                //释放资源
                stopTimers();

                FragmentActivity fragmentActivity = getActivity();
                if (fragmentActivity != null)
                    AppUtil.showToast("已自动填写验证码", fragmentActivity);
            }

        }
    }

    private void showCancelDialog() {
        DialogHelper.showMsgAfterDialog(getActivity(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the dialog's cancel button leaves the screen, with RESULT_CANCELED; other
                // clicks do nothing here.
                if (v.getId() == R.id.btn_cancel) {
                    getActivity().setResult(Activity.RESULT_CANCELED);
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * timerName is the business id passed from this fragment, so it also forms the saved end-time
     * key.
     */
    class ResendCountdownTimer extends CountDownTimer {
        public ResendCountdownTimer(String timerName, int seconds) {
            super(timerName, seconds);
        }

        @Override
        void onTick(int second) {
            // At zero the wait text is hidden and the send link shown again; run reposts nothing
            // after this call.
            if (second > 0) {
                waitText.setText("预计手机接收短信倒计时" + second + "秒");
            } else {
                showWaitState(false);
            }
        }
    }

    /**
     * 手机验证码超过重发上限的计时器
     */
    class FiveMinuteTimer extends CountDownTimer {
        /**
         * @param seconds   总时间
         */
        public FiveMinuteTimer(String timerName, int seconds) {
            super(timerName, seconds);
        }

        @Override
        void onTick(int second) {
            // Only the final zero tick acts: it allows resending again and sets sendCount to 0, so
            // taps while it is 0 to 3 offer the confirm dialog once more.
            if (second == 0) {
                showWaitState(false);
                canResend = true;
                sendCount = 0;
            }
        }
    }

    TextWatcher codeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Four characters is the only length that enables submit, because the input filter
            // caps the length there; for example, "123" disables it and grays the button.
            if (TextUtils.isEmpty(s.toString()) || s.toString().length() < 4) {
                submitButton.setEnabled(false);
                submitButton.setBackgroundResource(R.color.gray3);
            } else {
                submitButton.setEnabled(true);
                submitButton.setBackgroundResource(R.drawable.bg_submit);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}
