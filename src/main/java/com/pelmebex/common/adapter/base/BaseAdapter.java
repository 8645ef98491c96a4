package com.pelmebex.common.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

/**
 * Recycler adapter over a list that fills an {@link ItemViewHolder}: the subclass gives the item layout
 * (getLayoutId, getItemLayoutId or getLayoutResource) and fills the holder in convert, bindItem, bindData or bindViewHolder.
 */
public abstract class BaseAdapter<T> extends SimpleRecyclerAdapter<T> {

    protected List<T> dataList;

    public BaseAdapter(Context context, List<T> dataList) {
        super(context, dataList);
        this.dataList = dataList;
    }

    @Override
    public int getLayoutId(int viewType) {
        return getItemLayoutId(viewType);
    }

    public int getItemLayoutId(int viewType) {
        return getLayoutResource(viewType);
    }

    public int getLayoutResource(int viewType) {
        return 0;
    }

    public void convert(ItemViewHolder holder, int position, T item) {
        bindItem(holder, position, item);
    }

    public void bindItem(ItemViewHolder holder, int position, T item) {
        bindData(holder, position, item);
    }

    public void bindData(ItemViewHolder holder, int position, T item) {
        bindViewHolder(holder, position, item);
    }

    public void bindViewHolder(ItemViewHolder holder, int position, T item) {
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(context, LayoutInflater.from(context).inflate(getLayoutId(viewType), parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        convert((ItemViewHolder) holder, position, getItem(position));
    }
}
