/*
 * A menu entry whose click copies a stored ID to the clipboard, then shows a follow dialog when a
 * specific app package is installed or a confirmation toast otherwise.
 */
package com.pelmebex.common.fragment.more;

import android.view.View;

import com.pelmebex.common.util.DialogHelper;
import com.pelmebex.core.util.AppUtil;

public class WeChatCopyItem extends MoreEntry {

    private String label;
    private String wechatId;

    public WeChatCopyItem(String title, String subtitle, String label, String wechatId, int defaultIcon) {
        super(title, subtitle, defaultIcon);
        this.label = label;
        this.wechatId = wechatId;
    }

    @Override
    public void onClick(View view) {
        // If the copy reports failure, the click does nothing further.
        if (AppUtil.copyToClipboard(wechatId, view.getContext())) {
            if (AppUtil.isPackageInstalled("com.tencent.mm", view.getContext())) {
                DialogHelper.showWeixinFollowDialog(view.getContext(), wechatId);
            } else {
                AppUtil.showToast("已复制微信号 " + wechatId + " 到剪贴板。", view.getContext());
            }
        }
    }
}
