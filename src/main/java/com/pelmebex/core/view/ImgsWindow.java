/*
 * Shows images full-screen in a dialog as swipeable ViewPager pages with a " n / total " counter.
 * The constructor inflates the layout and sizes its container to the display. showImages then adds
 * a pager backed by ImgsBitMapAdapter plus the counter, which a page listener keeps current.
 * showImagesWindow wraps building, filling and showing, and clicking a page dismisses the dialog.
 * ImagesPagerAdapter is a second adapter that pages through URLs, reusing a supplied WebView where
 * one exists for a position.
 */
package com.pelmebex.core.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.pelmebex.common.util.NumberUtils;
import com.pelmebex.core.AppResources;

import java.util.ArrayList;

public class ImgsWindow extends Dialog {

    /**
     * RelativeLayout from the inflated layout; the pager and the counter are both added to it.
     */
    private RelativeLayout container;
    /**
     * Stays null until showImages creates it, which happens after the page listener is registered,
     * so that listener checks for null.
     */
    private TipNumber tipNumber;

    public ImgsWindow(Context context, int theme) {
        super(context, theme);
        initViews();
    }

    /**
     * Does nothing unless the list is non-empty, the listener is non-null and index is not
     * negative; index is not checked against the list size.
     */
    public void showImages(final ArrayList<Bitmap> bitmapContents, int index, View.OnClickListener clickListener) {
        if (bitmapContents != null && bitmapContents.size() > 0 && clickListener != null && index >= 0) {
            ViewPager pager = new ViewPager(getContext());
            pager.setAdapter(new ImgsBitMapAdapter(bitmapContents, clickListener));// 初始化viewPager

            // The page is set before the listener is added, so the starting counter text comes
            // from the explicit setText below rather than from onPageSelected.
            pager.setCurrentItem(index);
            // A limit equal to the page count keeps every built page alive, e.g. all 5 for 5
            // bitmaps.
            pager.setOffscreenPageLimit(bitmapContents.size());

            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int position) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    if (tipNumber != null) {
                        // Position is zero-based, so the second of five pages shows " 2 / 5 ".
                        tipNumber.setText(" " + (position + 1) + " / " + bitmapContents.size() + " ");
                    }
                }
            });

            container.addView(pager);

            // The counter is added after the pager so it draws on top, centered horizontally 80 dp
            // (via dpToHalfPx) below the top.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,
                    android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            lp.setMargins(0, NumberUtils.dpToHalfPx(getContext(), 80.0F), 0, 0);

            tipNumber = new TipNumber(getContext());
            tipNumber.setText(" " + (index + 1) + " / " + bitmapContents.size() + " ");
            tipNumber.backgroundColor = 0x44999999;
            container.addView(tipNumber, lp);
        }
    }

    /**
     * Called from the constructor, so the container exists before showImages. The container's
     * parent must use FrameLayout.LayoutParams or the cast fails; the container is then sized to
     * the display's full pixel width and height. The back key and outside touches cancel the
     * dialog.
     */
    private void initViews() {
        setContentView(AppResources.LayoutRes.layout_images_window);

        container = (RelativeLayout) findViewById(AppResources.IdRes.images_layout);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) container.getLayoutParams();
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        lp.width = dm.widthPixels;
        lp.height = dm.heightPixels;

        container.setLayoutParams(lp);
    }

    /**
     * Returns null when the context or list is null, or when building or showing throws. An empty
     * list or a negative index still shows the dialog, only without a pager.
     */
    public static ImgsWindow showImagesWindow(Context context, final ArrayList<Bitmap> bitmapContents, int index) {
        ImgsWindow dialog = null;
        if (context != null && bitmapContents != null) {
            try {
                dialog = new ImgsWindow(context, AppResources.StyleRes.common_dialog);
                // A final copy lets the anonymous listener dismiss this dialog when a page is
                // clicked.
                final ImgsWindow finalDalog = dialog;
                dialog.showImages(bitmapContents, index, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finalDalog.dismiss();
                    }
                });
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
                dialog = null;
            }
        }

        return dialog;
    }

    /**
     * 图片显示的Adapter类
     *
     */
    public class ImagesPagerAdapter extends PagerAdapter {
        /**
         * webViews may be null or shorter than urls; a page without a WebView loads its URL.
         */
        ImgsWindow owner;
        private View.OnClickListener clickListener;
        private ArrayList<WebView> webViews;
        private ArrayList<String> urls;

        public ImagesPagerAdapter(ArrayList<String> urls, ArrayList<WebView> webViews, View.OnClickListener clickListener) {
            // owner supplies the Context for new image views.
            this.owner = ImgsWindow.this;
            this.urls = urls;
            this.webViews = webViews;
            this.clickListener = clickListener;
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A position with a WebView reuses it; otherwise the URL is loaded into a new
            // NetworkImageView.
            if (webViews != null && webViews.size() > position && webViews.get(position) != null) {
                try {
                    if (clickListener != null) {
                        webViews.get(position).setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                switch (event.getAction()) {
                                case MotionEvent.ACTION_UP:
                                    // Fires the click when the finger lifts and returns false, so
                                    // the WebView still receives the touch.
                                    clickListener.onClick(v);
                                    break;
                                }
                                return false;
                            }
                        });
                    }

                    // An exception here, such as the WebView already having a parent, is printed
                    // and the WebView is returned anyway.
                    container.addView(webViews.get(position));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return webViews.get(position);
            } else {
                String url = urls.get(position);
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    url = "http://" + url;
                }
                NetworkImageView imgContentView = new NetworkImageView(owner.getContext());
                imgContentView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // The loading drawable shows until Volley delivers the image.
                imgContentView.setImageResource(AppResources.DrawableRes.img_loading_text);
                imgContentView.setImageUrl(url, com.pelmebex.core.util.RequestManager.getInstance().getImageLoader());
                imgContentView.setTag(position);
                if (clickListener != null) {
                    imgContentView.setOnClickListener(clickListener);
                }

                container.addView(imgContentView);
                return imgContentView;
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged rebuild every page instead of keeping
            // existing ones.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Assumes the container is the ViewPager; a failed removal is printed.
            try {
                ((ViewPager) container).removeView((View) object);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 显示Bitmap图片的Adapter类
     * 
     */
    public class ImgsBitMapAdapter extends PagerAdapter {
        private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
        private View.OnClickListener clickListener;

        public ImgsBitMapAdapter(ArrayList<Bitmap> bitmaps, View.OnClickListener clickListener) {
            // Holds the caller's list, so the page count follows later changes to it; the list
            // created at the field is replaced.
            this.bitmaps = bitmaps;
            this.clickListener = clickListener;
        }

        @Override
        public int getCount() {
            return bitmaps.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Bitmap bitmap = bitmaps.get(position);
            NetworkImageView imgContentView = new NetworkImageView(getContext());
            imgContentView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            imgContentView.setImageBitmap(bitmap);
            imgContentView.setTag(position);
            if (clickListener != null) {
                imgContentView.setOnClickListener(clickListener);
            }
            container.addView(imgContentView);

            return imgContentView;
        }

        @Override
        public int getItemPosition(Object object) {
            // As in ImagesPagerAdapter, a data change rebuilds every page.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            try {
                ((ViewPager) container).removeView((View) object);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
