/*
 * Handles the app's push traffic from start to end. It picks and registers a push channel, turns
 * raw JSON payloads into typed message objects, and sends each type to a notifier, a puller or a
 * cleanup action. It also opens in-app screens when a notification's deep link is tapped. One
 * shared instance owns a Handler on the main looper, and each MessagePuller posts back to it: what
 * 1 hands over a fetched message and what 2 drops the puller's own entry. Keys of handled messages
 * are kept in SharedPreferences as a semicolon-joined list, so a message that arrives both
 * directly and through a pull is handled once. The client id from the push SDK is reported to the
 * server, cached, and added to every delivery report.
 */
package com.pelmebex.push;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.igexin.sdk.PushService;
import com.pelmebex.activity.DelegateActivity;
import com.pelmebex.activity.WebViewActivity;
import com.pelmebex.common.ads.AdItem;
import com.pelmebex.common.DoubleBallApplication;
import com.pelmebex.common.config.LotteryLinks;
import com.pelmebex.common.fragment.BuyRecordsFragment;
import com.pelmebex.common.fragment.CoinRecharge2Fragment;
import com.pelmebex.common.fragment.CommunityParticularsFragment;
import com.pelmebex.common.fragment.FansFollowFragment;
import com.pelmebex.common.fragment.LotteryResultDetailFragment;
import com.pelmebex.common.fragment.MessageCenterFragment;
import com.pelmebex.common.fragment.MyNums2Fragment;
import com.pelmebex.common.fragment.NumberCreateDNAFragment;
import com.pelmebex.common.fragment.PlansFragment;
import com.pelmebex.common.fragment.PredictionRankGridFragment;
import com.pelmebex.common.fragment.RecommendationFragment;
import com.pelmebex.common.fragment.SpecialLotteryResultDetailFragment;
import com.pelmebex.common.fragment.WithdrawDepositFragment;
import com.pelmebex.common.fragment.WithdrawParticularFragment;
import com.pelmebex.common.trendv2.TrendFragment;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.stats.StaticsReportAgent;
import com.pelmebex.core.datahandler.ApiUrlManager;
import com.pelmebex.core.datahandler.DataCallback;
import com.pelmebex.core.datahandler.DataHandler;
import com.pelmebex.core.datahandler.VolleyErrorUserWithUserVisibleMessage;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.push.PushTagManager;
import com.pelmebex.core.util.CommonUtil;
import com.pelmebex.core.util.LogUtils;
import com.pelmebex.core.util.PreferenceHelper;
import com.pelmebex.core.util.SysInfo;
import com.pelmebex.core.view.webview.WebviewFragment;
import com.pelmebex.core.view.webview.WebviewFragmentWithRefreshOnResume;
import com.pelmebex.doubleball.RxBus;
import com.pelmebex.experimentalprediction.MasterdetailActivity;
import com.pelmebex.common.fragment.MyCollectionFragment;
import com.pelmebex.experimentalprediction.PredictionNoticeDetailFragment;
import com.pelmebex.experimentalprediction.PredictionNoticeGridFragment;
import com.pelmebex.experimentalprediction.EventTracker;
import com.pelmebex.experimentalprediction.PredictionTabEvent;
import com.pelmebex.experimentalprediction.RanklistFragment;
import com.pelmebex.experimentalprediction.RanklistTestFragment;
import com.pelmebex.experimentalprediction.ShareHelper;
import com.pelmebex.experimentalprediction.UnwinRefundActivity;
import com.pelmebex.experimentalprediction.screen.CompleteGameListActivity;
import com.pelmebex.experimentalprediction.screen.GameListActivity;
import com.pelmebex.login.LoginActivity;
import com.pelmebex.login.LoginManager;
import com.pelmebex.push.message.CleanPushMessage;
import com.pelmebex.push.message.CommentNotificationMessage;
import com.pelmebex.push.message.ContentPushMessage;
import com.pelmebex.push.message.FunctionNotificationMessage;
import com.pelmebex.push.message.LotteryResultPushMessage;
import com.pelmebex.push.message.PullMessage;
import com.pelmebex.push.message.PushMessageBase;
import com.pelmebex.push.message.TextPushMessage;
import com.pelmebex.push.message.UrlVisitMessage;
import com.pelmebex.push.notifier.ContentPushNotifier;
import com.pelmebex.push.notifier.LotteryPushNotifier;
import com.pelmebex.push.processor.CustomerPushService;
import com.pelmebex.push.processor.GetuiIntentService;
import com.pelmebex.push.util.PushUtils;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import mango.common.navigation.ActivityRouter;
import mango.common.navigation.FragmentSpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazily-free singleton that implements Handler.Callback. The Handler it builds in the constructor
 * therefore calls back into handleMessage on the main thread.
 */
public class PushManager implements Handler.Callback {
    /**
     * The channel in use. registerMiPush and registerGetuiPush set it, reportClientId sends it to
     * the server, and logToken uses it to label the log line.
     */
    public enum PushType {MI, GETUI}

    // 必须在 instance 之前初始化，构造函数中要用到
    public static String clientIdKey = "push_client_id";

    /**
     * Built eagerly when the class loads, so PreferenceHelper must already be able to hand out
     * preferences at the first call to any static member.
     */
    private static final PushManager instance = new PushManager();

    /**
     * Preference entry holding the handled-message keys as "k1;k2;k3", with no leading or trailing
     * separator. isMessageReceived and markMessageReceived both rely on that form.
     */
    private String pulledMessageKey = "pulled_message_key";

    /**
     * Maps a pull message's expected key to the puller fetching it. Entries are added by
     * startPuller and removed through setPuller with null, which also stops the puller.
     */
    private HashMap<String, MessagePuller> pullers = new HashMap<String, MessagePuller>();

    /**
     * Stays GETUI when push is disabled and init registers nothing, so getPushType never returns
     * null.
     */
    private PushType pushType = PushType.GETUI;
    private Handler handler;
    private String clientId;
    private SharedPreferences preferences;

