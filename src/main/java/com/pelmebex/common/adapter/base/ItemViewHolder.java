package com.pelmebex.common.adapter.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * View holder of {@link BaseAdapter}: the {@link BaseViewHolder} setters under the names the prediction adapters call.
 */
public class ItemViewHolder extends BaseViewHolder {

    public ItemViewHolder(Context context, View itemView) {
        super(context, itemView);
    }

    public View getView(int viewId) {
        return findView(viewId);
    }

    public View getItemView() {
        return itemView;
    }

    public View getConvertView() {
        return itemView;
    }

    public ItemViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        findView(viewId).setOnClickListener(listener);
        return this;
    }

    public ItemViewHolder setTextColor(int viewId, int color) {
        getTextView(viewId).setTextColor(color);
        return this;
    }

    public ItemViewHolder setImageResource(int viewId, int resId) {
        getImageView(viewId).setImageResource(resId);
        return this;
    }

    public ItemViewHolder removeAllViews(int viewId) {
        ((ViewGroup) findView(viewId)).removeAllViews();
        return this;
    }
}
