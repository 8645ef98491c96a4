/*
 * Converts org.json responses and two bundled JSON strings into the app's model objects: lottery
 * style configs and draw results, expert rankings and predictions, trend-chart grids with derived
 * statistics, message and comment threads, ads, audit states and small lists. Most methods stand
 * alone, but parseLotteryConfigs builds the key-to-config map that parseRegionalLotteries looks
 * results up in, and parsers that take a tags map resolve category codes through it.
 * parseTrendChart reads display switches from PreferenceHelper with TrendConfig defaults and
 * builds extra columns from them. parseAds writes AdConfigManager.currentUrl, and the comment
 * parsers pass like counts through PraiseState. Error handling differs by method: some throw
 * JSONException to the caller, others catch, print and return a partial object or null.
 */
package com.pelmebex.core.datahandler;

import android.graphics.Color;
import android.text.TextUtils;

import com.pelmebex.common.ads.AdConfigManager;
import com.pelmebex.common.ads.AdItem;
import com.pelmebex.common.config.GameConfigCache;
import com.pelmebex.common.live.LiveMsg;
import com.pelmebex.common.live.LivePosition;
import com.pelmebex.common.lotteryopen.LotteryIssueResults;
import com.pelmebex.common.lotteryopen.LotteryResultPage;
import com.pelmebex.common.lotteryopen.lotteryconfig.CharacterConfig;
import com.pelmebex.common.lotteryopen.lotteryconfig.LotteryConfig;
import com.pelmebex.common.lotteryopen.lotteryconfig.RedBlueConfig;
import com.pelmebex.common.lotteryopen.lotteryconfig.RedOnlyConfig;
import com.pelmebex.common.lotteryopen.lotteryresult.LotteryResult;
import com.pelmebex.common.model.AccountHistoryModel;
import com.pelmebex.common.model.Banner2;
import com.pelmebex.common.model.Banner2.BannerItem;
import com.pelmebex.common.model.Catalog;
import com.pelmebex.common.model.Catalog.CatalogItem;
import com.pelmebex.common.model.Catalog.CatalogItem.CatalogEntry;
import com.pelmebex.common.model.DetailResult;
import com.pelmebex.common.model.FilterResultEntity;
import com.pelmebex.common.model.LotteryDrawResult;
import com.pelmebex.common.model.LotteryDrawResult.DrawSummary;
import com.pelmebex.common.model.LotteryResult2;
import com.pelmebex.common.model.LotteryResult2.ResultBonus;
import com.pelmebex.common.model.LotteryResult2.ResultPeriod;
import com.pelmebex.common.model.LotteryResult2.ResultPeriod.PeriodDetail;
import com.pelmebex.common.model.LotteryResult2.ResultTip;
import com.pelmebex.common.model.MediaItem;
import com.pelmebex.common.model.NamePair;
import com.pelmebex.common.model.PraiseState;
import com.pelmebex.common.model.Progress;
import com.pelmebex.common.model.Progress.ProgressDetail;
import com.pelmebex.common.model.Ranking;
import com.pelmebex.common.model.Ranking.Badge;
import com.pelmebex.common.model.Rankings;
import com.pelmebex.common.model.Rankings.RankGroup;
import com.pelmebex.common.model.Rankings.RankGroup.RankRow;
import com.pelmebex.common.model.Selection2;
import com.pelmebex.common.model.Selection2.SelectionItem;
import com.pelmebex.common.model.SelectionNums;
import com.pelmebex.common.model.SelectionNums.TypeBean;
import com.pelmebex.common.model.SelectionNums.TypeBean.ColumnBean;
import com.pelmebex.common.model.SendAwardBean;
import com.pelmebex.common.model.SessionInfo;
import com.pelmebex.common.model.TabLayout2;
import com.pelmebex.common.model.TabLayout2.Tab;
import com.pelmebex.common.model.TabLayout2.TabGroup;
import com.pelmebex.common.model.Ticket;
import com.pelmebex.common.model.Ticket.TicketDetail;
import com.pelmebex.common.model.Wager;
import com.pelmebex.common.model.Wager.Item;
import com.pelmebex.common.model.WinWhere;
import com.pelmebex.common.model.WinWhere.WinWhereDetail;
import com.pelmebex.common.model.WinWhereFucai3d;
import com.pelmebex.core.domain.LabelPair;
import com.pelmebex.core.domain.LotteryCountInfo;
import com.pelmebex.core.domain.LotteryCountInfo.CountItem;
import com.pelmebex.core.domain.LotteryNumber;
import com.pelmebex.core.domain.UserInfo;
import com.pelmebex.core.util.DateUtil;
import com.pelmebex.core.util.LogUtils;
import com.pelmebex.core.util.PreferenceHelper;
import com.pelmebex.login.api.RecordInfo;
import com.pelmebex.rank.RankRepository;
import com.pelmebex.rank.User;
import com.pelmebex.rank.dom.CodedEntry;
import com.pelmebex.rank.dom.ExpertTip;
import com.pelmebex.rank.dom.NamedItem;
import com.pelmebex.rank.dom.NumberGroup;
import com.pelmebex.rank.dom.PredictItem;
import com.pelmebex.rank.dom.PredictionDetail;
import com.pelmebex.rank.dom.PredictionMeta;
import com.pelmebex.rank.dom.RankEntry;
import com.pelmebex.rank.dom.RankInfo;
import com.pelmebex.rank.dom.RankModels.RankRecord;
import com.pelmebex.rank.dom.RankModels.ScoreRecord;
import com.pelmebex.rank.dom.RankPage;
import com.pelmebex.rank.dom.RankSection;
import com.pelmebex.rank.dom.RankSectionItem;
import com.pelmebex.rank.dom.RankSettings;
import com.pelmebex.rank.dom.RankedList;
import com.pelmebex.rank.dom.RelationEntry;
import com.pelmebex.rank.dom.SpecialistDetailEntry;
import com.pelmebex.rank.dom.SpecialistDetailEntry.LotteryKind;
import com.pelmebex.rank.dom.ToggleInfo;
import com.pelmebex.common.trendv2.TrendCell;
import com.pelmebex.common.trendv2.TrendCell.CellClickListener;
import com.pelmebex.common.trendv2.TrendCell2;
import com.pelmebex.common.trendv2.TrendCellConfig;
import com.pelmebex.common.trendv2.TrendColumn;
import com.pelmebex.common.trendv2.TrendConfig;
import com.pelmebex.common.trendv2.TrendHeader;
import com.pelmebex.common.trendv2.TrendItem;
import com.pelmebex.common.trendv2.TrendRow;
import com.pelmebex.common.trendv2.TrendRow2;
import com.pelmebex.common.trendv2.TrendSpan;
import com.pelmebex.common.trendv2.TrendSpanList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only static methods and no fields. Methods that declare JSONException abort on the first missing
 * required key, so the caller gets nothing. Methods that catch exceptions return whatever was set
 * before the failure, or null in the two bundled-config parsers and in parseCommentInfo, so
 * callers must check which kind they are using.
 */
public class DataParser {
    /**
     * Builds a map keyed by each config's lotteryCode, the same key parseRegionalLotteries uses
     * when it looks up result items. Entries whose style is not recognised come back null and are
     * dropped. A repeated code keeps the later entry because put overwrites. A missing data array,
     * or a missing required field in any entry, throws and no map is returned at all.
     */
    public static final HashMap<String, LotteryConfig> parseLotteryConfigs(JSONObject json)
            throws JSONException {
        HashMap<String, LotteryConfig> result = new HashMap<String, LotteryConfig>();
        JSONArray datas = json.getJSONArray("data");
        final int len = datas.length();
        for (int i = 0; i < len; i++) {
            LotteryConfig config = parseLotteryConfig(datas.getJSONObject(i));
            if (null != config) {
                // Keyed by lotteryCode, which the config constructors set from the entry's key
                // field; an empty array gives an empty map.
                result.put(config.lotteryCode, config);
            }
        }
        return result;
    }

    /**
     * All five string fields are read with getString, so each must be present in every entry, even
     * for an unknown style. The style string selects the subclass: "red", "string" or "redblue".
     * Any other value returns null so the caller skips the entry rather than failing.
     */
    private static final LotteryConfig parseLotteryConfig(JSONObject jsonObject)
            throws JSONException {
        String key = jsonObject.getString("key");
        String name = jsonObject.getString("name");
        String style = jsonObject.getString("style");
        String openInfo = jsonObject.getString("openinfo");
        String timeFormat = jsonObject.getString("timeformat");
        LotteryConfig config = null;
        if ("red".equals(style)) {
            config = new RedOnlyConfig(key, name, timeFormat, openInfo);
        } else if ("string".equals(style)) {
            config = new CharacterConfig(key, name, timeFormat, openInfo);
        } else if ("redblue".equals(style)) {
            // Only the redblue style reads styleinfo. Element 0 becomes blueColor and element 1
            // redColor, and they are passed to the constructor in that order. An array shorter
            // than two elements, or non-numeric elements, throws JSONException.
            JSONArray styleinfo = jsonObject.getJSONArray("styleinfo");
            int blueColor = styleinfo.getInt(0);
            int redColor = styleinfo.getInt(1);
            config = new RedBlueConfig(key, name, timeFormat, openInfo, blueColor,
                    redColor);
        }
        return config;
    }

    /**
     * Each entry is parsed by the supplied config, so the config must belong to the lottery this
     * page lists. An empty entries array returns a page with no results without touching the
     * config at all. The current and total keys must both be present as numbers or the call
     * throws.
     */
    public static final LotteryResultPage parseLotteryPage(JSONObject json,
                                                           LotteryConfig config) throws JSONException {
        LotteryResultPage page = new LotteryResultPage();
        page.pageCount = json.getInt("current");
        page.page = json.getInt("total");
        JSONArray entries = json.getJSONArray("entries");
        final int len = entries.length();
        // parseResultWithOpenTime gets null as its second argument for every entry. Results keep
        // the server's order, and a single bad entry throws and discards the whole page.
        for (int i = 0; i < len; i++) {
            page.results.add(config.parseResultWithOpenTime(
                    entries.getJSONObject(i), null));
        }
        return page;
    }

    /**
     * Like parseLotteryPage but through parseResult, which takes no open-time argument, and
     * without paging fields. Order follows the entries array; a missing entries key throws.
     */
    public static final ArrayList<LotteryResult> parseLotteryResults(JSONObject json,
                                                                     LotteryConfig config) throws JSONException {
        ArrayList<LotteryResult> results = new ArrayList<LotteryResult>();
        JSONArray entries = json.getJSONArray("entries");
        final int len = entries.length();
        for (int i = 0; i < len; i++) {
            results.add(config.parseResult(entries.getJSONObject(i)));
        }
        return results;
    }

    /**
     * Always returns a map with exactly three keys, "difang", "gaopin" and "quanguo", whatever the
     * input holds; all three arrays must exist under data or the call throws before anything is
     * parsed. The first two arrays become one LotteryIssueResults per group, with the group's
     * province name stored in the issue field. The third array holds result items directly and is
     * flattened into a single group with an empty issue.
     */
    public static final HashMap<String, ArrayList<LotteryIssueResults>> parseRegionalLotteries(
            JSONObject json, HashMap<String, LotteryConfig> configMap)
            throws JSONException {
        HashMap<String, ArrayList<LotteryIssueResults>> results = new HashMap<String, ArrayList<LotteryIssueResults>>();
        JSONObject data = json.getJSONObject("data");
        JSONArray difang = data.getJSONArray("difang");
        JSONArray gaopin = data.getJSONArray("gaopin");
        JSONArray quanguo = data.getJSONArray("quanguo");
        ArrayList<LotteryIssueResults> difangResults = new ArrayList<LotteryIssueResults>();

        // Each result item's key must exist in configMap. Unknown keys are logged at verbose level
        // and skipped, so a group can end with fewer results than its data array, or with none,
        // while the group itself is still added.
        int len = difang.length();
        for (int i = 0; i < len; i++) {
            LotteryIssueResults lotteryNameLotteryResultsPair = new LotteryIssueResults();
            JSONObject lotteryResultJSON = difang.getJSONObject(i);
            // A missing province gives an empty string, not null, so issue is always a string for
            // these groups.
            String provinceName = lotteryResultJSON.optString("province", "");
            JSONArray provinciallotteryResultJSONArray = lotteryResultJSON
                    .getJSONArray("data");
            // The province name is stored in the issue field; readers of difang and gaopin groups
            // find the region label there.
            lotteryNameLotteryResultsPair.issue = provinceName;
            ArrayList<LotteryResult> lotteryResults = new ArrayList<LotteryResult>();
            int _len = provinciallotteryResultJSONArray.length();
            for (int j = 0; j < _len; j++) {
                JSONObject lotteryResultItemJSON = provinciallotteryResultJSONArray
                        .getJSONObject(j);
                String lotteryKey = lotteryResultItemJSON.getString("key");
                LotteryConfig item = configMap.get(lotteryKey);
                if (null == item) {
                    LogUtils.verbose("error",
                            "Invalid lottery key, not included in lottery style "
                                    + lotteryKey);
                } else {
                    lotteryResults.add(item.parseResultWithOpenTime(
                            lotteryResultItemJSON, null));
                }
            }
            lotteryNameLotteryResultsPair.results = lotteryResults;
            difangResults.add(lotteryNameLotteryResultsPair);
        }

        // Same per-group handling as the loop above, applied to the gaopin array with the same
        // configMap lookup and logging of unknown keys.
        ArrayList<LotteryIssueResults> gaopinResults = new ArrayList<LotteryIssueResults>();
        len = gaopin.length();
        for (int i = 0; i < len; i++) {
            LotteryIssueResults lotteryNameLotteryResultsPair = new LotteryIssueResults();
            JSONObject lotteryResultJSON = gaopin.getJSONObject(i);
            String provinceName = lotteryResultJSON.optString("province", "");
            JSONArray provinciallotteryResultJSONArray = lotteryResultJSON
                    .getJSONArray("data");
            lotteryNameLotteryResultsPair.issue = provinceName;
            ArrayList<LotteryResult> lotteryResults = new ArrayList<LotteryResult>();
            int _len = provinciallotteryResultJSONArray.length();
            for (int j = 0; j < _len; j++) {
                JSONObject lotteryResultItemJSON = provinciallotteryResultJSONArray
                        .getJSONObject(j);
                String lotteryKey = lotteryResultItemJSON.getString("key");
                LotteryConfig item = configMap.get(lotteryKey);
                if (null == item) {
                    LogUtils.verbose("error",
                            "Invalid lottery key, not included in lottery style "
                                    + lotteryKey);
                } else {
                    lotteryResults.add(item.parseResultWithOpenTime(
                            lotteryResultItemJSON, null));
                }
            }
            lotteryNameLotteryResultsPair.results = lotteryResults;
            gaopinResults.add(lotteryNameLotteryResultsPair);
        }

        // The quanguo array has no province layer: its elements are result items themselves, so
        // all of them go into one shared wrapper.
        ArrayList<LotteryIssueResults> quanguoResults = new ArrayList<LotteryIssueResults>();
        LotteryIssueResults quanguoResult = new LotteryIssueResults();
        ArrayList<LotteryResult> quanguoLotteryResults = new ArrayList<LotteryResult>();
        // _len is declared here at method level; the earlier _len variables were scoped to their
        // loops.
        int _len = quanguo.length();
        for (int j = 0; j < _len; j++) {
            JSONObject lotteryResultItemJSON = quanguo.getJSONObject(j);
            String lotteryKey = lotteryResultItemJSON.getString("key");
            LotteryConfig item = configMap.get(lotteryKey);
            if (null == item) {
                LogUtils.verbose("error",
                        "Invalid lottery key, not included in lottery style "
                                + lotteryKey);
            } else {
                quanguoLotteryResults.add(item.parseResultWithOpenTime(
                        lotteryResultItemJSON, null));
            }
        }
        // The list for this key always holds exactly one wrapper, even when the array is empty or
        // every key was unknown, so readers can take element 0 without a size check.
        quanguoResult.issue = "";
        quanguoResult.results = quanguoLotteryResults;
        quanguoResults.add(quanguoResult);
        results.put("difang", difangResults);
        results.put("gaopin", gaopinResults);
        results.put("quanguo", quanguoResults);
        return results;
    }

