package com.pelmebex.experimentalprediction;

import com.pelmebex.share.ShareHelper;
import com.tencent.tauth.IUiListener;

/**
 * State of the share started from the prediction pages: pending until the page has been left and
 * resumed, and the platform chosen.
 */
public class ShareManager {
    private static final ShareManager instance = new ShareManager();

    public static boolean pending;
    public static String platform = "";

    public static ShareManager getInstance() {
        return instance;
    }

    /** The listener of the current share, for the QQ result. */
    public IUiListener getListener() {
        return ShareHelper.getInstance();
    }
}
