/*
 * Shows a guide page for following an account in WeChat. Tapping the open text saves the QR image
 * and opens WeChat when it is installed, and otherwise shows a toast.
 */
package com.pelmebex.common.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmebex.common.util.ResourceUtil;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.util.BitmapUtil;
import com.pelmebex.core.util.CommonUtil;

import mango.common.navigation.ActivityRouter;

/**
 * 打开微信引导页
 */
public class OpenWXGuidePageFragment extends FragmentBase implements View.OnClickListener{
    private TextView openWeixinText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.LayoutResource.fragment_feedback_lead, container, false);
        openWeixinText=(TextView)view.findViewById(AppResources.IdResource.tv_feedback_open_weixin);
        setPageTitle("关注流程");

        openWeixinText.setOnClickListener(this);
        return view;
    }

    /**
     * The host activity must be an ActivityRouter; with any other activity these casts throw
     * ClassCastException.
     */
    private void setPageTitle(String title) {
        ((ActivityRouter) getActivity()).setTitleVisible();
        ((ActivityRouter) getActivity()).setTitleText(title);
    }

    @Override
    public void onClick(View v) {
        if (v.getId()== AppResources.IdResource.tv_feedback_open_weixin){
            // The order is save, open WeChat, then finish; without WeChat nothing is saved and the
            // page stays open.
            if (CommonUtil.isWeixinInstalled(getContext())){
                saveQrCode();//先存好二维码
                CommonUtil.openWeixin(getContext());
                getActivity().finish();
            }else {
                CommonUtil.showToast(ResourceUtil.getString(AppResources.StringResource.no_open_weixin),getContext());
            }
        }
    }

    private void saveQrCode() {
        // Reads and writes the same file name, "qx_code.jpg", which WXAttentionLeatFragment also
        // saves its downloaded code under.
        Bitmap qxCodeBitmap = BitmapUtil.loadBitmap(getContext(), "qx_code.jpg");
        BitmapUtil.saveBitmap(getContext(), qxCodeBitmap, "qx_code.jpg");
    }
}
