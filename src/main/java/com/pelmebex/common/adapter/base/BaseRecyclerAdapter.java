package com.pelmebex.common.adapter.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Recycler adapter over a list: the subclass gives the item layout for a view type
 * and fills a {@link BaseViewHolder} in convert (or bindItem).
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    protected Context context;
    protected List<T> datas;

    public BaseRecyclerAdapter(Context context, List<T> datas) {
        this.context = context;
        this.datas = datas;
    }

    /** Layout resource of the items of this view type. */
    public abstract int getLayoutId(int viewType);

    /** Fills the holder for the item at position; by default hands over to bindItem. */
    public void convert(BaseViewHolder holder, int position, T item) {
        bindItem(holder, position, item);
    }

    public void bindItem(BaseViewHolder holder, int position, T item) {
        onBindItem((ItemViewHolder) holder, position, item);
    }

    public void onBindItem(ItemViewHolder holder, int position, T item) {
    }

    /** View type of an item; by default getItemType(position, item). */
    public int getItemViewType(int position, T item) {
        return getItemType(position, item);
    }

    public int getItemType(int position, T item) {
        return getViewType(position, item);
    }

    public int getViewType(int position, T item) {
        return 0;
    }

    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        return getItemViewType(position, getItem(position));
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(getLayoutId(viewType), parent, false);
        return new ItemViewHolder(context, view);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        convert(holder, position, getItem(position));
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    /** Click on an item view at a position. */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
