/*
 * Lets the user draw on a photo and then save the result, either returning the file path to the
 * caller or opening the publish screen with it. readArguments loads the last pen color and size
 * from the cache, plus the photo path and flags from the arguments. initViews restores those
 * settings on the CompileView and wires up the clear, size, color and done controls. The photo is
 * decoded only after the first global layout, at the container's size, and applyBitmap then fits
 * the CompileView to it. Pen choices are written back to the cache so the next session starts with
 * them, and onDestroy recycles the decoded bitmap.
 */
package com.pelmebex.common.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmebex.common.model.SendAwardBean;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.stats.StaticsReportAgent;
import com.pelmebex.core.util.CacheUtil;
import com.pelmebex.core.util.FileUtils;
import com.pelmebex.core.view.compileview.CompileView;
import com.pelmebex.publish.PublishActivity;

import java.io.File;

import mango.common.navigation.TabHostActivity;

/**
 * 编辑图片界面
 * 主要完成：编辑图片
 */
public class CompileBitmapFragment extends FragmentBase {


    /*************************** View ****************************/
    /** 真正的图片View*/
    private CompileView compileView;

    /** 点击之后浮出调色板 */
    private LinearLayout colorGroup;//颜色点击容器

    /**
     * Preview of the current pen color, shown as the top drawable of the color button.
     */
    private TextView colorPreview; //选中color

    /**
     * Container whose measured width and height are the target size for decoding the photo.
     */
    private View groupView;

    /** 图片数据*/
    private Bitmap bitmap;           // 图片
    /*************************** variable-local ****************************/

    /** 存储当前的颜色下标*/
    private int colorIndex;

    /** 存储当前的画笔大小下标*/
    private int sizeIndex;

    /** 为 true 时把图片路径回传给调用界面 */
    private boolean returnResult;

    /**
     * Award data passed in as "data"; it is used only on the publish path, for non-lottery edits.
     */
    private SendAwardBean awardBean;

    /**
     * Also selects which statistics event the done button reports.
     */
    private boolean isLottery; //是否来自编辑抽奖图

    /** 调色板状态*/
    private boolean paletteOpen;//调色板开启标志位

    /**
     * Path of the photo to edit, taken from the "bitmap" argument.
     */
    private String bitmapPath;//图片路径

    /*************************** variable-data ****************************/
    /** 一组对应的颜色值 */
    private int[] colorValues = new int[]{Color.rgb(210, 64, 64),
            Color.rgb(232, 122, 67),
            Color.rgb(254, 191, 1), Color.rgb(78, 165, 82),
            Color.rgb(79, 182, 171), Color.rgb(69, 133, 169),
            Color.rgb(139, 93, 182)};

    /**
     * Runs parallel to colorValues, so index i gives the preview drawable for colorValues[i]. Both
     * arrays are indexed by child position inside colorGroup, so the group must not have more than
     * seven children.
     */
    private int[] colorDrawableIds = {AppResources.DrawableRes.comp_red,
            AppResources.DrawableRes.comp_orange,
            AppResources.DrawableRes.comp_yellow,
            AppResources.DrawableRes.comp_green,
            AppResources.DrawableRes.comp_cyan,
            AppResources.DrawableRes.comp_blue,
            AppResources.DrawableRes.comp_purple};