    private PushManager() {
        // Bound to the main looper so that pullers posting from any thread have their results
        // handled on the UI thread.
        handler = new Handler(Looper.getMainLooper(), this);
        preferences = PreferenceHelper.getInstance().getPreferences();
        // Loads the last id the server accepted, so delivery reports made before a new
        // registration still carry a client id.
        clientId = preferences.getString(clientIdKey, null);
    }

    public static PushManager getInstance() {
        return instance;
    }

    public PushType getPushType() {
        return pushType;
    }

    /**
     * Registers nothing when SysInfo reports push disabled. The package name checked first always
     * uses the GETUI channel. Otherwise the "pushChannelConfig" preference decides, with "default"
     * as its fallback. With "default", a MIUI device gets MI and any other device gets GETUI. With
     * "mi", every device gets MI. Any other value, for example "getui", gets GETUI.
     */
    public void init(Context context) {
        if (SysInfo.isPushEnabled()) {
            String pushChannelConfig = PreferenceHelper.getInstance().getStringOrDefault("pushChannelConfig", "default");
            if (SysInfo.packageName.equals("com.pelmebex.daletou")){
                registerPushType(context,PushType.GETUI);  // 大乐透统一采用个推
            }else {
                if (pushChannelConfig.equals("default")) {
                    if (PushUtils.isMiuiDevice()) {
                        registerPushType(context, PushType.MI);
                    } else {
                        registerPushType(context, PushType.GETUI);
                    }
                } else if (pushChannelConfig.equals("mi")) {
                    registerPushType(context, PushType.MI);
                } else {
                    registerPushType(context, PushType.GETUI);
                }
            }
        }
    }

    /**
     * Plain dispatch on the chosen type. A null type matches neither branch and registers nothing.
     */
    private void registerPushType(Context context, PushType rPushType) {
        if (PushType.MI == rPushType) {
            registerMiPush(context);
        } else if (PushType.GETUI == rPushType) {
            registerGetuiPush(context);
        }
    }

    /**
     * pushType is set before the shouldInit check. It therefore reads MI even when PushUtils
     * decides this process should not register. App id and key come from manifest meta-data and
     * default to empty strings when absent.
     */
    private void registerMiPush(Context context) {
        pushType = PushType.MI;
        if (PushUtils.shouldInit(context)) {
            MiPushClient.registerPush(context, CommonUtil.getMetaData(context, "MI_PUSH_APPID", ""),
                    CommonUtil.getMetaData(context, "MI_PUSH_APPKEY", ""));
        }
    }

    private void registerGetuiPush(Context context) {
        pushType = PushType.GETUI;
        // The Getui SDK is initialized with the app's own CustomerPushService and then with the
        // SDK's PushService. GetuiIntentService is registered to receive its callbacks, and push
        // delivery is switched on last.
        com.igexin.sdk.PushManager.getInstance().initialize(context, CustomerPushService.class);
        com.igexin.sdk.PushManager.getInstance().initialize(context, PushService.class);
        com.igexin.sdk.PushManager.getInstance().registerPushIntentService(context, GetuiIntentService.class);
        com.igexin.sdk.PushManager.getInstance().turnOnPush(context);
    }

    //通过json文本来解析具体的pushmessage 子类
    public static PushMessageBase parseMessage(String msg) throws JSONException {
        // A malformed payload throws JSONException out to the caller. Only protocol version 1 is
        // accepted; a missing "v" reads as -1, which is logged and gives null. Each known "type"
        // code maps to one message subclass. For example, {"v":1,"type":3,...} yields a
        // ContentPushMessage. Code 99998 yields a bare PushMessageBase, and unknown codes yield
        // null, which is never parsed or reported.
        JSONObject json = new JSONObject(msg);
        int protocolV = json.optInt("v", -1);
        PushMessageBase message = null;
        if (protocolV == 1) {
            switch (json.optInt("type", -1)) {
                case 1: {
                    message = new LotteryResultPushMessage();
                }
                break;
                case 2:
                    message = new TextPushMessage();
                    break;
                case 99997:
                    message = new PullMessage();
                    break;
                case 3:
                    message = new ContentPushMessage();
                    break;
                case 99999:
                    message = new CleanPushMessage();
                    break;
                case 99996:
                    message = new UrlVisitMessage();
                    break;
                case 1000:
                    message = new CommentNotificationMessage();
                    break;
                case 99998:
                    message = new PushMessageBase();
                    break;
                case 4:
                    message = new FunctionNotificationMessage();
                    break;
                default:
                    break;
            }
            if (null != message) {
                // Fills id, type, key, serverTime and the other fields from the same JSON object.
                // The type switch above only picked the class.
                message.parse(json);
                // Arrival statistics carry both server time and local time, so the delivery delay
                // can be worked out from one record.
                StaticsReportAgent.getInstance().report("none", "push", "none", "id", String.valueOf(message.id)
                        , "type", String.valueOf(message.type), "server_time", String.valueOf(message.serverTime), "client_time",
                        String.valueOf(System.currentTimeMillis()));
            }
        } else {
            // The message stays null here, so callers must treat null as "ignore".
            LogUtils.info("push", "Unsupported protocol version:" + protocolV);
        }

        return message;
    }

