/*
 * Builds the feedback page. Tapping the WeChat entry copies the official account name to the
 * clipboard and opens WeChat, tapping the QQ entry opens a QQ chat, and tapping the remark copies
 * a block of user, app and device details. The hint texts come from string resources and are
 * styled by fixed character ranges, so those ranges depend on the exact wording of each string.
 * The host must be a TabHostActivity, whose title bar is shown and set here.
 */
package com.pelmebex.common.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmebex.core.AppResources.IdRes;
import com.pelmebex.core.AppResources.LayoutRes;
import com.pelmebex.core.AppResources.StringRes;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.DateUtil;
import com.pelmebex.core.util.SysInfo;
import com.pelmebex.share.AppInstallChecker;

import mango.common.navigation.TabHostActivity;

/**
 * description: 意见反馈页面
 */
public class FeedBackFragment extends FragmentBase implements OnClickListener {

    private TextView wxStartText;
    private TextView qqStartText;
    private TextView remarkText;
    private TextView wxContentText;
    private TextView qqContentText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.fragment_feed_back, container, false);
        initTitle();
        bindViews(view);
        fillTexts();
        return view;
    }

    /**
     * The cast throws ClassCastException if any other activity hosts this fragment.
     */
    private void initTitle() {
        ((TabHostActivity)getActivity()).setTitleVisible();
        ((TabHostActivity)getActivity()).setTitleText(StringRes.feed_back_title);
    }

    private void bindViews(View view){
        wxStartText = (TextView) view.findViewById(IdRes.tv_feed_back_start_wx);
        qqStartText = (TextView) view.findViewById(IdRes.tv_feed_back_start_qq);
        remarkText  = (TextView) view.findViewById(IdRes.tv_feed_back_remark);
        wxContentText = (TextView) view.findViewById(IdRes.tv_feed_back_wx_content);
        qqContentText = (TextView) view.findViewById(IdRes.tv_feed_back_qq_content);

        wxStartText.setOnClickListener(this);
        qqStartText.setOnClickListener(this);
        remarkText.setOnClickListener(this);
    }

    private void fillTexts(){
        // Only the WeChat title is resized; the QQ title keeps the style from the layout.
        wxStartText.setText(titleStyled(getContext().getString(StringRes.feedback_start_wx_title)));
        // Range 30 to 39 covers characters 30 through 38, because the end index is exclusive.
        remarkText.setText(highlightText(getContext().getString(StringRes.feedback_qq_remark),30,39,
                Color.BLUE, false));
        // For the WeChat hint, 9 to 13 marks four characters, and the isWx flag adds a second red
        // range from 61 to 71.
        wxContentText.setText(highlightText(getContext().getString(StringRes.feedback_wenxin_hite),9,13,
                Color.RED, true));
        qqContentText.setText(highlightText(getContext().getString(StringRes.feedback_qq_hite),8,21,
                Color.RED, false));

        // LinkMovementMethod lets any clickable spans or links in these texts respond to taps. The
        // underline and colour spans added here are not clickable on their own.
        remarkText.setMovementMethod(LinkMovementMethod.getInstance());
        wxContentText.setMovementMethod(LinkMovementMethod.getInstance());
        qqContentText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private SpannableString highlightText(String str,int start,int end,int color,boolean isWx){
        SpannableString ss = new SpannableString(str);
        // If a string is shorter than an end index, setSpan throws and the catch returns the text
        // with only the spans set before the failure. For example, a 35-character remark gets no
        // spans at all, and a 65-character WeChat hint keeps its first range but loses the second.
        try {
            ss.setSpan(new UnderlineSpan(),start,end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(color), start, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (isWx) {
                ss.setSpan(new UnderlineSpan(), 61, 71, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new ForegroundColorSpan(Color.RED), 61, 71, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return ss;
    }

    private SpannableString titleStyled(String str) {
        SpannableString ss = new SpannableString(str);
        // Everything from the sixth character to the end is set to 14, and the true flag makes
        // that size density-independent. A string shorter than five characters makes setSpan
        // throw, and nothing here catches that exception.
        ss.setSpan(new AbsoluteSizeSpan(14, true), 5, str.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    private void openWechat(){
        Context context = getContext();
        // The clipboard is filled before WeChat is launched, so the account name is ready to paste
        // there.
        if(AppInstallChecker.isWeChatInstalled(context)) {
            AppUtil.copyToClipboard(context.getString(StringRes.official_accounts),context);
            context.startActivity(context.getPackageManager().getLaunchIntentForPackage("com.tencent.mm"));
        } else {
            AppUtil.showToast("无法打开微信,请先安装微信.",context);
        }
    }

    private void copyDiagnosticInfo(){
        User user = User.getCurrent();
        // With no current user, the name shows a not-logged-in placeholder and the id shows "0".
        // Otherwise user.getUserInfo() must not be null.
        String diagnosticInfo = "以下信息仅供旺彩诊断使用，请勿泄露:"+"\n"+
                                "用户名:"+(user == null ? "未登录用户" : user.getUserInfo().getName())+"\n"+
                                "用户ID:"+(user == null ? "0" : String.valueOf(user.id))+"\n"+
                                "设备号:"+ SysInfo.signatureSha1+"\n"+
                                "操作系统版本:"+"Android"+"\n"+
                                "软件版本号:"+ SysInfo.versionName+"("+String.valueOf(SysInfo.versionCode)+")"+"\n"+
                                "当前系统时间:"+String.valueOf(DateUtil.nowMinute())+"\n"+
                                "手机型号:"+SysInfo.deviceModel+"\n"+
                                "手机系统版本:"+String.valueOf(SysInfo.sdkVersion)+"\n"+
                                "软件名称:"+ SysInfo.appLabel+"("+ SysInfo.packageName+")"+"\n"+
                                "网络情况:"+ AppUtil.getNetworkType(getContext())+"\n"+
                                "IP地址:"+ AppUtil.getIpAddress2(getContext())+"\n"+
                                "渠道:"+ SysInfo.channel;
        // The text goes only to the clipboard, and the toast confirms the copy.
        AppUtil.copyToClipboard(diagnosticInfo,getContext());
        AppUtil.showToast("复制成功",getContext());
    }
    private void openQq(){
        Context context = getContext();
        if(AppInstallChecker.isQqInstalled(context)) {
            // QQ handles this chat URI scheme, so the intent is started only after the install
            // check passes.
            Intent intent = new Intent("android.intent.action.VIEW",
                    Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=123456789"));
            startActivity(intent);
        } else {
            AppUtil.showToast("无法打开QQ,请先安装QQ.",context);
        }
    }
    @Override
    public void onClick(View v) {
        // Clicks on any other view id are ignored.
        int id = v.getId();
        if(id == IdRes.tv_feed_back_start_wx) {
            openWechat();
        } else if(id == IdRes.tv_feed_back_start_qq) {
            openQq();
        } else if(id == IdRes.tv_feed_back_remark) {
            copyDiagnosticInfo();
        }
    }
}
