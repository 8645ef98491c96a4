/*
 * List entry for joining a QQ group. A click first tries to open QQ with the group key. Otherwise
 * it copies the group number to the clipboard and then shows a join dialog or a toast.
 */
package com.pelmebex.common.fragment.more;

import android.text.TextUtils;
import android.view.View;

import com.pelmebex.core.util.AppUtil;
import com.pelmebex.common.util.DialogHelper;

public class GroupEntry extends MoreEntry {

    private String groupNumber;
    private String groupKey;

    public GroupEntry(String title, String description, String groupNumber, String groupKey, int iconRes) {
        super(title, description, iconRes);

        // Blank or whitespace-only keys become null, so onClick skips the scan attempt; for
        // example " abc " is stored as "abc".
        groupKey = (groupKey == null || groupKey.trim().length() == 0) ? null : groupKey.trim();

        this.groupNumber = groupNumber;
        this.groupKey = groupKey;
    }


    @Override
    public void onClick(View v) {
        boolean result = false;
        if (!TextUtils.isEmpty(groupKey)) {
            result = AppUtil.openQqScan(groupKey, v.getContext());
        }
        // Reached when there is no key or openQqScan returned false.
        if (!result) {
            // 复制qq群号
            result = AppUtil.copyToClipboard(groupNumber, v.getContext());

            // Nothing is shown when the copy to the clipboard fails.
            if (result) {
                // 检查qq是否安装
                if (AppUtil.isPackageInstalled("com.tencent.mobileqq", v.getContext())) {
                    DialogHelper.showJoinQqGroupDialog(v.getContext(), groupNumber);
                } else {
                    AppUtil.showToast("已复制群号 " + groupNumber + " 到剪贴板。", v.getContext());
                }
            }
        }

    }
}