    public boolean handleReceivedMessage(PushMessageBase message, Context context) {
        // Duplicates are skipped but still reported as OK below. A message whose own key is stored
        // is skipped. A pull message is also skipped when the key it is waiting for was already
        // handled, so no puller starts for a message that is already here.
        String key = message.key;
        if (isMessageReceived(key)) {
            LogUtils.info("push", "Message with key " + key + " is already received, not handling again");
        } else if (message.type == 99997 && isMessageReceived(((PullMessage) message).expectedKey)) {
            LogUtils.info("push", "Message with expected key " + ((PullMessage) message).expectedKey + " is already received, not handling again");
        } else {
            LogUtils.info("push", "Processing message with type:" +message.type);
            // Each cast assumes parseMessage built the subclass that matches this type code. Type
            // 99998 and codes without a case fall through with no action but are still marked as
            // received.
            switch (message.type) {
                case 1:
                    new LotteryPushNotifier().show((LotteryResultPushMessage) message, context);
                    break;
                case 2:
                    showTextNotification((TextPushMessage) message, context);
                    break;
                case 99997:
                    startPuller((PullMessage) message, context);
                    break;
                case 3:
                    new ContentPushNotifier().show((ContentPushMessage) message, context);
                    break;
                case 99999:
                    cleanNotifications((CleanPushMessage) message, context);
                    break;
                case 99996:
                    PushUtils.visitUrl((UrlVisitMessage) message);
                    break;
                case 1000:
                    showCommentNotification((CommentNotificationMessage) message, context);
                    break;
                case 4:
                    showFunctionNotification((FunctionNotificationMessage) message, context);
                    break;
            }
            // Marking happens after dispatch, so a notifier that throws leaves the key unmarked
            // and the message can be handled again. setPuller with null then stops any puller
            // waiting for this key. Example: a pull message with expectedKey "A" starts a puller
            // stored under "A". When a message keyed "A" later arrives by push, it is handled,
            // marked, and that puller is stopped.
            if (!TextUtils.isEmpty(key)) {
                markMessageReceived(key);
                LogUtils.info("push", "Marking message with key " + key + " as received.");
                PushManager.getInstance().setPuller(key, null);
            }
        }
        // Runs for handled and duplicate messages alike, and ok is always true here. The failure
        // URL is only used when another caller passes false.
        reportPushResult(message, true, context);
        return true;
    }



    private void showFunctionNotification(FunctionNotificationMessage message, Context context) {
        // The URL goes straight to ACTION_VIEW, so the system picks the handler by the URI's
        // scheme. Unlike the other notifications, it does not pass through DelegateActivity.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(message.url));
        // Request code 0 with FLAG_UPDATE_CURRENT is shared with other PendingIntents built here.
        // Intents that match by action and data reuse one PendingIntent and get its extras
        // replaced.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        CommonUtil.postNotification(-1, AppResources.ResourceDrawables.icon, null, message.title, message.content, message.title, null, pendingIntent, true, context);
    }

    public void reportClientId(Context application, final String clientId) {
        // The default "" means a first-ever id always counts as changed.
        String oldCid = PreferenceHelper.getInstance().getStringOrDefault(clientIdKey, "");
        // The id is sent only when it is non-empty and differs from the last accepted one. A
        // failed report leaves the cache untouched, so the next call with the same id tries again.
        if (!TextUtils.isEmpty(clientId) && !clientId.equals(oldCid)) {
            LogUtils.info("push", "Updating push clientd to " + clientId);
            DataHandler.getInstance().reportPushClientId(0, clientId, "android", SysInfo.osVersion, PushManager.getInstance().getPushType()
                    , User.getCurrent() == null ? null : User.getCurrent().id, SysInfo.channel, SysInfo.signatureSha1, new DataCallback() {
                        @Override
                        public void onSuccess(int requestCode, Object data, Object extra) {
                            // The id is cached only after the server acknowledges it; until then
                            // the field keeps the previous id for delivery reports.
                            PreferenceHelper.getInstance().putString(PushManager.clientIdKey, clientId);
                            PushManager.this.clientId = clientId;
                            logToken(clientId);
                            // Assumes the success payload is a JSONObject. The log reads its
                            // "status" and "data" fields.
                            JSONObject json = (JSONObject) data;
                            LogUtils.info("push", "report push client id to server success!  status = " + json.optInt("status") + " extra message:" + json.optString("data"));
                        }
                        @Override
                        public boolean onError(int requestCode, Object error, Object extra) {
                            // Stays empty for error types other than
                            // VolleyErrorUserWithUserVisibleMessage, or when that error carries no
                            // message.
                            String errorMsg = "";
                            if (error instanceof VolleyErrorUserWithUserVisibleMessage) {
                                VolleyErrorUserWithUserVisibleMessage message = (VolleyErrorUserWithUserVisibleMessage) error;
                                if (message.errorMsg != null)
                                    errorMsg = message.errorMsg.toString();
                            }
                            LogUtils.error("push", "report push client id to server failed! " + errorMsg);
                            // Returning true signals the error as handled by this callback.
                            return true;
                        }
                    });
        }
        // Tags are registered and uploaded on every call, even when the id is unchanged or empty.
        PushTagManager.getInstance().registerTags(application);
        PushTagManager.getInstance().uploadTags(application);
    }

    private void logToken(String clientId) {
        // Only logs. The label follows the channel that init registered, and nothing is logged for
        // a null pushType.
        if (pushType == PushType.GETUI) {
            LogUtils.info("push", "getui deviceToken obtain success, the token is :" + clientId);
        } else if (pushType == PushType.MI) {
            LogUtils.info("push", "mi deviceToken obtain success, the token is :" + clientId);
        }
    }

    /**
     * An empty or null key is never counted as received. The stored list and the key are both
     * wrapped in separators so only whole keys match. Example: with "a;bc" stored, ";a;bc;"
     * contains ";bc;" but not ";b;".
     */
    public boolean isMessageReceived(String msgKey) {
        boolean contains = false;
        if (!TextUtils.isEmpty(msgKey)) {
            String messages = preferences.getString(pulledMessageKey, "");
            contains = (";" + messages + ";").indexOf(";" + msgKey + ";") != -1;
        }
        return contains;
    }

