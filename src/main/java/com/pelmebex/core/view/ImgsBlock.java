/*
 * Lays out a grid of square image cells inside a LinearLayout by measuring and placing its
 * children itself. Images arrive through addImages as Volley network URLs, drawable ids or
 * bitmaps. Each one becomes an ImageView in imageViews with a matching request URL in urls and,
 * when deletable, a delete button in deleteViews, and these three lists are kept at matching
 * positions. getColumnCount, getRowCount and getItemSize turn the image count and the flags into a
 * cell size that onMeasure and onLayout share. Flags and listeners are read as each image is
 * added, so set them before adding.
 */
package com.pelmebex.core.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.pelmebex.common.fragment.ImageBrowseFragment;
import com.pelmebex.common.util.NumberUtils;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.util.AppUtil;

import java.util.ArrayList;

import mango.common.navigation.FragmentSpec;
import mango.common.navigation.TabHostActivity;

/**
 * 显示图片组的Layout类
 */
public class ImgsBlock extends LinearLayout implements View.OnClickListener {

    /**
     * Created at most once by addMoreButton and dropped by reset; in a normal grid with more than
     * nine images it takes the ninth cell.
     */
    private ImageView moreView; // 更多按钮
    /**
     * Images in the order they were added; position i here matches position i in urls and, when
     * deletable, in deleteViews.
     */
    protected ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
    private ArrayList<ImageView> deleteViews = new ArrayList<ImageView>();
    /**
     * One entry per image: the loaded URL with urlMarker swapped for urlReplacement, or an empty
     * string for resource and bitmap images. This list is what the browse screen receives.
     */
    private ArrayList<String> urls = new ArrayList<String>();
    private Paint paint = null;
    private OnAddViewClickListener addViewListener;
    private OnItemViewClickListener itemViewListener;

    /**
     * Set in init from AppUtil.getResizedImageParams(720) and substituted for urlMarker in the
     * stored URLs.
     */
    private String urlReplacement = "";

    /**
     * When true, rows are not capped at three, all images are laid out, and getColumnCount uses a
     * different column rule.
     */
    public boolean bigGrid = false;
    public boolean clickable = true;// 图片是否可点击查看
    public boolean deletable = false;
    public int gap = 0; // 图片之间的宽度、高度间隙
    /**
     * A positive value overrides the computed column count and drives the row count.
     */
    public int fixedColumns = 0;
    public String urlMarker = "";
    /**
     * Subtracted from the width in measuring, added to the height, added to each image's top edge,
     * and used to push each delete button outward past the image corner.
     */
    public int verticalMargin = 0;
    /**
     * Side of each square delete button in pixels; init sets it from 80 dp.
     */
    public int deleteButtonSize = 0;
    /**
     * Receives one Message per delete click, with obj set to the position that was removed.
     */
    private Handler msgHandler;
    private boolean addable = false; // 是否支持批量添加图片
    private int addViewIndex;
    /**
     * Read only by addBitmapView, for bitmap images other than the add view.
     */
    public boolean itemClickable = false;

    /**
     * Not handed to the browse screen, which receives urls. Nothing in this class fills it, so it stays
     * empty unless a caller adds to it.
     */
    private ArrayList<String> browseUrls = new ArrayList<String>(); // 图片浏览界面需要显示的url

    public ImgsBlock(Context context) {
        super(context);
        init();
    }

    public ImgsBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Only the null check runs when an image is added, and the listener itself is read at click
     * time. It must therefore be set before addImages for the add view to get a click handler.
     */
    public void setOnAddViewClidkListner(OnAddViewClickListener onAddViewClickListener) {
        this.addViewListener = onAddViewClickListener;
    }

    public void setOnItemViewClidkListner(OnItemViewClickListener onItemViewClickListener) {
        this.itemViewListener = onItemViewClickListener;
    }

    public void setMsgHandler(Handler msgHandler) {
        this.msgHandler = msgHandler;
    }

    /**
     * Runs from both constructors so that gap, deleteButtonSize and urlReplacement have values
     * before any image is added, then empties the block with reset.
     */
    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        gap = NumberUtils.dpToHalfPx(getContext(), 12.0F);
        deleteButtonSize = NumberUtils.dpToHalfPx(getContext(), 80.0F);

