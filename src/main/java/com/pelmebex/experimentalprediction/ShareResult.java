package com.pelmebex.experimentalprediction;

import com.pelmebex.share.ShareContent;

/**
 * The content of the last share started from the prediction pages, until its result is handled.
 */
public class ShareResult {
    private static final ShareResult instance = new ShareResult();

    public ShareContent content;

    public static ShareResult getInstance() {
        return instance;
    }

    public void clear() {
        content = null;
    }
}