    /**
     * Does not check for duplicates; handleReceivedMessage checks with isMessageReceived first.
     * With an empty list the key is stored alone. Under 20 stored keys the new one is appended. At
     * 20 or more, the first 10 are dropped and the rest are kept. Example: k1..k20 stored becomes
     * k11..k20 plus the new key, 11 in all.
     */
    public void markMessageReceived(String msgKey) {
        if (!TextUtils.isEmpty(msgKey)) {
            String oldValue = preferences.getString(pulledMessageKey, "");
            StringTokenizer stringTokenizer = new StringTokenizer(oldValue, ";");
            int count = stringTokenizer.countTokens();
            if (count != 0) {
                if (count < 20) {
                    msgKey = oldValue + ";" + msgKey;
                } else {
                    // 超过上限时丢弃最早的 10 条记录
                    StringBuilder sb = new StringBuilder();
                    // Advances past the ten oldest tokens. The count is at least 20 here, so ten
                    // tokens always exist.
                    for (int i = 0; i < 10; i++) {
                        stringTokenizer.nextElement();
                    }
                    while (stringTokenizer.hasMoreElements()) {
                        sb.append(stringTokenizer.nextElement()).append(';');
                    }
                    sb.append(msgKey);
                    msgKey = sb.toString();
                }
            }
            // commit writes synchronously, so the list is on disk before this returns.
            preferences.edit().putString(pulledMessageKey, msgKey).commit();
        }
    }

    public MessagePuller getPuller(String messageKey) {
        // Empty keys never match, so a pull message with no expected key is never seen as already
        // pulling.
        return TextUtils.isEmpty(messageKey) ? null : pullers.get(messageKey);
    }

    public void setPuller(String messageKey, MessagePuller puller) {
        // Passing null is the only way a puller gets stopped from here. Both handleReceivedMessage
        // and handleMessage (what 2) take this path.
        if (puller == null) {
            MessagePuller p = pullers.remove(messageKey);
            if (p != null) {
                p.stop();
            }
        } else {
            pullers.put(messageKey, puller);
        }
    }

    private void startPuller(PullMessage pullMessage, Context context) {
        // At most one puller runs per expected key. A second pull message for the same key is only
        // logged.
        if (PushManager.getInstance().getPuller(pullMessage.expectedKey) != null) {//这里拿的是 pullMsg 中的key
            LogUtils.info("push", "Already a puller running for this message key " + pullMessage.expectedKey + ", not handling again");
        } else {
            LogUtils.info("push", "Start a message puller for message key :" + pullMessage.expectedKey);
            // The puller gets the main Handler. It reports back through handleMessage with what 1
            // for a fetched message and what 2 to remove itself.
            MessagePuller puller = new MessagePuller(pullMessage, context, PushManager.getInstance().handler);
            puller.start();
            // Registered after start, under the expected key. A message with that key arriving
            // directly will then stop it through handleReceivedMessage.
            PushManager.getInstance().setPuller(pullMessage.expectedKey, puller);
        }
    }

    private void showCommentNotification(CommentNotificationMessage message, Context context) {
        int count = message.unreadCount;
        // A zero or negative count leaves the previously saved tip count in place.
        if (message.unreadCount > 0) {
            PreferenceHelper.getInstance().putInt("key_msg_tip", message.unreadCount);
        }
        // The tip count is saved even when live-message notifications are turned off in
        // preferences.
        if (PreferenceHelper.getInstance().isLiveMsgPushEnabled()) {
            Intent comment = ActivityRouter.buildIntent(context, new FragmentSpec(MessageCenterFragment.class, null));
            // The title is used for both title and body, and the ticker shows the count. For
            // example, 3 gives "有3条消息未读" and 0 gives "有多条消息未读".
            showNotification(message, context, comment, message.title, message.title, "有" + (count > 0 ? count : "多") + "条消息未读");
        }
    }

    private void showNotification(CommentNotificationMessage message, Context context, Intent content, String title, String detail, String ticker) {
        // The redirect intent sits under the target screen in the back stack, so pressing Back
        // lands on the main screen's "social" tab.
        Intent returnIntent = buildRedirectIntent(context, "social");
        PendingIntent contentIntent = buildPendingIntent(message, context, content, returnIntent);
        // Id -1 is passed for every comment notification.
        CommonUtil.postNotification(-1, AppResources.ResourceDrawables.icon, null, title,
                detail, ticker, null, contentIntent, true, context);
    }

    private void cleanNotifications(CleanPushMessage clean, Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 0 means clear every notification posted by the app; any other value cancels just that
        // one.
        if (clean.notificationId == 0) {
            nm.cancelAll();
        } else {
            nm.cancel(clean.notificationId);
        }
    }

    private void showTextNotification(TextPushMessage message, Context context) {
        Intent content;
        // With no URL, a tap opens the launcher activity. Otherwise the URL opens in the in-app
        // web view fragment.
        if (TextUtils.isEmpty(message.url)) {
            content = new Intent();
            content.setComponent(new ComponentName(context, CommonUtil.getLaunchActivity(context)));
        } else {
            content = ActivityRouter.buildIntent(context, WebviewFragment.buildDefaultSpec(message.url, null));
        }
        Intent returnIntent = buildRedirectIntent(context, "default");
        PendingIntent contentIntent = buildPendingIntent(message, context, content, returnIntent);
        // The message id is used as the notification id, so a later text push with the same id
        // replaces the earlier one.
        CommonUtil.postNotification(message.id, AppResources.ResourceDrawables.icon, null, message.title, message.text, message.ticker, null, contentIntent, false, context);
    }

