/*
 * Supplies ImageLoader's view factory as a plain ImageView built by createImageView, which
 * subclasses may override; load() stays abstract.
 */
package com.pelmebex.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class BaseImageLoader implements ImageLoader<ImageView> {
    @Override
    public ImageView createView(Context context) {
        return createImageView(context);
    }

    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
