package com.pelmebex.experimentalprediction;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.pelmebex.common.util.DialogHelper;
import com.pelmebex.rank.PredictionBaseFragment;
import com.pelmebex.rank.PredictionNumsFragment;
import com.pelmebex.share.ShareContent;

/**
 * Navigation of the prediction module: expert detail and profile pages, the bought numbers, and
 * the share dialog whose outcome MasterdetailActivity reads from ShareManager.
 */
public class ShareHelper {

    /** The prediction detail page of an expert; firstPage names the page it was opened from. */
    public static void openMasterDetail(Context context, String lotteryKey, String masterId, String pages, String predictId, String firstPage) {
        Intent intent = new Intent(context, MasterdetailActivity.class);
        intent.putExtra("lottery_key", lotteryKey);
        intent.putExtra("master_id", masterId);
        intent.putExtra("pages", pages);
        intent.putExtra("predict_id", predictId);
        intent.putExtra("first_page", firstPage);
        context.startActivity(intent);
    }

    /** The detail page of a recommended expert; reason is the recommendation shown on it. */
    public static void openRecommendDetail(Context context, String lotteryKey, String masterId, String reason, String pages, String firstPage, String predictId) {
        Intent intent = new Intent(context, MasterdetailActivity.class);
        intent.putExtra("lottery_key", lotteryKey);
        intent.putExtra("master_id", masterId);
        intent.putExtra("reason", reason);
        intent.putExtra("pages", pages);
        intent.putExtra("predict_id", predictId);
        intent.putExtra("first_page", firstPage);
        context.startActivity(intent);
    }

    /** The detail page of a refund-if-miss expert. */
    public static void openUnwinDetail(Context context, String lotteryKey, String masterId, String reason, String predictId, String firstPage) {
        openRecommendDetail(context, lotteryKey, masterId, reason, "", firstPage, predictId);
    }

    public static void openMasterPage(Context context, String lotteryKey, String masterId, String pages, String predictId, String firstPage) {
        openMasterDetail(context, lotteryKey, masterId, pages, predictId, firstPage);
    }

    public static void open(Activity activity, String lotteryKey, String masterId, String pages, String predictId, String firstPage) {
        openMasterDetail(activity, lotteryKey, masterId, pages, predictId, firstPage);
    }

    /** The profile page of a user, opened on the given tab. */
    public static void openProfile(Context context, String userId, String icon, String name, int tabIndex) {
        Intent intent = new Intent(context, SpecialistActivity.class);
        intent.putExtra("config", SpecialistActivity.buildArguments(userId, icon, name, tabIndex));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The numbers an expert predicted for the issue (already paid for). */
    public static void openPredictNumbers(Activity activity, String lotteryKey, String masterId, String issue) {
        PredictionBaseFragment.launch(PredictionNumsFragment.class, activity, lotteryKey, issue, masterId,
                false, true, "", "", "", "", "");
    }

    /** The share dialog; a share started from it is pending until the page comes back. */
    public static void share(Activity activity, String title, String content, String url, String image, String dialogTitle) {
        final ShareContent shareContent = new ShareContent("prediction", title, content, url);
        ShareResult.getInstance().content = shareContent;
        DialogHelper.showShareDialogWithListener(activity, shareContent, dialogTitle, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (shareContent.channel.length() > 0) {
                    ShareManager.platform = shareContent.channel;
                    ShareManager.pending = true;
                }
            }
        });
    }
}
