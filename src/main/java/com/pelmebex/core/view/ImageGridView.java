package com.pelmebex.core.view;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

/**
 * Image grid of a community post: the post's image URLs in an ImgsBlock, small tiles in small mode.
 */
public class ImageGridView extends ImgsBlock {

    public ImageGridView(Context context) {
        super(context);
    }

    public ImageGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImages(List<String> images, boolean smallMode) {
        reset();
        bigGrid = !smallMode;
        addImages(images.toArray(new String[0]), null, null);
    }
}
