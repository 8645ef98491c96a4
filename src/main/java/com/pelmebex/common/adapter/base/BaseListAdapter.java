package com.pelmebex.common.adapter.base;

import android.content.Context;

import java.util.List;

/**
 * {@link BaseAdapter} of a list with several item layouts: the subclass gives the view type of an
 * item (getViewType), the layout of a view type (getLayoutId) and fills the holder in onBind.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter<T> {

    public BaseListAdapter(Context context, List<T> dataList) {
        super(context, dataList);
    }

    public int getViewType(int position, T t) {
        return 0;
    }

    public abstract void onBind(ItemViewHolder holder, int position, T data);

    @Override
    public int getItemViewType(int position, T item) {
        return getViewType(position, item);
    }

    @Override
    public void convert(ItemViewHolder holder, int position, T item) {
        onBind(holder, position, item);
    }
}
