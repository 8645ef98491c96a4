/*
 * Keeps strings and a descending id counter in one private SharedPreferences file, reached through
 * the application singleton so no context is passed in. Every method reopens that file by name, so
 * all of them share one set of keys and values.
 */
package com.pelmebex.publish;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.pelmebex.common.DoubleBallApplication;

public class CommunityMessageStore {
    public static void saveString(String key, String value) {
        SharedPreferences pre = DoubleBallApplication.getInstance().getApplicationContext()
                .getSharedPreferences("community_essage_key", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pre.edit();
        editor.putString(key, value);
        editor.apply();
        // apply() queues the write in the background, and commit() then writes the same change
        // synchronously, so this call returns only after the value is on disk.
        editor.commit();
    }

    public static void removeString(String key) {
        SharedPreferences pre = DoubleBallApplication.getInstance().getApplicationContext()
                .getSharedPreferences("community_essage_key", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pre.edit();
        editor.remove(key);
        editor.apply();
        editor.commit();
    }

    public static String getString(String key) {
        SharedPreferences sPref = DoubleBallApplication.getInstance().getApplicationContext()
                .getSharedPreferences("community_essage_key", Activity.MODE_PRIVATE);
        // A missing key returns "", so a caller cannot tell an unset key from a stored empty
        // string.
        String shareString = sPref.getString(key, "");
        return shareString;
    }

    /**
     * 动态ID
     */
    public static String nextCommunityId() {
        int idx = -1;
        int id = -1;
        SharedPreferences share = DoubleBallApplication.getInstance().getApplicationContext().getSharedPreferences("community_essage_key", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        // The counter starts from -1 when nothing is stored and is decremented before it is saved,
        // so the first call returns "-2", the next "-3", and so on.
        id = share.getInt("community_essage_id", -1);
        id--;
        idx = id;
        editor.putInt("community_essage_id", idx);
        editor.apply();
        editor.commit();
        return idx + "";
    }
}
