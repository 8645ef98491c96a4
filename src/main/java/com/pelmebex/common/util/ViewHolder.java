/*
 * Caches the child views of one list item layout and offers chained setters for adapters. When
 * convertView is null, obtain inflates a new item and attaches a fresh holder to it as the view's
 * tag; otherwise it reads the holder back from that tag. One holder therefore stays with each item
 * view across reuse. findView looks up each id once with findViewById, then serves it from a
 * SparseArray, and every setter goes through findView and returns this.
 */
package com.pelmebex.common.util;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * ViewHolder类
 *
 */
public class ViewHolder {

    private SparseArray<View> views;
    private View convertView;

    protected int layoutId;
    protected int position;
    private Context context;

    public ViewHolder(Context context, View parent, ViewGroup viewGroup, int position) {
        this.context = context;
        this.convertView = parent;
        this.position = position;
        this.views = new SparseArray<View>();
        // obtain recovers the holder from this tag when the view is reused, so nothing else may
        // replace this view's tag.
        this.convertView.setTag(this);
    }

    /**
     * 相当于convertView = LayoutInflater.from(context).inflate(layoutId, viewGroup, false);
     * <p>
     * 获取ViewHolder, 当convertView为空时，创建ViewHolder并返回,不为空时返回convertView的ViewHolder,
     * 做到复用
     */
    public static ViewHolder obtain(Context context, View convertView, ViewGroup viewGroup, int layoutId,
                                    int position) {

        if (convertView == null) {
            // Inflating with attachToRoot false takes layout params from viewGroup without adding
            // the view to it.
            View inLayout = LayoutInflater.from(context).inflate(layoutId, viewGroup, false);

            ViewHolder inViewHolder = new ViewHolder(context, inLayout, viewGroup, position);
            inViewHolder.layoutId = layoutId;

            return inViewHolder;
        }

        // A reused view must have come from obtain, because its tag is cast to ViewHolder. Only
        // position is updated; layoutId and the cached child views stay from the first bind.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.position = position;
        return holder;
    }

    /**
     * 可用来获取任何id的 View, 应用于 ListView 或者RecycleView 或者 GridView
     *
     * @param <T>    这个泛型主要是为了取View时，省去了(TextView)强转这一步，由于是T
     *               的类型，会自动匹配，所以直接赋值给 TextView 就行
     */
    public <T extends View> T findView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        // The cast is unchecked, so a T that does not match the view's real class fails with
        // ClassCastException where the caller assigns the result.
        return (T) view;
    }

    public View getConvertView() {
        return convertView;
    }

    public int getPosition() {
        return position;
    }

    public ViewHolder setText(int viewId, String content) {
        // T is inferred as TextView here, so viewId must refer to a TextView.
        TextView textView = findView(viewId);
        textView.setText(content);
        return this;
    }

    public ViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = findView(viewId);
        view.setOnClickListener(listener);
        return this;
    }

    public ViewHolder setVisibility(int viewId, int visibility) {
        View view = findView(viewId);
        view.setVisibility(visibility);
        return this;
    }

    public ViewHolder setEnabled(int viewId, boolean enabled) {
        View view = findView(viewId);
        view.setEnabled(enabled);
        return this;
    }

    public ViewHolder setSelected(int viewId, boolean selected) {
        View view = findView(viewId);
        view.setSelected(selected);
        return this;
    }

    public ViewHolder setTextColor(int viewId, int color) {
        TextView textView = findView(viewId);
        textView.setTextColor(color);
        return this;
    }

}
