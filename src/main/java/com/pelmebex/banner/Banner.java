package com.pelmebex.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pelmebex.banner.listener.BannerListener;
import com.pelmebex.banner.loader.GlideImageLoader;
import com.pelmebex.banner.loader.ImageLoader;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Looping image carousel: pages come from the image list through an image loader, turn every few
 * seconds while auto play runs, and report clicks (1-based) to the banner listener.
 */
public class Banner extends FrameLayout {

    /** setBannerStyle: no indicator. */
    public static final int NOT_INDICATOR = 0;
    /** setBannerStyle: a row of dots, the current one filled. */
    public static final int CIRCLE_INDICATOR = 1;

    private static final int DELAY_TIME = 3000;

    private final BannerViewPager viewPager;
    private final LinearLayout indicator;
    private final DelayedPoster poster = new DelayedPoster();
    private final List<Object> images = new ArrayList<>();
    private ImageLoader imageLoader;
    private BannerListener listener;
    private int bannerStyle = CIRCLE_INDICATOR;
    private boolean autoPlaying;

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            if (images.size() > 1 && autoPlaying) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                poster.postDelayed(nextPage, DELAY_TIME);
            }
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new BannerViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        indicator.setGravity(Gravity.CENTER);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        lp.bottomMargin = dp(8);
        addView(indicator, lp);
        try {
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(viewPager, new BannerScroller(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // the first and last pages are copies; jump to the real page they show
                if (state == ViewPager.SCROLL_STATE_IDLE && images.size() > 1) {
                    int current = viewPager.getCurrentItem();
                    if (current == 0) {
                        viewPager.setCurrentItem(images.size(), false);
                    } else if (current == images.size() + 1) {
                        viewPager.setCurrentItem(1, false);
                    }
                }
            }
        });
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public Banner setImages(List<?> imageUrls) {
        images.clear();
        if (imageUrls != null) {
            images.addAll(imageUrls);
        }
        return this;
    }

    /** The image loader that fills the pages. */
    public Banner setIndicator(ImageLoader loader) {
        return setImageLoader(loader);
    }

    public Banner setImageLoader(ImageLoader loader) {
        imageLoader = loader;
        return this;
    }

    public Banner setBannerStyle(int style) {
        bannerStyle = style;
        return this;
    }

    public Banner setOnBannerListener(BannerListener listener) {
        this.listener = listener;
        return this;
    }

    /** Builds the pages and starts auto play. */
    public Banner start() {
        if (imageLoader == null) {
            imageLoader = new GlideImageLoader();
        }
        viewPager.setAdapter(new LoopAdapter());
        viewPager.setScrollable(images.size() > 1);
        viewPager.setCurrentItem(images.size() > 1 ? 1 : 0, false);
        buildIndicator();
        startAutoPlay();
        return this;
    }

    public void startAutoPlay() {
        poster.removeCallbacks(nextPage);
        autoPlaying = true;
        poster.postDelayed(nextPage, DELAY_TIME);
    }

    public void stopAutoPlay() {
        autoPlaying = false;
        poster.removeCallbacks(nextPage);
    }

    private int realPosition(int pagerPosition) {
        if (images.size() <= 1) {
            return 0;
        }
        return (pagerPosition - 1 + images.size()) % images.size();
    }

    private void buildIndicator() {
        indicator.removeAllViews();
        if (bannerStyle == NOT_INDICATOR || images.size() <= 1) {
            return;
        }
        for (int i = 0; i < images.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(6), dp(6));
            lp.setMargins(dp(3), 0, dp(3), 0);
            indicator.addView(dot, lp);
        }
        updateIndicator();
    }

    private void updateIndicator() {
        int current = realPosition(viewPager.getCurrentItem());
        for (int i = 0; i < indicator.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == current ? Color.WHITE : 0x88ffffff);
            indicator.getChildAt(i).setBackgroundDrawable(dot);
        }
    }

    private class LoopAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return images.size() > 1 ? images.size() + 2 : images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        @SuppressWarnings("unchecked")
        public Object instantiateItem(ViewGroup container, int position) {
            final int real = realPosition(position);
            View view = imageLoader.createView(getContext());
            imageLoader.load(getContext(), images.get(real), view, null);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onBannerClick(real + 1);
                    }
                }
            });
            container.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
