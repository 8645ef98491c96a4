/*
 * Lists strings as tappable rows separated by divider lines and reports the index of the tapped
 * row to an ItemSelectListener. setItems inflates one row per string and tags it with its
 * position; the row's click handler reads that tag back and forwards it. showPopList puts a dialog
 * together but leaves showing it to the caller.
 */
package com.pelmebex.core.view;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmebex.core.AppResources;
import com.pelmebex.core.util.AppUtil;

import java.util.ArrayList;

public class CommonPopList extends Dialog {

    private ImageView iconView;
    private TextView titleView;
    private LinearLayout contentsLayout;
    /**
     * May be null, or set after setItems: the row handlers read this field at click time, so a
     * later setItemClickListener still takes effect.
     */
    private ItemSelectListener itemClickListener;
    private LinearLayout dialogLayout;

    public CommonPopList(Context context) {
        super(context);
        initViews(context);
    }

    public CommonPopList(Context context, int theme) {
        super(context, theme);
        initViews(context);
    }

    /**
     * Like CommonDialog, the root is sized to the full display width in pixels with wrap-content
     * height.
     */
    private void initViews(Context context) {
        setContentView(AppResources.LayoutRes.common_poplist);

        setCancelable(true);
        setCanceledOnTouchOutside(true);
        dialogLayout = findViewById(AppResources.IdRes.dialog_layout);
        contentsLayout = findViewById(AppResources.IdRes.contents_layout);
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(displayMetrics.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogLayout.setLayoutParams(lp);

        iconView = findViewById(AppResources.IdRes.icon_view);
        titleView = findViewById(AppResources.IdRes.title_view);
    }

    public void setTitleText(String text) {
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    /**
     * A null or empty list is ignored and keeps any rows already shown; otherwise the old rows are
     * removed first, so a second call replaces the list.
     */
    public void setItems(ArrayList<String> items) {
        if (items != null && items.size() > 0) {
            LayoutInflater inflater =  LayoutInflater.from(getContext());
            contentsLayout.removeAllViews();
            for (int i = 0; i < items.size(); i++) {
                // Each row reuses the news_item layout with its subtitle hidden and its title at
                // 18 sp; inflating with a null parent drops the layout params declared on the XML
                // root.
                LinearLayout view = (LinearLayout) inflater.inflate(AppResources.LayoutRes.news_item, null);
                TextView tv = view.findViewById(AppResources.IdRes.title);
                tv.setText(items.get(i));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The tag is the row position set below, unboxed from an Integer. A
                            // click does not dismiss the dialog, so the listener must do that if
                            // it wants the dialog closed.
                            int index = (int)v.getTag();
                            if (itemClickListener != null && index >= 0){
                                itemClickListener.onItemSelected(index);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Setting the tag after the listener works because the tag is read only when the
                // row is clicked.
                view.setTag(i);
                AppUtil.setChildVisibility(view, AppResources.IdRes.subtitle, View.GONE);

                contentsLayout.addView(view);
                // A divider goes between rows but not after the last, so three items give five
                // children: item, line, item, line, item.
                if (i < items.size() - 1){
                    View split = new View(getContext());
                    split.setBackgroundResource(AppResources.DrawableRes.line9);
                    contentsLayout.addView(split);
                }
            }
        }
    }

    public void setItemClickListener(ItemSelectListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Returns the dialog without showing it, so callers must call show. Any failure while building
     * is printed and null is returned.
     */
    public static CommonPopList showPopList(Context context, String title, ArrayList<String> items, ItemSelectListener listener) {
       try {
            CommonPopList dialog = new CommonPopList(context, AppResources.StyleRes.common_dialog);
            dialog.setTitleText(title);
            dialog.setItems(items);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            dialog.setItemClickListener(listener);
            return dialog;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * position is the zero-based index into the list passed to setItems.
     */
    public interface ItemSelectListener{
        void onItemSelected(int position);
    }
}
