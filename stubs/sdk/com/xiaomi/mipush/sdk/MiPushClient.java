// Stand-in for the Xiaomi MiPush SDK (com.xiaomi.mipush.sdk), which no registry serves. There is no MiPush server:
// registerPush() answers "register" with a registration id made once per install (kept in preferences), and
// topic (un)subscriptions are kept and answered ok, each as a broadcast to the app's PushMessageReceiver. A
// message arrives only when a test hands one in through deliverTestMessage().
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";
    public static final String COMMAND_SUBSCRIBE_TOPIC = "subscribe-topic";
    public static final String COMMAND_UNSUBSCRIBE_TOPIC = "unsubscibe-topic";

    public static void registerPush(Context context, String appId, String appKey) {
        answer(context, COMMAND_REGISTER, regId(context));
    }

    public static void subscribe(Context context, String topic, String category) {
        Set<String> topics = new HashSet<String>(prefs(context).getStringSet("topics", new HashSet<String>()));
        topics.add(topic);
        prefs(context).edit().putStringSet("topics", topics).apply();
        answer(context, COMMAND_SUBSCRIBE_TOPIC, topic);
    }

    public static void unsubscribe(Context context, String topic, String category) {
        Set<String> topics = new HashSet<String>(prefs(context).getStringSet("topics", new HashSet<String>()));
        topics.remove(topic);
        prefs(context).edit().putStringSet("topics", topics).apply();
        answer(context, COMMAND_UNSUBSCRIBE_TOPIC, topic);
    }

    /**
     * Test hook: delivers one pass-through message with this content to the app's receiver, as a MiPush server
     * push would. Nothing else in the stand-in sends messages.
     */
    public static void deliverTestMessage(Context context, String content) {
        context.sendBroadcast(intent(context).putExtra(PushMessageReceiver.EXTRA_CONTENT, content));
    }

    private static void answer(Context context, String command, String argument) {
        ArrayList<String> arguments = new ArrayList<String>();
        arguments.add(argument);
        context.sendBroadcast(intent(context)
                .putExtra(PushMessageReceiver.EXTRA_COMMAND, command)
                .putStringArrayListExtra(PushMessageReceiver.EXTRA_ARGUMENTS, arguments)
                .putExtra(PushMessageReceiver.EXTRA_RESULT_CODE, 0L));
    }

    private static Intent intent(Context context) {
        return new Intent(PushMessageReceiver.ACTION).setPackage(context.getPackageName());
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("mipush_stand_in", Context.MODE_PRIVATE);
    }

    private static synchronized String regId(Context context) {
        String id = prefs(context).getString("reg_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs(context).edit().putString("reg_id", id).apply();
        }
        return id;
    }
}
