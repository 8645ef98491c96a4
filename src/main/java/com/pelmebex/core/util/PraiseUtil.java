/*
 * Records per-item praise flags in the preference_for_praise file. The key is praise_<userId>_<id>
 * when a user is logged in and praise_<id> otherwise, so each account and the logged-out state
 * keep separate flags. The static prefs must be set through initPrefs or the constructor before
 * isPraised or setPraised is called. Empty ids are ignored and read as false.
 */
package com.pelmebex.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pelmebex.core.domain.User;

/**
 *  记录赞的状态
 */
public class PraiseUtil {
    public static SharedPreferences prefs = null;

    public PraiseUtil(Context context){
        initPrefs(context);
    }

    public static void initPrefs(Context context) {
        prefs = context.getSharedPreferences("preference_for_praise",Context.MODE_PRIVATE);
    }

    public static boolean isPraised(String id){
        boolean praised = false;
        if(TextUtils.isEmpty(id)){

        } else {
            String uid = "";
            // The user id prefix must be built the same way here and in setPraised, or reads would
            // miss earlier writes.
            if(User.isLoggedIn()) uid = User.getCurrent().id+"_";
            praised = prefs.getBoolean("praise_" + uid + id, false);
        }
        return praised;
    }
    public static void setPraised(String id,boolean isPraised){
        if(TextUtils.isEmpty(id)){

        } else {
            String uid = "";
            if(User.isLoggedIn()) uid = User.getCurrent().id+"_";
            // commit() writes synchronously on the calling thread.
            prefs.edit().putBoolean("praise_" + uid + id, isPraised).commit();
        }
    }
}
