/*
 * Builds, wires and shows the app's modal dialogs as static helpers, each taking a Context and
 * usually a caller listener. Most of them inflate a layout into a Dialog with the common_dialog
 * style, wrap the caller's listener in one that forwards the clicked view and then dismisses, and
 * leave the caller to tell buttons apart by view id. The two share dialogs keep the Weixin share
 * callback in the static LotteryConfigLoader.wxRespListener and clear it again on dismiss or
 * cancel. The ad dialog is built here but shown later by AdImageTarget, once both of its images
 * have loaded, using the two static readiness flags below. Several helpers start network requests
 * (logout, follow check, follow toggle) and show or finish dialogs from their callbacks.
 */
package com.pelmebex.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.pelmebex.share.ShareContent;
import com.pelmebex.share.ShareHelper;
import com.pelmebex.share.WXApiManager;
import com.pelmebex.common.ads.AdItem;
import com.pelmebex.common.adapter.HonorMoreAdapter;
import com.pelmebex.common.fragment.PayFragment;
import com.pelmebex.common.fragment.ReportFragment;
import com.pelmebex.common.model.UserProfile2;
import com.pelmebex.common.config.CommonBase;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.datahandler.AppConfig;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.ResponseError;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.DateUtil;
import com.pelmebex.core.util.LotteryConfigLoader;
import com.pelmebex.core.util.io.StreamUtils;
import com.pelmebex.core.view.CommonDialog;
import com.pelmebex.core.view.Dialog1;
import com.pelmebex.login.LoginActivity;
import com.pelmebex.login.LoginManager;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

import mango.common.navigation.FragmentSpec;
import mango.common.navigation.TabHostActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless apart from the two static flags, so every method can be called without an instance;
 * each call builds a fresh dialog.
 */
public class DialogHelper {
  /**
   * Set by the AdImageTarget loading the main ad image (index 0). Being static, it is shared by
   * every AdImageTarget in the process rather than held per dialog, and it is cleared only in
   * onResourceReady once both flags are true.
   */
  private static boolean topImageReady = false;
  /**
   * Counterpart of topImageReady for the close-button image (index 1); the ad dialog is shown only
   * when both flags are true at the same moment.
   */
  private static boolean closeImageReady = false;

  /**
   * The body text comes from the app asset named "release" via AppUtil.readAssetText, and the
   * title from the update_title string resource; "关闭" is the button label.
   */
  public static void showUpdateDialog(Context context) {
    CommonDialog.showDialog(context, context.getString(AppResources.StringRes.update_title),
        AppUtil.readAssetText("release", context), "关闭", true);
  }