    /**
     * Types must be parsed before categories, because each category resolves its type from the map
     * filled first. An unknown type leaves category null, and duplicate ids keep the last.
     */
    public static final RankRepository parseRankTypes(JSONObject json)
            throws JSONException {
        // The repository is filled in two passes over separate arrays; both type and category
        // arrays are required and a missing one throws.
        RankRepository repository = new RankRepository();
        JSONArray typeArray = json.getJSONArray("type");
        int len = typeArray.length();
        for (int i = 0; i < len; i++) {
            JSONObject typeObject = typeArray.getJSONObject(i);
            NamedItem item = new NamedItem();
            item.id = typeObject.optString("id");
            item.name = typeObject.optString("name");
            // Keyed by the type id string; category entries below look up these ids through their
            // own type field.
            repository.categories.put(item.id, item);
        }

        JSONArray categoryArray = json.getJSONArray("category");
        len = categoryArray.length();
        for (int i = 0; i < len; i++) {
            JSONObject categoryObject = categoryArray.getJSONObject(i);
            CodedEntry entry = new CodedEntry();
            // The category's id becomes its code and its key in entries. Its type field is used
            // only as a lookup key and is not stored on the entry itself.
            entry.code = categoryObject.optString("id");
            entry.name = categoryObject.optString("name");
            entry.category = repository.categories.get(categoryObject
                    .optString("type"));
            repository.entries.put(entry.code, entry);
        }
        return repository;
    }

    /**
     * One RankEntry per element of data, each carrying its own User built from the master_*
     * fields. Numbers default to 0 when absent and strings use optString's empty default, so
     * individual entries never throw. parseHomeData reuses this method on each of its list
     * objects, so any object holding a data array can be passed.
     */
    public static final ArrayList<RankEntry> parseRankEntries(JSONObject json)
            throws JSONException {
        JSONArray rankDatum = json.getJSONArray("data");
        final int len = rankDatum.length();
        ArrayList<RankEntry> rankEntries = new ArrayList<RankEntry>(len);
        for (int i = 0; i < len; i++) {
            JSONObject rankData = rankDatum.getJSONObject(i);
            RankEntry entry = new RankEntry();
            entry.id = rankData.optString("id");
            entry.recentResult = rankData.optString("recent_result");
            entry.issue = rankData.optString("issue");
            entry.date = rankData.optString("date");
            // The JSON names differ from the fields: profit comes from "price", viewCount from
            // "views" and streak from "recent_hit".
            entry.profit = rankData.optDouble("price", 0);
            entry.rankChange = rankData.optInt("rank_change", 0);
            entry.viewCount = rankData.optInt("views", 0);
            entry.rank = rankData.optInt("rank", 0);
            entry.streak = rankData.optInt("recent_hit", 0);
            entry.maxHit = rankData.optInt("max_hit", 0);
            // A fresh User per entry, so entries never share a user object even when the same
            // master appears twice.
            User user = new User();
            user.id = rankData.optString("master_id");
            user.name = rankData.optString("master_name");
            user.icon = rankData.optString("master_icon");
            entry.user = user;
            entry.vTag = rankData.optInt("v_tag", 0);
            rankEntries.add(entry);
        }
        return rankEntries;
    }

    /**
     * Reads per-user counts for three lotteries and derives a total; data is required but each
     * field is optional.
     */
    public static final ArrayList<ScoreRecord> parseRankUsers(JSONObject json)
            throws JSONException {
        JSONArray rankDatum = json.getJSONArray("data");
        final int len = rankDatum.length();
        ArrayList<ScoreRecord> records = new ArrayList<ScoreRecord>(len);
        for (int i = 0; i < len; i++) {
            JSONObject entry = rankDatum.getJSONObject(i);
            ScoreRecord record = new ScoreRecord();
            record.userId = entry.optInt("user_id");
            record.name = entry.optString("name");
            record.icon = entry.optString("icon");
            record.daletouCount = entry.optInt("daletou");
            record.fucai3dCount = entry.optInt("fucai3d");
            record.shuangseqiuCount = entry.optInt("shuangseqiu");
            record.vTag = entry.optInt("v_tag");
            // points is computed here, not read: the sum of the three counts, for example 3 + 0 +
            // 5 = 8. Missing counts add 0. The sum is int arithmetic, so counts totalling above
            // Integer.MAX_VALUE would wrap.
            record.points = record.daletouCount + record.fucai3dCount + record.shuangseqiuCount;
            records.add(record);
        }
        return records;
    }

    /**
     * Maps each data element into a RankRecord; numeric fields default to 0 and text fields to
     * empty strings when absent.
     */
    public static final ArrayList<RankRecord> parseSpecialists(JSONObject json)
            throws JSONException {
        JSONArray rankDatum = json.getJSONArray("data");
        final int len = rankDatum.length();
        ArrayList<RankRecord> records = new ArrayList<RankRecord>(len);
        for (int i = 0; i < len; i++) {
            JSONObject entry = rankDatum.getJSONObject(i);
            RankRecord record = new RankRecord();
            record.id = entry.optInt("id");
            record.description = entry.optString("description");
            record.name = entry.optString("name");
            record.icon = entry.optString("icon");
            record.label = entry.optString("label");
            record.vTag = entry.optInt("v_tag");
            records.add(record);
        }
        return records;
    }

    /**
     * Returns the description only when data holds exactly one element. Zero elements or several
     * elements give an empty string rather than picking one.
     */
    public static final String parseDescription(JSONObject json) throws JSONException {
        JSONArray dataArray = json.getJSONArray("data");
        if (null == dataArray || dataArray.length() != 1) {
            return "";
        }

        return dataArray.getJSONObject(0).optString("description");
    }

    /**
     * Same single-element rule as parseDescription, reading the label field instead.
     */
    public static final String parseLabel(JSONObject json) throws JSONException {
        JSONArray dataArray = json.getJSONArray("data");
        if (null == dataArray || dataArray.length() != 1) {
            return "";
        }

        return dataArray.getJSONObject(0).optString("label");
    }

    /**
     * Every top-level field, and each field of each predicted element, is required. A missing or
     * mistyped field throws and the partly built entry is lost to the caller.
     */
    public static final SpecialistDetailEntry parseSpecialistDetail(
            JSONObject json) throws JSONException {
        SpecialistDetailEntry e = new SpecialistDetailEntry();
        e.message = json.getString("message");
        e.name = json.getString("name");
        e.icon = json.getString("icon");
        e.masterId = json.getInt("master_id");
        e.views = json.getInt("views");
        e.ups = json.getInt("ups");
        e.favs = json.getInt("favs");

        JSONArray predictarray = json.getJSONArray("predicted");
        final int len = predictarray.length();
        // The list is sized to the predicted array and filled in its order, one LotteryKind per
        // element.
        e.lotteryKinds = new ArrayList<LotteryKind>(len);
        for (int i = 0; i < len; i++) {
            LotteryKind k = new LotteryKind();
            k.lotteryKey = predictarray.getJSONObject(i).getString("lottery_kay");
            // cur_issue and latest_issue are read as ints; getInt also accepts a numeric string,
            // but a non-numeric one throws.
            k.currentIssue = predictarray.getJSONObject(i).getInt("cur_issue");
            k.latestIssue = predictarray.getJSONObject(i).getInt("latest_issue");
            e.lotteryKinds.add(k);
        }
        return e;
    }

    /**
     * Both flags are required and kept as ints, not booleans, so callers compare them with
     * numbers.
     */
    public static final RelationEntry parseRelation(JSONObject json)
            throws JSONException {
        RelationEntry r = new RelationEntry();
        r.hasUp = json.getInt("has_up");
        r.hasFav = json.getInt("has_fav");
        return r;
    }

    /**
     * Pairs each batch's create_time with its issue, both kept as strings in array order; missing
     * fields become empty strings.
     */
    public static final ArrayList<LabelPair> parseCreateTimeIssues(
            JSONObject json) throws JSONException {
        JSONArray batches = json.getJSONArray("data");
        final int len = batches.length();
        ArrayList<LabelPair> pairs = new ArrayList<LabelPair>(len);
        for (int i = 0; i < len; i++) {
            JSONObject batch = batches.getJSONObject(i);
            LabelPair pair = new LabelPair();
            pair.createTime = batch.optString("create_time");
            pair.issue = batch.optString("issue");
            pairs.add(pair);
        }
        return pairs;
    }

    /**
     * The presence of is_paid, not its value, chooses between two shapes: a payment prompt or the
     * prediction list. Fields belonging to the other branch stay at RankSettings defaults, and
     * showTips records which shape was read.
     */
    public static final RankSettings parsePredictionPage(JSONObject json,
                                                         HashMap<String, CodedEntry> tags) throws JSONException {
        RankSettings page = new RankSettings();
        if (json.has("is_paid")) {
            page.showTips = false;
            page.price = json.optDouble("price", 0);
            // Paid and exchange-code flags are "1" strings; any other value, including an absent
            // key, counts as false.
            page.paid = json.optString("is_paid").equals("1");
            page.canUseExchangeCode = json.optString("can_use_exchange_code").equals("1");
            page.remainExchangeCode = json.optInt("remain_exchange_code", 0);
            // The payment shape expects a balance object carrying the caibi amount, which defaults
            // to 0 inside that object.
            JSONObject balance = json.optJSONObject("balance");
            page.balance = balance.optDouble("caibi", 0);
            // The comparison is inclusive, so exact coverage counts as enough: balance 10 with
            // price 10 gives true, balance 9.5 with price 10 gives false.
            page.balanceEnough = page.balance - page.price >= 0;
        } else {
            page.showTips = true;
            page.issue = json.optString("issue");
            page.number = json.optString("number", "");
            // next and previous fall back to null rather than an empty string, so callers can tell
            // an absent neighbour issue apart.
            page.next = json.optString("next", null);
            page.previous = json.optString("previous", null);
            // In the list shape data is required; each element goes through parsePrediction with
            // the same tags map.
            JSONArray predictions = json.getJSONArray("data");
            final int len = predictions.length();
            for (int i = 0; i < len; i++) {
                PredictItem prediction = parsePrediction(
                        predictions.getJSONObject(i), tags);
                page.items.add(prediction);
            }
        }

        return page;
    }

    /**
     * Unlike most list parsers here, a missing or empty data array returns an empty list instead
     * of throwing. Each element is resolved against tags by parsePrediction.
     */
    public static final ArrayList<PredictItem> parsePredictions(JSONObject json,
                                                                HashMap<String, CodedEntry> tags) throws JSONException {
        ArrayList<PredictItem> predictions = new ArrayList<PredictItem>();
        JSONArray predictionData = json.optJSONArray("data");
        if (null == predictionData || predictionData.length() == 0) {
            return predictions;
        }

        final int len = predictionData.length();
        for (int i = 0; i < len; i++) {
            PredictItem prediction = parsePrediction(
                    predictionData.getJSONObject(i), tags);
            predictions.add(prediction);
        }

        return predictions;
    }

