/*
 * Scroller whose page-change animations always use its own duration field, 800 ms by default, so
 * any duration passed by callers is ignored.
 */
package com.pelmebex.banner;

import android.content.Context;
import android.widget.Scroller;

public class BannerScroller extends Scroller {

    private int duration = 800;
    public BannerScroller(Context context) {
        super(context);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

    /**
     * 设置轮播页切换时长
     */
    public void setDuration(int duration){
        // Affects only scrolls started after this call.
        this.duration = duration;
    }
}
