/*
 * Shows a prompt for following a WeChat account in one of two modes chosen by the "type" argument.
 * In scan mode it shows the scan guide image, and a tap downloads the QR image from imagePath,
 * saves it as "qx_code.jpg" and opens WeChat. In search mode it shows the search guide, and a tap
 * copies the account name publicSignal to the clipboard. Both modes scale the guide image to the
 * screen width, show the mask and a toast lasting alertTime before finishing, and show a toast
 * instead when WeChat is missing.
 */
package com.pelmebex.common.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmebex.common.util.ResourceUtil;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.util.BitmapUtil;
import com.pelmebex.core.util.CommonUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * 关注微信公众号提示（长按二维码）
 */
public class WXAttentionLeatFragment extends FragmentBase  implements View.OnClickListener{
    private String imagePath;
    private ImageView leadImage;
    private String attentionType;
    private String publicSignal;
    private TextView bottomText;
    private TextView topText;
    private TextView numberText;
    private View maskView;
    /**
     * How long the success toasts stay up; Bundle.getInt gives 0 when "alert_time" is absent.
     */
    private int alertTime;
    private int displayMode=1;//1 扫码关注 2 搜索关注

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.LayoutResource.fragment_wxattentionlead_layout, container, false);

        displayMode=2;
        imagePath=getArguments().getString("imagepath");
        publicSignal=getArguments().getString("publicsignal");
        attentionType =getArguments().getString("type");
        alertTime =getArguments().getInt("alert_time");

        // Only the exact type "weixin_scan_sub" selects scan mode 1; null, empty or any other type
        // gives search mode 2, so the assignment above never survives.
        if (!TextUtils.isEmpty(attentionType)&&attentionType.equals("weixin_scan_sub")){
            displayMode=1;
        }else{
            displayMode=2;
        }

        // bindViews reads displayMode and publicSignal, so it must run after the arguments are
        // parsed.
        bindViews(view);
        setupTitle(view, "关注微信公众号");
        return view;
    }

    private void bindViews(View view) {
        leadImage = view.findViewById(AppResources.IdResource.image_lead);
        bottomText=view.findViewById(AppResources.IdResource.tv_attention_bottom);
        topText=view.findViewById(AppResources.IdResource.tv_attention_top);
        numberText=view.findViewById(AppResources.IdResource.number);
        maskView=view.findViewById(AppResources.IdResource.zhezhao);

        bottomText.setOnClickListener(this);
        topText.setOnClickListener(this);

        // This choice of image matches loadQrBitmap's choice for the same mode, and
        // fitImageToWidth sizes the view from that bitmap.
        if (displayMode==1){
            leadImage.setImageResource(AppResources.ResourceDrawables.img_wxattention_saoma);
        }else {
            leadImage.setImageResource(AppResources.ResourceDrawables.img_wxattention_search);
        }

        fitImageToWidth(displayMode,leadImage);
        numberText.setText("关注公众号："+publicSignal);
    }
    /**
     * 获取引导图的宽或高
     */
    private int getBitmapSize(int index, boolean isHeight) {
        // Decodes the drawable anew on each call, so fitImageToWidth decodes it twice.
        Bitmap bitmap = loadQrBitmap(index);

        return isHeight ? bitmap.getHeight() : bitmap.getWidth();
    }
    /**
     * 适应屏幕宽度，调整图片宽高
     */
    private void fitImageToWidth(int index,ImageView imageView) {
        int bitmapWidth = getBitmapSize(index,false);
        int bitmapHeight = getBitmapSize(index,true);
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        // Width is the screen width minus 20dp, and height keeps the bitmap's aspect ratio by
        // multiplying before dividing to limit integer truncation. A 1080px screen where 20dp is
        // 60px gives width 1020, and a 750×1334 bitmap then gives height 1334*1020/750 = 1814.
        int width = CommonUtil.getScreenWidth(getActivity()) - CommonUtil.dp2px(getActivity(), 20.0F);
        layoutParams.width = width;
        layoutParams.height = bitmapHeight * width / bitmapWidth;
        imageView.setLayoutParams(layoutParams);
    }

    private Bitmap loadQrBitmap(int index) {
        Bitmap bitmap=null;
        // Index 1 is scan mode; every other value gives the search image.
        if (index==1){
            bitmap = BitmapFactory.decodeResource(getResources(), AppResources.ResourceDrawables.img_wxattention_saoma);
        }else {
            bitmap = BitmapFactory.decodeResource(getResources(), AppResources.ResourceDrawables.img_wxattention_search);
        }
        return bitmap;
    }


    @Override
    public void onClick(View v) {
        // Both texts act the same, and each path first checks that WeChat is installed.
        if ((v.getId()== AppResources.IdResource.tv_attention_bottom||
                v.getId()== AppResources.IdResource.tv_attention_top)){
            if (displayMode==1){
                if (CommonUtil.isWeixinInstalled(getContext())){

                    downloadAndSaveQr();

                }else {
                    CommonUtil.showToast(ResourceUtil.getString(AppResources.StringResource.no_open_weixin),getContext());
                }
            }else {
                if (CommonUtil.isWeixinInstalled(getContext())){

                    // The mask is shown and the toast started before the name is copied and the
                    // activity finishes.
                    String toast="已经复制公众号"+publicSignal+",长按搜索框，直接粘贴、搜索";
                    maskView.setVisibility(View.VISIBLE);
                    CommonUtil.showToastWithDuration(toast,getContext(),alertTime);
                    CommonUtil.copyToClipboard(getContext(),publicSignal);
                    getActivity().finish();

                }else {
                    CommonUtil.showToast(ResourceUtil.getString(AppResources.StringResource.no_open_weixin),getContext());
                }
            }
        }
    }



    /**
     * 下载并保存图片
     */
    private void downloadAndSaveQr() {
        try {
            // The download runs on the io scheduler and the result is handled on the main thread,
            // because the success path touches views and starts WeChat.
            Observable.just(imagePath)
                    .map(new Function<String, Bitmap>() {
                        @Override
                        public Bitmap apply(String picPath) {
                            return BitmapUtil.downloadBitmap(picPath, getContext());
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Bitmap>() {
                        @Override
                        public void accept(Bitmap bitmap) {
                            try {
                                if (bitmap != null) {

                                    // Only a successful save shows the mask, toasts, opens WeChat
                                    // and finishes; when saveBitmap returns false, nothing more
                                    // happens on this tap.
                                    if (BitmapUtil.saveBitmap(getContext(), bitmap, "qx_code.jpg")) {
                                        maskView.setVisibility(View.VISIBLE);
                                        CommonUtil.showToastWithDuration(getResources().getString(AppResources.StringResource.toast_attention_saoma),
                                                getContext(), alertTime);
                                        CommonUtil.openWeixin(getContext());
                                        getActivity().finish();
                                    }
                                } else {//下载失败
                                    maskView.setVisibility(View.GONE);
                                    CommonUtil.showToast("下载图片失败", getContext());
                                }
                            } catch (Exception exception) {//获取失败
                                // Any exception while saving or updating the UI ends here rather
                                // than in the error consumer, hiding the mask and showing a
                                // fetch-failure toast.
                                maskView.setVisibility(View.GONE);
                                CommonUtil.showToast("获取图片失败", getContext());
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {//下载失败
                            // Errors thrown during the download or elsewhere in the chain end here
                            // and hide the mask.
                            maskView.setVisibility(View.GONE);
                            CommonUtil.showToast("下载图片失败", getContext());
                        }
                    });
        } catch (Exception exception) {
            // Only exceptions thrown while building or subscribing the chain are caught here;
            // later failures go to the consumers above.
            exception.printStackTrace();
        }
    }
}