    /***************************************view-main********************************************/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ((TabHostActivity) getActivity()).setEnableGesture(false);
        View view = inflater.inflate(AppResources.LayoutRes.fragment_compile, container, false);
        readArguments(view);
        initViews(view);
        return view;
    }


    private void initViews(View view) {
        //虚拟图片view
        compileView = (CompileView) view.findViewById(AppResources.IdRes.compview);
        //调色板View
        colorPreview = (TextView) view.findViewById(AppResources.IdRes.color);
        colorGroup = (LinearLayout) view.findViewById(AppResources.IdRes.ll_comp_group);

        //如果colorIndex小于颜色数量
        if (colorIndex < colorValues.length){
            // Restores the saved color, and shows its preview icon and the marker (first child) of
            // the matching swatch.
            compileView.setPaintColor(colorValues[colorIndex]);
            Drawable dhwdrawable = getResources().getDrawable(colorDrawableIds[colorIndex]);
            dhwdrawable.setBounds(0, 0,
                    dhwdrawable.getMinimumWidth(),
                    dhwdrawable.getMinimumHeight());
            colorPreview.setCompoundDrawables(null, dhwdrawable, null, null);
            ((LinearLayout)colorGroup.getChildAt(colorIndex)).getChildAt(0).setVisibility(View.VISIBLE);
        }else {
            // A saved index beyond the seven colors falls back to the first color, with no preview
            // icon and no marker shown.
            compileView.setPaintColor(colorValues[0]);
        }
        //宽度调节View
        final TextView sizeView = (TextView) view.findViewById(AppResources.IdRes.size);
        //调色板颜色View
        final TextView colorView = (TextView) view.findViewById(AppResources.IdRes.color);
        // The three width icons: normal for width 10, center for 20 and bold for 40, matching
        // sizeIndex 0, 1 and 2.
        final Drawable dw0drawable = getResources().getDrawable(AppResources.DrawableRes.comp_normal);
        final Drawable dw1drawable = getResources().getDrawable(AppResources.DrawableRes.comp_center);
        final Drawable dw2drawable = getResources().getDrawable(AppResources.DrawableRes.comp_bold);
        dw0drawable.setBounds(0, 0, dw0drawable.getMinimumWidth(), dw0drawable.getMinimumHeight());
        dw1drawable.setBounds(0, 0, dw0drawable.getMinimumWidth(), dw1drawable.getMinimumHeight());
        dw2drawable.setBounds(0, 0, dw0drawable.getMinimumWidth(), dw2drawable.getMinimumHeight());
        // 按画笔大小设置宽度和图标
        switch (sizeIndex) {
            case 0:
                compileView.setPaintWidth(10);
                sizeView.setCompoundDrawables(null, dw0drawable, null, null);
                break;
            case 1:
                compileView.setPaintWidth(20);
                sizeView.setCompoundDrawables(null, dw1drawable, null, null);
                break;
            case 2:
                compileView.setPaintWidth(40);
                sizeView.setCompoundDrawables(null, dw2drawable, null, null);
                break;
            // Any other saved value is treated as the thin pen.
            default:
                compileView.setPaintWidth(10);
                sizeView.setCompoundDrawables(null, dw0drawable, null, null);
                break;
        }

        groupView = view.findViewById(AppResources.IdRes.rl_group);
        //创建View树监听器   监听布局信息
        ViewTreeObserver observer;
        observer = groupView.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // The listener is removed first, so the decode runs once, on the first layout,
                // when groupView has its real width and height.
                groupView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // The container's current width and height are passed as the target size for
                // decoding the photo at bitmapPath.
                bitmap = CacheUtil.decodeSampledBitmap(getActivity(), bitmapPath, groupView.getWidth(), groupView.getHeight());//获得动态适应父容器的bitmap
                if (bitmap == null) {
                    // An unreadable or empty photo file decodes to null; leave the editor instead
                    // of crashing in applyBitmap.
                    Toast.makeText(getActivity(), "图片加载失败", Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                    return;
                }
                applyBitmap();
            }
        });

        view.findViewById(AppResources.IdRes.clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 清空编辑
                compileView.clear();
            }
        });
        sizeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cycles thin, medium, bold, then thin again, with the branch using the value
                // before the increment. With sizeIndex 0, flag is 0, so the pen becomes 20 and the
                // cache gets 1. The next click gives flag 1, pen 40 and cache 2, and the one after
                // gives flag 2, pen 10 and cache 0. sizeIndex itself keeps growing (3, 4 and on),
                // but % 3 keeps flag between 0 and 2, and the cached value is what readArguments
                // loads next time.
                int flag = sizeIndex++ % 3;
                if (flag == 0) {
                    sizeView.setCompoundDrawables(null, dw1drawable, null, null);
                    Toast.makeText(getActivity(), "中", Toast.LENGTH_SHORT).show();
                    compileView.setPaintWidth(20);
                    CacheUtil.putInt(getActivity(), "compilebitmap_sizeflag_o", 1);
                } else if (flag == 1) {
                    sizeView.setCompoundDrawables(null, dw2drawable, null, null);
                    Toast.makeText(getActivity(), "粗", Toast.LENGTH_SHORT).show();
                    compileView.setPaintWidth(40);
                    CacheUtil.putInt(getActivity(), "compilebitmap_sizeflag_o", 2);
                } else if (flag == 2) {
                    sizeView.setCompoundDrawables(null, dw0drawable, null, null);
                    Toast.makeText(getActivity(), "细", Toast.LENGTH_SHORT).show();
                    compileView.setPaintWidth(10);
                    CacheUtil.putInt(getActivity(), "compilebitmap_sizeflag_o", 0);
                }
            }
        });

        // The shared title-bar button becomes this screen's done button.
        TextView btn = (TextView) view.findViewById(AppResources.IdRes.set_btn);
        btn.setVisibility(View.VISIBLE);
        btn.setText("完成");
        btn
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isLottery){
                            StaticsReportAgent.getInstance().report("publish_flaunt_lottery", "process_graph", "publish_edit_photo");
                        }else {
                            StaticsReportAgent.getInstance().report("publish_flaunt_award", "process_graph", "publish_edit_photo");
                        }

                        // Saves compileView's bitmap to a file whose name is built from
                        // SystemClock.currentThreadTimeMillis plus ".jpg"; both branches below
                        // pass on its absolute path.
                        File file = FileUtils.saveBitmap(getActivity(),compileView.getBitmap(), SystemClock.currentThreadTimeMillis() + ".jpg");
                        //回传结果至编辑界面
                        if (returnResult) {
                            // Result mode: the caller gets the saved path under "imgpath" with
                            // RESULT_OK.
                            Intent i = new Intent();
                            i.putExtra("imgpath", file.getAbsolutePath());
                            getActivity().setResult(Activity.RESULT_OK, i);
                        } else {
                            //跳转发布界面
                            StaticsReportAgent.getInstance().report("publish_flaunt_lottery", "process_graph", "publish_edit");
                            // Publish mode: type 3 is sent with the award bean for a non-lottery
                            // edit that has one, and type 4 is sent otherwise.
                            Intent intent = new Intent(getActivity(),
                                    PublishActivity.class);
                            intent.putExtra("bitmapfile",
                                    file.getAbsolutePath());
                            if (!isLottery && awardBean != null){
                                intent.putExtra("type", 3);
                                intent.putExtra("data",awardBean);
                            }else {
                                intent.putExtra("type", 4);
                            }
                            getActivity().startActivity(intent);
                        }
                        //结束当前activity
                        getActivity().finish();
                    }
                });

        //调色板监听
        colorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the palette between shown and hidden.
                paletteOpen = !paletteOpen;
                if (paletteOpen)
                    colorGroup.setVisibility(View.VISIBLE);
                else
                    colorGroup.setVisibility(View.GONE);
            }
        });

        // One listener serves every swatch and finds the tapped one by its view id.
        ColorClickListener colorListener = new ColorClickListener();
        for (int i = 0; i < colorGroup.getChildCount(); i++)
            colorGroup.getChildAt(i).setOnClickListener(colorListener);

    }

    @Override
    public String getPageName() {
        return "editor_picture";
    }
    
    /**
     * Must run only after bitmap is set. It sizes compileView to the bitmap's pixel width and
     * height so the drawing area matches the photo, and the cast assumes compileView sits in a
     * RelativeLayout.
     */
    private void applyBitmap() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) compileView.getLayoutParams();
        lp.width = bitmap.getWidth();
        lp.height = bitmap.getHeight();
        compileView.setLayoutParams(lp);
        compileView.setBitmapBackGround(bitmap);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the decoded photo's pixels; bitmap stays null if the layout callback never decoded
        // one.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    /**
     * The cache holds the last pen color and size, and the arguments give the award bean, the
     * lottery and result flags, and the photo path. This also sets the title, which needs the
     * inflated view.
     */
    private void readArguments(View view) {
        colorIndex = CacheUtil.getInt2(getActivity(), "compilebitmap_position_o");
        sizeIndex = CacheUtil.getInt2(getActivity(), "compilebitmap_sizeflag_o");
        awardBean = getArguments().getParcelable("data");
        isLottery = getArguments().getBoolean("iscompile");
        setupTitle(view, "编辑图片");
        returnResult = getArguments().getBoolean("resultfalg");
        bitmapPath = getArguments().getString("bitmap");
    }

    class ColorClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Goes through all swatches, hiding every marker, then shows the marker of the one
            // whose id matches. That swatch's index becomes the pen color, the preview and the
            // cached choice, and a view with no matching id only hides the markers.
            int id = v.getId();
            for (int i = 0; i < colorGroup.getChildCount(); i++) {
                LinearLayout ll = (LinearLayout) colorGroup.getChildAt(i);
                ll.getChildAt(0).setVisibility(View.INVISIBLE);
                if (id == ll.getId()) {
                    ll.getChildAt(0).setVisibility(View.VISIBLE);
                    compileView.setPaintColor(colorValues[i]);
                    Drawable colorDrawable = getResources().getDrawable(colorDrawableIds[i]);
                    colorDrawable.setBounds(0, 0,
                            colorDrawable.getMinimumWidth(),
                            colorDrawable.getMinimumHeight());
                    colorPreview.setCompoundDrawables(null, colorDrawable, null, null);
                    CacheUtil.putInt(getActivity(), "compilebitmap_position_o", i);
                }
            }

            // The palette is open when a swatch is tapped, so this toggle closes it after a
            // choice.
            paletteOpen = !paletteOpen;
            if (paletteOpen)
                colorGroup.setVisibility(View.VISIBLE);
            else
                colorGroup.setVisibility(View.GONE);
        }
    }


}
