package com.pelmebex.core.listener;

import android.view.View;

/**
 * 点击事件处理接口
 */
public interface ItemClickListener {

    /**
     * 视图中所有的view的一些点击事件
     *
     * @param v   一些控件view
     * @param pos position
     */
    public void onViewClick(View v, int pos);

    /**
     * 视图容器的一些点击事件
     *
     * @param v   容器标识
     * @param pos 容器索引index
     */
    public void onIndexChanged(int v, int pos);
}
