package com.pelmebex.doubleball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmebex.app.shuangseqiu.MoreFragmentActivitySsq;
import com.pelmebex.core.AppResources;
import com.pelmebex.doubleball.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /** Clicks the row of the More list that shows this title. */
    static void clickRow(Activity more, String title) {
        ListView list = more.findViewById(AppResources.IdRes.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (shows(row, title)) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static Dialog openShareDialog(Activity more) {
        clickRow(more, "分享给好友");
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void shareDialogEntries() {
        Activity more = Robolectric.buildActivity(MoreFragmentActivitySsq.class).setup().get();
        Dialog dialog = openShareDialog(more);
        assertTrue(dialog.isShowing());
        // WeChat and QQ are not installed: the code's own messages
        dialog.findViewById(AppResources.IdRes.share_weixin).performClick();
        assertEquals("无法打开微信，请先安装微信。", ShadowToast.getTextOfLatestToast());
        dialog.findViewById(AppResources.IdRes.share_qq).performClick();
        assertEquals("无法打开QQ,请先安装QQ.", ShadowToast.getTextOfLatestToast());
        // Weibo installed: the text goes out as ACTION_SEND to com.sina.weibo and the dialog closes
        PackageInfo weibo = new PackageInfo();
        weibo.packageName = "com.sina.weibo";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weibo);
        dialog.findViewById(AppResources.IdRes.share_weibo).performClick();
        Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.sina.weibo", send.getPackage());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("推荐一款双色球软件，中千万大奖就靠他了，来试试吧http://a.app.qq.com/o/simple.jsp?pkgname=com.pelmebex.doubleball"));
        assertFalse(dialog.isShowing());
    }

    private static Intent wxResp(Class<?> entry, int errCode) {
        return new Intent(RuntimeEnvironment.getApplication(), entry)
                .putExtra("_wxapi_command_type", 2).putExtra("_wxapi_baseresp_errcode", errCode);
    }

    @Test
    public void bothWXEntryActivitiesHandTheResponseToTheShareDialog() {
        Activity more = Robolectric.buildActivity(MoreFragmentActivitySsq.class).setup().get();
        Dialog dialog = openShareDialog(more);
        dialog.findViewById(AppResources.IdRes.share_weixin).performClick();
        // a cancel reaches the share listener as a failure: the dialog stays
        Activity cancel = Robolectric.buildActivity(com.renronia.predict.wxapi.WXEntryActivity.class,
                wxResp(com.renronia.predict.wxapi.WXEntryActivity.class, -2)).setup().get();
        assertTrue(cancel.isFinishing());
        assertTrue(dialog.isShowing());
        dialog.findViewById(AppResources.IdRes.share_weixin_timeline).performClick();
        // success closes the dialog
        Activity ok = Robolectric.buildActivity(WXEntryActivity.class, wxResp(WXEntryActivity.class, 0)).setup().get();
        assertTrue(ok.isFinishing());
        assertFalse(dialog.isShowing());
    }
}
