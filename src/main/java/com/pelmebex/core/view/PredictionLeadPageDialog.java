/*
 * A full-width dialog that pages through local image files with a swipeable pager, with a next
 * button and a back button. imagePaths maps page positions to file paths; the adapter's page count
 * is its size, and each page loads the file for its position. Next advances one page and closes
 * the dialog on the last page. Back steps back one page and closes on the first. The back icon
 * shows a delete image on page 0 and a back arrow elsewhere, and it is updated both on swipe and
 * on back click.
 */
package com.pelmebex.core.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelmebex.core.AppResources;

import java.io.File;
import java.util.HashMap;

public class PredictionLeadPageDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private HashMap<Integer, String> imagePaths;

    private ViewPagerFixed viewPager;
    private TextView nextView;
    private ImageView backView;

    /**
     * Each position from 0 to size - 1 must be a key in imagePaths, since pages look their paths
     * up by position.
     */
    public PredictionLeadPageDialog(Context context, HashMap<Integer, String> imagePaths) {
        super(context, AppResources.StyleResource.common_dialog);
        this.context = context;
        this.imagePaths = imagePaths;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutResource.dialog_predictionleadpage_layout);
        // The context must be an Activity for this cast; the window width is then set to the
        // display width after the content view is in place.
        Display d = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参值
        p.width = d.getWidth();   //宽度设置为屏幕
        getWindow().setAttributes(p);
        initViews();
    }

    private void initViews() {
        viewPager = (ViewPagerFixed) findViewById(AppResources.IdResource.imgs_viewpager);
        nextView = (TextView) findViewById(AppResources.IdResource.tv_next);
        backView = (ImageView) findViewById(AppResources.IdResource.back_btn);
        ImgBrowerPagerAdapter pagerAdapter = new ImgBrowerPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        nextView.setOnClickListener(this);
        backView.setOnClickListener(this);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updateBackButton(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void updateBackButton(int position) {
        if (position == 0) {
            backView.setImageResource(AppResources.ResourceDrawables.iv_prediction_lead_delete);
        } else {
            backView.setImageResource(AppResources.ResourceDrawables.iv_prediciton_lead_back);
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == AppResources.IdResource.tv_next) {
            int currentItem = viewPager.getCurrentItem();
            // With an empty map neither branch matches, so the click does nothing.
            if (currentItem < (imagePaths.size() - 1)) {
                viewPager.setCurrentItem(++currentItem, true);
            } else if (currentItem == imagePaths.size() - 1) {
                dismiss();
            }
        } else if (v.getId() == AppResources.IdResource.back_btn) {
            int currentItem = viewPager.getCurrentItem();
            if (currentItem == 0) {
                dismiss();
            } else {
                // The icon is updated before the page change; onPageSelected will set the same
                // icon again once the page changes.
                updateBackButton(--currentItem);
                viewPager.setCurrentItem(currentItem, true);
            }
        }
    }

    public class ImgBrowerPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPage(container, position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged instead of
            // keeping the old ones.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return imagePaths.size();
        }

        public View createPage(ViewGroup container, int position) {
            // Inflated without a parent, then added with explicit fill-parent sizes, since no
            // parent layout params are applied at inflation.
            View view = LayoutInflater.from(context).inflate(AppResources.LayoutResource.item_prediction_lead, null);
            ImageView imageView = (ImageView) view.findViewById(AppResources.IdResource.iv_prediction_lead);
            container.addView(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            imageView.setVisibility(View.VISIBLE);
            // Loads the image from a file on local storage, not from a URL.
            Glide.with(context).load(new File(imagePaths.get(position))).into(imageView);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page created in createPage, since that page view is the object the pager
            // holds for it.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }
}