  /**
   * The message says the group number is already on the clipboard; nothing in this method copies
   * it. setCancelable(false) means back and outside taps do nothing, so one of the two buttons
   * must be used.
   */
  public static void showJoinQqGroupDialog(final Context context, String qq) {
    new AlertDialog.Builder(context).setTitle("加入QQ群 " + qq).setMessage("群号已复制到剪贴板，要现在打开QQ加群吗？")
        .setCancelable(false).setPositiveButton("打开QQ", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            try {
              // If QQ is not installed, the launch intent is null and startActivity throws; the
              // catch turns that into a toast asking the user to open QQ by hand.
              Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.tencent.mobileqq");
              context.startActivity(intent);
            } catch (Exception e) {
              e.printStackTrace();
              AppUtil.showToast("无法打开QQ，请手动打开。", context);
            }
          }
        }).setNegativeButton("稍后", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        }).show();
  }

  /**
   * Custom-layout variant of the QQ prompt for following a Weixin account; the account name is
   * appended to the title text.
   */
  public static void showWeixinFollowDialog(final Context context, String weixin) {
    final Dialog dialog = new Dialog(context, AppResources.StyleRes.common_dialog);
    dialog.setContentView(AppResources.LayoutRes.dialog_launch_weixin);
    TextView tvTitle = (TextView) dialog.findViewById(AppResources.IdRes.tv_dialog_launch_weixin_title);
    tvTitle.setText("关注微信公众号 " + weixin);
    dialog.findViewById(AppResources.IdRes.btn_ok).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          // Same launch pattern as the QQ dialog: a missing app yields a null intent,
          // startActivity throws, and the toast is shown instead.
          Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
          context.startActivity(intent);
        } catch (Exception e) {
          e.printStackTrace();
          AppUtil.showToast("无法打开微信，请手动打开。", context);
        }
        // Runs after the try/catch, so the dialog closes whether or not the launch succeeded.
        dialog.dismiss();
      }
    });
    dialog.findViewById(AppResources.IdRes.btn_cancel).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });
    dialog.show();
  }

  /**
   * Asks for confirmation and then logs out. The caller's listener hears about success or failure
   * of the logout request, not about the button press itself.
   */
  public static void showLogoutDialog(final Context context, final ResponseListener responseListener) {
    final CommonDialog dialog = new CommonDialog(context, AppResources.StyleRes.common_dialog);
    dialog.setTitleText("退出账户");
    dialog.setContentText("确定要退出当前账户吗?", 0);
    dialog.setCancelButton("取消", 0, new OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });

    dialog.setOkButton("确定", 0, new OnClickListener() {
      @Override
      public void onClick(final View v) {
        // Shadows the outer context parameter with the context of the clicked view; the callbacks
        // below use this one.
        final Context context = v.getContext();

        User user = User.getCurrent();
        // With no current user the OK button does nothing at all, and the dialog stays open until
        // cancelled.
        if (user != null) {
          String username = user.id;
          // Action id 1 is passed to logoutRequest, and the same id is reported to the caller on
          // success.
          LoginManager.getInstance().logoutRequest(1, new ResponseListener() {
            @Override
            public void onSuccess(int actionID, Object responseData, Object requestData) throws UnsupportedEncodingException, InterruptedException, JSONException {
              // The local session is cleared before the caller is told, so a caller that checks
              // login state in onSuccess already sees the user as logged out.
              User.clearSession(context);
              if (responseListener != null) {
                responseListener.onSuccess(1, null, null);
              }
              NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
              // Removes any notification posted under this id once the session is gone.
              nm.cancel(-1);
            }

            @Override
            public boolean onError(int action, Object error, Object requestData) {
              // Reports the error as handled only if a caller listener exists and itself returns
              // true; with no caller listener, false is returned.
              return responseListener != null && responseListener.onError(action, error, requestData);
            }
          }, context);
          // Dismisses as soon as the request is sent, without waiting for its response.
          dialog.dismiss();
        }
      }
    });
    dialog.show();
  }

  /**
   * Passing empty strings makes the dialog fall back to the default title "分享" and hide the
   * subtitle row.
   */
  public static void showShareDialog(final Context context, final ShareContent content) {
    showShareDialogWithSubtitle(context, content, "", "");
  }

  /**
   * Share sheet whose buttons start a share on the chosen platform but leave the dialog open; QQ
   * and Weibo receive the dialog itself, and Qzone and Weixin go through the ShareHelper.
   */
  public static void showShareDialogWithSubtitle(final Context context, final ShareContent content, String title, String subtitle) {
    final Dialog dialog = new Dialog(context, AppResources.StyleRes.common_dialog);
    dialog.setContentView(AppResources.LayoutRes.dialog_share);
    // One ShareHelper per dialog, shared by the Qzone branch and by any Weixin listener created
    // below, so every platform reports through the same helper.
    final ShareHelper helper = new ShareHelper(context, content, dialog);
    final OnClickListener clickListener = new OnClickListener() {
      @Override
      public void onClick(View v) {
        WXApiManager api = WXApiManager.getInstance();
        int id = v.getId();
        if (id == AppResources.IdRes.share_qq) {
          // content.channel is written before each share call, so the share code and the tracking
          // event at the end both see the platform just picked. This mutates the caller's
          // ShareContent object.
          content.channel = "qq";
          api.shareQq(context, content.title, content.desc, content.url, dialog, content);
        } else if (id == AppResources.IdRes.share_qzone) {
          content.channel = "qzone";
          api.shareQzone(context, helper, content.title, content.desc, content.url);
        } else if (id == AppResources.IdRes.share_weixin) {
          content.channel = "weixin";
          // The Weixin share callback is taken from LotteryConfigLoader.wxRespListener, so the listener is
          // stored there before the share starts. QQ, Qzone and Weibo take their callbacks
          // directly and do not use the cache.
          LotteryConfigLoader.wxRespListener = new WXApiManager.WeixinShareListener(helper);
          api.shareWeixin(context, content.title, content.desc, content.url, null);
        } else if (id == AppResources.IdRes.share_weixin_timeline) {
          content.channel = "wxtimeline";
          LotteryConfigLoader.wxRespListener = new WXApiManager.WeixinShareListener(helper);
          api.shareWeixinTimeline(context, content.title, content.desc, content.url, null);
        } else if (id == AppResources.IdRes.share_weibo) {
          content.channel = "weibo";
          api.shareWeibo(context, content.title, content.desc, content.url, dialog, content);
        }
        // Fires for every click on one of the five ids, after the branch has set the channel.
        // Example: pageType "news" with the QQ button gives the label "news-qq".
        CommonBase.trackEvent("SHARE", "user-clicked-page-type", content.pageType + "-" + content.channel, context);
      }
    };

    // Dismissing clears the cached Weixin listener unconditionally, so a Weixin reply that arrives
    // after this dialog has closed finds no listener.
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        LotteryConfigLoader.wxRespListener = null;
      }
    });
    // Cancel (back key or outside tap) also clears the listener; dismiss follows a cancel, so
    // clearing twice does no harm.
    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        LotteryConfigLoader.wxRespListener = null;
      }
    });

    // Only these five ids receive the click listener; other views under the root view are not
    // wired.
    int[] ids = new int[] { AppResources.IdRes.share_qq, AppResources.IdRes.share_qzone, AppResources.IdRes.share_weixin,
        AppResources.IdRes.share_weixin_timeline, AppResources.IdRes.share_weibo };
    AppUtil.setClickListenerForIds(dialog.findViewById(AppResources.IdRes.root), clickListener, ids);
    TextView subtitleView = (TextView) dialog.findViewById(AppResources.IdRes.subtitle);
    // An empty or null subtitle hides the row; any other value is rendered as HTML, so tags such
    // as <font> or <b> in it take effect.
    if (TextUtils.isEmpty(subtitle)) {
      subtitleView.setVisibility(View.GONE);
    } else {
      subtitleView.setText(Html.fromHtml(subtitle));
      subtitleView.setVisibility(View.VISIBLE);
    }

    // A null or empty title becomes "分享" before it reaches setTextIfNotEmpty.
    String titleText = TextUtils.isEmpty(title) ? "分享" : title;
    AppUtil.setTextIfNotEmpty(dialog.findViewById(AppResources.IdRes.title), titleText);
    dialog.show();
  }

  /**
   * Bottom-sheet share variant: each platform button starts the share and closes the sheet at
   * once, and the caller's dismiss listener is told every time the sheet closes.
   */
  public static void showShareDialogWithListener(final Context context, final ShareContent content, String title,
      final DialogInterface.OnDismissListener listener) {
    final Dialog dialog = new Dialog(context, AppResources.StyleRes.common_dialog);
    dialog.setContentView(AppResources.LayoutRes.dialog_share2);
    // Gravity, window animation, zero decor padding and MATCH_PARENT width together pin the sheet
    // to the bottom edge at full screen width; without the padding reset the window's default
    // inset would leave side margins.
    dialog.getWindow().setGravity(Gravity.BOTTOM);
    Window dialogWindow = dialog.getWindow();
    dialogWindow.setWindowAnimations(AppResources.StyleRes.share_dialog_anim);
    dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
    dialogWindow.setAttributes(lp);
    // A one-element array so the anonymous listeners can set it; once a Weixin share starts it
    // stays true for the life of this dialog.
    final boolean[] weixinPending = new boolean[1];

    final ShareHelper helper = new ShareHelper(context, content, dialog);
    final OnClickListener clickListener = new OnClickListener() {
      @Override
      public void onClick(View v) {
        WXApiManager api = WXApiManager.getInstance();
        int id = v.getId();
        if (id == AppResources.IdRes.share_qq) {
          content.channel = "qq";
          api.shareQq(context, content.title, content.desc, content.url, dialog, content);
          // Each share branch dismisses right after starting the share, so onDismiss runs while
          // the share app is opening.
          dialog.dismiss();
        } else if (id == AppResources.IdRes.share_qzone) {
          content.channel = "qzone";
          api.shareQzone(context, helper, content.title, content.desc, content.url);
          dialog.dismiss();
        } else if (id == AppResources.IdRes.share_weixin) {
          content.channel = "weixin";
          LotteryConfigLoader.wxRespListener = new WXApiManager.WeixinShareListener(helper);
          api.shareWeixin(context, content.title, content.desc, content.url, null);
          // Must be set before dismiss() so that onDismiss sees it and keeps wxRespListener alive
          // for the Weixin reply.
          weixinPending[0] = true;
          dialog.dismiss();
        } else if (id == AppResources.IdRes.share_weixin_timeline) {
          content.channel = "wxtimeline";
          LotteryConfigLoader.wxRespListener = new WXApiManager.WeixinShareListener(helper);
          api.shareWeixinTimeline(context, content.title, content.desc, content.url, null);
          weixinPending[0] = true;
          dialog.dismiss();
        } else if (id == AppResources.IdRes.share_weibo) {
          content.channel = "weibo";
          api.shareWeibo(context, content.title, content.desc, content.url, dialog, content);
          dialog.dismiss();
        } else if (id == AppResources.IdRes.btn_close) {
          dialog.dismiss();
        }
      }
    };

    // The caller's dismiss listener runs after the cached Weixin listener is cleared, unless a
    // Weixin share was just started from this dialog. Cancel also triggers a dismiss, so the
    // caller is notified either way.
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        // Example: after a tap on the Weixin button the flag is true, so the listener stays
        // cached; after a tap on the close button it is false and the cache is cleared.
        if (!weixinPending[0]) {
          LotteryConfigLoader.wxRespListener = null;
        }
        if (listener != null) {
          listener.onDismiss(dialog);
        }
      }
    });
    // Runs before the dismiss that follows a cancel, and clears the cache whatever the flag says.
    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        LotteryConfigLoader.wxRespListener = null;
      }
    });
    // Six ids this time, with btn_close added to the five share targets.
    int[] ids = new int[] { AppResources.IdRes.share_qq, AppResources.IdRes.share_qzone, AppResources.IdRes.share_weixin,
        AppResources.IdRes.share_weixin_timeline, AppResources.IdRes.share_weibo, AppResources.IdRes.btn_close };
    AppUtil.setClickListenerForIds(dialog.findViewById(AppResources.IdRes.root), clickListener, ids);
    // Unlike showShareDialogWithSubtitle, no default title is applied here; the caller's title
    // goes straight to setTextIfNotEmpty.
    AppUtil.setTextIfNotEmpty(dialog.findViewById(AppResources.IdRes.title), title);
    dialog.show();
  }

  /**
   * Reads the help text from the raw resource prediction and shows it with the title "预测排行榜使用说明".
   */
  public static void showPredictionHelpDialog(Context context) {
    String usage = null;
    try {
      InputStream is = context.getResources().openRawResource(AppResources.RawRes.prediction);
      usage = StreamUtils.readToString(is);
      // Sits inside the try, so if reading the resource throws, the stack trace is printed and no
      // dialog appears.
      CommonDialog.showDialogWithOptions(context, "预测排行榜使用说明", usage, true, "确定", true);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Save, DNA and copy buttons all forward to the same listener, which must tell them apart by
   * v.getId(); each closes the popup afterwards.
   */
  public static void showSaveDnaCopyPopup(Context context, boolean dnaBtnShow, final View.OnClickListener listener) {
    final Dialog dialog = new Dialog(context, AppResources.StyleRes.common_dialog);
    dialog.setContentView(AppResources.LayoutRes.pop_window);
    dialog.findViewById(AppResources.IdRes.tv_save_btn).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onClick(v);
        }
        dialog.dismiss();
      }
    });
    // With dnaBtnShow false the DNA button is GONE, so its listener below can never fire even
    // though it is still attached.
    dialog.findViewById(AppResources.IdRes.tv_dna_btn).setVisibility(dnaBtnShow ? View.VISIBLE : View.GONE);
    dialog.findViewById(AppResources.IdRes.tv_dna_btn).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onClick(v);
        }
        dialog.dismiss();
      }
    });

    dialog.findViewById(AppResources.IdRes.tv_copy_btn).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onClick(v);
        }
        dialog.dismiss();
      }
    });

    dialog.show();
  }

  /**
   * Save, DNA, copy and delete options, all routed to one listener by view id.
   */
  public static void showNumberSelectionPopup(Context context, String lotteryCode, boolean deleteBtnShow, final OnClickListener listener) {
    final Dialog dialog = new Dialog(context, AppResources.StyleRes.common_dialog);
    dialog.setContentView(AppResources.LayoutRes.number_selection_pop_window);
    // Only when deleteBtnShow is true is the DNA option's visibility decided here: it is hidden
    // for the listed lottery codes and shown for every other code. When false, the layout's own
    // visibility is kept. lotteryCode must be non-null in the true case, because equals is called
    // on it.
    if (deleteBtnShow) {
      if (lotteryCode.equals("qilecai") || lotteryCode.equals("huadong_fucai15x5") || lotteryCode.equals("fujian_ticai31x7")
          || lotteryCode.equals("fujian_fujian36x7") || lotteryCode.equals("heilongjiang_fucai36x7") || lotteryCode.equals("shenzhen_shenzhenfengcai")
          || lotteryCode.equals("liaoning_fucai35x7") || lotteryCode.equals("xinjiang_xinjiangfengcai35x7") || lotteryCode.equals("xinjiang_xinjiangfengcai25x7")
          || lotteryCode.equals("guangdong_fucai36x7")) {
        dialog.findViewById(AppResources.IdRes.tv_dna_number_selection).setVisibility(View.GONE);
      } else {
        dialog.findViewById(AppResources.IdRes.tv_dna_number_selection).setVisibility(View.VISIBLE);
      }
    }
    dialog.findViewById(AppResources.IdRes.tv_save_number_selection).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onClick(v);
        }
        dialog.dismiss();
      }
    });
    // The DNA listener is attached whether or not the option is visible; a GONE view receives no
    // clicks.
    dialog.findViewById(AppResources.IdRes.tv_dna_number_selection).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onClick(v);
        }
        dialog.dismiss();
      }
    });

    dialog.findViewById(AppResources.IdRes.tv_copy_number_selection).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onClick(v);
        }
        dialog.dismiss();
      }
    });
    dialog.findViewById(AppResources.IdRes.tv_delete_number_selection).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onClick(v);
        }
        dialog.dismiss();
      }
    });

    dialog.show();
  }

  //	打赏显示隐藏
  public static void showRewardShowHideDialog(Context context, boolean isShow, final OnClickListener listener) {
    // Two-option selector. Selection is shown through View.setSelected on the two option views,
    // and the caller hears only about an actual change.
    final Dialog dialog = new Dialog(context, AppResources.StyleRes.common_dialog);
    dialog.setContentView(AppResources.LayoutRes.dialog_reward_show_hide);
    final View rdBtnShow = dialog.findViewById(AppResources.IdRes.radio_show);
    final View rdBtnHide = dialog.findViewById(AppResources.IdRes.radio_hide);
    // Initial selection mirrors isShow, so exactly one of the two options starts selected.
    if (isShow) {
      rdBtnShow.setSelected(true);
      rdBtnHide.setSelected(false);
    } else {
      rdBtnShow.setSelected(false);
      rdBtnHide.setSelected(true);
    }
    OnClickListener onClickHide = new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Tapping the option that is already selected, or any tap when there is no listener,
        // returns early and leaves the dialog open.
        if (listener == null || rdBtnHide.isSelected()) {
          return;
        }
        // The selection is swapped before the listener runs, so a listener that checks
        // isSelected() on v sees true.
        rdBtnShow.setSelected(false);
        rdBtnHide.setSelected(true);
        listener.onClick(v);
        dialog.dismiss();
      }
    };
    OnClickListener onClickShow = new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener == null || rdBtnShow.isSelected()) {
          return;
        }
        rdBtnShow.setSelected(true);
        rdBtnHide.setSelected(false);
        listener.onClick(v);
        dialog.dismiss();
      }
    };
    rdBtnHide.setOnClickListener(onClickHide);
    rdBtnShow.setOnClickListener(onClickShow);
    dialog.show();
  }

  /**
   * Picks a reward amount, from six preset buttons or typed in, and opens the payment page for it;
   * login is required first.
   */
  public static void showRewardDialog(final Activity activity, final String issue_id) {
    final Dialog dialog = new Dialog(activity, AppResources.StyleRes.common_dialog);
    dialog.setContentView(AppResources.LayoutRes.dialog_reward);
    TextView tvAmount1 = (TextView) dialog.findViewById(AppResources.IdRes.amount1);
    TextView tvAmount2 = (TextView) dialog.findViewById(AppResources.IdRes.amount2);
    TextView tvAmount3 = (TextView) dialog.findViewById(AppResources.IdRes.amount3);
    TextView tvAmount4 = (TextView) dialog.findViewById(AppResources.IdRes.amount4);
    TextView tvAmount5 = (TextView) dialog.findViewById(AppResources.IdRes.amount5);
    TextView tvAmount6 = (TextView) dialog.findViewById(AppResources.IdRes.amount6);
    //	金额列表
    String amount1 = String.valueOf(AppConfig.getInstance().betMultiples[0]);
    String amount2 = String.valueOf(AppConfig.getInstance().betMultiples[1]);
    String amount3 = String.valueOf(AppConfig.getInstance().betMultiples[2]);
    String amount4 = String.valueOf(AppConfig.getInstance().betMultiples[3]);
    String amount5 = String.valueOf(AppConfig.getInstance().betMultiples[4]);
    String amount6 = String.valueOf(AppConfig.getInstance().betMultiples[5]);
    tvAmount1.setText(amount1 + "元");
    // The tag holds the bare number without the "元" suffix, so the click handler can read the
    // amount back from the tag.
    tvAmount1.setTag(amount1);
    tvAmount2.setText(amount2 + "元");
    tvAmount2.setTag(amount2);
    tvAmount3.setText(amount3 + "元");
    tvAmount3.setTag(amount3);
    tvAmount4.setText(amount4 + "元");
    tvAmount4.setTag(amount4);
    tvAmount5.setText(amount5 + "元");
    tvAmount5.setTag(amount5);
    tvAmount6.setText(amount6 + "元");
    tvAmount6.setTag(amount6);

    final EditText etInputAmount = (EditText) dialog.findViewById(AppResources.IdRes.amount);
    OnClickListener onClick = new OnClickListener() {
      @Override
      public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.IdRes.btn_close) {
          dialog.dismiss();
        } else if (id == AppResources.IdRes.amount1 || id == AppResources.IdRes.amount2 || id == AppResources.IdRes.amount3 || id == AppResources.IdRes.amount4
            || id == AppResources.IdRes.amount5 || id == AppResources.IdRes.amount6 || id == AppResources.IdRes.go_reward) {
          String sAmount;
          // go_reward takes the typed amount, trimmed; a preset button takes its tag.
          if (v.getId() == AppResources.IdRes.go_reward) {
            sAmount = etInputAmount.getText().toString().trim();
          } else {
            sAmount = v.getTag().toString();
          }
          // Valid amounts are non-empty and run from 1 up to the last entry of betMultiples,
          // inclusive. Example: with a last entry of 500, "500" passes and "600" or "0" shows the
          // toast. Text that is not an integer makes Integer.parseInt throw NumberFormatException,
          // which this handler does not catch.
          if (TextUtils.isEmpty(sAmount) || Integer.parseInt(sAmount) <= 0 || Integer.parseInt(sAmount) > AppConfig.getInstance().betMultiples[AppConfig.getInstance().betMultiples.length - 1]) {
            //	    			提示金额不合理
            AppUtil.showToast("打赏金额必须1的整数倍并且小于" + AppConfig.getInstance().betMultiples[AppConfig.getInstance().betMultiples.length - 1], activity);
          } else {
            //		    			打赏
            if (!User.isLoggedIn()) {
              // A user who is not logged in is sent to login instead of paying; the dialog still
              // closes below, so the amount must be chosen again afterwards.
              LoginActivity.startWithFragmentSpec((Context) activity, (FragmentSpec) null);
            } else {
              // issue_id is sent as master_id, together with the amount string and the business
              // type "reward"; PayFragment receives this map under the "data" key.
              HashMap<String, String> payParams = new HashMap<String, String>();
              payParams.put("master_id", issue_id);
              payParams.put("amount", sAmount);
              payParams.put("business", "reward");
              Bundle args = new Bundle();
              args.putString("title", "打赏专家");
              args.putBoolean("hidetaocan", true);
              args.putSerializable("data", payParams);
              // Request code 0, so the result of the payment comes back to activity's
              // onActivityResult-style handling under that code.
              TabHostActivity.startForFragmentResult(activity, 0, PayFragment.class, args);
            }
            dialog.dismiss();
          }
        }
      }
    };
    dialog.findViewById(AppResources.IdRes.btn_close).setOnClickListener(onClick);
    dialog.findViewById(AppResources.IdRes.go_reward).setOnClickListener(onClick);
    tvAmount1.setOnClickListener(onClick);
    tvAmount2.setOnClickListener(onClick);
    tvAmount3.setOnClickListener(onClick);
    tvAmount4.setOnClickListener(onClick);
    tvAmount5.setOnClickListener(onClick);
    tvAmount6.setOnClickListener(onClick);
    dialog.show();
  }

  /**
   * The two flags only pick the button labels; both buttons stay clickable and are forwarded to
   * the listener by id.
   */
  public static void showReportDialog(Context context, boolean isReported, boolean isAttend, final View.OnClickListener listener) {
    final Dialog dialog = new Dialog(context, AppResources.StyleRes.common_dialog);
    dialog.setContentView(AppResources.LayoutRes.dialog_report);
    TextView tvAttend = (TextView) dialog.findViewById(AppResources.IdRes.attend_btn);
    TextView tvReport = (TextView) dialog.findViewById(AppResources.IdRes.report_btn);
    tvAttend.setText(isAttend ? "已关注" : "关注");
    tvReport.setText(isReported ? "已举报" : "举报");
    OnClickListener onClick = new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onClick(v);
        }
        dialog.dismiss();
      }
    };
    dialog.findViewById(AppResources.IdRes.attend_btn).setOnClickListener(onClick);
    dialog.findViewById(AppResources.IdRes.report_btn).setOnClickListener(onClick);
    dialog.show();
  }

  /**
   * Follow/report actions for one user: the follow state is read first so the dialog shows the
   * right label; report opens the report page (login required).
   */
  public static void showUserActions(final Activity activity, final String userId) {
    // The dialog is built only after checkIsFollowing succeeds; on error, false is returned and no
    // dialog appears.
    ApiRequester.getInstance().checkIsFollowing(0, new ResponseListener() {
      @Override
      public void onSuccess(int requestId, Object object, Object userData) {
        JSONObject result = (JSONObject) object;
        // Treated as followed only when a result exists, its status is 0 and followed is true; a
        // missing result, any other status or a missing field all count as not followed.
        final boolean isFollowed = (result != null && result.optInt("status", -1) == 0) && result.optBoolean("followed", false);
        // isReported is always passed as false here, so the report button always reads "举报".
        showReportDialog(activity, false, isFollowed, new View.OnClickListener() {
          @Override
          public void onClick(final View v) {
            if (v.getId() == AppResources.IdRes.report_btn) {
              if (!User.isLoggedIn()) {
                LoginActivity.startWithFragmentSpec(activity, null);
              } else {
                Bundle bundle = new Bundle();
                bundle.putString("userId", userId);
                // Request code 200 is used to open ReportFragment with the target user's id.
                TabHostActivity.startForFragmentResult(activity, 200, ReportFragment.class, bundle);
              }
            } else if (v.getId() == AppResources.IdRes.attend_btn) {
              ApiRequester.getInstance().setFollowUser(0, new ResponseListener() {
                @Override
                public void onSuccess(int requestId, Object object, Object userData) {
                  JSONObject result = (JSONObject) object;
                  // A status of 0 means the toggle took effect, so the state flips. Example:
                  // isFollowed false with status 0 gives "已关注"; any other status keeps false and
                  // gives "已取消关注".
                  boolean followed = result != null && result.optInt("status", -1) == 0 ? !isFollowed : isFollowed;
                  AppUtil.showToast(followed ? "已关注" : "已取消关注", activity);
                }

                @Override
                public boolean onError(int requestId, Object object, Object userData) {
                  AppUtil.showToast("关注操作失败，请稍后重试", activity);
                  // The error is shown as a toast and reported as handled.
                  return true;
                }
              }, userId, !isFollowed);
            }
          }
        });
      }

      @Override
      public boolean onError(int requestId, Object object, Object userData) {
        return false;
      }
    }, userId);
  }

  /**
   * Operation menu for saved numbers; the flags control visibility, and every button forwards its
   * view to the listener before closing.
   */
  public static void showMyNumOperationDialog(final Context context, boolean deleteShow, boolean dnaShow, boolean expandShow, boolean showTrendBtn, final OnClickListener listener) {
    final Dialog dialog = new Dialog(context, AppResources.StyleRes.common_dialog);
    final OnClickListener onClick = new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onClick(v);
        }
        dialog.dismiss();
      }
    };
    dialog.setContentView(AppResources.LayoutRes.dialog_mynum_operation);
    dialog.findViewById(AppResources.IdRes.btn_shouhao).setVisibility(deleteShow ? View.VISIBLE : View.GONE);
    dialog.findViewById(AppResources.IdRes.btn_dna).setVisibility(dnaShow ? View.VISIBLE : View.GONE);
    // The trend button and its view_trend companion are shown or hidden together, and likewise
    // tv_shrink and view_shrink below.
    dialog.findViewById(AppResources.IdRes.tv_look_trend).setVisibility(showTrendBtn ? View.VISIBLE : View.GONE);
    dialog.findViewById(AppResources.IdRes.view_trend).setVisibility(showTrendBtn ? View.VISIBLE : View.GONE);
    dialog.findViewById(AppResources.IdRes.tv_shrink).setVisibility(expandShow ? View.VISIBLE : View.GONE);
    dialog.findViewById(AppResources.IdRes.view_shrink).setVisibility(expandShow ? View.VISIBLE : View.GONE);
    dialog.findViewById(AppResources.IdRes.btn_shouhao).setOnClickListener(onClick);
    dialog.findViewById(AppResources.IdRes.btn_dna).setOnClickListener(onClick);
    // Copy, delete and compile-number keep the layout's own visibility, since no flag controls
    // them.
    dialog.findViewById(AppResources.IdRes.btn_copy).setOnClickListener(onClick);
    dialog.findViewById(AppResources.IdRes.btn_delete).setOnClickListener(onClick);
    dialog.findViewById(AppResources.IdRes.tv_shrink).setOnClickListener(onClick);
    dialog.findViewById(AppResources.IdRes.tv_compile_number).setOnClickListener(onClick);
    dialog.findViewById(AppResources.IdRes.tv_look_trend).setOnClickListener(onClick);
    dialog.show();
  }

  /**
   * Returns the dialog so the caller can dismiss it later, for example once the code request
   * finishes. Button handling is left entirely to the Dialog1 listener.
   */
  public static Dialog1 showPhoneVerifyDialog(String phoneNo, Context context, DialogInterface.OnClickListener listener) {
    Dialog1 dialog = new Dialog1(context, AppResources.StyleRes.common_dialog);
    dialog.setTitleText("确认手机号码");
    dialog.setContentText("我们将发送验证码短信到这个号码：\n" + phoneNo);
    dialog.setButtonClickListener(listener);
    dialog.show();
    return dialog;
  }

  /**
   * Not cancelable, with both buttons shown, so the dialog ends only through the caller's
   * DialogInterface listener or an explicit dismiss on the returned dialog.
   */
  public static Dialog1 showNoticeDialog(String text, String number, Context context, DialogInterface.OnClickListener listener) {
    Dialog1 dialog = new Dialog1(context, AppResources.StyleRes.common_dialog);
    dialog.setTitleText(text);//显示设置标题
    dialog.setInputType(192);
    dialog.setContentText(number);
    dialog.setCancelable(false);
    dialog.setButtonsVisible(true, true);
    dialog.setButtonClickListener(listener);
    dialog.show();
    return dialog;
  }

  /**
   * Both delete and cancel reach the listener, so the caller must check the id before deleting.
   */
  public static void showDeleteNumbersDialog(Context context, int size, final OnClickListener listener) {
    final Dialog dialog = new Dialog(context, AppResources.StyleRes.common_dialog);
    dialog.setContentView(AppResources.LayoutRes.dialog_mynums_delete);
    final OnClickListener onClick = new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onClick(v);
        }
        dialog.dismiss();
      }
    };
    ((TextView) dialog.findViewById(AppResources.IdRes.content)).setText("确认要删除这" + size + "注号码吗?");
    dialog.findViewById(AppResources.IdRes.btn_delete).setOnClickListener(onClick);
    dialog.findViewById(AppResources.IdRes.btn_cancel).setOnClickListener(onClick);
    dialog.show();
  }

  /**
   * Information-only dialog; its single OK button just closes it.
   */
  public static void showSocialNoticeDialog(Context context, String text) {
    final Dialog dialog = new Dialog(context, AppResources.StyleRes.common_dialog);
    dialog.setContentView(AppResources.LayoutRes.dialog_social_notice);
    ((TextView) dialog.findViewById(AppResources.IdRes.content)).setText(text);
    dialog.findViewById(AppResources.IdRes.btn_ok).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });
    dialog.show();
  }

  /**
   * Returns true, after showing a notice, only when error is a ResponseError whose response JSON
   * has status 40002. Every other error returns false and shows nothing, so the caller can fall
   * back to its own handling.
   */
  public static boolean showMuteNoticeIfBanned(Context context, Object error) {
    if (error instanceof ResponseError) {
      if (((ResponseError) error).responseJson != null) {
        if (((ResponseError) error).responseJson.optInt("status") == 40002) {
          final Dialog dialog = new Dialog(context, AppResources.StyleRes.common_dialog);
          dialog.setContentView(AppResources.LayoutRes.dialog_social_jinyan);
          // time defaults to 0 and msg to an empty string when absent;
          // DateUtil.formatDurationShort turns the number into display text.
          long time = ((ResponseError) error).responseJson.optLong("time");
          String msg = ((ResponseError) error).responseJson.optString("msg", "");
          ((TextView) dialog.findViewById(AppResources.IdRes.title)).setText(msg);
          ((TextView) dialog.findViewById(AppResources.IdRes.time)).setText(DateUtil.formatDurationShort(time));
          dialog.findViewById(AppResources.IdRes.btn_ok).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
              dialog.dismiss();
            }
          });
          dialog.show();
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Two-button confirm where both buttons forward and close; the caller tells delete from cancel
   * by view id. The next several dialogs follow this same pattern with different layouts.
   */
  public static void showFilterDeleteDialog(Context context, final OnClickListener listener) {
    final Dialog dialog = new Dialog(context, AppResources.StyleRes.common_dialog);
    dialog.setContentView(AppResources.LayoutRes.dialog_filter_condition_delete);
    final OnClickListener onClick = new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onClick(v);
        }
        dialog.dismiss();
      }
    };
    dialog.findViewById(AppResources.IdRes.btn_delete).setOnClickListener(onClick);
    dialog.findViewById(AppResources.IdRes.btn_cancel).setOnClickListener(onClick);
    dialog.show();
  }

  public static void showSmsConfirmDialog(Context context, String phone, final OnClickListener listener) {
    final Dialog dialog = new Dialog(context, AppResources.StyleRes.common_dialog);
    dialog.setContentView(AppResources.LayoutRes.dialog_sure_request_sms);
    final OnClickListener onClick = new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onClick(v);
        }
        dialog.dismiss();
      }
    };
    // The phone number is shown formatted by AppUtil.formatPhoneNumber, through setTextIfNotEmpty.
    AppUtil.setTextIfNotEmpty(dialog.findViewById(AppResources.IdRes.text_phone), AppUtil.formatPhoneNumber(phone));
    dialog.findViewById(AppResources.IdRes.btn_ok).setOnClickListener(onClick);
    dialog.findViewById(AppResources.IdRes.btn_cancel).setOnClickListener(onClick);
    dialog.show();
  }

  /**
   * Same pattern: OK and cancel both reach the listener before the dialog closes.
   */
  public static void showMsgAfterDialog(Context context, final OnClickListener listener) {
    final Dialog dialog = new Dialog(context, AppResources.StyleRes.common_dialog);
    dialog.setContentView(AppResources.LayoutRes.dialog_show_msg_after);
    final OnClickListener onClick = new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onClick(v);
        }
        dialog.dismiss();
      }
    };
    dialog.findViewById(AppResources.IdRes.btn_ok).setOnClickListener(onClick);
    dialog.findViewById(AppResources.IdRes.btn_cancel).setOnClickListener(onClick);
    dialog.show();
  }

  public static void showAddFilterDialog(Context context, final OnClickListener listener) {
    final Dialog dialog = new Dialog(context, AppResources.StyleRes.common_dialog);
    dialog.setContentView(AppResources.LayoutRes.dialog_add_filtercondition);
    final OnClickListener onClick = new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onClick(v);
        }
        dialog.dismiss();
      }
    };
    dialog.findViewById(AppResources.IdRes.btn_ok).setOnClickListener(onClick);
    dialog.findViewById(AppResources.IdRes.btn_cancel).setOnClickListener(onClick);
    dialog.show();
  }

  public static void showClearFilterDialog(Context context, final OnClickListener listener) {
    final Dialog dialog = new Dialog(context, AppResources.StyleRes.common_dialog);
    dialog.setContentView(AppResources.LayoutRes.dialog_clear_filtercondition);
    final OnClickListener onClick = new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onClick(v);
        }
        dialog.dismiss();
      }
    };
    dialog.findViewById(AppResources.IdRes.btn_ok).setOnClickListener(onClick);
    dialog.findViewById(AppResources.IdRes.btn_cancel).setOnClickListener(onClick);
    dialog.show();
  }

  public static void showPrizeDetailDialog(Context context, final OnClickListener listener) {
    final Dialog dialog = new Dialog(context, AppResources.StyleRes.common_dialog);
    dialog.setContentView(AppResources.LayoutRes.dialog_prict_detail);
    final OnClickListener onClick = new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onClick(v);
        }
        dialog.dismiss();
      }
    };
    dialog.findViewById(AppResources.IdRes.btn_ok).setOnClickListener(onClick);
    dialog.findViewById(AppResources.IdRes.btn_cancel).setOnClickListener(onClick);
    dialog.show();
  }

  /**
   * The DNA button is hidden when showDnaBtn is false; save, copy and delete are always wired.
   */
  public static void showFilterResultDialog(Context context, boolean showDnaBtn, final OnClickListener listener) {
    final Dialog dialog = new Dialog(context, AppResources.StyleRes.common_dialog);
    final OnClickListener onClick = new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onClick(v);
        }
        dialog.dismiss();
      }
    };
    dialog.setContentView(AppResources.LayoutRes.dialog_filter_result_operation);
    dialog.findViewById(AppResources.IdRes.btn_dna).setVisibility(showDnaBtn ? View.VISIBLE : View.GONE);
    dialog.findViewById(AppResources.IdRes.btn_save).setOnClickListener(onClick);
    dialog.findViewById(AppResources.IdRes.btn_dna).setOnClickListener(onClick);
    dialog.findViewById(AppResources.IdRes.btn_copy).setOnClickListener(onClick);
    dialog.findViewById(AppResources.IdRes.btn_delete).setOnClickListener(onClick);
    dialog.show();
  }

  /**
   * Asks for a name under which to save the filter conditions.
   */
  public static void showFilterSaveDialog(Context context, final OnClickListener listener) {
    final Dialog dialog = new Dialog(context, AppResources.StyleRes.common_dialog);
    dialog.setContentView(AppResources.LayoutRes.dialog_filtercondition_save);
    final OnClickListener onClick = new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          // The trimmed name, possibly an empty string, is stored in the clicked view's tag before
          // forwarding, for OK and cancel alike, so the listener reads it with v.getTag().
          EditText et = (EditText) dialog.findViewById(AppResources.IdRes.edit_save_title);
          String saveName = et.getText().toString().trim();
          v.setTag(saveName);
          listener.onClick(v);
        }
        dialog.dismiss();
      }
    };
    dialog.findViewById(AppResources.IdRes.btn_ok).setOnClickListener(onClick);
    dialog.findViewById(AppResources.IdRes.btn_cancel).setOnClickListener(onClick);
    dialog.show();
  }

  /**
   * Returns the dialog so the caller can close it programmatically; title and content are plain
   * text set before show().
   */
  public static Dialog showDownloadConfirmDialog(Context context, final OnClickListener listener, String title, String content) {
    final Dialog dialog = new Dialog(context, AppResources.StyleRes.common_dialog);
    dialog.setContentView(AppResources.LayoutRes.dialog_download_confirm);
    final OnClickListener onClick = new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onClick(v);
        }
        dialog.dismiss();
      }
    };
    dialog.findViewById(AppResources.IdRes.btn_ok).setOnClickListener(onClick);
    ((TextView) dialog.findViewById(AppResources.IdRes.title)).setText(title);
    ((TextView) dialog.findViewById(AppResources.IdRes.content)).setText(content);
    dialog.findViewById(AppResources.IdRes.btn_cancel).setOnClickListener(onClick);
    dialog.show();
    return dialog;
  }

  public static Dialog showUserSaveDialog(Context context, final OnClickListener listener) {
    final Dialog dialog = new Dialog(context, AppResources.StyleRes.common_dialog);
    dialog.setContentView(AppResources.LayoutRes.dialog_user_save);
    final OnClickListener onClick = new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onClick(v);
        }
        dialog.dismiss();
      }
    };
    dialog.findViewById(AppResources.IdRes.btn_ok).setOnClickListener(onClick);
    dialog.findViewById(AppResources.IdRes.btn_cancel).setOnClickListener(onClick);
    dialog.show();
    return dialog;
  }

  /**
   * Returned dialog lets the caller dismiss the login prompt itself if login happens by another
   * route.
   */
  public static Dialog showGotoLoginDialog(Context context, final OnClickListener listener) {
    final Dialog dialog = new Dialog(context, AppResources.StyleRes.common_dialog);
    dialog.setContentView(AppResources.LayoutRes.dialog_goto_login);
    final OnClickListener onClick = new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onClick(v);
        }
        dialog.dismiss();
      }
    };
    dialog.findViewById(AppResources.IdRes.btn_ok).setOnClickListener(onClick);
    dialog.findViewById(AppResources.IdRes.btn_cancel).setOnClickListener(onClick);
    dialog.show();
    return dialog;
  }

  /**
   * Only OK reaches the listener; cancel just closes. Outside taps are disabled, but back can
   * still cancel.
   */
  public static Dialog showIdCardDialog(Context context, String name, String idCard, final OnClickListener listener) {
    final Dialog dialog = new Dialog(context, AppResources.StyleRes.common_dialog);
    dialog.setContentView(AppResources.LayoutRes.dialog_ensure_info_layout);
    final OnClickListener onClick = new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onClick(v);
        }
        dialog.dismiss();
      }
    };
    ((TextView) dialog.findViewById(AppResources.IdRes.name)).setText(name);
    // Splits the number into 5-5-5-3 groups, for example "123456789012345678" gives "12345 67890
    // 12345 678". Input shorter than 18 characters makes substring throw
    // StringIndexOutOfBoundsException.
    idCard = idCard.substring(0, 5) + " " + idCard.substring(5, 10) + " " + idCard.substring(10, 15) + " " + idCard.substring(15, 18);
    ((TextView) dialog.findViewById(AppResources.IdRes.idcard)).setText(idCard);
    dialog.findViewById(AppResources.IdRes.btn_ok).setOnClickListener(onClick);
    dialog.findViewById(AppResources.IdRes.btn_cancel).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });
    dialog.setCanceledOnTouchOutside(false);
    dialog.show();
    return dialog;
  }

  /**
   * The wrapper is created before setContentView, which is fine because findViewById runs only
   * afterwards.
   */
  public static void showCommunityDialog(Context context, final OnClickListener listener) {
    final Dialog dialog = new Dialog(context, AppResources.StyleRes.common_dialog);
    final OnClickListener onClick = new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onClick(v);
        }
        dialog.dismiss();
      }
    };
    dialog.setContentView(AppResources.LayoutRes.dialog_community);
    dialog.findViewById(AppResources.IdRes.btn_return).setOnClickListener(onClick);
    dialog.findViewById(AppResources.IdRes.btn_copy).setOnClickListener(onClick);
    dialog.findViewById(AppResources.IdRes.btn_cancel).setOnClickListener(onClick);
    dialog.show();
  }

  /**
   * Only OK is forwarded; cancel closes without telling the listener. The next two helpers behave
   * the same way.
   */
  public static void showLocationDialog(Context context, final OnClickListener listener) {
    final Dialog dialog = new Dialog(context, AppResources.StyleRes.common_dialog);
    dialog.setContentView(AppResources.LayoutRes.dialog_user_location);
    final OnClickListener onClick = new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onClick(v);
        }
        dialog.dismiss();
      }
    };
    dialog.findViewById(AppResources.IdRes.btn_ok).setOnClickListener(onClick);
    dialog.findViewById(AppResources.IdRes.btn_cancel).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });
    dialog.show();
  }

  public static void showDownloadTipDialog(Context context, final OnClickListener listener) {
    final Dialog dialog = new Dialog(context, AppResources.StyleRes.common_dialog);
    dialog.setContentView(AppResources.LayoutRes.dialog_download_tip);
    final OnClickListener onClick = new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onClick(v);
        }
        dialog.dismiss();
      }
    };
    dialog.findViewById(AppResources.IdRes.btn_ok).setOnClickListener(onClick);
    dialog.findViewById(AppResources.IdRes.btn_cancel).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });
    dialog.show();
  }

  /**
   * Two-choice picker with a check mark on the current choice.
   */
  public static void showFlowDialog(Context context, boolean isWell, final OnClickListener listener) {
    final Dialog dialog = new Dialog(context, AppResources.StyleRes.common_dialog);
    dialog.setContentView(AppResources.LayoutRes.dialog_flow);
    final ImageView wellRight = (ImageView) dialog.findViewById(AppResources.IdRes.well_right);
    final ImageView spareRight = (ImageView) dialog.findViewById(AppResources.IdRes.spare_right);
    if (isWell) {
      wellRight.setVisibility(View.VISIBLE);
      spareRight.setVisibility(View.GONE);
    } else {
      wellRight.setVisibility(View.GONE);
      spareRight.setVisibility(View.VISIBLE);
    }
    final OnClickListener onClick = new OnClickListener() {
      @Override
      public void onClick(View v) {
        int id = v.getId();
        // The check mark moves to the tapped option before the listener runs and the dialog
        // closes, so it is visible only for that moment.
        if (id == AppResources.IdRes.well) {
          wellRight.setVisibility(View.VISIBLE);
          spareRight.setVisibility(View.GONE);
        } else if (id == AppResources.IdRes.spare) {
          spareRight.setVisibility(View.VISIBLE);
          wellRight.setVisibility(View.GONE);
        }
        if (listener != null) {
          listener.onClick(v);
        }
        dialog.dismiss();
      }
    };
    dialog.findViewById(AppResources.IdRes.well).setOnClickListener(onClick);
    dialog.findViewById(AppResources.IdRes.spare).setOnClickListener(onClick);
    dialog.show();
  }

  /**
   * The dialog is not shown here: each AdImageTarget calls show() once both images have loaded.
   * With a null adItem no load starts and the dialog never appears.
   */
  public static void showAdDialog(final Context context, final AdItem adItem) {
    final Dialog dialog = new Dialog(context, AppResources.StyleRes.common_dialog);
    dialog.setContentView(AppResources.LayoutRes.dialog_show_img);
    // Not cancelable, so once shown it closes only through the ad image or the close image.
    dialog.setCancelable(false);
    final ImageView imgShow = (ImageView) dialog.findViewById(AppResources.IdRes.btn_show_img);
    final ImageView imgClose = (ImageView) dialog.findViewById(AppResources.IdRes.img_show_close);
    // 对话框在两张图片加载完成后才显示
    if (adItem != null) {
      // Index 0 marks the main image and index 1 the close image; AdImageTarget uses the index to
      // choose which readiness flag to set.
      Glide.with(context).load(adItem.imageUrl).asBitmap().into(new AdImageTarget(imgShow, context, dialog, adItem, 0));
      Glide.with(context).load(adItem.closeImageUrl).asBitmap().into(new AdImageTarget(imgClose, context, dialog, adItem, 1));
    }
    dialog.findViewById(AppResources.IdRes.btn_show_img).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // The dialog is dismissed before the ad click is handled, so it is gone before any page
        // opened by handleAdClick appears.
        dialog.dismiss();
        if (adItem != null) {
          AppUtil.handleAdClick(context, adItem);
        }
      }
    });
    dialog.findViewById(AppResources.IdRes.img_show_close).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });
  }

  /**
   * OK is forwarded and closes; cancel only closes.
   */
  public static void showBindPhoneDialog(Context context, final OnClickListener listener) {
    final Dialog dialog = new Dialog(context, AppResources.StyleRes.common_dialog);
    dialog.setContentView(AppResources.LayoutRes.dialog_bandphone);
    final OnClickListener onClick = new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onClick(v);
        }
        dialog.dismiss();
      }
    };
    dialog.findViewById(AppResources.IdRes.btn_ok).setOnClickListener(onClick);
    dialog.findViewById(AppResources.IdRes.btn_cancel).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });
    dialog.show();
  }

  /**
   * Reuses the login-prompt layout as a single-button message: the text replaces the content, OK
   * is relabelled "确认" and cancel is hidden.
   */
  public static void showConfirmMessageDialog(Context context, String text, final OnClickListener listener) {
    final Dialog dialog = new Dialog(context, AppResources.StyleRes.common_dialog);
    dialog.setContentView(AppResources.LayoutRes.dialog_goto_login);
    final OnClickListener onClick = new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onClick(v);
        }
        dialog.dismiss();
      }
    };
    ((TextView) dialog.findViewById(AppResources.IdRes.content)).setText(text);
    ((TextView) dialog.findViewById(AppResources.IdRes.btn_ok)).setText("确认");
    dialog.findViewById(AppResources.IdRes.btn_ok).setOnClickListener(onClick);
    dialog.findViewById(AppResources.IdRes.btn_cancel).setVisibility(View.GONE);
    dialog.findViewById(AppResources.IdRes.btn_cancel).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });
    dialog.show();
  }

  /**
   * Both buttons forward to the listener; the returned dialog allows dismissal from outside.
   */
  public static Dialog showWeixinTipDialog(Context context, final OnClickListener listener, String text) {
    final Dialog dialog = new Dialog(context, AppResources.StyleRes.common_dialog);
    dialog.setContentView(AppResources.LayoutRes.dialog_weixin_tip);
    final OnClickListener onClick = new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onClick(v);
        }
        dialog.dismiss();
      }
    };
    dialog.findViewById(AppResources.IdRes.btn_ok).setOnClickListener(onClick);
    ((TextView) dialog.findViewById(AppResources.IdRes.content)).setText(text);
    dialog.findViewById(AppResources.IdRes.btn_cancel).setOnClickListener(onClick);
    dialog.show();
    return dialog;
  }

  /**
   * nums is inserted as given, for example "5" gives "Ta的荣誉(5)个"; it is not checked against
   * medals.size().
   */
  public static Dialog showHonorMoreDialog(Context context, List<UserProfile2.Medal> medals, String nums) {
    final Dialog dialog = new Dialog(context, AppResources.StyleRes.common_dialog);
    dialog.setContentView(AppResources.LayoutRes.dialog_honor_more);
    ((TextView) dialog.findViewById(AppResources.IdRes.tv_dialog_honor_more_num)).setText("Ta的荣誉(" + nums + ")个");
    XRecyclerView xRecyclerView = (XRecyclerView) dialog.findViewById(AppResources.IdRes.xrv_honor_more);
    HonorMoreAdapter honorMoreAdapter = new HonorMoreAdapter(context, medals);
    xRecyclerView.setLayoutManager(new LinearLayoutManager(context));
    // Loading more and pull-to-refresh are disabled, so the XRecyclerView acts as a plain fixed
    // list of the medals.
    xRecyclerView.setLoadingMoreEnabled(false);
    xRecyclerView.setPullRefreshEnabled(false);
    xRecyclerView.setAdapter(honorMoreAdapter);
    dialog.findViewById(AppResources.IdRes.btn_cancel).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });
    dialog.show();
    return dialog;
  }

  /**
   * Shows a head image loaded by Glide from headstr, a name, a count text and one line per issue.
   */
  public static Dialog showAddHonorDialog(Context context, String headstr, String name, String content, List<UserProfile2.Issue> issue2s, int getSize) {
    final Dialog dialog = new Dialog(context, AppResources.StyleRes.common_dialog);
    dialog.setContentView(AppResources.LayoutRes.dialog_add_honor);
    ImageView iv_honor_more_head = (ImageView) dialog.findViewById(AppResources.IdRes.iv_honor_more_head);
    TextView tv_item_current_forecast_name = (TextView) dialog.findViewById(AppResources.IdRes.tv_item_current_forecast_name);
    TextView tv_item_current_forecast_num = (TextView) dialog.findViewById(AppResources.IdRes.tv_item_current_forecast_num);
    TextView tv_item_item_honor_content = (TextView) dialog.findViewById(AppResources.IdRes.tv_item_item_honor_content);
    TextView tv_item_item_honor_more = (TextView) dialog.findViewById(AppResources.IdRes.tv_item_item_honor_more);

    Glide.with(context).load(headstr).into(iv_honor_more_head);
    tv_item_current_forecast_name.setText(name);
    tv_item_current_forecast_num.setText(content);
    StringBuilder builder = new StringBuilder();
    // One line per issue, with no trailing newline. Example: two issues with pName A/issue 101 and
    // B/issue 102 give "A   101期\nB   102期".
    for (int i = 0; i < issue2s.size(); i++) {
      builder.append(issue2s.get(i).pName + "   " + issue2s.get(i).issue + "期" + (i < issue2s.size() - 1 ? "\n" : ""));
    }
    // The "more" view is only ever made visible, at getSize of 4 or more; below that it keeps its
    // layout visibility.
    if (getSize >= 4) {
      tv_item_item_honor_more.setVisibility(View.VISIBLE);
    }
    tv_item_item_honor_content.setText(builder.toString());

    dialog.findViewById(AppResources.IdRes.btn_cancel).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });
    dialog.show();
    return dialog;
  }

  /**
   * Single OK button that forwards and closes.
   */
  public static Dialog showErrorTipDialog(Context context, final OnClickListener listener, String text) {
    final Dialog dialog = new Dialog(context, AppResources.StyleRes.common_dialog);
    dialog.setContentView(AppResources.LayoutRes.error_tip_dialog);
    final OnClickListener onClick = new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onClick(v);
        }
        dialog.dismiss();
      }
    };
    dialog.findViewById(AppResources.IdRes.btn_ok).setOnClickListener(onClick);
    ((TextView) dialog.findViewById(AppResources.IdRes.content)).setText(text);
    dialog.show();
    return dialog;
  }

  /**
   * Flag 1 shows the ID front guide, 2 the back and 3 the hand-held photo; any other value leaves
   * the layout's default text and image.
   */
  public static Dialog showPersonPictureDialog(Context context, int flag, final OnClickListener listener) {
    final Dialog dialog = new Dialog(context, AppResources.StyleRes.common_dialog);
    dialog.setContentView(AppResources.LayoutRes.popupwindow_person_picture);
    ImageView iv_person_picture = (ImageView) dialog.findViewById(AppResources.IdRes.iv_person_picture);
    TextView tv_text_hint = (TextView) dialog.findViewById(AppResources.IdRes.tv_text_hint);
    ImageView dismiss = (ImageView) dialog.findViewById(AppResources.IdRes.dismiss);
    if (flag == 1) {
      tv_text_hint.setText("* 确保能清晰的看本人出身份证正面的文字。");
      iv_person_picture.setImageDrawable(context.getResources().getDrawable(AppResources.DrawableRes.infront));
    } else if (flag == 3) {
      tv_text_hint.setText("* 请双手手持身份证，确保能清晰的看出本人身份证头像和真人头像。 ");
      iv_person_picture.setImageDrawable(context.getResources().getDrawable(AppResources.DrawableRes.inhand));
    } else if (flag == 2) {
      tv_text_hint.setText("* 确保能清晰的看出本人身份证反面的文字。");
      iv_person_picture.setImageDrawable(context.getResources().getDrawable(AppResources.DrawableRes.reverse));
    }
    ((Button) dialog.findViewById(AppResources.IdRes.btn_take_picture)).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onClick(v);
        }
        dialog.dismiss();
      }
    });

    dismiss.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });
    // Outside taps are ignored so a stray tap cannot close the guide; back still cancels.
    dialog.setCanceledOnTouchOutside(false);
    dialog.show();
    return dialog;
  }

  /**
   * Glide target for one ad image. It fills its ImageView and, together with the other target,
   * decides when the ad dialog appears.
   */
  static class AdImageTarget extends SimpleTarget<Bitmap> {
    ImageView imageView;
    Context context;
    Dialog dialog;
    AdItem adItem;
    /**
     * 0 for the main image and 1 for the close image; any other value sets no flag, and the dialog
     * is then never shown.
     */
    int imageIndex;

    public AdImageTarget(ImageView imageView, Context context, Dialog dialog, AdItem adItem, int index) {
      this.imageView = imageView;
      this.context = context;
      this.dialog = dialog;
      this.adItem = adItem;
      this.imageIndex = index;
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
      // Only delegates, so a failed load leaves its readiness flag false and the dialog stays
      // hidden.
      super.onLoadFailed(e, errorDrawable);
    }

    @Override
    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
      imageView.setImageBitmap(bitmap);
      // Hands the bitmap to ScreenUtil.cacheBitmap before sizing the view.
      ScreenUtil.cacheBitmap(context, bitmap);
      ViewGroup.LayoutParams params = imageView.getLayoutParams();
      // Each image view is sized to the full screen width and height from ScreenUtil.
      params.width = ScreenUtil.screenWidth();
      params.height = ScreenUtil.screenHeight();
      imageView.setLayoutParams(params);
      if (imageIndex == 0) {
        topImageReady = true;
      } else if (imageIndex == 1) {
        closeImageReady = true;
      }
      // Shows the dialog only when this load completes the pair. Both flags are reset first, so
      // the next ad dialog starts from false.
      if (topImageReady && closeImageReady) {
        topImageReady = false;
        closeImageReady = false;
        dialog.show();
      }
    }
  }
}
