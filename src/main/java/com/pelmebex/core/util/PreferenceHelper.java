package com.pelmebex.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.LinkedHashSet;

/**
 * The app's SharedPreferences wrapper (the default preferences, the same file SysInfo reads).
 * init(Context) runs once from the application before any other call.
 */
public class PreferenceHelper {

    private static final String KEY_SUBSCRIPTION = "key_lottery_subscription";
    private static final String KEY_LIVE_MSG_PUSH = "key_live_msg_push";
    private static final String KEY_CONTENT_MSG_PUSH = "key_content_msg_push";

    private static PreferenceHelper instance = new PreferenceHelper();

    private SharedPreferences preferences;

    private PreferenceHelper() {
    }

    public static PreferenceHelper getInstance() {
        return instance;
    }

    public void init(Context context) {
        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        }
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    /**
     * A new editor on every call; the caller applies or commits it.
     */
    public SharedPreferences.Editor getEditor() {
        return preferences.edit();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public String getStringOrDefault(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public int getIntOrDefault(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public long getLong(String key) {
        return preferences.getLong(key, 0L);
    }

    public long getLongOrDefault(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public void putFloat(String key, float value) {
        preferences.edit().putFloat(key, value).apply();
    }

    public float getFloatOrDefault(String key, float defValue) {
        return preferences.getFloat(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public boolean getBooleanOrDefault(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    /**
     * For callers that may run before the application's init: initialises with the given context
     * first.
     */
    public boolean getBooleanAfterInit(Context context, String key) {
        init(context);
        return getBoolean(key);
    }

    public void putBooleanAfterInit(Context context, String key, boolean value) {
        init(context);
        putBoolean(key, value);
    }

    /**
     * Subscribed lotteries are kept in one string separated by ";", e.g. "shuangseqiu;daletou".
     */
    public boolean isSubscribed(String lotteryKey) {
        String subscriptions = preferences.getString(KEY_SUBSCRIPTION, "");
        for (String key : subscriptions.split(";")) {
            if (key.equals(lotteryKey)) {
                return true;
            }
        }
        return false;
    }

    public void setSubscribed(String lotteryKey, boolean subscribed) {
        LinkedHashSet<String> keys = new LinkedHashSet<String>();
        for (String key : preferences.getString(KEY_SUBSCRIPTION, "").split(";")) {
            if (key.length() > 0) {
                keys.add(key);
            }
        }
        if (subscribed) {
            keys.add(lotteryKey);
        } else {
            keys.remove(lotteryKey);
        }
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            if (sb.length() > 0) {
                sb.append(";");
            }
            sb.append(key);
        }
        preferences.edit().putString(KEY_SUBSCRIPTION, sb.toString()).apply();
    }

    /** Notifications of comments and messages ("comment" in the subscription page); on by default. */
    public boolean isLiveMsgPushEnabled() {
        return preferences.getBoolean(KEY_LIVE_MSG_PUSH, true);
    }

    public void setLiveMsgPushEnabled(boolean enabled) {
        putBoolean(KEY_LIVE_MSG_PUSH, enabled);
    }

    /** Content pushes ("content" in the subscription page); on by default. */
    public boolean isContentMsgPushEnabled() {
        return preferences.getBoolean(KEY_CONTENT_MSG_PUSH, true);
    }

    public void setContentMsgPushEnabled(boolean enabled) {
        putBoolean(KEY_CONTENT_MSG_PUSH, enabled);
    }
}