    /**
     * Wraps the real target in DelegateActivity together with the message, so the delegate sees
     * every tap before forwarding it. The action includes the message id: PendingIntents for
     * different ids do not collide, while ones for the same id share and update extras under
     * FLAG_UPDATE_CURRENT. With behind intents, and on SDK levels above HONEYCOMB, getActivities
     * builds a stack with those intents first and the delegate last, so the delegate is on top and
     * Back goes to them. Otherwise only the delegate is used.
     */
    @SuppressLint("NewApi")
    public static PendingIntent buildPendingIntent(PushMessageBase msg, Context context, Intent realIntent, Intent... behindIntents) {
        Intent delegate = new Intent(context, DelegateActivity.class);
        delegate.putExtra("real-intent", realIntent);
        delegate.putExtra("message", msg);
        delegate.setAction("com.pelmebex.action.view_" + msg.id);
        PendingIntent pi;
        if (behindIntents == null || behindIntents.length == 0) {
            pi = PendingIntent.getActivity(context, 0, delegate, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            if (SysInfo.sdkVersion > Build.VERSION_CODES.HONEYCOMB) {
                ArrayList<Intent> array = new ArrayList<Intent>();
                for (Intent back : behindIntents) {
                    array.add(back);
                }
                array.add(delegate);
                pi = PendingIntent.getActivities(context, 0, array.toArray(new Intent[array.size()]),
                        PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                pi = PendingIntent.getActivity(context, 0, delegate, PendingIntent.FLAG_UPDATE_CURRENT);
            }
        }
        return pi;
    }

    public static Intent buildRedirectIntent(Context context, String tabName) {
        // An implicit action limited to the app's own package. Whatever activity handles it is
        // expected to read "tab_name_to_select".
        Intent it = new Intent();
        it.setAction("com.pelmebex.push.redirect");
        it.setPackage(SysInfo.packageName);
        // An empty tab name adds no extra, leaving the tab choice to the receiver.
        if (!TextUtils.isEmpty(tabName)) {
            it.putExtra("tab_name_to_select", tabName);
        }
        return it;
    }

    /**
     * what 为 1 时处理收到的消息，为 2 时结束对应的 puller。
     * @param msg
     * @return true when the msg is handled
     */
    @Override
    public boolean handleMessage(Message msg) {
        // what 1 expects a Pair of message and Context in obj, and what 2 expects the key String.
        // Any Throwable from handling is caught, so a bad message cannot crash the main looper,
        // and the result is still true. Unknown codes return false.
        boolean result = false;
        switch (msg.what) {
            case 1: {
                Pair<PushMessageBase, Context> pair = (Pair<PushMessageBase, Context>) msg.obj;
                try {
                    handleReceivedMessage(pair.first, pair.second);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                result = true;
            }
            break;
            case 2: {
                String key = (String) msg.obj;
                // setPuller with null calls stop only if a puller is still registered, so a second
                // what 2 for the same key does nothing.
                PushManager.getInstance().setPuller(key, null);//结束puller runnable; 其实这里就是移除了前面的key
                result = true;
            }
            break;
        }
        return result;
    }

    /**
     *  把消息处理结果上报到后台
     * @param message 消息体对象
     * @param ok 成功或者失败
     * @param context 应用上下文参数
     */
    public void reportPushResult(PushMessageBase message, boolean ok, Context context) {
        String reportUrl;
        // The failure URL is used only when ok is false. If the chosen URL is empty, no report is
        // sent at all.
        if (ok) {
            reportUrl = message.reportUrl;
        } else {
            reportUrl = message.failReportUrl;
        }
        if (!TextUtils.isEmpty(reportUrl)) {
            // A missing user or client id is sent as the literal text "null" rather than being
            // left out.
            String userid = "null";
            String cid = "null";
            if (User.getCurrent() != null) {
                userid = User.getCurrent().id;
            }
            if (!TextUtils.isEmpty(clientId)) {
                cid = clientId;
            }
            sendReport(reportUrl, String.valueOf(message.id), SysInfo.signatureSha1, cid,
                    SysInfo.packageName, message.statId, userid, SysInfo.versionCode, CommonUtil.getNetworkType(context));
        }
    }

    private static void sendReport(String url, String msgId, String imei, String cid, String appKey,
                                   String statId, String user, int clientVersion, String network) {
        if (!TextUtils.isEmpty(url)) {
            // Query names are single letters. "d" carries the value passed as imei, which
            // reportPushResult fills with SysInfo.signatureSha1. "v" is the client version code
            // and "n" the network type.
            String reportUrl = CommonUtil.appendQueryParams(url, new String[]{"d", imei, "c", cid, "m", msgId, "a", appKey, "s", statId, "u", user, "v", String.valueOf(clientVersion), "n", network});
            CommonUtil.requestUrl(reportUrl);
        }
    }

    public static void handleDeepLink(Context context, Intent intent) {
        // The default form keeps the host check, so only URIs whose host is the app's package name
        // are acted on.
        handleDeepLink(context, intent, false);
    }

    /**
     * Every target is chosen by the URI's last path segment. For example, a URI with the
     * package-name host and path ending "lottery_detail" with query lotteryKey=x&title=y opens
     * SpecialLotteryResultDetailFragment with lottery_key x and lottery_name y. Some branches
     * start screens directly. Others only set fs, which is opened at the end, behind a login gate
     * when needLogin is "true".
     */
    public static void handleDeepLink(Context context, Intent intent, boolean ignoreHost) {
        if (intent != null && intent.getData() != null) {
            Uri data = intent.getData();
            if (null != data) {
                String host = data.getHost();
                // A wrong or empty host ends the call silently unless ignoreHost is set.
                if (!ignoreHost && (TextUtils.isEmpty(host) || !host.equals(SysInfo.packageName))) return;
                String slugPath = data.getLastPathSegment();
                if (!TextUtils.isEmpty(slugPath)) {
                    // post analysis data here
                    String messageId = data.getQueryParameter("msgId");
                    // Click statistics are sent only when the link carries msgId, before any
                    // routing happens.
                    if (!TextUtils.isEmpty(messageId)) {
                        StaticsReportAgent.getInstance().report("none", "click", "notification", "msg_id", messageId,
                                "time", String.valueOf(System.currentTimeMillis()));
                    }
                    String needLoginString = data.getQueryParameter("needLogin");
                    // Only the exact lowercase text "true" turns the login gate on, and it affects
                    // only branches that set fs.
                    boolean needLogin = !TextUtils.isEmpty(needLoginString) && needLoginString.equals("true");
                    String needReport = data.getQueryParameter("need_report");
                    if (!TextUtils.isEmpty(needReport) && needReport.equals("true")) {
                        String report_id = data.getQueryParameter("report_id");
                        // Without report_id the event is still tracked, under a fixed fallback
                        // label.
                        if (null == report_id) report_id = "未知事件";
                        EventTracker.onEvent("点击推送", "id", report_id);
                    }
                    // Stays null for branches that open their screen themselves, so the final
                    // block does nothing for them.
                    FragmentSpec fs = null;
                    // 开奖详情
                    if (slugPath.equals("lottery_issue_detail")) {
                        String lotteryKey = data.getQueryParameter("lotteryKey");
                        String issueId = data.getQueryParameter("lotteryIssue");
                        String title = data.getQueryParameter("title");
                        EventTracker.Companion.track("", "点击推送内容", new String[]{"页面名称", "开奖详情页面"});
                        // Argument keys such as "klk11c" and "kli11d" must match what
                        // LotteryResultDetailFragment reads.
                        ActivityRouter.open(context, new FragmentSpec(LotteryResultDetailFragment.class)
                                .putString("title", title)
                                .putString("klk11c", lotteryKey)
                                .putString("kli11d", issueId));
                    } else if (slugPath.equals("lottery_detail")) {
                        String title = data.getQueryParameter("title");
                        String lottery_key = data.getQueryParameter("lotteryKey");
                        EventTracker.Companion.track("", "点击推送内容", new String[]{"页面名称", "彩种详情页面"});
                        ActivityRouter.open(context, new FragmentSpec(SpecialLotteryResultDetailFragment.class)
                                .putString("lottery_key", lottery_key)
                                .putString("lottery_name", title));
                    } else if (slugPath.equals("trend_graph")) {
                        String lotteryName = data.getQueryParameter("lotteryKey");
                        String trendGroup = data.getQueryParameter("trendGroup");
                        String title = data.getQueryParameter("title");
                        EventTracker.Companion.track("", "点击推送内容", new String[]{"页面名称", "走势图详情页面"});
                        ActivityRouter.open(context, new FragmentSpec(TrendFragment.class)
                                .putString("lottery_key", lotteryName)
                                .putString("trend_group", trendGroup)
                                .putString("title", title));
                    } else if (slugPath.equals("number_library")) {
                        String lotteryName = data.getQueryParameter("lotteryKey");
                        Bundle bundle = new Bundle();
                        bundle.putString("lottery_key", lotteryName);
                        EventTracker.Companion.track("", "点击推送内容", new String[]{"页面名称", "号码库页面"});
                        // This fragment reads "lottery_key", while the recommendation branch below
                        // passes "lotterykey". Each key must match its own fragment.
                        ActivityRouter.openFragment(context, MyNums2Fragment.class, bundle);
                    } else if (slugPath.equals("number_recommand")) {
                        String lotteryKey = data.getQueryParameter("lotteryKey");
                        Bundle bundle = new Bundle();
                        bundle.putString("lotterykey", lotteryKey);
                        EventTracker.Companion.track("", "点击推送内容", new String[]{"页面名称", "号码推荐页面"});
                        ActivityRouter.openFragment(context, RecommendationFragment.class, bundle);
                    } else if (slugPath.equals("number_heat")) {
                        // The lotteryKey query value goes into LotteryLinks to build the web URL.
                        // The boolean argument key is passed as it stands.
                        ActivityRouter.open(context, WebviewFragment.buildSpec(LotteryLinks.getBetHeatUrl(data
                                        .getQueryParameter("lotteryKey")), "", true, true, false, false)
                                .putBoolean("ksenfp_c0032_", true));
                    } else if (slugPath.equals("dna")) {
                        String lotteryName = data.getQueryParameter("lotteryKey");
                        ActivityRouter.open(context, new FragmentSpec(NumberCreateDNAFragment.class)
                                .putString("lottery_key", lotteryName));
                    } else if (slugPath.equals("master_home")) {
                        // The URL comes from server config under "master_home_page_v1".
                        // requireLogin opens the page, with the toolbar hidden, only for a
                        // signed-in user.
                        FragmentSpec spec = WebviewFragmentWithRefreshOnResume.buildRefreshSpec(
                                DataHandler.getInstance().getConfigUrl("master_home_page_v1"),
                                "加载中...",
                                true,
                                true,
                                true,
                                false).putBoolean("ksenfp_c0032_", true).putBoolean("KUWTAST_c0032_", true).setShowToolbar(false);
                        LoginManager.getInstance().requireLogin(context, spec);
                    } else if (slugPath.equals("account_rmb")) {
                        //账户资产
                        if (LoginManager.getInstance().getUser() == null) {
                            LoginActivity.startWithFragmentSpec(context, null);
                        } else {
                            EventTracker.Companion.track("", "点击推送内容", new String[]{"页面名称", "我的佣金页面"});
                            ActivityRouter.open(context, new FragmentSpec(WithdrawDepositFragment.class).putString("rmb_amount", ""));//跳转到我的佣金详情页
                        }
                    } else if (slugPath.equals("privilege_plan")) {
                        LoginManager.getInstance().requireLogin(context, new FragmentSpec(PlansFragment.class));
                    } else if (slugPath.equals("message_detail")) { // 社区推送 点击后进入帖子
                        String post_id = data.getQueryParameter("id");
                        Bundle bundle = new Bundle();
                        bundle.putString("ik_msgid", post_id);
                        EventTracker.Companion.track("", "点击推送内容", new String[]{"页面名称", "社区帖子详情页面"});
                        ActivityRouter.openFragment(context, CommunityParticularsFragment.class, bundle);
                    } else if (slugPath.equals("message_center")) { //社区推送点击进入 我的消息
                        // When tab is present it must be numeric. Integer.parseInt throws on
                        // anything else, and nothing in this branch catches it.
                        String position = data.getQueryParameter("tab");
                        FragmentSpec spec = new FragmentSpec(MessageCenterFragment.class);
                        if (!TextUtils.isEmpty(position)) {
                            spec.putInt("position", Integer.parseInt(position));
                        }
                        EventTracker.Companion.track("", "点击推送内容", new String[]{"页面名称", "我的消息页面"});
                        LoginManager.getInstance().requireLogin(context, spec);
                    } else if (slugPath.equals("my_fans")) {
                        FragmentSpec spec = new FragmentSpec(FansFollowFragment.class)
                                .putBoolean("ik_is_me", true).putBoolean("ik_is_fans", true);
                        EventTracker.Companion.track("", "点击推送内容", new String[]{"页面名称", "我的粉丝页面"});
                        LoginManager.getInstance().requireLogin(context, spec);
                    } else if (slugPath.equals("news")) {
                        // Any failure here, such as a missing or non-numeric newsId, is caught and
                        // printed, and nothing opens.
                        try {
                            String id = data.getQueryParameter("newsId");
                            String title = data.getQueryParameter("model");
                            User user = LoginManager.getInstance().getUser();
                            Bundle args = new Bundle();
                            // A signed-out user gets an empty session id, and a missing title
                            // becomes an empty string.
                            args.putString("sid", user == null ? "" : user.sessionId);
                            args.putString("title", TextUtils.isEmpty(title) ? "" : title);
                            args.putInt("article_id", Integer.parseInt(id));
                            CommonUtil.openWebPage(context, ApiUrlManager.getInstance().buildUrl("v7/information/articledetail?id=" + id), args);
                            EventTracker.Companion.track("", "点击推送内容", new String[]{"页面名称", "资讯详情页面"});
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (slugPath.equals("more")) {
                        Intent it = new Intent("com.pelmebex.flag.MORE");
                        it.setPackage(SysInfo.packageName);
                        // Android requires NEW_TASK when starting an activity from a context that
                        // is not an Activity.
                        if (!(context instanceof Activity)) {
                            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        EventTracker.Companion.track("", "点击推送内容", new String[]{"页面名称", "更多页面"});
                        context.startActivity(it);
                    } else if (slugPath.equals("my_profile")) { //个人中心
                        String uid = data.getQueryParameter("id");
                        String tab = data.getQueryParameter("tab");
                        EventTracker.Companion.track("", "点击推送内容", new String[]{"页面名称", "个人中心页面"});
                        // A missing tab opens the first profile tab. A non-numeric one makes
                        // Integer.parseInt throw.
                        ShareHelper.openProfile(context, uid, null, null, TextUtils.isEmpty(tab) ? 0 : Integer.parseInt(tab));
                    } else if (slugPath.equals("download")) {
                        String title = data.getQueryParameter("title");
                        String target = data.getQueryParameter("target");
                        String promptType = data.getQueryParameter("download-confirm");
                        String appName = data.getQueryParameter("app-name");
                        String packageName = data.getQueryParameter("package-name");
                        String type = data.getQueryParameter("type");
                        // Query parameters are copied into an AdItem as they stand, and openAd
                        // decides from its fields what to show or download.
                        AdItem adItem = new AdItem();
                        adItem.promptType = promptType;
                        adItem.type = type;
                        adItem.appName = appName;
                        adItem.url = target;
                        adItem.title = title;
                        adItem.packageName = packageName;
                        CommonUtil.openAd(context, adItem);
                    } else if (slugPath.equals("privilege_plan")) { //VIP 套餐/活动
                        fs = new FragmentSpec(PlansFragment.class);
                        EventTracker.Companion.track("", "点击推送内容", new String[]{"页面名称", "套餐页面"});
                    } else if (slugPath.equals("caibi")) { //购买彩币
                        // Only sets fs; the common block at the end opens it.
                        fs = new FragmentSpec(CoinRecharge2Fragment.class);
                        EventTracker.Companion.track("", "点击推送内容", new String[]{"页面名称", "彩币页面"});
                    } else if (slugPath.equals("withdraw_particular")) {
                        EventTracker.Companion.track("", "点击推送内容", new String[]{"页面名称", "提现页面"});
                        // The withdrawal id is passed through without checking, so it may be null.
                        String withdrawId = data.getQueryParameter("id");
                        fs = new FragmentSpec(WithdrawParticularFragment.class)
                                .putString("id", withdrawId);
                    } else if (slugPath.equals("discount")) { // 跳转到套餐页面
                        Intent webIntent = new Intent(context, WebViewActivity.class);
                        // The web page gets flags asking for the session id and app flag to be
                        // added to it.
                        webIntent.putExtra("url", ApiUrlManager.getInstance().buildUrl("html/mytaocan"));
                        webIntent.putExtra("NEED_SSID", true);
                        webIntent.putExtra("NEED_APPFLAG", true);

                        // NEW_TASK is added only when the context is the application object
                        // itself.
                        if (context instanceof DoubleBallApplication) {
                            webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        LoginManager.getInstance().getUser();
                        // A signed-out user is sent to login, which is handed the web intent to
                        // start afterwards.
                        if (User.isLoggedIn()) {
                            context.startActivity(webIntent);
                        } else {
                            LoginActivity.startWithIntent(context, webIntent);
                        }
                    } else if (PreferenceHelper.getInstance().getBooleanOrDefault(SysInfo.predictionSwitchKey, false)) {
                        switch (slugPath){
                            case "pk":{
                                String lottery_key = data.getQueryParameter("lottery_key");
                                // Same login gate as the discount branch, applied to the game list
                                // for the given lottery_key.
                                Intent webIntent = GameListActivity.Companion.createIntent(context,lottery_key);
                                if (context instanceof DoubleBallApplication) {
                                    webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                }
                                if (User.isLoggedIn()) {
                                    context.startActivity(webIntent);
                                } else {
                                    LoginActivity.startWithIntent(context, webIntent);
                                }
                            }break;
                            case "prediction": {
                                int subTabIndex = 0;
                                try {
                                    // Integer.parseInt throws NumberFormatException for a missing
                                    // or non-numeric tab, and the index then stays 0.
                                    subTabIndex = Integer.parseInt(data.getQueryParameter("tab"));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                // No screen is opened here. The event only asks whichever
                                // prediction screen is listening to switch to the sub-tab.
                                RxBus.getInstance().post(new PredictionTabEvent(subTabIndex));
                            }break;
                            case "ranking_list": {
                                String lotteryKey = data.getQueryParameter("lottery_key");
                                String predictId = data.getQueryParameter("predict_id");
                                // With predict_id, a detail list opens, and which class is used
                                // depends on a package-name check. Without it, the grid opens.
                                // rank_type 0 here separates this list from predict_successive,
                                // which uses 1.
                                if (!TextUtils.isEmpty(predictId)){
                                    String sub_title = data.getQueryParameter("sub_title");
                                    if (SysInfo.packageName.equals("oppo")){
                                        fs = new FragmentSpec(RanklistTestFragment.class)
                                                .putString("lottery_key",lotteryKey)
                                                .putInt("predict_id",Integer.parseInt(predictId))
                                                .putString("sub_title",sub_title).putInt("rank_type",0);
                                    }else {
                                        fs = new FragmentSpec(RanklistFragment.class)
                                                .putString("lottery_key",lotteryKey)
                                                .putInt("predict_id",Integer.parseInt(predictId))
                                                .putString("sub_title",sub_title).putInt("rank_type",0);
                                    }
                                }else {
                                    fs = new FragmentSpec(PredictionRankGridFragment.class)
                                            .putString("lotterykey",lotteryKey).putInt("type",0);
                                }
                            }break;
                            case "predict_successive": {
                                // Same shape as ranking_list, but with rank_type and type set to
                                // 1.
                                String lotteryKey = data.getQueryParameter("lottery_key");
                                String predictId = data.getQueryParameter("predict_id");
                                if (!TextUtils.isEmpty(predictId)){
                                    String sub_title = data.getQueryParameter("sub_title");
                                    if (SysInfo.packageName.equals("oppo")){
                                        fs = new FragmentSpec(RanklistTestFragment.class)
                                                .putString("lottery_key",lotteryKey)
                                                .putInt("predict_id",Integer.parseInt(predictId))
                                                .putString("sub_title",sub_title).putInt("rank_type",1);
                                    }else {
                                        fs = new FragmentSpec(RanklistFragment.class)
                                                .putString("lottery_key",lotteryKey)
                                                .putInt("predict_id",Integer.parseInt(predictId))
                                                .putString("sub_title",sub_title).putInt("rank_type",1);
                                    }
                                }else {
                                    fs = new FragmentSpec(PredictionRankGridFragment.class)
                                            .putString("lotterykey",lotteryKey).putInt("type",1);
                                }
                            }break;
                            case "weekly_or_monthly": {
                                //周榜月榜
                                String lotteryKey = data.getQueryParameter("lottery_key");
                                String predictId = data.getQueryParameter("predict_id");
                                // With predict_id, the notice detail opens using camel-case keys
                                // "subTitle" and "predictId". Without it, the grid opens with
                                // "lotterykey".
                                if (!TextUtils.isEmpty(predictId)){
                                    String sub_title = data.getQueryParameter("sub_title");
                                    fs = new FragmentSpec(PredictionNoticeDetailFragment.class)
                                            .putString("lottery_key",lotteryKey)
                                            .putString("subTitle",sub_title)
                                            .putInt("predictId",Integer.parseInt(predictId));
                                }else {
                                    fs = new FragmentSpec(PredictionNoticeGridFragment.class)
                                            .putString("lotterykey",lotteryKey);
                                }
                            }break;
                            case "predict_detail": {
                                Intent predictIntent = new Intent(context, MasterdetailActivity.class);
                                String lottery_key =data.getQueryParameter("lottery_key");
                                // master_id and lottery_key are passed through as extras without
                                // checking, so either may be null.
                                predictIntent.putExtra("master_id",data.getQueryParameter("master_id"));
                                predictIntent.putExtra("lottery_key", lottery_key);
                                if (!(context instanceof Activity)) {
                                    predictIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                }
                                context.startActivity(predictIntent);
                            }break;
                            case "indent":
                                // indent and collection only set fs, so needLogin decides whether
                                // login is required first.
                                fs = new FragmentSpec(BuyRecordsFragment.class, null);
                                break;
                            case "collection":
                                fs = new FragmentSpec(MyCollectionFragment.class, null);
                                break;
                            case "refund": {
                                String lottery_key = data.getQueryParameter("lottery_key");
                                // Started directly with no login gate. NEW_TASK is added when the
                                // context is not an Activity.
                                Intent refundIntent = new Intent(context, UnwinRefundActivity.class);
                                refundIntent.putExtra("lottery_key",lottery_key);
                                if (!(context instanceof Activity)) {
                                    refundIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                }
                                context.startActivity(refundIntent);
                            }break;
                            case "pk_detail": {
                                String lottery_key = data.getQueryParameter("lottery_key");
                                // Same login and NEW_TASK handling as the "pk" case, but for the
                                // completed game list.
                                Intent webIntent = CompleteGameListActivity.Companion.createIntent(context,lottery_key);
                                if (context instanceof DoubleBallApplication) {
                                    webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                }
                                if (User.isLoggedIn()) {
                                    context.startActivity(webIntent);
                                } else {
                                    LoginActivity.startWithIntent(context, webIntent);
                                }
                            }break;
                            default:
                                fs = null;
                                break;
                        }
                    }
                    // Only fs branches reach here. With needLogin, requireLogin opens the spec for
                    // a signed-in user; otherwise the spec opens directly.
                    if (fs != null) {
                        if (needLogin) {
                            LoginManager.getInstance().requireLogin(context, fs);
                        } else {
                            ActivityRouter.open(context, fs);
                        }
                    }
                }
            }
        }
    }
}