    /**
     * Never throws: every read is optional. category is resolved through tags only when the code
     * is non-empty and a map was given; otherwise it stays unset, and a code absent from the map
     * gives null.
     */
    public static final PredictItem parsePrediction(JSONObject prediction,
                                                    HashMap<String, CodedEntry> tags) {
        PredictItem item = new PredictItem();
        item.id = prediction.optString("id");
        String category = prediction.optString("category");
        if (!TextUtils.isEmpty(category) && null != tags) {
            item.category = tags.get(category);
        }
        item.issue = prediction.optString("issue");
        item.hit = prediction.optString("hit");
        item.prediction = prediction.optString("prediction");
        // result is numeric and defaults to 0; the other fields are strings.
        item.result = prediction.optInt("result");
        item.open = prediction.optString("open");
        item.tags = prediction.optString("tags");
        // The same three source strings are copied into several alias fields, so readers using
        // either name see equal values. Later assigning a new string to one alias does not change
        // the others.
        item.predictNums = item.numbers = item.prediction;
        item.hitNums = item.hitNumbers = item.hit;
        item.winningNums = item.openNums = item.drawResult = item.open;
        return item;
    }

    /**
     * Builds toggle info from current_prediction, then history items, then summary tips, in that
     * order. current_prediction and summary are required; history is read optionally but iterated
     * directly, so responses are expected to carry it too.
     */
    public static final PredictionDetail parsePredictionSummary(JSONObject json)
            throws JSONException {
        PredictionDetail detail = new PredictionDetail();
        detail.toggleInfo = parseCurrentPrediction(json
                .getJSONObject("current_prediction"));

        JSONArray preds = json.optJSONArray("history");
        int len = preds.length();
        for (int i = 0; i < len; i++) {
            JSONObject predItem = preds.getJSONObject(i);
            // History items are parsed without a tags map, so their category stays unset.
            PredictItem item = parsePrediction(predItem, null);
            detail.entries.add(item);
        }

        JSONArray summary = json.getJSONArray("summary");
        len = summary.length();
        for (int i = 0; i < len; i++) {
            // Each summary element is itself an array of three strings, decoded positionally by
            // parseSummaryItem.
            JSONArray item = summary.getJSONArray(i);
            detail.tips.add(parseSummaryItem(item));
        }

        return detail;
    }

    /**
     * enabled is true when price is zero, negative or absent; visible is true when state is 1 or
     * absent. For example price 2.0 gives enabled false, and state 0 gives visible false. Never
     * throws.
     */
    public static final ToggleInfo parseCurrentPrediction(JSONObject json) {
        ToggleInfo info = new ToggleInfo();
        info.enabled = json.optDouble("price", 0) <= 0;
        info.visible = json.optInt("state", 1) == 1;
        // The issue string becomes the toggle's text; an absent issue gives an empty string.
        info.text = json.optString("issue");
        return info;
    }

    /**
     * Positional: index 0 is the name, 1 the content and 2 the date. An array with fewer than
     * three elements throws JSONException.
     */
    public static final ExpertTip parseSummaryItem(JSONArray json)
            throws JSONException {
        ExpertTip item = new ExpertTip();
        item.name = json.getString(0);
        item.content = json.getString(1);
        item.date = json.getString(2);
        return item;
    }

    /**
     * Each element of data is an array whose first entry is the group name and whose remaining
     * entries are arrays of number strings. For example ["Red", ["01","05"], ["12"]] yields one
     * group named Red holding two String arrays, of lengths 2 and 1. current_prediction is also
     * required.
     */
    public static final PredictionDetail parseNumberPredictions(JSONObject json)
            throws JSONException {
        PredictionDetail detail = new PredictionDetail();
        detail.toggleInfo = parseCurrentPrediction(json
                .getJSONObject("current_prediction"));

        JSONArray data = json.optJSONArray("data");
        int i = 0, len = data.length();
        for (i = 0; i < len; i++) {
            JSONArray group = data.getJSONArray(i);
            NumberGroup numGroup = new NumberGroup();
            numGroup.name = group.getString(0);
            // Starting at index 1 skips the name; a group holding only a name yields an empty
            // numbers list.
            for (int j = 1; j < group.length(); j++) {
                JSONArray numberStrings = group.getJSONArray(j);
                String[] numStrings = new String[numberStrings.length()];
                for (int k = 0; k < numberStrings.length(); k++) {
                    numStrings[k] = numberStrings.getString(k);
                }
                numGroup.numbers.add(numStrings);
            }
            detail.groups.add(numGroup);
        }

        return detail;
    }

    /**
     * Each of the five sections is filled only when its key is present, so a partial response
     * gives a page with the other sections left at their defaults. The tags map is consulted only
     * for the data section.
     */
    public static final RankPage parseHomeData(JSONObject json,
                                               HashMap<String, CodedEntry> tags) throws JSONException {
        RankPage page = new RankPage();
        if (json.has("ad_images")) {
            JSONArray ad_images = json.optJSONArray("ad_images");
            if (null != ad_images) {
                int i = 0, len = ad_images.length();
                for (i = 0; i < len; i++) {
                    // Ad images are plain strings kept in array order.
                    page.adImages.add(ad_images.getString(i));
                }
            }
        }

        if (json.has("banners")) {
            JSONArray banners = json.optJSONArray("banners");
            if (null != banners) {
                int i = 0, len = banners.length();
                for (i = 0; i < len; i++) {
                    // Banners map title, turn_url and imageUrl; the last key is camel-cased while
                    // the others use underscores.
                    RankInfo info = new RankInfo();
                    JSONObject banner = banners.getJSONObject(i);
                    info.title = banner.optString("title");
                    info.turnUrl = banner.optString("turn_url");
                    info.imageUrl = banner.optString("imageUrl");
                    page.infos.add(info);
                }
            }
        }

        if (json.has("data")) {
            JSONArray lists = json.getJSONArray("data");
            if (null != lists) {
                int i = 0, len = lists.length();
                for (i = 0; i < len; i++) {
                    RankedList list = new RankedList();
                    JSONObject listObject = lists.getJSONObject(i);
                    // Each list's category code is looked up in tags; an unknown code gives a null
                    // sort. The list object's own data array is parsed by parseRankEntries, which
                    // throws if that array is absent.
                    list.sort = tags.get(listObject.getString("category"));
                    list.entries = parseRankEntries(listObject);
                    page.lists.add(list);

                }
            }
        }

        if (json.has("prior")) {
            JSONArray leftIdols = json.getJSONArray("prior");
            if (null != leftIdols) {
                // The prior array becomes the left section with a fixed title; a missing name or
                // message falls back to fixed default texts and a missing icon to an empty string.
                RankSection section = new RankSection();
                section.title = "旺彩推荐的专家";
                int i = 0, len = leftIdols.length();
                for (i = 0; i < len; i++) {
                    JSONObject leftIdol = leftIdols.getJSONObject(i);
                    RankSectionItem item = new RankSectionItem();
                    item.name = leftIdol.optString("name", "无名大神");
                    item.icon = leftIdol.optString("icon", "");
                    item.message = leftIdol.optString("message", "(旺彩推荐)");
                    section.items.add(item);
                }

                page.left = section;
            }
        }

        if (json.has("latest")) {
            JSONArray rightIdols = json.getJSONArray("latest");
            if (null != rightIdols) {
                // The latest array becomes the right section with its own fixed title and the same
                // name and icon defaults.
                RankSection section = new RankSection();
                section.title = "最近上传预测号码的专家";
                int i = 0, len = rightIdols.length();
                for (i = 0; i < len; i++) {
                    JSONObject rightIdol = rightIdols.getJSONObject(i);
                    RankSectionItem item = new RankSectionItem();
                    item.name = rightIdol.optString("name", "无名大神");
                    item.icon = rightIdol.optString("icon", "");
                    // time is in seconds: multiplied by 1000 it is compared with the current time
                    // in milliseconds, and the elapsed span goes through DateUtil.formatDuration
                    // with a fixed suffix appended. For example a time 1000 seconds before now
                    // gives a span of 1,000,000 ms. A time of zero, negative or absent uses a
                    // fixed text instead.
                    long time = rightIdol.optLong("time", 0);
                    item.message = time <= 0 ? "不久前上传"
                            : DateUtil.formatDuration(System
                            .currentTimeMillis()
                            - time * 1000L)
                            + "前上传";
                    section.items.add(item);
                }

                page.right = section;
            }
        }

        return page;
    }

    /**
     * Combines the prediction list with metadata from the info object; the info object is expected
     * to be present since parseInfo reads from it directly.
     */
    public static final PredictionDetail parseRankPage(JSONObject json,
                                                       HashMap<String, CodedEntry> tags) throws JSONException {
        PredictionDetail page = new PredictionDetail();
        page.entries = parsePredictions(json, tags);
        page.meta = parseInfo(json.optJSONObject("info"));

        return page;
    }

    /**
     * Reads pricing and navigation state: next_issue goes to leftLabel and previous_issue to
     * rightLabel; ready becomes isFree and next_issue_current becomes finished, both false when
     * absent.
     */
    public static final PredictionMeta parseInfo(JSONObject json) {
        PredictionMeta meta = new PredictionMeta();
        meta.isFree = json.optBoolean("ready", false);
        meta.price = json.optDouble("price", 0);
        meta.leftLabel = json.optString("next_issue", "");
        meta.issue = json.optString("issue", "");
        meta.rightLabel = json.optString("previous_issue", "");
        meta.lotteryResult = json.optString("open_result", "");
        meta.finished = json.optBoolean("next_issue_current", false);
        // bonus is set only when a balance key exists; otherwise it keeps PredictionMeta's
        // default. The caibi amount inside it defaults to NaN when missing.
        if (json.has("balance")) {
            JSONObject balance = json.optJSONObject("balance");
            meta.bonus = balance.optDouble("caibi");
        }

        return meta;
    }

    /**
     * Builds one WinWhere per title pair, in titlePairMap order, and each gets a detail row for
     * every province in data. The pair's value names the JSON key whose number becomes winCount,
     * so the same province array is read once per prize level. data must be present.
     */
    public static final ArrayList<WinWhere> parseWinWheres(JSONObject json, String pageSize,
                                                           ArrayList<NamePair> titlePairMap)
            throws JSONException {
        JSONArray provinceWhereArray = json.optJSONArray("data");
        final int len = provinceWhereArray.length();
        ArrayList<WinWhere> winWheres = new ArrayList<WinWhere>();
        for (int i = 0; i < titlePairMap.size(); i++) {
            NamePair pair = titlePairMap.get(i);
            WinWhere where = new WinWhere();
            where.title = pair.key;
            // For example a pair whose value is "first" makes each detail read optLong("first"),
            // giving 0 for a province without that key.
            String winCountKey = pair.value;
            ArrayList<WinWhereDetail> details = new ArrayList<WinWhere.WinWhereDetail>();

            // With P pairs and N provinces this creates P times N detail objects; every list
            // repeats the province names, ids and sales.
            for (int j = 0; j < len; j++) {
                JSONObject whereDetail = provinceWhereArray.getJSONObject(j);
                WinWhereDetail detail = new WinWhereDetail();
                detail.provinceName = whereDetail.optString("province");
                detail.saleCount = whereDetail.optLong("sale");
                detail.provinceId = whereDetail.optInt("id");
                detail.winCount = whereDetail.optLong(winCountKey);
                details.add(detail);
            }
            where.details = details;
            winWheres.add(where);
        }
        return winWheres;
    }

    /**
     * predict_id becomes the type, continuous the streak and result_info_100 the resultInfo text;
     * numbers default to 0 when absent.
     */
    public static final ArrayList<LotteryNumber> parsePredictRecords(JSONObject json)
            throws JSONException {
        JSONArray datas = json.getJSONArray("data");
        final int len = datas.length();
        ArrayList<LotteryNumber> numbers = new ArrayList<LotteryNumber>(len);
        for (int i = 0; i < len; i++) {
            JSONObject number = datas.getJSONObject(i);
            LotteryNumber item = new LotteryNumber();
            item.type = number.optInt("predict_id");
            item.hit = number.optString("hit");
            item.streak = number.optInt("continuous");
            item.streak = number.optInt("continuous");
            item.rank = number.optInt("rank");
            item.resultInfo = number.optString("result_info_100");
            numbers.add(item);
        }
        return numbers;
    }

    /**
     * create_time is kept as the raw long from the response; no unit conversion happens here.
     * user_id and master_id stay strings while id is an int.
     */
    public static final ArrayList<MediaItem> parseAwardUsers(JSONObject json)
            throws JSONException {
        JSONArray datas = json.getJSONArray("data");
        final int len = datas.length();
        ArrayList<MediaItem> numbers = new ArrayList<MediaItem>(len);
        for (int i = 0; i < len; i++) {
            JSONObject user = datas.getJSONObject(i);
            MediaItem item = new MediaItem();
            item.userId = user.optString("user_id");
            item.name = user.optString("name");
            item.amount = user.optInt("amount");
            item.state = user.optInt("state");
            item.createTime = user.optLong("create_time");
            item.msg = user.optString("msg");
            item.masterId = user.optString("master_id");
            item.id = user.optInt("id");
            item.icon = user.optString("icon");
            numbers.add(item);

        }
        return numbers;
    }

