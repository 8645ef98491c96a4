/*
 * List entry that shares text when tapped, either through the app's share dialog or as plain text
 * through WXApiManager, depending on useAppLink. It passes a null description, so its row shows
 * the title vertically centered.
 */
package com.pelmebex.common.fragment.more;

import android.view.View;

import com.pelmebex.share.ShareContent;
import com.pelmebex.share.WXApiManager;
import com.pelmebex.common.util.DialogHelper;

public class ShareEntry extends MoreEntry {

    private String content;
    private boolean useAppLink = true;

    public ShareEntry(String title, int iconRes, String content, boolean useAppLink) {
        super(title, null, iconRes);
        this.content = content;
        this.useAppLink = useAppLink;
    }

    @Override
    public void onClick(final View v) {
        // content is passed as both the second and the third ShareContent argument, with an empty
        // first one.
        if (!useAppLink) {
            // The link always points at com.pelmebex.doubleball, whatever the current package.
            DialogHelper.showShareDialog(v.getContext(), new ShareContent("", content, content, "http://a.app.qq.com/o/simple.jsp?pkgname=com.pelmebex.doubleball"));
        } else {

            WXApiManager.shareText(v.getContext(), content);

        }
    }

}
