/*
 * Serializable contract pairing a view factory with a loader that fills such a view from a path of
 * any type.
 */
package com.pelmebex.banner.loader;

import android.content.Context;
import android.view.View;

import com.pelmebex.banner.listener.OnClickListener;

import java.io.Serializable;

public interface ImageLoader<T extends View> extends Serializable {
    /**
     * 加载图片方式
     */
    void load(Context context, Object path, T imageView, OnClickListener listener);

    /**
     * 创建ImageView方法。
     */
    T createView(Context context);
}
