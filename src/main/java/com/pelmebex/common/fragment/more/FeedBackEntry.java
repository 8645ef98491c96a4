/*
 * List entry that opens the feedback screen through TabHostActivity, both on click and, when
 * asked, at construction time.
 */
package com.pelmebex.common.fragment.more;

import android.content.Context;
import android.view.View;

import com.pelmebex.common.fragment.FeedBackFragment;

import mango.common.navigation.TabHostActivity;

public class FeedBackEntry extends MoreEntry {

    private Context context;

    public FeedBackEntry(Context context, String title, int iconRes) {
        // Defaults isShow to true, so this constructor starts the feedback screen at once.
        this(context, title, iconRes, true);
    }

    public FeedBackEntry(final Context context, String title, int iconRes, boolean isShow) {
        super(title,"", iconRes);
        // The screen opens while the entry is being built, before any row is shown or tapped.
        if (isShow){
            openFeedBack(context);
        }
        this.iconRes = iconRes;
        this.context = context;
    }

    /**
     * Also called by MarketEntry when no app market can be started.
     */
    public static void openFeedBack(Context context) {
        TabHostActivity.startWithFragment(context, FeedBackFragment.class, null);
    }

    @Override
    public void onClick(View v) {
        openFeedBack(context);
    }


}
