/*
 * Contract for banner image loaders: createView builds the view, and load fills it from a path and
 * reports back.
 */
package com.pelmebex.banner.loader;

import android.content.Context;
import android.view.View;

import com.pelmebex.banner.listener.OnClickListener;

import java.io.Serializable;

public interface ImageLoaderInterface<T extends View> extends Serializable {
    void load(Context context,Object path,T imageView,OnClickListener callback);

    T createView(Context context);
}
