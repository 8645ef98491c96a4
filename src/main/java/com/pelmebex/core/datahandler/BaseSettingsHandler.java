/*
 * Fetches a JSON settings document, accepts it only when its format version is 1, hands it to the
 * subclass through applyJson, and caches the raw text so that loadCached can reapply it later.
 * requestUpdate sends the request with this object as the listener, and the reply arrives in
 * onSuccess or onError. Toasts appear only when requestUpdate(true) was used and setUiContext
 * supplied a context, and each toast clears uiContext.
 */
package com.pelmebex.core.datahandler;

import android.content.Context;
import android.text.TextUtils;

import com.pelmebex.common.DoubleBallApplication;
import com.pelmebex.common.update.UpdateCheckTask;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.CacheUtil;
import com.pelmebex.core.util.LogUtils;
import com.pelmebex.core.util.SysInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseSettingsHandler implements ResponseListener {

    protected Context appContext;
    protected Context uiContext;
    /**
     * True only for a request started with requestUpdate(true); it gates both the up-to-date toast
     * and the failure toast.
     */
    protected Boolean updatePending = false;

    public BaseSettingsHandler() {
        appContext = DoubleBallApplication.getInstance().getApplicationContext();
    }

    public void requestUpdate(Boolean isUiContext) {
        updatePending = isUiContext;
        ApiRequester.getInstance().reportPackageStat(0, this);
    }

    public void setUiContext(Context ctx) {
        uiContext = ctx;
    }

    /**
     * Only a config that passes applyConfig is cached and followed by an update check, so a
     * rejected reply never overwrites the last good cache entry.
     */
    @Override
    public void onSuccess(int requestCode, Object result, Object bypass) {
        JSONObject json = (JSONObject) result;
        if (applyConfig(json)) {
            // write the config JSONObject to local cache file
            CacheUtil.putString(appContext, "__fnsc_c0012__", result.toString());
            LogUtils.debug("setting", "Successfully update setting and write setting to local cache file. Now going to check update.");
            // The update URL always comes from the OnlineSettings singleton, whichever subclass
            // handled the reply.
            new UpdateCheckTask(OnlineSettings.getInstance().updateUrl, SysInfo.versionCode).execute(appContext);
        } else {
            LogUtils.debug("setting", "Failed update setting, can not parse setting content.");
            showUpdateFailure();
        }
    }

    /**
     * Clearing uiContext after the toast keeps later failures silent until setUiContext is called
     * again.
     */
    private void showUpdateFailure() {
        if (updatePending && uiContext != null) {
            AppUtil.showToast("未获取到最新版本,请稍后重试", appContext);
            uiContext = null;
        }
    }

    @Override
    public boolean onError(int requestCode, Object result, Object bypass) {
        showUpdateFailure();
        return false;
    }

    private boolean applyConfig(JSONObject json) {
        boolean ok = false;
        // A missing formatVersion_1 reads as 0 and is rejected like any value other than 1.
        if (1 == json
                .optInt("formatVersion_1", 0)) {
            if (updatePending) {
                try {
                    JSONObject updateConfig = optObject(
                            json.optJSONObject("updateConfig_1"),
                            "android");
                    int newVersion = updateConfig.optInt(
                            "versionCode", 0);
                    // Example: with installed versionCode 20, a server versionCode of 18 or 20
                    // shows the up-to-date toast, while 25 shows nothing here and leaves the
                    // decision to the update check. A missing updateConfig_1 block throws, is
                    // caught, and the config is still applied below.
                    if (SysInfo.versionCode >= newVersion && uiContext != null) {
                        AppUtil.showToast("已经是最新版本了", appContext);
                        uiContext = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            applyJson(json);
            ok = true;
        } else {
            LogUtils.debug(
                    "setting",
                    "Setting format and supported format are different, new format version is "
                            + json.optInt("formatVersion_1", 0)
                            + ", my supported is 1");
        }
        return ok;
    }

    abstract void applyJson(JSONObject settings);

    /**
     * The opt*Or helpers return def instead of throwing, which covers a null obj as well as a
     * missing key.
     */
    protected static int optIntOr(JSONObject obj, String name, int def) {
        try {
            return obj.optInt(name, def);
        } catch (Exception e) {
        }
        return def;
    }

    protected static boolean optBoolOr(JSONObject obj, String name, boolean def) {
        try {
            return obj.optBoolean(name, def);
        } catch (Exception e) {
        }
        return def;
    }

    protected static String optStringOr(JSONObject obj, String name, String def) {
        try {
            return obj.optString(name, def);
        } catch (Exception e) {
        }
        return def;
    }

    /**
     * Unlike the helpers above, these two do not guard a null obj, so a caller must catch the
     * resulting exception.
     */
    protected static JSONObject optObject(JSONObject obj, String name) {
        return obj.optJSONObject(name);
    }

    protected static JSONArray optArray(JSONObject obj, String name) {
        return obj.optJSONArray(name);
    }


    /**
     * Goes through applyConfig, so a cached entry with an unsupported format version is ignored;
     * this path neither rewrites the cache nor starts an update check.
     */
    public void loadCached() {
        String cached = CacheUtil.getString2(appContext, "__fnsc_c0012__");
        if (!TextUtils.isEmpty(cached)) {
            try {
                applyConfig(new JSONObject(cached));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
