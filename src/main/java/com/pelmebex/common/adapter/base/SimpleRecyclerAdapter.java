package com.pelmebex.common.adapter.base;

import android.content.Context;

import java.util.List;

/**
 * The recycler adapter base for single-list adapters (the name most of them extend).
 */
public abstract class SimpleRecyclerAdapter<T> extends BaseRecyclerAdapter<T> {

    public SimpleRecyclerAdapter(Context context, List<T> datas) {
        super(context, datas);
    }
}
