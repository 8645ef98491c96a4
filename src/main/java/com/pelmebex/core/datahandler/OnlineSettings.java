/*
 * Holds the app's server-driven settings: a typed key/value map seeded from the defaults table,
 * lottery page and banner lists, the push channel, report settings and snatch items. attachContext
 * starts the refresh timer, points appContext at the given context and reapplies the cached
 * config. refreshIfNeeded asks the base class for a fresh copy, and every accepted reply reaches
 * applyJson. applyJson parses each section in its own try block, so one malformed section leaves
 * the others applied. Readers use the public fields directly, so sections are replaced by clearing
 * and refilling the same collection objects.
 */
package com.pelmebex.core.datahandler;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.pelmebex.core.datahandler.config.Banner2;
import com.pelmebex.core.datahandler.config.LotteryPageConfig;
import com.pelmebex.core.domain.SnatchItem;
import com.pelmebex.core.util.CacheUtil;
import com.pelmebex.core.util.DateUtil;
import com.pelmebex.core.util.LogUtils;
import com.pelmebex.core.util.PreferenceHelper;
import com.pelmebex.core.util.SysInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineSettings extends BaseSettingsHandler {

    /**
     * update handler
     */
    public static Handler handler = new Handler();
    /**
     * Reset to false by the timer in scheduleRefresh; nothing in this class sets it to true.
     */
    public static boolean refreshPending = false;
    private static String openTimerKey = "opentimer";
    /**
     * Copy of the cached openTimerKey flag, refreshed on every refreshIfNeeded call.
     */
    private static boolean needsRefresh;

    /**
     * Created eagerly at class load, so the base constructor runs then and needs
     * DoubleBallApplication.getInstance() to be non-null by that point.
     */
    private static OnlineSettings instance = new OnlineSettings();
    /**
     * Each row is {key, value class, fallback}. The class picks the JSON accessor in
     * putTypedValue, and the fallback fills settingsMap until a config is applied. A new row is
     * parsed from the channel config automatically, provided its class is Boolean, Integer or
     * String.
     */
    Object[] defaults = {
            // name, type, default value
            new Object[]{"duobaoEnabled", Boolean.class, false},
            new Object[]{"splashAd", String.class, "tencent"},
            new Object[]{"socialAd", String.class, "tencent"},

    };
    public String baseUrl = "http://cdn.example/static/lottery";
    public String reportUrl = "";
    public String reportAdvertisementUrl = "http://task.stats.example/dbcoll/v1/advertisement";
    public boolean reportEnabled = false;
    public int reportInterval = 5;
    public ArrayList<String> reportChannels = new ArrayList<>();
    public String updateUrl = "";
    /**
     * Keyed by the names in defaults; each value has the class given there, so readers cast
     * accordingly.
     */
    public HashMap<String, Object> settingsMap = new HashMap<>();
    public ArrayList<LotteryPageConfig> lotteryPages = new ArrayList<>();
    public HashMap<String, ArrayList<Banner2>> bannerMap = new HashMap<>();
    public String pushChannel = "default";
    public ArrayList<SnatchItem> snatchItems = new ArrayList<>();

    private OnlineSettings() {
        for (int i = 0; i < defaults.length; i++) {
            Object[] defl = (Object[]) defaults[i];
            settingsMap.put((String) defl[0], defl[2]);
        }
    }

    public static OnlineSettings getInstance() {
        return instance;
    }

    /**
     * Every call starts another self-repeating timer chain; loadCached then reapplies the cached
     * config with the new context.
     */
    public void attachContext(Context context) {
        scheduleRefresh();
        appContext = context;
        loadCached();
    }

    @Override
    @SuppressWarnings("unchecked")
    void applyJson(JSONObject settings) {
        // settingsMap is swapped only after every key has been read, so an exception leaves the
        // previous values in place.
        try {
            // make a copy
            HashMap<String, Object> map = new HashMap<String, Object>();
            // A missing updateConfig_1 gives null here, and optStringOr then falls back to an
            // empty updateUrl.
            JSONObject updateConfig = optObject(settings, "updateConfig_1");
            updateUrl = optStringOr(updateConfig, "android", "");

            // Each defaults key is looked up first in the block for SysInfo.channel, then in the
            // default block. If channelConfig_1 or its default block is absent, the lookup throws
            // and settingsMap stays unchanged.
            JSONObject appDefaultSettings = optObject(
                    settings.optJSONObject("channelConfig_1"),
                    "default");
            JSONObject channelSettings = optObject(
                    settings.optJSONObject("channelConfig_1"),
                    SysInfo.channel);
            for (int i = 0; i < defaults.length; i++) {
                Object[] obj = (Object[]) defaults[i];
                putTypedValue(map, (String) obj[0], (Class<Object>) obj[1],
                        channelSettings, appDefaultSettings);
            }

            // apply updates
            settingsMap.clear();
            settingsMap.putAll(map);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // parse the lottery page config
        try {
            ArrayList<LotteryPageConfig> configList = new ArrayList<LotteryPageConfig>();
            // A missing lotteryPageConfig_1 throws on length(), so lotteryPages keeps its previous
            // contents; the list is replaced only after every entry parses.
            JSONArray jsonArray = optArray(settings, "lotteryPageConfig_1");
            for (int i = 0; i < jsonArray.length(); i++) {
                LotteryPageConfig config = new LotteryPageConfig();
                ArrayList<String> set = new ArrayList<String>();
                JSONObject json = jsonArray.getJSONObject(i);
                config.setTitle(optStringOr(json, "title", ""));
                config.setDescription(optStringOr(json, "description",
                        ""));
                config.setImage(optStringOr(json, "image", ""));
                config.setUrl(optStringOr(json, "url", ""));
                config.setEnabled(optBoolOr(json, "enabled", false));
                // position defaults to -1 when absent, and the JSON type key is stored through
                // setNote.
                config.setPosition(optIntOr(json, "position", -1));
                config.setNote(optStringOr(json, "type", "default"));
                // Every entry must carry a show array; without one the whole lottery section is
                // abandoned.
                JSONArray showJSONObject = optArray(json, "show");
                for (int j = 0; j < showJSONObject.length(); j++) {
                    set.add(showJSONObject.getString(j));
                }
                config.setShow(set);
                configList.add(config);
            }
            lotteryPages.clear();
            lotteryPages.addAll(configList);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // parse the banner config
        try {
            JSONObject banners = optObject(settings, "banner_1");
            // Without banner_1 the old bannerMap is kept. With it, each key becomes a banner group
            // and the map is rebuilt from scratch.
            if (banners != null) {
                HashMap<String, ArrayList<Banner2>> map = new HashMap<String, ArrayList<Banner2>>();
                for (Iterator<String> iterator = banners.keys(); iterator
                        .hasNext(); ) {
                    ArrayList<Banner2> bannerList = new ArrayList<Banner2>();

                    String key = iterator.next();
                    JSONArray jsonArray = optArray(banners, key);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Banner2 banner = new Banner2();
                        JSONObject json = jsonArray.getJSONObject(i);
                        banner.title = optStringOr(json, "title", "");
                        banner.image = optStringOr(json, "image", "");
                        banner.url = optStringOr(json, "url", "");
                        banner.target = optStringOr(json, "target", "");
                        banner.apk = optBoolOr(json, "apk", false);
                        // Banners default to enabled, whereas lottery pages default to disabled.
                        banner.enabled = optBoolOr(json, "enabled",
                                true);
                        banner.type = optStringOr(json, "type",
                                "default");
                        bannerList.add(banner);
                    }
                    map.put(key, bannerList);
                }

                // apply updates
                bannerMap.clear();
                bannerMap.putAll(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // The push channel is also saved through PreferenceHelper, so it can be read from
            // preferences as well as from this field.
            pushChannel = optStringOr(settings, "pushChannelConfig", "default");
            PreferenceHelper.getInstance().putString(
                    "pushChannelConfig",
                    pushChannel
            );

            // Fields are assigned one at a time, so if the channel array is missing, the earlier
            // report values are already updated and reportChannels ends up empty.
            JSONObject jsonObject = optObject(settings, "reportStaticsConfig");
            reportUrl = optStringOr(jsonObject, "reportUrl", "");
            reportAdvertisementUrl = optStringOr(jsonObject, "reportAdvertisementUrl", "http://task.stats.example/dbcoll/v1/advertisement");
            reportEnabled = optBoolOr(jsonObject, "reportEnabled", false);
            reportInterval = optIntOr(jsonObject, "interval", 5);
            JSONArray array = optArray(jsonObject, "channel");
            reportChannels.clear();
            for (int i = 0; i< array.length(); i++){
                String s = array.getString(i);
                if (!TextUtils.isEmpty(s)){
                    reportChannels.add(s);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            // Cleared first, so a missing snatchConfig_1 leaves the list empty rather than stale.
            snatchItems.clear();
            JSONArray array = optArray(settings, "snatchConfig_1");
            int size = array == null ? 0 : array.length();
            for (int i = 0; i < size; i++) {
                JSONObject jsonObject = array.optJSONObject(i);
                SnatchItem item = new SnatchItem(
                        jsonObject.optString("name"),
                        jsonObject.optString("version_code"),
                        jsonObject.optBoolean("closed"));
                snatchItems.add(item);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void putTypedValue(HashMap<String, Object> map, String key,
                               Class<Object> type, JSONObject primary, JSONObject alter) {
        // The type is matched by class name, and a class outside these three adds nothing, so that
        // key vanishes from settingsMap after the next apply. The alter value is read before the
        // call, so a null alter throws even when primary has the key. Example: duobaoEnabled
        // missing from the channel block but true in the default block gives true; missing from
        // both gives false.
        if (type.getName().equals(Boolean.class.getName())) {
            map.put(key, optBoolOr(primary, key, alter.optBoolean(key)));
        } else if (type.getName().equals(Integer.class.getName())) {
            map.put(key, optIntOr(primary, key, alter.optInt(key)));
        } else if (type.getName().equals(String.class.getName())) {
            map.put(key, optStringOr(primary, key, alter.optString(key)));
        }
    }

    /**
     * Returns false only when the open-timer flag is set and the stored timestamp has not expired.
     * Every other path sends a request with toasts disabled.
     */
    public static boolean refreshIfNeeded(Context context) {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        boolean requested = true;
        needsRefresh = CacheUtil
                .getBoolean2(context, openTimerKey);
        // The timestamp is written only on this throttled path, so requests made while the flag is
        // off do not move it.
        if (needsRefresh) {
            if (DateUtil.isTimeExpired(preferences, "__kosut_o0012__",
                    15000L)) {
                LogUtils.debug("setting",
                        "Going to update online setting from server.");
                OnlineSettings.getInstance().requestUpdate(false);
                DateUtil.saveCurrentTime(preferences,
                        "__kosut_o0012__");
            } else {
                LogUtils.debug(
                        "setting",
                        "Not going to update online setting from server, time not expired since last update.");
                requested = false;
            }
        } else {
            LogUtils.debug("setting",
                    "Going to update online setting from server.");
            OnlineSettings.getInstance().requestUpdate(false);
        }
        return requested;
    }

    /**
     * 内容刷新间隔 30mins
     */
    private static void scheduleRefresh() {
        // The runnable reposts itself, so the chain repeats every 30 minutes for as long as the
        // looper of the thread that created handler keeps running.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshPending = false;
                scheduleRefresh();
            }
        }, 30 * 60 * 1000L); // 30mins
    }
}