        urlReplacement = AppUtil.getResizedImageParams(720);
        reset();
    }

    /**
     * Copies the list into an array and adds the entries as bitmap images after any existing ones;
     * a null list does nothing.
     */
    public void addBitmaps(ArrayList<Bitmap> bitmaps, boolean reset) {
        if (bitmaps != null) {
            Bitmap[] tempBitmaps = new Bitmap[bitmaps.size()];
            int i = 0;
            for (Bitmap bitmap : bitmaps) {
                tempBitmaps[i] = bitmap;
                i++;
            }

            addImages(null, null, tempBitmaps);
        }
    }

    /**
     * 批量添加ImageView
     */
    public void addImages(String[] imgResUrls, int[] imgResIds, Bitmap[] imgBitmaps) {
        // Numbering starts at the current image count so tags continue from earlier calls. With
        // three images already present, the first new one gets tag 3, which onClick uses as its
        // browse position.
        int index = imageViews.size();
        // 添加图片--网络图片
        if (imgResUrls != null && imgResUrls.length > 0) {
            for (int i = 0; i < imgResUrls.length; i++) {
                NetworkImageView imageView = new NetworkImageView(getContext());
                String url = imgResUrls[i];
                if (!TextUtils.isEmpty(url)) {
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        url = "http://" + url;
                    }

                    // The marker is appended here and read back through getImageURL in
                    // addImageView, where it is swapped for urlReplacement in the stored URL.
                    imageView.setImageUrl(url + urlMarker, com.pelmebex.core.util.RequestManager.getInstance().getImageLoader());

                    addImageView(imageView, index);
                }
                index++;
            }

            // Each input kind checks its own length, but addMoreButton creates the button only
            // once, so several long arrays still produce one button.
            if (imgResUrls.length > 9) {
                addMoreButton();
            }
        }

        // 添加图片--本地资源
        if (imgResIds != null && imgResIds.length > 0) {
            for (int i = 0; i < imgResIds.length; i++) {
                ImageView imageView = new ImageView(getContext());
                int imgResId = imgResIds[i];
                // Ids of zero or below are skipped and do not use up a tag.
                if (imgResId > 0) {
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setImageResource(imgResId);

                    addImageView(imageView, index);
                    index++;
                }
            }

            if (imgResIds.length > 9) {
                addMoreButton();
            }
        }

        // 添加图片--Bitmap
        if (imgBitmaps != null && imgBitmaps.length > 0) {
            for (int i = 0; i < imgBitmaps.length; i++) {
                ImageView imageView = new ImageView(getContext());
                Bitmap imgBtimap = imgBitmaps[i];
                if (imgBtimap != null) {
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setImageBitmap(imgBtimap);

                    // Bitmaps go through addBitmapView, which can also attach the item click
                    // listener.
                    addBitmapView(imageView, index, imgBtimap);

                    index++;
                }
            }

            if (imgBitmaps.length > 9) {
                addMoreButton();
            }
        }
    }

    /**
     * 添加最多显示9张图标志
     */
    public void addMoreButton() {
        if (moreView == null) {
            moreView = new ImageView(getContext());
            moreView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            moreView.setImageResource(AppResources.DrawableRes.img_more);
            addView(moreView);
        }
    }

    /**
     * 添加ImageView
     */
    public void addImageView(ImageView imageView, int index) {
        // A null view or a negative index is ignored, and all lists stay untouched.
        if (imageView != null && index >= 0) {
            imageViews.add(imageView);
            String url = "";
            if (imageView instanceof NetworkImageView) {
                // Reads back the URL given to setImageUrl, marker included.
                url = ((NetworkImageView) imageView).getImageURL().trim();
            }

            String requestUrl = url;
            // The swap needs a non-empty marker that the URL actually contains; otherwise the URL
            // is stored as it was loaded.
            if (!TextUtils.isEmpty(urlMarker) && !TextUtils.isEmpty(url) && url.contains(urlMarker)) {
                requestUrl = url.replace(urlMarker, urlReplacement);
            }

            urls.add(requestUrl);
            addView(imageView);
            imageView.setTag(index);
            if (addable && index == addViewIndex && addViewListener != null) {
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addViewListener.onAddViewClick(v);
                    }
                });
            }

            // setOnClickListener replaces any earlier listener, so when clickable is true the
            // browse handler wins over the add-view handler set just above.
            if (clickable) {
                imageView.setOnClickListener(this);
            }
            // Creating the button right after the image keeps deleteViews at the same positions as
            // imageViews.
            addDeleteButton(index);
        }
    }

    /**
     * 添加ImageView
     */
    public void addBitmapView(ImageView imageView, int index, Bitmap bitmap) {
        // Works like addImageView, with one extra listener step for itemClickable.
        if (imageView != null && index >= 0) {
            imageViews.add(imageView);
            String url = "";
            if (imageView instanceof NetworkImageView) {
                url = ((NetworkImageView) imageView).getImageURL().trim();
            }

            String requestUrl = url;
            if (!TextUtils.isEmpty(urlMarker) && !TextUtils.isEmpty(url) && url.contains(urlMarker)) {
                requestUrl = url.replace(urlMarker, urlReplacement);
            }

            urls.add(requestUrl);
            addView(imageView);
            imageView.setTag(index);
            if (addable && index == addViewIndex && addViewListener != null) {
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addViewListener.onAddViewClick(v);
                    }
                });
            }

            // This check and the add-view check exclude each other on index, but the clickable
            // step below still replaces whichever one was set.
            if (itemClickable && index != addViewIndex && itemViewListener != null) {
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemViewListener.onItemViewClick(v);
                    }
                });
            }

            if (clickable) {
                imageView.setOnClickListener(this);
            }
            addDeleteButton(index);
        }
    }

    /**
     * 为新增ImageView添加删除按钮
     */
    private void addDeleteButton(int index) {
        // Nothing is created unless deletable is true when the image is added. A button for the
        // add view is created but hidden, so positions still line up.
        if (deletable && index >= 0) {
            ImageView button = new ImageView(getContext());
            if (addable && index == addViewIndex) {
                button.setVisibility(View.GONE);
            }
            button.setImageResource(AppResources.DrawableRes.delete_image);
            button.setTag(index);
            addView(button);

            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // This uses the button's current position in deleteViews, which follows the
                    // shifts after earlier removals, and removeImage swallows any out-of-range
                    // exception.
                    int index = deleteViews.indexOf(arg0);
                    removeImage(index);
                    requestLayout();

                    if (msgHandler != null) {
                        Message msg = new Message();
                        // obj is the list position found at click time, not the button's tag, so
                        // after earlier deletions the two can differ. It is -1 if the button was
                        // not found.
                        msg.obj = index;
                        msgHandler.sendMessage(msg);
                    }
                }
            });
            // Its place in this list is what the click listener looks up.
            deleteViews.add(button);
        }
    }

    /**
     * 返回一行图片的数量
     */
    public int getColumnCount() {
        // Starts from four columns, and fixedColumns wins when positive. Otherwise four or fewer
        // images use one column each, so 3 images give 3 columns and none give 0. Beyond four, a
        // normal grid uses three columns for 6 images, for 9 or more, and for 5, else four (7 and
        // 8 give 4). A big grid uses three for 6 and for counts one over a multiple of four, such
        // as 5, 9 and 13, else four (10 gives 4).
        int columnCount = 4;
        if (fixedColumns > 0) {
            columnCount = fixedColumns;
        } else {
            int imgCount = imageViews.size();
            if (imgCount <= columnCount) {
                columnCount = imgCount;
            } else {
                if (bigGrid) {
                    if (imgCount % columnCount == 1 || imgCount == 6) {
                        columnCount = 3;
                    }
                } else {
                    if (imgCount >= 9 || imgCount == 6) {
                        columnCount = 3;
                    } else if (imgCount % columnCount == 1) {
                        columnCount = 3;
                    }
                }
            }
        }

        return columnCount;
    }

    /**
     * 返回图片的行数
     */
    public int getRowCount() {
        // With fixedColumns, rows are the count divided by the columns and rounded up, capped at
        // three unless bigGrid: 7 images in 3 columns give 3 rows, and 10 give 4, cut to 3.
        // Without it, up to 4 images use one row and up to 8 use two. Beyond that a normal grid
        // shows three rows, while a big grid rounds up count over getColumnCount: 10 images in 4
        // columns give 3 rows, and 13 in 3 give 5.
        int rowCount = 0;
        int imgCount = imageViews.size();
        if (fixedColumns > 0) {
            rowCount = imgCount / fixedColumns;
            if (imgCount % fixedColumns != 0) { // 如果imgCount不能被整除
                rowCount++;
            }

            // Same as !bigGrid.
            if (true != bigGrid) {// 非big grid情况
                if (rowCount > 3) {// 最多显示三行
                    rowCount = 3;
                }
            }
        } else {
            if (imgCount <= 0) { // 没有图片
                rowCount = 0;
            } else if (imgCount <= 4) { // 只有一行时容易处理
                rowCount = 1;
            } else if (imgCount <= 8) { // 只有两行
                rowCount = 2;
            } else {
                if (bigGrid) {
                    rowCount = imgCount / getColumnCount();
                    if (imgCount % getColumnCount() != 0) { // 如果imgCount不能被整除
                        rowCount++;
                    }

                } else { // 非big grid情况
                    rowCount = 3; // 最多显示三行
                }
            }
        }

        return rowCount;
    }

    /**
     * 计算每个item显示的图片的宽度
     */
    public int getItemSize(int layoutWidth) {
        // realWidth is what remains after the gaps between columns and the side padding. With
        // width 1000, gap 20, no padding and 5 images (3 columns) it is 960, giving 320 per item.
        // A single image without fixed columns has one column, so no gap is taken, and gets half
        // of realWidth. The follow-up check changes the result only when realWidth is negative.
        int realWidth = layoutWidth - gap * (getColumnCount() - 1) - getPaddingLeft() - getPaddingRight();
        int itemSize = 0;
        if (imageViews.size() <= 0) {
            itemSize = 0;
        } else if (imageViews.size() == 1) {
            if (fixedColumns > 0) {
                itemSize = realWidth / fixedColumns;
            } else {
                itemSize = realWidth / 2;
                if (realWidth < itemSize) {
                    itemSize = realWidth;
                }
            }
        } else {
            itemSize = realWidth / getColumnCount();
        }

        return itemSize;
    }

    /**
     * 移除所有子view
     */
    public void reset() {
        // Clears the three lists and the more button along with the child views, so no list entry
        // outlives its view; flags and listeners are kept.
        imageViews.clear();
        urls.clear();

        deleteViews.clear();
        moreView = null;

        removeAllViews();
    }

    /**
     * 移除一个图片
     */
    public void removeImage(int index) {
        // Removes position index from imageViews, urls and deleteViews in that order; any
        // exception is printed and stops the remaining steps. It does not request a new layout;
        // the delete button's listener does that.
        try {
            removeView(imageViews.get(index));
            imageViews.remove(index);
            urls.remove(index);

            removeView(deleteViews.get(index));
            deleteViews.remove(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取子view
     */
    public ArrayList<ImageView> getSubItems() {
        // Returns the live list rather than a copy, so a caller's changes alter what is measured
        // and laid out.
        return imageViews;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without images, the default LinearLayout measurement applies.
        if (imageViews.size() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // 这里测量每个item的宽高
            int layoutWidth = MeasureSpec.getSize(widthMeasureSpec);
            // Continuing the getItemSize example, 5 images at width 1000 with gap 20 and no
            // padding or margin give item 320 and 2 rows. The height is then 2*320 + 2*20 = 680,
            // with a gap counted below the last row too.
            int itemSize = getItemSize(layoutWidth - verticalMargin);

            // 根据行数和图片大小，计算自身高度
            int layoutHeight = getPaddingTop() + getPaddingBottom() + getRowCount() * itemSize + gap * getRowCount()
                    + verticalMargin;

            // A single image is measured at half the item size unless columns are fixed, and
            // getItemSize already halved realWidth, so a realWidth of 1000 gives a measured 250.
            if (imageViews.size() == 1) {
                ImageView imageView = imageViews.get(0);
                if (fixedColumns > 0) {
                    imageView.measure(MeasureSpec.makeMeasureSpec(itemSize / 1, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(itemSize / 1, MeasureSpec.EXACTLY));
                } else {
                    imageView.measure(MeasureSpec.makeMeasureSpec(itemSize / 2, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(itemSize / 2, MeasureSpec.EXACTLY));
                }
            } else {
                for (int i = 0; i < imageViews.size(); i++) {
                    ImageView imageView = imageViews.get(i);
                    imageView
                            .measure(MeasureSpec.makeMeasureSpec(itemSize, MeasureSpec.EXACTLY),
                                    MeasureSpec.makeMeasureSpec(itemSize, MeasureSpec.EXACTLY));
                }

                // The more button is measured as a normal cell only in the multi-image branch.
                if (moreView != null) {// 测量更多按钮的尺寸
                    moreView.measure(MeasureSpec.makeMeasureSpec(itemSize, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(itemSize, MeasureSpec.EXACTLY));
                }
            }

            // Delete buttons get their fixed square size whatever the image count.
            for (int i = 0; i < deleteViews.size(); i++) {
                ImageView deleteImgBtn = deleteViews.get(i);
                deleteImgBtn.measure(MeasureSpec.makeMeasureSpec(deleteButtonSize, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(deleteButtonSize, MeasureSpec.EXACTLY));
            }

            // The width taken is the spec's size whatever its mode.
            setMeasuredDimension(layoutWidth, layoutHeight);
        }
    }

    /**
     * Has effect only while the more button exists, that is, after more than nine images were
     * added and before reset.
     */
    public void setClickLisenerForImgMore(OnClickListener listener) {
        if (moreView != null && listener != null) {
            moreView.setOnClickListener(listener);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Images run left to right from the padding, each pushed down by verticalMargin, and wrap
        // after column columnCount - 1. With 5 images, 3 columns, item 320 and gap 20, the left
        // edges are 0, 340, 680, 0, 340 and the second row starts 340 lower.
        int columnIndex = 0;

        int topPos = getPaddingTop();
        int leftPos = getPaddingLeft();

        if (imageViews.size() <= 0) {
            super.onLayout(changed, l, t, r, b);
        } else {
            int layoutWidth = getMeasuredWidth();
            // Recomputes the item size from the measured width the same way onMeasure did, so both
            // use the same cell size.
            int itemSize = getItemSize(layoutWidth - verticalMargin);

            if (imageViews.size() == 1) {
                ImageView imageView = imageViews.get(0);
                // The single image sits at the padding corner as a full item-size square.
                imageView.layout(leftPos + 0, topPos + verticalMargin, leftPos + itemSize, topPos + itemSize
                        + verticalMargin);

                layoutDeleteButton(0);
            } else {
                int columnCount = getColumnCount();
                // With more than nine images in a normal grid, only the first eight are placed and
                // the more button takes the ninth cell. For this count the grid has three columns,
                // so that cell is row three, column three; images from position 8 on are not laid
                // out.
                if (!bigGrid && imageViews.size() > 9) { // 只显示9个图片
                    for (int i = 0; i < 8; i++) {
                        ImageView imageView = imageViews.get(i);

                        imageView.layout(leftPos + 0, topPos + verticalMargin, leftPos + itemSize, topPos + itemSize
                                + verticalMargin);

                        leftPos += (itemSize + gap);

                        columnIndex = (i) % columnCount;
                        if (columnIndex == columnCount - 1) {
                            leftPos = getPaddingLeft();
                            topPos += (itemSize + gap);
                        }

                        // Runs after the image's layout because it reads the image's right and top
                        // edges.
                        layoutDeleteButton(i);
                    }

                    if (moreView != null) { // 布局'更多'按钮
                        moreView.layout(leftPos + 0, topPos + verticalMargin, leftPos + itemSize, topPos + itemSize
                                + verticalMargin);
                    }
                } else {
                    for (int i = 0; i < imageViews.size(); i++) {
                        ImageView imageView = imageViews.get(i);
                        imageView.layout(leftPos + 0, topPos + verticalMargin, leftPos + itemSize, topPos + itemSize
                                + verticalMargin);
                        leftPos += (itemSize + gap);

                        columnIndex = (i) % columnCount;
                        if (columnIndex == columnCount - 1) {
                            leftPos = getPaddingLeft();
                            topPos += (itemSize + gap);
                        }

                        layoutDeleteButton(i);
                    }
                }
            }
        }
    }

    private void layoutDeleteButton(int i) {
        if (deletable) {
            // Needs deleteViews to hold position i whenever deletable is true, which
            // addDeleteButton provides for images added while deletable was set.
            ImageView imageView = imageViews.get(i);
            ImageView deleteImgBtn = deleteViews.get(i);

            // Puts the button's top-right corner at the image's top-right corner, pushed out by
            // verticalMargin. Image right 320, top 0, size 40 and margin 10 give bounds 290, -10,
            // 330, 30.
            int left = imageView.getRight() - deleteButtonSize + verticalMargin;
            int top = imageView.getTop() - verticalMargin;
            int right = imageView.getRight() + verticalMargin;
            int bottom = imageView.getTop() + deleteButtonSize - verticalMargin;
            deleteImgBtn.layout(left, top, right, bottom);
        }
    }

    /**
     * Opens ImageBrowseFragment through TabHostActivity, passing the urls list and the view's tag
     * as the starting position. The tag is the Integer set when the image was added; any
     * exception, such as a missing tag, is printed and the click does nothing.
     */
    @Override
    public void onClick(View v) {
        try {
            if (clickable) {
                TabHostActivity.startWithFragmentSpec(
                        getContext(),
                        new FragmentSpec(ImageBrowseFragment.class).putInt("item_type",
                                201).putInt("item_position",
                                (Integer) v.getTag()).putSerializable("item_list", urls));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 批量添加新图片的callback
     */
    public interface OnItemViewClickListener {
        /**
         * Invoked from bitmap images other than the add view when itemClickable is set and
         * clickable is false.
         */
        public void onItemViewClick(View view);
    }

    /**
     * 单个View的点击事件的callback
     */
    public interface OnAddViewClickListener {
        /**
         * Invoked from the image at addViewIndex when addable is set, unless clickable replaced
         * that listener.
         */
        public void onAddViewClick(View view);
    }
}