    /**
     * Parses the bundled game-config JSON array held in GameConfigCache, not a network response.
     * Any exception, including a malformed string, is printed and the method returns null instead
     * of a partial list, so callers must handle null.
     */
    public static ArrayList<SelectionNums> parseBuiltinLotteries() {
        try {
            ArrayList<SelectionNums> lotteries = new ArrayList<SelectionNums>();
            JSONArray jArr  = new JSONArray(GameConfigCache.gameConfigJson);
            for (int i = 0; i < jArr.length(); i++) {
                SelectionNums lottery = new SelectionNums();
                JSONObject jObj = jArr.getJSONObject(i);
                lottery.setName(jObj.optString("name"));
                lottery.setIssue(jObj.optString("issue"));
                lottery.setReadme(jObj.optString("readme"));
                JSONArray types_arr = jObj.optJSONArray("type");
                ArrayList<TypeBean> types = new ArrayList<TypeBean>();
                // setTypes runs only when the type array is non-empty; otherwise the lottery keeps
                // SelectionNums' default types.
                if (null != types_arr && types_arr.length() > 0) {
                    for (int j = 0; j < types_arr.length(); j++) {
                        TypeBean type = new TypeBean();
                        JSONObject type_obj = types_arr.optJSONObject(j);
                        type.setName(type_obj.optString("name"));
                        type.setStyle(type_obj.optString("style"));
                        type.setCount(type_obj.optString("count"));
                        type.setDefaultCount(type_obj.optString("defaultCount"));
                        type.setShake(type_obj.optString("shake"));
                        // The type is added to the list before its columns are parsed; the same
                        // object is then given its columns, so the listed entry carries them.
                        types.add(type);
                        JSONArray columns_arr = type_obj.optJSONArray("column");
                        ArrayList<ColumnBean> columns = new ArrayList<ColumnBean>();
                        // A type with no column array, or an empty one, never has setColumns
                        // called.
                        if (null != columns_arr  && columns_arr.length() > 0) {
                            for (int k = 0; k < columns_arr.length(); k++) {
                                ColumnBean column = new ColumnBean();
                                JSONObject column_obj = columns_arr
                                        .optJSONObject(k);
                                column.setName(column_obj.optString("name"));
                                column.setRange(column_obj.optString("range"));
                                column.setLimit(column_obj.optString("limit"));
                                column.setBall(column_obj.optString("ball"));
                                column.setError(column_obj.optString("error"));
                                column.setTips(column_obj.optString("tips"));
                                column.setDan(column_obj.optString("dan"));
                                column.setTuo(column_obj.optString("tuo"));
                                columns.add(column);
                            }
                            type.setColumns(columns);
                        }

                    }
                    lottery.setTypes(types);
                }

                lotteries.add(lottery);
            }
            return lotteries;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same structure as parseBuiltinLotteries for the second bundled config: name becomes the
     * lottery key, title the description and amount the draw weekdays. Any exception yields null
     * rather than a partial list.
     */
    public static ArrayList<Catalog> parseBuiltinGames() {
        try {
            ArrayList<Catalog> catalogs = new ArrayList<Catalog>();
            JSONArray jArr  = new JSONArray(GameConfigCache.gameConfigJson2);
            for (int i = 0; i < jArr.length(); i++) {
                Catalog catalog = new Catalog();
                JSONObject jObj = jArr.getJSONObject(i);
                catalog.setLotteryKey(jObj.optString("name"));
                JSONArray item_arr = jObj.optJSONArray("type");
                ArrayList<CatalogItem> items = new ArrayList<CatalogItem>();
                if (null != item_arr && item_arr.length() > 0) {
                    for (int j = 0; j < item_arr.length(); j++) {
                        CatalogItem item = new CatalogItem();
                        JSONObject item_obj = item_arr.optJSONObject(j);
                        item.setName(item_obj.optString("name"));
                        item.setStyle(item_obj.optString("style"));
                        item.setDescription(item_obj.optString("title"));
                        item.setDrawWeekdays(item_obj.optString("amount"));
                        items.add(item);
                        // Entries are attached with setChildren only when the column array is
                        // non-empty.
                        JSONArray entries_arr = item_obj.optJSONArray("column");
                        ArrayList<CatalogEntry> entries = new ArrayList<CatalogEntry>();
                        if (null != entries_arr && entries_arr.length() > 0) {
                            for (int k = 0; k < entries_arr.length(); k++) {
                                CatalogEntry entry = new CatalogEntry();
                                JSONObject entry_obj = entries_arr
                                        .optJSONObject(k);
                                entry.setName(entry_obj.optString("name"));
                                entry.setRange(entry_obj.optString("range"));
                                entry.setLimit(entry_obj.optString("limit"));
                                entry.setBall(entry_obj.optString("ball"));
                                entry.setError(entry_obj.optString("error"));
                                entry.setTips(entry_obj.optString("tips"));
                                entries.add(entry);
                            }
                            item.setChildren(entries);
                        }

                    }
                    catalog.setItems(items);
                }

                catalogs.add(catalog);
            }
            return catalogs;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Each element is handed to TrendItem.fromJson in order; a non-object element reaches it as
     * null. A missing or empty data array gives an empty list.
     */
    public static ArrayList<TrendItem> parseTrendItems(JSONObject obj) {
        ArrayList<TrendItem> items = new ArrayList<TrendItem>();
        JSONArray data = obj.optJSONArray("data");
        if (null != data && data.length() > 0) {
            for (int i = 0; i < data.length(); i++) {
                items.add(TrendItem.fromJson(data.optJSONObject(i)));
            }
        }

        return items;
    }

    /**
     * A null object gives an empty string, and a missing key gives optString's empty default, so
     * the result is never null.
     */
    public static String parseIssue(JSONObject obj) {
        return null != obj ? obj.optString("issue") : "";
    }

    /**
     * Builds rankings from groups; each group holds rows of issue, result and an int array of miss
     * values. Missing or empty arrays leave the matching setter uncalled, so entries and values
     * keep their defaults rather than becoming empty.
     */
    public static Rankings parseMissGroups(JSONObject json) {
        Rankings rankings = new Rankings();
        rankings.setStatus(json.optInt("status"));

        JSONArray group_arr = json.optJSONArray("groups");
        ArrayList<RankGroup> groups = new ArrayList<RankGroup>();
        if (null != group_arr && group_arr.length() > 0) {
            for (int i = 0; i < group_arr.length(); i++) {
                JSONObject group_obj = group_arr.optJSONObject(i);
                RankGroup group = new RankGroup();
                group.setName(group_obj.optString("name"));
                JSONArray rankRowArr = group_obj.optJSONArray("data");
                if (null != rankRowArr && rankRowArr.length() > 0) {
                    ArrayList<RankRow> rows = new ArrayList<RankRow>();
                    for (int j = 0; j < rankRowArr.length(); j++) {
                        JSONObject rankRowObj = rankRowArr.optJSONObject(j);
                        RankRow row = new RankRow();
                        row.setIssue(rankRowObj.optString("issue"));
                        row.setResult(rankRowObj.optString("result"));
                        JSONArray valueArr = rankRowObj.optJSONArray("miss");
                        if (null != valueArr && valueArr.length() > 0) {
                            int[] values = new int[valueArr.length()];
                            for (int k = 0; k < valueArr.length(); k++) {
                                // Non-numeric miss elements become 0 through optInt.
                                values[k] = valueArr.optInt(k);
                            }
                            row.setValues(values);
                        }
                        rows.add(row);
                    }
                    group.setEntries(rows);
                }
                groups.add(group);
            }
        }

        rankings.setGroups(groups);
        return rankings;
    }

    /**
     * Builds a TrendRow2 for a trend chart: spans from inner_group, then one TrendCell2 per
     * element of sub with a header, a content grid of columns, optional three-in-a-row
     * highlighting and, for basic trends, extra selection and statistic columns whose presence
     * depends on stored preferences. The listener is attached only to cells of the selection
     * column. Without a data object an empty row is returned.
     */
    public static TrendRow2 parseTrendChart(JSONObject json,
                                            CellClickListener cellClickListener) {
        TrendRow2 row2 = new TrendRow2();
        JSONObject data = json.optJSONObject("data");
        if (null != data) {
            String type = data.optString("title");
            // ver is read from the outer object, not from data, while the title comes from data.
            String subType = json.optString("ver");
            row2.setType(type);
            row2.setSubType(subType);
            JSONArray spans_arr = data.optJSONArray("inner_group");
            if (null != spans_arr && spans_arr.length() > 0) {
                TrendSpanList spanList = new TrendSpanList();
                // Spans are laid end to end: each covers startIndex through startIndex + length -
                // 1. For lengths 3 and 2 the spans are 0..2 and 3..4; a zero length yields an end
                // one below its start. Null span elements are skipped without advancing
                // startIndex.
                int startIndex = 0;
                for (int i = 0; i < spans_arr.length(); i++) {
                    JSONObject span_obj = spans_arr.optJSONObject(i);
                    if (null != span_obj) {
                        TrendSpan span = new TrendSpan();
                        int length = span_obj.optInt("length");
                        String text = span_obj.optString("name");
                        span.setStartIndex(startIndex);
                        span.setEndIndex(startIndex + length - 1);
                        span.setText(text);
                        startIndex += length;
                        spanList.addSpan(span);
                    }
                }

                row2.setSpanList(spanList);
            }

            JSONArray trendDatum = data.optJSONArray("sub");
            if (null != trendDatum && trendDatum.length() > 0) {
                for (int i = 0; i < trendDatum.length(); i++) {
                    // The cell is added before its JSON is checked, so a null sub element still
                    // leaves an empty cell and keeps cell indices aligned with span indices.
                    TrendCell2 cell = new TrendCell2();
                    row2.addCell(cell);
                    JSONObject trendData = trendDatum.optJSONObject(i);
                    if (null != trendData) {
                        JSONArray content_data = trendData.optJSONArray("data");
                        JSONObject header_data = trendData
                                .optJSONObject("config");
                        // flag is copied to the cell only when a config object exists.
                        String flag = trendData.optString("xuanhao");
                        String title = null;
                        String subtitle = null;
                        TrendCellConfig[] configs = null;
                        TrendCellConfig columnHeaderConfig = null;
                        if (null != header_data) {
                            String trendType = header_data.optString("style");
                            title = header_data.optString("title");
                            String color = header_data.optString("color");
                            subtitle = header_data.optString("sub_title");
                            String styleColor = header_data
                                    .optString("style-color");
                            String bgColor = header_data
                                    .optString("background");
                            // A comma-separated colour gives one config per colour, in order; a
                            // single colour gives one config. For "#111111,#222222" two configs
                            // are built sharing type, style colour and background.
                            if (color.split(",").length > 1) {
                                String[] colors = color.split(",");
                                configs = new TrendCellConfig[colors.length];
                                for (int j = 0; j < colors.length; j++) {
                                    configs[j] = new TrendCellConfig(trendType,
                                            colors[j], styleColor, bgColor);
                                }
                            } else {
                                configs = new TrendCellConfig[1];
                                TrendCellConfig config = new TrendCellConfig(
                                        trendType, color, styleColor, bgColor);
                                configs[0] = config;
                            }

                            // columnHeaderConfig always uses the whole colour string, even when it
                            // was split above; it replaces configs for single-cell columns further
                            // down.
                            columnHeaderConfig = new TrendCellConfig(
                                    trendType, color, styleColor, bgColor);

                            // Subtitles are split on commas; an empty subtitle gives null, which
                            // the selection column below would need to be non-null.
                            TrendHeader header = new TrendHeader(
                                    title,
                                    TextUtils.isEmpty(subtitle) ? null
                                            : subtitle.split(","));

                            // The header is selected when its index i falls inside some span of
                            // the span list; with no spans it stays at its default.
                            if (null != row2.getSpanList()) {
                                header.setSelected(row2.getSpanList()
                                        .containsIndex(i));
                            }
                            cell.setHeader(header);
                            cell.flag = flag;
                        }
                        // Content relies on the configs built from the config object of the same
                        // sub element, since configs[0] is read below.
                        if (null != content_data && content_data.length() > 0) {
                            TrendRow contentRow = new TrendRow();
                            if (row2.isBasicTrend()) {
                                contentRow.setLastColumnPadded(true);
                            }

                            // Ball and border styles colour the row with styleColor, others with
                            // bgColor. A colour containing a comma is skipped because
                            // Color.parseColor accepts a single colour, and parseColor throws
                            // IllegalArgumentException for an unrecognised colour string.
                            if (configs[0].isBorder() || configs[0].isBall()) {
                                if (!TextUtils.isEmpty(configs[0].styleColor)
                                        && !configs[0].styleColor.contains(",")) {
                                    contentRow.setColor(Color
                                            .parseColor(configs[0].styleColor));
                                }
                            } else {
                                if (!TextUtils.isEmpty(configs[0].bgColor)
                                        && !configs[0].bgColor.contains(",")) {
                                    contentRow.setColor(Color
                                            .parseColor(configs[0].bgColor));
                                }
                            }

                            cell.setContent(contentRow);
                            // cellCount is reset per column and counts that column's active cells.
                            int cellCount = 0;
                            // positions keeps, for each column, the index of the last active cell;
                            // values gets a 1 wherever a cell's second element is the string "1",
                            // forming the grid used for the three-in-a-row checks.
                            int[][] positions = new int[content_data.length()][1];

                            int[][] values = new int[content_data.length()][];
                            for (int j = 0; j < content_data.length(); j++) {
                                JSONArray c = content_data.optJSONArray(j);
                                TrendColumn column = new TrendColumn();
                                contentRow.addColumn(column);
                                if (null != c && c.length() > 0) {
                                    cellCount = 0;
                                    // A column with a single cell switches configs to the header
                                    // config for this and every later column of the same cell,
                                    // since configs is reassigned and not restored.
                                    if (c.length() == 1) {
                                        configs = new TrendCellConfig[]{columnHeaderConfig};
                                    }

                                    values[j] = new int[c.length()];
                                    for (int k = 0; k < c.length(); k++) {

                                        JSONArray c_i = c.optJSONArray(k);
                                        if (null != c_i && c_i.length() > 0) {
                                            // Config per position k: one config for all, else
                                            // configs[k], else the last config. With three
                                            // configs, k = 5 uses configs[2]. Each cell is built
                                            // from its first element as text and second as flag.
                                            TrendCell c_item = TrendCell.create(
                                                    c_i.optString(0),
                                                    c_i.optString(1),
                                                    configs.length == 1 ? configs[0]
                                                            : (k < configs.length ? configs[k]
                                                            : configs[configs.length - 1]));
                                            if (c_item.isActive()) {
                                                cellCount++;
                                                positions[j][0] = k;
                                            }
                                            if ("1".equals(c_i.optString(1))) {
                                                values[j][k] = 1;
                                            }

                                            column.addCell(c_item);
                                        }
                                    }

                                    // Connectors are turned on only when this column has exactly
                                    // one active cell and the first config is a ball, border or
                                    // background style.
                                    if (cellCount == 1) {
                                        if (configs[0].isBall()
                                                || configs[0].isBorder()
                                                || configs[0].hasBgColor()) {
                                            contentRow.setShowConnectors(true);
                                            contentRow.setPositions(positions);
                                        }
                                    }
                                }
                            }

                            // The three-in-a-row marking runs only for a selected cell, and only
                            // when the stored preference (defaulting to the show-N setting) allows
                            // it.
                            if (cell.isSelected() && PreferenceHelper.getInstance()
                                    .getBooleanOrDefault(TrendConfig.KEY_SHOW_N,
                                            TrendConfig.getInstance()
                                                    .isShowN())) {
                                // Every position of the grid is tested; markWinningPattern
                                // receives the number of columns as its row bound and the current
                                // column's length as its column bound.
                                for (int m = 0; m < values.length; m++) {
                                    for (int n = 0; n < values[m].length; n++) {
                                        markWinningPattern(values, m, n,
                                                values.length,
                                                values[m].length, cell);
                                    }
                                }
                            }

                            // Extra columns appear only for a basic trend, controlled by two
                            // stored preferences that default to TrendConfig values.
                            if (row2.isBasicTrend()) {
                                TrendColumn column = null;
                                TrendCellConfig config = null;
                                int colCount = 0;
                                TrendColumn column1 = null;
                                if (PreferenceHelper.getInstance().getBooleanOrDefault(
                                        TrendConfig.KEY_SHOW_NUMS_BAR,
                                        TrendConfig.getInstance().isShowNumsBar())) {
                                    // Cell index 0 is the leading cell: it gets a single-cell
                                    // label column, enabled and highlighted, and its flag is
                                    // forced to "1". Other cells get either a column of clickable
                                    // cells when selected, or one disabled placeholder column when
                                    // not.
                                    switch (i) {
                                        case 0:
                                            colCount = contentRow.getColumnCount();
                                            column1 = new TrendColumn();
                                            column1.addCell(TrendCell.createWithIndex("我要选号",
                                                    "1", new TrendCellConfig("", "#ffffff", "",
                                                            "#a0a0a0"), colCount + 1));
                                            contentRow.addColumn(column1);
                                            column1.setEnabled(true);
                                            column1.setHighlighted(true);
                                            cell.flag = "1";
                                            break;
                                        default:
                                            if (cell.isSelected()) {
                                                // No columns, or a first column of one cell, leaves
                                                // nothing to select, so no selection column is
                                                // added.
                                                if (contentRow.getColumns().size() <= 0
                                                        || contentRow.getColumns().get(0)
                                                        .getCellCount() <= 1) {
                                                    break;
                                                }

                                                colCount = contentRow.getColumns().get(0)
                                                        .getCellCount();

                                                // The loop body runs once and builds one highlighted
                                                // column.
                                                for (int i1 = 0; i1 < 1; ++i1) {
                                                    ArrayList<TrendColumn> actualColumns =
                                                            contentRow.getColumns();
                                                    column = new TrendColumn();
                                                    column.setHighlighted(true);

                                                    // The new cells copy the type and style colour of
                                                    // the first cell of the first column, with fixed
                                                    // foreground and background colours.
                                                    TrendCellConfig actualConfig =
                                                            actualColumns.get(0).cells.get(0)
                                                                    .getConfig();
                                                    config = new TrendCellConfig(
                                                            actualConfig.type, "#ffffff",
                                                            actualConfig.styleColor,
                                                            "#a0a0a0", true);
                                                    // colCount equals the first column's cell count, and
                                                    // each new cell takes the subtitle at the same
                                                    // index, so the header needs at least that many
                                                    // subtitles. Each cell gets its own copy of the
                                                    // shared config, the listener and the current column
                                                    // count as its index.
                                                    for (int i2 = 0; i2 < colCount; ++i2) {
                                                        TrendCell cell2 = TrendCell
                                                                .createWithListener(
                                                                        cell.getHeader()
                                                                                .getSubtitles()[i2],
                                                                        "0", new TrendCellConfig(config),
                                                                        cellClickListener,
                                                                        contentRow.getColumnCount());
                                                        column.addCell(cell2);
                                                        column.setEnabled(true);
                                                    }

                                                    contentRow.addColumn(column);
                                                }
                                            } else {
                                                column = new TrendColumn();
                                                column.setHighlighted(true);
                                                column.setEnabled(false);
                                                column.addCell(TrendCell.create("", "1",
                                                        new TrendCellConfig("", "#ffffff", "",
                                                                "#a0a0a0")));
                                                contentRow.addColumn(column);
                                            }
                                            break;
                                    }
                                }

                                if (PreferenceHelper.getInstance().getBooleanOrDefault(
                                        TrendConfig.KEY_SHOW_DATA_STATISTICS,
                                        TrendConfig.getInstance().isShowDataStatistics())) {
                                    // With statistics on, cell 0 gets four label columns; other
                                    // cells get four computed columns, or four empty placeholders
                                    // when the content has no first column of more than one cell.
                                    switch (i) {
                                        case 0:
                                            column = new TrendColumn();
                                            column.addCell(TrendCell.create("出现次数", "1",
                                                    new TrendCellConfig("", "#ac5fa0", "", "")));
                                            contentRow.addColumn(column);

                                            TrendColumn column2 = new TrendColumn();
                                            column2.addCell(TrendCell.create("平均遗漏", "1",
                                                    new TrendCellConfig("", "#596fb6", "", "")));
                                            contentRow.addColumn(column2);

                                            TrendColumn column3 = new TrendColumn();
                                            column3.addCell(TrendCell.create("最大遗漏", "1",
                                                    new TrendCellConfig("", "#9a6d33", "", "")));
                                            contentRow.addColumn(column3);

                                            TrendColumn column4 = new TrendColumn();
                                            column4.addCell(TrendCell.create("最大连出", "1",
                                                    new TrendCellConfig("", "#47965a", "", "")));
                                            contentRow.addColumn(column4);
                                            break;
                                        default:
                                            // rowCount is the number of columns at this point,
                                            // including a selection column added above; it is the
                                            // divisor for the average miss.
                                            int rowCount = contentRow.getColumns().size();
                                            int cellcountOfFirstColumn = contentRow.getColumns()
                                                    .get(0).getCellCount();
                                            if (rowCount <= 0
                                                    || contentRow.getColumns().get(0).getCellCount() <= 1) {
                                                column2 = new TrendColumn();
                                                column2.addCell(TrendCell.create("", "0",
                                                        new TrendCellConfig("", "#ac5fa0", "", "")));
                                                contentRow.addColumn(column2);

                                                column3 = new TrendColumn();
                                                column3.addCell(TrendCell.create("", "0",
                                                        new TrendCellConfig("", "#596fb6", "", "")));
                                                contentRow.addColumn(column3);

                                                column4 = new TrendColumn();
                                                column4.addCell(TrendCell.create("", "0",
                                                        new TrendCellConfig("", "#9a6d33", "", "")));
                                                contentRow.addColumn(column4);

                                                TrendColumn column5 = new TrendColumn();
                                                column5.addCell(TrendCell.create("", "0",
                                                        new TrendCellConfig("", "#47965a", "", "")));
                                                contentRow.addColumn(column5);
                                                break;
                                            } else {
                                                cellcountOfFirstColumn = contentRow.getColumns()
                                                        .get(0).getCellCount();
                                            }

                                            ArrayList<TrendColumn> columns = contentRow.getColumns();
                                            int activeCount;

                                            // Four statistic columns: hit count, average miss, max miss, max streak
                                            for (int i1 = 0; i1 < 4; ++i1) {
                                                column = new TrendColumn();
                                                String text = "";
                                                String flags = null;
                                                // All statistic cells take the type of the first
                                                // cell of the first column.
                                                String cellType = columns.get(0).cells.get(0).getType();
                                                // i2 walks cell positions, and the inner loop reads
                                                // position i2 from every non-highlighted column, so
                                                // each such column needs at least
                                                // cellcountOfFirstColumn cells.
                                                for (int i2 = 0; i2 < cellcountOfFirstColumn; ++i2) {

                                                    activeCount = 0;
                                                    int missSum = 0;
                                                    int maxMiss = 0;
                                                    int count = 0;
                                                    int maxContinuousIndex = 0;
                                                    for (int ii = 0; ii < columns.size(); ++ii) {
                                                        TrendColumn cloumn_i = columns.get(ii);
                                                        // Highlighted columns, such as the selection column,
                                                        // are left out of every count.
                                                        if (!cloumn_i.isHighlighted()) {
                                                            TrendCell cell1 = cloumn_i.cells.get(i2);
                                                            // activeCount counts active cells in row i2.
                                                            // maxContinuousIndex is the current run of active
                                                            // cells, and count keeps the longest run seen when a
                                                            // run is broken by an inactive cell or the row ends.
                                                            if (cell1.isActive()) {
                                                                activeCount++;
                                                                maxContinuousIndex++;
                                                            } else {
                                                                count = Math.max(maxContinuousIndex,
                                                                        count);
                                                                maxContinuousIndex = 0;
                                                            }

                                                            // Flag-zero cells carry a numeric miss value. It is
                                                            // summed into missSum and its maximum kept in maxMiss.
                                                            // Non-numeric text throws NumberFormatException.
                                                            if (cell1.isFlagZero()) {
                                                                missSum += Integer.parseInt(cell1
                                                                        .getText());
                                                            }

                                                            // Only cells whose group id is 0 feed maxMiss;
                                                            // statistic cells get group id 1 at the end of this
                                                            // loop.
                                                            if (cell1.isFlagZero()) {
                                                                if (cell1.getGroupId() == 0) {

                                                                    maxMiss = Math.max(maxMiss,
                                                                            Integer.parseInt(cell1
                                                                                    .getText()));
                                                                    cell1.setGroupId(0);
                                                                }

                                                            }
                                                        }

                                                    }

                                                    // Closes a run that reaches the last column. For
                                                    // active flags 1,1,0,1,1,1 the runs are 2 and 3, so
                                                    // count ends at 3.
                                                    count = Math.max(maxContinuousIndex, count);
                                                    // i1 picks which of the four statistics this column
                                                    // shows; each uses its own fixed colour and flag
                                                    // "0".
                                                    switch (i1) {
                                                        case 0:
                                                            text = String.valueOf(activeCount);
                                                            flags = "0";
                                                            config = new TrendCellConfig(cellType,
                                                                    "#ac5fa0", "", "", true);
                                                            break;
                                                        case 1:
                                                            // Integer division by the column count. For example,
                                                            // missSum = 17 over 5 columns gives 3.
                                                            text = String.valueOf(missSum
                                                                            / rowCount);
                                                            flags = "0";
                                                            config = new TrendCellConfig(cellType,
                                                                    "#596fb6", "", "", true);
                                                            break;
                                                        case 2:
                                                            text = String.valueOf(maxMiss);
                                                            flags = "0";
                                                            config = new TrendCellConfig(cellType,
                                                                    "#9a6d33", "", "", true);
                                                            break;
                                                        case 3:
                                                            text = String.valueOf(count);
                                                            flags = "0";
                                                            config = new TrendCellConfig(cellType,
                                                                    "#47965a", "", "", true);
                                                            break;
                                                    }

                                                    // Statistic cells are built with forced text, one
                                                    // per cell position, so each statistic column has as
                                                    // many cells as the first column.
                                                    TrendCell cell3 = TrendCell.createWithForceText(
                                                            text, flags, config, true);
                                                    // Group id 1 keeps this cell out of the maxMiss scan
                                                    // when a later statistic column visits the same
                                                    // position.
                                                    cell3.setGroupId(1);
                                                    column.addCell(cell3);

                                                }

                                                contentRow.addColumn(column);
                                            }
                                            break;
                                    }
                                }

                                // When either option is on, cell 0 receives four blank single-cell
                                // columns; other cells receive none here.
                                if (PreferenceHelper.getInstance().getBooleanOrDefault(
                                        TrendConfig.KEY_SHOW_NUMS_BAR,
                                        TrendConfig.getInstance().isShowNumsBar())
                                        || PreferenceHelper.getInstance().getBooleanOrDefault(
                                        TrendConfig.KEY_SHOW_DATA_STATISTICS,
                                        TrendConfig.getInstance().isShowDataStatistics())) {

                                    if (i == 0) {
                                        column1 = new TrendColumn();
                                        column1.addCell(TrendCell.create(
                                                "",
                                                "1",
                                                new TrendCellConfig("", "#47965a",
                                                        "", "#ffffff")));
                                        contentRow.addColumn(column1);

                                        column1 = new TrendColumn();
                                        column1.addCell(TrendCell.create(
                                                "",
                                                "1",
                                                new TrendCellConfig("", "#47965a",
                                                        "", "#ffffff")));
                                        contentRow.addColumn(column1);

                                        column1 = new TrendColumn();
                                        column1.addCell(TrendCell.create(
                                                "",
                                                "1",
                                                new TrendCellConfig("", "#47965a",
                                                        "", "#ffffff")));
                                        contentRow.addColumn(column1);

                                        column1 = new TrendColumn();
                                        column1.addCell(TrendCell.create(
                                                "",
                                                "1",
                                                new TrendCellConfig("", "#47965a",
                                                        "", "#ffffff")));
                                        contentRow.addColumn(column1);
                                    }

                                }
                            }
                        }
                    }
                }
            }
        }

        return row2;
    }

    // Marks a cell when it is part of three 1s in a row horizontally, vertically or diagonally
    private static void markWinningPattern(int[][] values, int i, int j,
                                           int row, int column, TrendCell2 cell) {
        // A null grid or negative indices return without change.
        if (null == values || i < 0 || j < 0) {
            return;
        }

        boolean win = false;
        // Checks come in threes per direction, placing (i, j) at the end, the start or the middle
        // of a triple: along j, along i, along the main diagonal, then along the anti-diagonal.
        // For example with 1s at (2,0), (2,1) and (2,2), position (2,1) matches the middle test
        // along j. Each test first checks its indices lie within row and column.
        if (i >= 0 && j >= 2) {
            win = win || values[i][j] == 1 && values[i][j - 1] == 1
                    && values[i][j - 2] == 1;
        }
        if (i >= 0 && j >= 0) {
            if (j + 2 < column) {
                win = values[i][j] == 1 && values[i][j + 1] == 1
                        && values[i][j + 2] == 1 || win;
            }
        }

        if (i >= 0 && j >= 1) {
            if (j + 1 < column) {
                win = values[i][j] == 1 && values[i][j - 1] == 1
                        && values[i][j + 1] == 1 || win;
            }
        }

        if (i >= 2 && j >= 0) {
            win = values[i][j] == 1 && values[i - 1][j] == 1
                    && values[i - 2][j] == 1 || win;
        }

        if (i >= 1 && j >= 0) {
            if (i + 1 < row) {
                win = values[i][j] == 1 && values[i - 1][j] == 1
                        && values[i + 1][j] == 1 || win;
            }

        }

        if (i >= 0 && j >= 0) {
            if (i + 2 < row) {
                win = values[i][j] == 1 && values[i + 1][j] == 1
                        && values[i + 2][j] == 1 || win;
            }
        }

        if (i >= 2 && j >= 2) {
            win = values[i][j] == 1 && values[i - 1][j - 1] == 1
                    && values[i - 2][j - 2] == 1 || win;
        }

        if (i >= 1 && j >= 1) {
            if (i + 1 < row && j + 1 < column) {
                win = values[i][j] == 1 && values[i - 1][j - 1] == 1
                        && values[i + 1][j + 1] == 1 || win;
            }
        }

        if (i >= 0 && j >= 0) {
            if (i + 2 < row && j + 2 < column) {
                win = values[i][j] == 1 && values[i + 1][j + 1] == 1
                        && values[i + 2][j + 2] == 1 || win;
            }
        }

        if (i >= 2 && j >= 0) {
            if (j + 2 < column) {
                win = values[i][j] == 1 && values[i - 1][j + 1] == 1
                        && values[i - 2][j + 2] == 1 || win;
            }
        }

        if (i >= 1 && j >= 1) {
            if (j + 1 < column && i + 1 < row) {
                win = values[i][j] == 1 && values[i + 1][j - 1] == 1
                        && values[i - 1][j + 1] == 1 || win;
            }
        }

        if (i >= 0 && j >= 2) {
            if (i + 2 < row) {
                win = values[i][j] == 1 && values[i + 1][j - 1] == 1
                        && values[i + 2][j - 2] == 1 || win;
            }
        }

        if (win) {
            // In the caller, values is indexed by content column then cell, so i picks the content
            // column and j the cell within it. A new config is built from the cell's config and
            // then given its new styleColor before it is set on the cell.
            TrendCell c = cell.getContent().getColumns().get(i).cells.get(j);
            TrendCellConfig config = new TrendCellConfig(c.getConfig());
            config.styleColor = "#7A090D";
            c.setConfig(config);
        }

    }

    /**
     * Each top-level key of data becomes its own single-entry map in the list, in the JSON
     * object's key order. A plain value becomes "key=value" and a nested object adds one
     * "subKey=value" per member. For example data {"sum":{"min":"10","odd":{"a":"1","b":"2"}}}
     * gives one map sum to ["min=10","a=1","b=2"].
     */
    public static FilterResultEntity parseFilterResult(JSONObject json) {
        FilterResultEntity data = new FilterResultEntity();
        String beforeShrink = json.optString("before_shrink");
        String afterShrink = json.optString("after_shrink");
        String shrinkRate = json.optString("shrink_rate");
        data.setBeforeShrink(beforeShrink);
        data.setAfterShrink(afterShrink);
        data.setShrinkRate(shrinkRate);
        JSONObject dataObject = json.optJSONObject("data");
        if (null != dataObject) {
            ArrayList<HashMap<String, ArrayList<String>>> filterItems = new ArrayList<HashMap<String, ArrayList<String>>>();

            Iterator<String> keys = dataObject.keys();
            while (keys.hasNext()) {
                HashMap<String, ArrayList<String>> item = new HashMap<String, ArrayList<String>>();
                // The map is added to the list before it is filled; it is filled below with the
                // conditions for this key.
                filterItems.add(item);
                String name = keys.next();
                // Every value under data must itself be an object, since its keys are iterated
                // directly.
                JSONObject it = dataObject.optJSONObject(name);
                Iterator<String> subKeys = it.keys();
                ArrayList<String> filterConditions = new ArrayList<String>();
                while (subKeys.hasNext()) {
                    String subKey = subKeys.next();
                    JSONObject subObject = it.optJSONObject(subKey);
                    if (null == subObject) {
                        String text = it.optString(subKey);
                        filterConditions.add(subKey + "=" + text);
                    } else {
                        JSONObject _subObject = it.optJSONObject(subKey);
                        if (null != _subObject) {
                            Iterator<String> _subKeys = _subObject.keys();
                            while (_subKeys.hasNext()) {
                                String _subKey = _subKeys.next();
                                String text = _subObject.optString(_subKey);
                                filterConditions.add(_subKey + "=" + text);
                            }
                        }
                    }
                }

                item.put(name, filterConditions);
            }

            // Without a data object the conditions are never set, leaving the entity's default;
            // the three shrink strings are set either way.
            data.setFilterConditions(filterItems);
        }

        return data;
    }

    /**
     * Takes the raw response string; name picks which array under data is read, and getJSONArray
     * throws if it is absent. Each group holds name and count pairs whose counts must be integers.
     */
    public static List<LotteryCountInfo> parseNamedGroups(String jResult,
                                                          String name) throws JSONException {
        List<LotteryCountInfo> infoList = new ArrayList<LotteryCountInfo>();
        JSONObject jObj = new JSONObject(jResult);
        JSONArray hotArray = jObj.getJSONObject("data").getJSONArray(name);

        if (null != hotArray) {
            for (int i = 0; i < hotArray.length(); i++) {
                JSONObject hotObj = hotArray.getJSONObject(i);
                LotteryCountInfo item = new LotteryCountInfo();
                item.setName(hotObj.getString("name"));
                JSONArray dataArray = hotObj.getJSONArray("data");
                ArrayList<CountItem> items = new ArrayList<LotteryCountInfo.CountItem>();
                for (int j = 0; j < dataArray.length(); j++) {
                    JSONObject itemObj = dataArray.getJSONObject(j);
                    CountItem countItem = new CountItem();
                    countItem.setName(itemObj.getString("name"));
                    countItem.setCount(itemObj.getInt("data"));
                    items.add(countItem);
                }
                item.setItems(items);
                infoList.add(item);
            }
        }
        return infoList;
    }

    /**
     * Non-object elements are skipped and a missing data array gives an empty list. The keys land
     * in setters of different names: body to tradeNo, after_balance to balance, before_balance to
     * amount, amount to status, type to tradeName and id to type.
     */
    public static ArrayList<AccountHistoryModel> parseAccountHistory(JSONObject json) {
        ArrayList<AccountHistoryModel> items = new ArrayList<AccountHistoryModel>();
        JSONArray dataArray = json.optJSONArray("data");
        if (null != dataArray && dataArray.length() > 0) {
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject item = dataArray.optJSONObject(i);
                if (null != item) {
                    AccountHistoryModel history = new AccountHistoryModel();
                    history.setTradeNo(item.optString("body"));
                    history.setBalance(item.optDouble("after_balance", 0));
                    history.setAmount(item.optDouble("before_balance", 0));
                    history.setStatus(item.optInt("amount", 0));
                    history.setCreateTime(item.optLong("create_time", 0));
                    history.setTradeName(item.optString("type", ""));
                    history.setType(item.optInt("id", 0));
                    items.add(history);
                }
            }
        }
        return items;
    }

    /**
     * illustrate, date and award_list are all expected; each is read optionally but iterated
     * directly. date becomes a list of ints and award_list a list of award items with days and
     * has_got.
     */
    public static Wager parseAttendStatus(JSONObject json) {
        Wager wager = new Wager();
        wager.setTimestamp(json.optLong("now"));
        wager.setAttended(json.optBoolean("is_attend"));

        JSONArray labelArray = json.optJSONArray("illustrate");
        ArrayList<String> labels = new ArrayList<String>();
        for (int i = 0; i < labelArray.length(); i++) {
            labels.add(labelArray.optString(i));
        }
        wager.setInstructions(labels);

        JSONArray ids = json.optJSONArray("date");
        ArrayList<Integer> dates = new ArrayList<Integer>();
        for (int i = 0; i < ids.length(); i++) {
            dates.add(ids.optInt(i));
        }
        wager.setDates(dates);

        JSONArray awards = json.optJSONArray("award_list");
        ArrayList<Item> items = new ArrayList<Wager.Item>();
        // The list is attached to the wager first and filled afterwards through the same reference
        // held here.
        wager.setItems(items);
        for (int i = 0; i < awards.length(); i++) {
            JSONObject award_item = awards.optJSONObject(i);
            Item item = new Item();
            item.setAward(award_item.optString("award"));
            item.setDays(award_item.optInt("days"));
            item.setHasGot(award_item.optInt("has_got"));
            items.add(item);
        }
        return wager;
    }

    /**
     * next_award_days is the one required field here. The award badge is set only when award is a
     * non-empty object, and attend_status is passed to parseAttendStatus, which reads its arrays
     * directly.
     */
    public static Ranking parseSignInInfo(JSONObject json)
            throws JSONException {
        Ranking user = new Ranking();
        user.setStatus(json.optInt("status"));
        user.setJifen(json.optInt("jifen"));
        user.setNextAwardContent(json.optString("next_award_content"));
        user.setNextAwardDays(json.getInt("next_award_days"));

        JSONObject dayAward = json.optJSONObject("award");
        if (null != dayAward && dayAward.length() > 0) {
            Badge badge = new Badge();
            badge.setText(dayAward.optString("content"));
            badge.setCode(dayAward.optInt("days"));
            user.setAward(badge);
        }

        Wager wager = parseAttendStatus(json.optJSONObject("attend_status"));
        user.setAttendStatus(wager);
        return user;
    }

    /**
     * Each message may carry a sender, a post and a comment; each absent part is stored as null
     * rather than an empty object. A post and a comment are each expected to hold a user object,
     * while a comment's reply_to is optional. data is iterated directly.
     */
    public static ArrayList<LotteryResult2> parseMessages(JSONObject json) {
        ArrayList<LotteryResult2> messages = new ArrayList<LotteryResult2>();
        JSONArray dataArray = json.optJSONArray("data");
        for (int i = 0; i < dataArray.length(); i++) {
            JSONObject message = dataArray.optJSONObject(i);
            LotteryResult2 msg = new LotteryResult2();
            msg.setId(message.optInt("id"));
            msg.setContent(message.optString("content"));
            msg.setTitle(message.optString("title"));
            msg.setType(message.optString("type"));
            msg.setState(message.optInt("state"));
            msg.setUrl(null == message.optString("url") ? "" : message
                    .optString("url"));
            msg.setCreateTime(message.optLong("create_time"));
            msg.setIsRead(message.optInt("is_read"));
            JSONObject sender = message.optJSONObject("act_user");
            ResultTip tip = new ResultTip();
            // The tip is created first and dropped when act_user is missing, so setSender receives
            // null.
            if (null == sender) {
                tip = null;
            } else {
                tip.setCreateTime(sender.optLong("create_time"));
                tip.setIcon(sender.optString("icon"));
                tip.setId(sender.optInt("id"));
                tip.setName(sender.optString("name"));
                tip.setVTag(sender.optInt("v_tag"));
            }
            msg.setSender(tip);

            JSONObject _msg = message.optJSONObject("message");
            JSONObject _comment = message.optJSONObject("comment");
            // post and period start as empty objects and are replaced by null when their JSON part
            // is missing.
            ResultBonus post = new ResultBonus();
            ResultPeriod period = new ResultPeriod();
            if (null == _msg) {
                post = null;
            } else {
                post.setState(_msg.optInt("state"));
                post.setCommentCount(_msg.optInt("comment_count"));
                post.setSort(_msg.optInt("sort"));
                post.setUpTime(_msg.optInt("up_time"));
                post.setPublishTime(_msg.optLong("publish_time"));
                post.setThumbUpCount(_msg.optInt("thumb_up_count"));
                post.setContent(_msg.optString("content"));
                post.setMsgId(_msg.optInt("id"));
                JSONObject user = _msg.optJSONObject("user");
                ResultTip _tip = new ResultTip();
                _tip.setCreateTime(user.optLong("create_time"));
                _tip.setIcon(user.optString("icon"));
                _tip.setId(user.optInt("id"));
                _tip.setName(user.optString("name"));
                _tip.setVTag(user.optInt("v_tag"));
                post.setUser(_tip);
            }

            if (null == _comment) {
                period = null;
            } else {
                period.setId(_comment.optInt("id"));
                period.setContent(_comment.optString("content"));
                period.setMessageId(_comment.optInt("message_id"));
                period.setPublishTime(_comment.optLong("publish_time"));
                period.setReplyToCommentId(_comment.optInt("reply_to_comment_id"));
                ResultTip commenter = new ResultTip();
                JSONObject commentSender = _comment.optJSONObject("user");
                commenter.setCreateTime(commentSender.optLong("create_time"));
                commenter.setIcon(commentSender.optString("icon"));
                commenter.setId(commentSender.optInt("id"));
                commenter.setName(commentSender.optString("name"));
                commenter.setVTag(commentSender.optInt("v_tag"));
                period.setUser(commenter);

                PeriodDetail detail = new PeriodDetail();
                JSONObject reply_to = _comment.optJSONObject("reply_to");
                if (null == reply_to) {
                    detail = null;
                } else {
                    detail.setId(reply_to.optInt("id"));
                    detail.setContent(reply_to.optString("content"));
                    detail.setMessageId(reply_to.optInt("message_id"));
                    detail.setPublishTime(reply_to.optLong("publish_time"));
                    detail.setReplyToCommentId(reply_to.optInt("reply_to_comment_id"));
                    JSONObject user = reply_to.optJSONObject("user");
                    ResultTip _tip = new ResultTip();
                    _tip.setCreateTime(user.optLong("create_time"));
                    _tip.setIcon(user.optString("icon"));
                    _tip.setId(user.optInt("id"));
                    _tip.setName(user.optString("name"));
                    _tip.setVTag(user.optInt("v_tag"));
                    detail.setUser(_tip);
                }
                // setReplyTo receives null when the comment has no reply_to object.
                period.setReplyTo(detail);
            }

            msg.setPost(post);
            msg.setComment(period);

            messages.add(msg);
        }

        return messages;
    }

    /**
     * The list is untyped. Element 0 is the LiveMsg, followed by hot comments (section 0) and
     * then ordinary comments (section 1). Readers tell the kinds apart by position and section.
     */
    public static ArrayList parseLiveComments(JSONObject json) {
        ArrayList comments = new ArrayList();
        // The message object is handed to LiveMsg.fromJson, and its result receives the like users
        // and follow state below.
        JSONObject message = json.optJSONObject("message");
        LiveMsg msg = LiveMsg.fromJson(message);

        ArrayList users = new ArrayList();
        // thumb_ups, hot_comments and comments are expected in the response. Non-object thumb_up
        // elements are skipped; comment elements are used without a check.
        JSONArray praiseArray = json.optJSONArray("thumb_ups");
        for (int i = 0; i < praiseArray.length(); i++) {
            if (null != praiseArray.optJSONObject(i)) {
                JSONObject user = praiseArray.optJSONObject(i)
                        .optJSONObject("user");
                users.add(UserInfo.fromJson(user));
            }
        }

        msg.userList.addAll(users);
        // isfollow defaults to false when missing.
        msg.followed = json.optBoolean("isfollow");
        comments.add(msg);

        JSONArray hotCommentArray = json.optJSONArray("hot_comments");
        for (int i = 0; i < hotCommentArray.length(); i++) {
            JSONObject comment = hotCommentArray.optJSONObject(i);
            Ticket ticket = new Ticket();
            ticket.setSection(0);
            ticket.setContent(comment.optString("content"));
            ticket.setId(comment.optInt("id"));
            ticket.setMessageId(comment.optInt("message_id"));
            ticket.setPublishTime(comment.optLong("publish_time"));
            ticket.setReplyToCommentId(comment.optInt("reply_to_comment_id"));
            // The like count goes through PraiseState.raiseMaxCounter, keyed by the comment id as
            // a string with the server count defaulting to 0; whatever that returns is stored.
            ticket.setLikeCount(PraiseState.getInstance().raiseMaxCounter(ticket.getId() + "", comment.optInt("thumb_up_count", 0)));
            ticket.setOwner(UserInfo.fromJson(comment.optJSONObject("user")));
            // reply_to is optional; without it the ticket has no reply set.
            JSONObject detail = comment.optJSONObject("reply_to");
            if (null != detail) {
                TicketDetail ticketDetail = new TicketDetail();
                ticketDetail.setId(detail.optInt("id"));
                ticketDetail.setContent(detail.optString("content"));
                ticketDetail.setMessageId(detail.optInt("message_id"));
                ticketDetail.setPublishTime(detail.optLong("publish_time"));
                ticketDetail.setReplyToCommentId(detail.optInt("reply_to_comment_id"));
                ticketDetail.setThumbUpCount(detail.optInt("thumb_up_count"));
                ticketDetail.setState(detail.optInt("state"));
                ticketDetail
                        .setOwner(UserInfo.fromJson(detail.optJSONObject("user")));
                ticket.setReplyTo(ticketDetail);
            }
            comments.add(ticket);
        }

        JSONArray commentArray = json.optJSONArray("comments");
        for (int i = 0; i < commentArray.length(); i++) {
            JSONObject comment = commentArray.optJSONObject(i);
            Ticket ticket = new Ticket();
            ticket.setSection(1);
            ticket.setContent(comment.optString("content"));
            ticket.setId(comment.optInt("id"));
            ticket.setMessageId(comment.optInt("message_id"));
            ticket.setPublishTime(comment.optLong("publish_time"));
            ticket.setReplyToCommentId(comment.optInt("reply_to_comment_id"));
            ticket.setLikeCount(PraiseState.getInstance().raiseMaxCounter(ticket.getId() + "", comment.optInt("thumb_up_count", 0)));
            ticket.setOwner(UserInfo.fromJson(comment.optJSONObject("user")));
            JSONObject detail = comment.optJSONObject("reply_to");
            if (null != detail) {
                TicketDetail ticketDetail = new TicketDetail();
                ticketDetail.setId(detail.optInt("id"));
                ticketDetail.setContent(detail.optString("content"));
                ticketDetail.setMessageId(detail.optInt("message_id"));
                ticketDetail.setPublishTime(detail.optLong("publish_time"));
                ticketDetail.setReplyToCommentId(detail.optInt("reply_to_comment_id"));
                ticketDetail.setThumbUpCount(detail.optInt("thumb_up_count"));
                ticketDetail.setState(detail.optInt("state"));
                ticketDetail
                        .setOwner(UserInfo.fromJson(detail.optJSONObject("user")));
                ticket.setReplyTo(ticketDetail);
            }
            comments.add(ticket);
        }

        return comments;
    }

    /**
     * Same per-comment mapping as the ordinary comments in parseLiveComments, every ticket tagged
     * section 1, for a bare array. Elements are used without a null check, and like counts pass
     * through PraiseState in the same way.
     */
    public static ArrayList parseComments(JSONArray commentArray) {
        ArrayList comments = new ArrayList();
        for (int i = 0; i < commentArray.length(); i++) {
            JSONObject comment = commentArray.optJSONObject(i);
            Ticket ticket = new Ticket();
            ticket.setSection(1);
            ticket.setContent(comment.optString("content"));
            ticket.setId(comment.optInt("id"));
            ticket.setMessageId(comment.optInt("message_id"));
            ticket.setPublishTime(comment.optLong("publish_time"));
            ticket.setReplyToCommentId(comment.optInt("reply_to_comment_id"));
            ticket.setLikeCount(PraiseState.getInstance().raiseMaxCounter(ticket.getId() + "", comment.optInt("thumb_up_count", 0)));
            ticket.setOwner(UserInfo.fromJson(comment.optJSONObject("user")));
            JSONObject detail = comment.optJSONObject("reply_to");
            if (null != detail) {
                TicketDetail ticketDetail = new TicketDetail();
                ticketDetail.setId(detail.optInt("id"));
                ticketDetail.setContent(detail.optString("content"));
                ticketDetail.setMessageId(detail.optInt("message_id"));
                ticketDetail.setPublishTime(detail.optLong("publish_time"));
                ticketDetail.setReplyToCommentId(detail.optInt("reply_to_comment_id"));
                ticketDetail.setThumbUpCount(detail.optInt("thumb_up_count"));
                ticketDetail.setState(detail.optInt("state"));
                ticketDetail
                        .setOwner(UserInfo.fromJson(detail.optJSONObject("user")));
                ticket.setReplyTo(ticketDetail);
            }
            comments.add(ticket);
        }
        return comments;
    }

    /**
     * Null input gives null. Keys map to differently named fields: country to name, district to
     * address, id to type, landmarker to region, province to cityCode and township to poiId.
     * latitude and longitude default to NaN when absent.
     */
    public static LivePosition parseLivePosition(JSONObject object) {
        LivePosition position = null;
        if (null == object) {
            position = null;
        } else {
            position = new LivePosition();
            position.name = object.optString("country");
            position.address = object.optString("district");
            position.type = object.optInt("id", 0);
            position.region = object.optString("landmarker");
            position.latitude = object.optDouble("latitude");
            position.longitude = object.optDouble("longitude");
            position.cityCode = object.optString("province");
            position.poiId = object.optString("township");
        }
        return position;
    }

    /**
     * Builds the comment summary from the message's comment count and id, the id of the last
     * comment in the array and whether commenting is allowed. Any exception, such as a missing
     * message or comments, is printed and null is returned.
     */
    public static DetailResult parseCommentInfo(JSONObject object) {
        DetailResult detailResult = null;
        try {
            JSONObject message = object.optJSONObject("message");
            int count = message.optInt("comment_count");
            String liveid = message.optString("id");
            JSONArray comments = object.optJSONArray("comments");
            // Reads index length - 1: for three comments that is index 2; for an empty array the
            // index is -1, which yields null, so lastCommentId becomes "0".
            JSONObject lastComment = comments.optJSONObject(comments.length() - 1);
            String lastCommentId = null != lastComment ? "" + lastComment.optInt("id") : "0";
            // allow_comment of 0, or absent, sets the last constructor argument to true; any other
            // value sets it false.
            int state = object.optInt("allow_comment", 0);
            detailResult = new DetailResult(count, liveid, lastCommentId, state == 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return detailResult;

    }

    /**
     * The texts of a response's "data" array, for the scrolling notice line: each entry's
     * "content", or the entry itself when it is a plain string.
     */
    public static ArrayList<String> parseList(String json) throws JSONException {
        ArrayList<String> texts = new ArrayList<String>();
        // json is raw text, and malformed text throws JSONException; a missing data array gives an
        // empty list through the loop condition.
        JSONArray data = new JSONObject(json).optJSONArray("data");
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject item = data.optJSONObject(i);
            texts.add(item != null ? item.optString("content") : data.optString(i));
        }
        return texts;
    }

    /**
     * Lists each lottery with the distinct first elements of its prize rows, then appends two
     * fixed entries. Any exception is printed and the list built so far is returned, without the
     * fixed entries when the failure came before them.
     */
    public static ArrayList<SendAwardBean> parseSendAwards(JSONObject json) {
        ArrayList<SendAwardBean> awardList = new ArrayList<SendAwardBean>();
        try {
            JSONArray data = json.getJSONArray("data");
            if (data != null) {
                for (int i = 0, len = data.length(); i < len; i++) {
                    JSONObject obj = data.optJSONObject(i);
                    SendAwardBean award = new SendAwardBean();
                    award.key = obj.optString("key");
                    award.name = obj.optString("name");
                    award.category = obj.optString("category");
                    JSONArray methods = obj.optJSONArray("play_method");
                    ArrayList<String> items = new ArrayList<String>();
                    if (methods != null) {
                        for (int k = 0, len1 = methods.length(); k < len1; k++) {
                            JSONObject method = methods.optJSONObject(k);
                            if (method != null) {
                                JSONArray prizesm = method.optJSONArray("prizesm");
                                // Each play method object is expected to hold a prizesm array;
                                // only rows with at least two elements contribute their first
                                // element.
                                for (int p = 0, len2 = prizesm.length(); p < len2; p++) {
                                    JSONArray _prizesm = prizesm.optJSONArray(p);
                                    if (_prizesm != null) {
                                        if (_prizesm.length() > 1) {

                                            items.add(_prizesm.optString(0));
                                        }
                                    }
                                }
                            }

                        }
                    }

                    // Removes duplicates while keeping first occurrences: for each a, b walks down
                    // from the end, so a removal never shifts an index still to be visited. For
                    // ["A","B","A","C","B"] the result is ["A","B","C"].
                    for (int a = 0; a < items.size() - 1; a++) {
                        for (int b = items.size() - 1; b > a; b--) {
                            if (items.get(b).equals(items.get(a))) {
                                items.remove(b);
                            }
                        }
                    }

                    award.items = items;
                    awardList.add(award);
                }

                // The two fixed entries follow every parsed lottery, with no items assigned.
                SendAwardBean ggl = new SendAwardBean();
                ggl.key = "ggl";
                ggl.name = "刮刮乐";
                ggl.category = "全国";
                awardList.add(ggl);

                SendAwardBean other = new SendAwardBean();
                other.key = "other";
                other.name = "其它彩种";
                other.category = "全国";
                awardList.add(other);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return awardList;
    }


    /**
     * Every top-level key other than config is a slot name whose value must be an object; its item
     * array becomes the slot's ad list. Slots with no or empty items are left out of the map. The
     * config key instead updates AdConfigManager.currentUrl from version-blacklist and is never
     * placed in the map.
     */
    public static HashMap<String, ArrayList<AdItem>> parseAds(JSONObject json) throws JSONException {

        HashMap<String, ArrayList<AdItem>> ads = new HashMap<String, ArrayList<AdItem>>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (key.equals("config")) {
                // The config value must be an object; when version-blacklist is absent, currentUrl
                // keeps its previous value.
                JSONObject config = json.optJSONObject(key).optJSONObject("version-blacklist");
                if (null != config) {
                    AdConfigManager.getInstance().currentUrl = config.optString(
                            "android", "");
                }
                continue;
            }

            JSONArray array_item = json.optJSONObject(key).optJSONArray("item");


            if (null == array_item || array_item.length() <= 0)
                continue;
            ArrayList<AdItem> adItems = new ArrayList<AdItem>();
            for (int i = 0; i < array_item.length(); i++) {

                JSONObject adsItem = array_item.getJSONObject(i);
                if (null != adsItem) {
                    AdItem item = new AdItem();
                    item.id = adsItem.optInt("id");
                    item.title = adsItem.optString("title");
                    item.description = adsItem.optString("text");
                    item.imageUrl = adsItem.optString("image");
                    item.closeImageUrl = adsItem.optString("image_cancel");
                    item.packageName = adsItem.optString("package-name");
                    item.url = adsItem.optString("target");
                    item.type = adsItem.optString("type");
                    // Defaults: promptType is "none" and position -1 when absent; duration comes
                    // from the time key.
                    item.promptType = adsItem.optString("download-confirm",
                            "none");
                    item.position = adsItem.optInt("position", -1);
                    item.duration = adsItem.optInt("time");
                    item.appName = adsItem.optString("app-name");
                    JSONArray marketArray = adsItem.optJSONArray("market");
                    // Empty market strings are dropped; markets stays unset when the array is
                    // missing or empty.
                    if (null != marketArray && marketArray.length() > 0) {
                        List<String> market = new ArrayList<String>();
                        for (int j = 0; j < marketArray.length(); j++) {
                            String str = marketArray.optString(j);
                            if (!TextUtils.isEmpty(str)) {
                                market.add(str);
                            }
                        }
                        item.markets = market;
                    }

                    adItems.add(item);
                }
            }
            ads.put(key, adItems);
        }
        return ads;
    }

    /**
     * Same field mapping and defaults as the per-item loop in parseAds, for a single ad object.
     */
    public static AdItem parseAdItem(JSONObject adsItem) {
        AdItem item = new AdItem();
        item.id = adsItem.optInt("id");
        item.title = adsItem.optString("title");
        item.description = adsItem.optString("text");
        item.imageUrl = adsItem.optString("image");
        item.closeImageUrl = adsItem.optString("image_cancel");
        item.packageName = adsItem.optString("package-name");
        item.url = adsItem.optString("target");
        item.type = adsItem.optString("type");
        item.promptType = adsItem.optString("download-confirm",
                "none");
        item.position = adsItem.optInt("position", -1);
        item.duration = adsItem.optInt("time");
        item.appName = adsItem.optString("app-name");
        JSONArray marketArray = adsItem.optJSONArray("market");
        if (null != marketArray && marketArray.length() > 0) {
            List<String> market = new ArrayList<String>();
            for (int j = 0; j < marketArray.length(); j++) {
                String str = marketArray.optString(j);
                if (!TextUtils.isEmpty(str)) {
                    market.add(str);
                }
            }
            item.markets = market;
        }

        return item;
    }

    /**
     * status becomes drawCount before the try, so it survives a missing account_name. reason is
     * required inside it, and a failure leaves the summary unset. Keys map to setters of different
     * names: id_no to date, msg to prize, state to total, name to issue and account_name to
     * winNumber.
     */
    public static LotteryDrawResult parseAccountNameAudit(JSONObject obj) {
        LotteryDrawResult drawResult = new LotteryDrawResult();
        drawResult.setDrawCount(obj.optInt("status"));
        try {
            JSONObject itemObj = obj.getJSONObject("account_name");
            DrawSummary drawSummary = new DrawSummary();
            drawSummary.setDate(itemObj.optString("id_no"));
            drawSummary.setPrize(itemObj.optString("msg"));
            drawSummary.setRemark(itemObj.getString("reason"));
            drawSummary.setTotal(itemObj.optInt("state"));
            drawSummary.setIssue(itemObj.optString("name"));
            drawSummary.setWinNumber(itemObj.optString("account_name"));
            drawResult.setSummary(drawSummary);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return drawResult;
    }

    /**
     * status is kept even when id_no is missing. realname and reason are required inside it, and a
     * missing one leaves the detail unset. msg goes to the image and reason to the url.
     */
    public static Banner2 parseIdNoAudit(JSONObject obj) {
        Banner2 bannerList = new Banner2();
        bannerList.setCode(obj.optInt("status"));
        try {
            JSONObject itemObj = obj.getJSONObject("id_no");
            BannerItem bannerItem = new BannerItem();
            bannerItem.setSubtitle(itemObj.optString("id_no"));
            bannerItem.setImage(itemObj.optString("msg"));
            bannerItem.setTitle(itemObj.getString("realname"));
            bannerItem.setUrl(itemObj.getString("reason"));
            bannerItem.setId(itemObj.optInt("state"));
            bannerList.setDetail(bannerItem);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bannerList;
    }

    /**
     * status, image_msg and image_state are read before the try. The three sub-objects under image
     * are read into tabs, and the group is attached only when all of them are present: the image
     * object fills the first tab, image_front the second and image_back the third.
     */
    public static TabLayout2 parseImageAudit(JSONObject obj) {
        TabLayout2 tabLayout = new TabLayout2();
        tabLayout.setPosition(obj.optInt("status"));
        tabLayout.setLabel(obj.optString("image_msg"));
        tabLayout.setCount(obj.optInt("image_state"));
        try {
            JSONObject imageObj = obj.getJSONObject("image");
            TabGroup group = new TabGroup();
            Tab frontImage = new Tab();
            Tab backImage = new Tab();
            Tab selfieImage = new Tab();
            JSONObject selfieObj = imageObj.optJSONObject("image");
            JSONObject frontObj = imageObj.optJSONObject("image_back");
            JSONObject backObj = imageObj.optJSONObject("image_front");
            frontImage.setIcon(selfieObj.optString("msg"));
            frontImage.setTitle(selfieObj.optString("reason"));
            frontImage.setId(selfieObj.optInt("state"));
            frontImage.setName(selfieObj.optString("url"));
            selfieImage.setIcon(frontObj.optString("msg"));
            selfieImage.setTitle(frontObj.optString("reason"));
            selfieImage.setId(frontObj.optInt("state"));
            selfieImage.setName(frontObj.optString("url"));
            backImage.setIcon(backObj.optString("msg"));
            backImage.setTitle(backObj.optString("reason"));
            backImage.setId(backObj.optInt("state"));
            backImage.setName(backObj.optString("url"));
            group.setFirst(frontImage);
            group.setThird(selfieImage);
            group.setSecond(backImage);
            tabLayout.setConfig(group);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tabLayout;
    }

    /**
     * Chooses one group column for the whole table: zu3 if any province has a nonzero zu3,
     * otherwise zu6. Each province row then reads that key, and a final total row sums sale, dan
     * and the chosen column. For zu3 values 0, 0, 4 the choice is zu3 and every row reads zu3.
     * data is expected to be present.
     */
    public static ArrayList<WinWhereFucai3d> parseFucai3dWinWheres(JSONObject json) {
        JSONArray provinceWhereArray = json.optJSONArray("data");
        int len = provinceWhereArray.length();
        String zuType = "zu6";
        for (int i = 0; i < len; i++) {
            JSONObject whereDetail = provinceWhereArray.optJSONObject(i);
            long zuDan = whereDetail.optLong("zu3");
            if (zuDan != 0) {
                zuType = "zu3";
                break;
            }
        }
        ArrayList<WinWhereFucai3d> winWheres = new ArrayList<WinWhereFucai3d>();
        for (int i = 0; i < len; i++) {
            JSONObject whereJson = provinceWhereArray.optJSONObject(i);
            WinWhereFucai3d where = new WinWhereFucai3d();
            where.id = whereJson.optInt("id");
            where.province = whereJson.optString("province");
            where.sale = whereJson.optLong("sale");
            where.dan = whereJson.optLong("dan");
            where.zuValue = whereJson.optLong(zuType);
            where.groupName = zuType.equals("zu6") ? "组6" : "组3";
            winWheres.add(where);
        }
        // The sums are long, so large sales totals do not wrap as int sums would; the total row's
        // id keeps its default.
        long saleTotal = 0, danTotal = 0, zuTotal = 0;
        for (int i = 0; i < winWheres.size(); i++) {
            WinWhereFucai3d item = winWheres.get(i);
            saleTotal += item.sale;
            danTotal += item.dan;
            zuTotal += item.zuValue;
        }
        WinWhereFucai3d total = new WinWhereFucai3d();
        total.sale = saleTotal;
        total.zuValue = zuTotal;
        total.dan = danTotal;
        total.province = "总计";
        total.groupName = zuType.equals("zu6") ? "组6" : "组3";
        winWheres.add(total);
        return winWheres;
    }

    /**
     * Reads two counts from data and package details from its taocan object. A missing data stops
     * before anything is set; a missing taocan keeps the two counts and leaves the detail unset.
     */
    public static Progress parseTaocanInfo(JSONObject json) {
        Progress progress = new Progress();
        try {
            JSONObject data = json.getJSONObject("data");
            progress.setCurrent(data.optInt("caibi"));
            progress.setTotal(data.optInt("myfavs"));
            ProgressDetail detail = new ProgressDetail();
            JSONObject pkInfo = data.getJSONObject("taocan");
            detail.setNote(pkInfo.optString("minutes"));
            detail.setStep(pkInfo.optInt("is_opened"));
            detail.setTitle(pkInfo.optString("lottery_name"));
            progress.setDetail(detail);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return progress;
    }

    /**
     * Each element needs a master object, parsed by UserInfo.fromJson. A failing element ends the
     * loop and the sessions parsed so far are returned. Fields go into setters of unrelated names:
     * master_id to token, issue to nickname, key_name to mobile, lottery_key to avatar, result to
     * email and id to level.
     */
    public static List<SessionInfo> parseMasterPredictions(JSONObject json) {
        List<SessionInfo> results = new ArrayList<SessionInfo>();
        try {
            JSONArray predicts = json.getJSONArray("data");
            for (int i = 0; i < predicts.length(); i++) {
                SessionInfo session = new SessionInfo();
                JSONObject predict = predicts.getJSONObject(i);
                session.setToken(predict.optString("master_id"));
                session.setNickname(predict.optString("issue"));
                session.setMobile(predict.optString("key_name"));
                session.setAvatar(predict.optString("lottery_key"));
                session.setEmail(predict.optString("result"));
                session.setLevel(predict.optInt("id"));
                JSONObject user = predict.getJSONObject("master");
                session.setUser(UserInfo.fromJson(user));
                results.add(session);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return results;
    }

    /**
     * The setters run only after both loops finish, so a failure in either loop leaves items,
     * lottery keys and the current key all unset on the returned selection.
     */
    public static Selection2 parseMasterList(JSONObject json) {
        Selection2 selection = new Selection2();
        try {
            JSONObject filters = json.getJSONObject("data");
            JSONArray filterList = filters.getJSONArray("lottery_key_list");
            List<String> filterItems = new ArrayList<String>();
            List<SelectionItem> items = new ArrayList<SelectionItem>();
            for (int i = 0; i < filterList.length(); i++) {
                filterItems.add(filterList.getString(i));
            }
            JSONArray predicts = filters.getJSONArray("masters");
            for (int i = 0; i < predicts.length(); i++) {
                JSONObject predict = predicts.getJSONObject(i);
                SelectionItem item = new SelectionItem();
                item.setUser(UserInfo.fromJson(predict.getJSONObject("master")));
                item.setUserId(predict.optString("user_id"));
                item.setIsPredicted(predict.optString("is_predicted"));
                item.setLastHit(predict.optString("last_hit"));
                item.setId(predict.optInt("id"));
                items.add(item);
            }
            selection.setItems(items);
            selection.setLotteryKeys(filterItems);
            selection.setLotteryKey(filters.optString("lottery_key"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return selection;
    }

    /**
     * Maps master_icon, master_name and master_id into User, the id as a string; a failure partway
     * returns the users parsed so far.
     */
    public static List<User> parseUsers(JSONObject json) {
        List<User> users = new ArrayList<User>();
        try {
            JSONArray userArray = json.getJSONArray("data");
            for (int i = 0; i < userArray.length(); i++) {
                User user = new User();
                JSONObject userObject = userArray.getJSONObject(i);
                user.icon = userObject.optString("master_icon");
                user.name = userObject.optString("master_name");
                user.id = userObject.optString("master_id");
                users.add(user);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return users;
    }

    /**
     * master_id is read here as an int, unlike parseUsers which keeps it as a string; a failure
     * partway returns the records parsed so far.
     */
    public static List<RecordInfo> parseLoginUsers(JSONObject json) {
        List<RecordInfo> records = new ArrayList<RecordInfo>();
        try {
            JSONArray userArray = json.getJSONArray("data");
            for (int i = 0; i < userArray.length(); i++) {
                RecordInfo record = new RecordInfo();
                JSONObject itemObject = userArray.getJSONObject(i);
                record.masterIcon = itemObject.optString("master_icon");
                record.masterName = itemObject.optString("master_name");
                record.masterId = itemObject.optInt("master_id");
                record.views = itemObject.optInt("views");
                record.favs = itemObject.optInt("favs");
                records.add(record);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return records;
    }
}
