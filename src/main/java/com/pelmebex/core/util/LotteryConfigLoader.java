package com.pelmebex.core.util;

import android.content.Context;

import com.pelmebex.common.lotteryopen.LotteryIssueResults;
import com.pelmebex.common.lotteryopen.LotteryItem;
import com.pelmebex.common.lotteryopen.lotteryconfig.LotteryConfig;
import com.pelmebex.common.model.SendAwardBean;
import com.pelmebex.core.datahandler.DataParser;
import com.pelmebex.rank.RankRepository;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Process-wide lottery caches: the lottery configs (from the cached server config, refreshed by
 * ApiRequester.loadLotteryConfig), the latest items per lottery and per home tab, the rank
 * repositories, and the pending WeChat response listener.
 */
public class LotteryConfigLoader {

    /** The file ApiRequester.loadLotteryConfig writes the server's config to. */
    private static final String CONFIG_CACHE_FILE = "__cfg_lk_1312";

    public static HashMap<String, LotteryConfig> lotteryConfigs = new HashMap<String, LotteryConfig>();
    public static HashMap<String, LotteryItem> lotteryItems = new HashMap<String, LotteryItem>();
    public static HashMap<String, ArrayList> itemLists = new HashMap<String, ArrayList>();
    public static HashMap<String, ArrayList<LotteryIssueResults>> latestCategoryMap;
    public static HashMap<String, RankRepository> rankInfos = new HashMap<String, RankRepository>();
    public static ArrayList<SendAwardBean> sendAwardBeans = new ArrayList<SendAwardBean>();

    /** Set before a WeChat login or share starts; WXEntryActivity hands it the response. */
    public static WxRespListener wxRespListener;

    /**
     * Loads the configs saved from the last server answer (if any) and the rank repositories.
     */
    public static void loadConfig(Context context) {
        try {
            File file = new File(context.getFilesDir(), CONFIG_CACHE_FILE);
            if (file.exists()) {
                byte[] bytes = new byte[(int) file.length()];
                FileInputStream in = new FileInputStream(file);
                try {
                    int read = 0;
                    while (read < bytes.length) {
                        int n = in.read(bytes, read, bytes.length - read);
                        if (n < 0) break;
                        read += n;
                    }
                } finally {
                    in.close();
                }
                JSONObject json = new JSONObject(new String(bytes, "UTF-8"));
                HashMap<String, LotteryConfig> configs = DataParser.parseLotteryConfigs(json);
                if (configs.size() > 0) {
                    lotteryConfigs = configs;
                }
                sendAwardBeans = DataParser.parseSendAwards(json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        rankInfos = RankRepository.loadAll();
    }
}
