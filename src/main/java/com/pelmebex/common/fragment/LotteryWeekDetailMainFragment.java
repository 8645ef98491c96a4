/*
 * Shows, for one lottery named by the "lottery_key" argument, one tab per draw weekday, each
 * listing the results drawn on that weekday. The weekday codes come from the GameConfigCache
 * catalog whose key matches. getPageTitles turns these codes into tab titles, and createPageView
 * parses the code at the tab position into the weekday sent with the request. Each page creation
 * reassigns the shared adapter, list, empty view and config fields. Its adapter fetches the whole
 * list in one request, then shows an empty message if nothing came back.
 */
package com.pelmebex.common.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmebex.common.adapter.LoadMoreAdapter;
import com.pelmebex.common.config.GameConfigCache;
import com.pelmebex.common.lotteryopen.LotteryResultPage;
import com.pelmebex.common.lotteryopen.lotteryconfig.LotteryConfig;
import com.pelmebex.common.lotteryopen.lotteryresult.LotteryResult;
import com.pelmebex.common.lotteryopen.lotteryresult.RedOnlyLotteryResult;
import com.pelmebex.common.model.Catalog;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.DateUtil;
import com.pelmebex.core.util.LotteryConfigLoader;
import com.pelmebex.core.view.LotteryResultView2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class LotteryWeekDetailMainFragment extends AbstractTabbedFragment {
    private WeekDetailAdapter adapter;
    private String lotteryKey;
    private TextView emptyView;
    private ListView listView;
    private LotteryConfig lotteryConfig;
    /**
     * Comma list of weekday codes set by loadWeekDayCodes; it stays unset if no catalog matches
     * the key.
     */
    private String weekDayCodes;
    private LotteryResultPage resultHolder = new LotteryResultPage();
    /**
     * Static, so titles are shared by all instances and keep their last value when weekDayCodes is
     * empty.
     */
    private static String[] weekDayNames;

    /**
     * Scans the cached catalogs for the first one whose key equals lotteryKey, then stops.
     */
    private void loadWeekDayCodes() {
        ArrayList<Catalog> cats = GameConfigCache.getInstance().getGames();
        if (cats != null && cats.size() > 0) {
            for (int i = 0; i < cats.size(); i++) {
                Catalog cat = cats.get(i);
                if (cat.getLotteryKey().equals(lotteryKey)) {
                    // The weekday codes are taken from the catalog's last item, as a comma list such
                    // as "1,3,6".
                    weekDayCodes = cat.getItems().get(cat.getItems().size() - 1).getDrawWeekdays();
                    break;
                }
            }
        }
    }

    @Override
    public String getPageName() {
        return "lottery_query";
    }


    @Override
    public String[] getPageTitles() {
        // Codes are reloaded here because titles are built apart from createPageView.
        loadWeekDayCodes();
        if (!TextUtils.isEmpty(weekDayCodes)) {
            // Codes map to names by position, so "1,3,6" gives 周一, 周三, 周六.
            String[] codes = weekDayCodes.split(",");
            weekDayNames = new String[codes.length];
            for (int i = 0; i < codes.length; i++) {
                if (codes[i].equals("1"))
                    weekDayNames[i] = "周一";
                else if (codes[i].equals("2"))
                    weekDayNames[i] = "周二";
                else if (codes[i].equals("3"))
                    weekDayNames[i] = "周三";
                else if (codes[i].equals("4"))
                    weekDayNames[i] = "周四";
                else if (codes[i].equals("5"))
                    weekDayNames[i] = "周五";
                else if (codes[i].equals("6"))
                    weekDayNames[i] = "周六";
                else if (codes[i].equals("7"))
                    weekDayNames[i] = "周日";
            }
        }
        return weekDayNames;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored once and used for the catalog lookup, the config lookup and the title.
        lotteryKey = getArguments().getString("lottery_key");
    }

    @Override
    public View createPageView(ViewGroup container, int position) {
        View view = LayoutInflater.from(getContext()).inflate(AppResources.LayoutRes.fragment_lottery_detail_week,
                container, false);
        loadWeekDayCodes();
        listView = (ListView) view.findViewById(AppResources.IdRes.list);
        emptyView = (TextView) view.findViewById(AppResources.IdRes.list_empty_des);
        emptyView.setVisibility(View.GONE);
        lotteryConfig = LotteryConfigLoader.lotteryConfigs.get(lotteryKey);
        // The tab position indexes the code list, so position 1 of "1,3,6" requests weekday 3; a
        // non-numeric code makes Integer.parseInt throw NumberFormatException.
        adapter = new WeekDetailAdapter(getActivity(), Integer.parseInt(weekDayCodes.split(",")[position]));
        String[] codes = weekDayCodes.split(",");
        adapter.weekDays = codes;
        listView.setAdapter(adapter);
        // Starts the single load; loadData reads the lotteryConfig field assigned just above.
        adapter.loadMore();
        return view;
    }

    @Override
    public String getPageKey() {
        return "";
    }

    @Override
    public String getTitle() {
        return TrendUtil.getDisplayName(lotteryKey)+"开奖日查询";
    }

    @Override
    public boolean useImmersiveLayout() {
        return true;
    }

    /**
     * Tab strip styling: a white strip, red tab text, a black background and a bottom line.
     */
    @Override
    public int getTabStripColor() {
        return Color.WHITE;
    }

    @Override
    public int getTabTextColor() {
        return Color.parseColor("#D91D36");
    }



    @Override
    public boolean isBottomLineShown() {
     return true;
    }

    @Override
    public int getTabBackgroundColor() {
        return Color.BLACK;
    }

    /**
     * Fills one weekday tab; weekIndex is the parsed weekday code sent with the request.
     */
    class WeekDetailAdapter extends LoadMoreAdapter implements ResponseListener {
        public String[] weekDays;
        LayoutInflater inflater;
        public int weekIndex;

        public WeekDetailAdapter(Context context, int weekIndex) {
            inflater = LayoutInflater.from(context);
            this.weekIndex = weekIndex;
        }

        @Override
        public void loadData() {
            // Task code 0 and this adapter as listener; the config comes from the fragment's field
            // set in createPageView.
            ApiRequester.getInstance().loadSameWeekResults(0, this, lotteryConfig, weekIndex);
        }

        @Override
        public View getContentView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);

            if (type == 2) {
                //带附加号码
                if (convertView == null) {
                    convertView = inflater.inflate(AppResources.LayoutRes.list_week_lottery_f3d_result, parent, false);
                }
                LotteryResult result = (LotteryResult) getItem(position);
                ((TextView) convertView.findViewById(AppResources.IdRes.issue)).setText(result.issue + "期");
                ((TextView) convertView.findViewById(AppResources.IdRes.time)).setText(result.drawTime + "开奖");
                ((TextView) convertView.findViewById(AppResources.IdRes.week)).setText(DateUtil.getWeekdayName(result.timeMillis));
                ((LotteryResultView2) convertView.findViewById(AppResources.IdRes.lottery_view)).setLotteryResult(result);
                // Visibility is reset on every bind because a recycled row may have shown extra
                // numbers; the comma list becomes the numbers of a red-only result.
                if (TextUtils.isEmpty(result.extra)) {
                    AppUtil.setVisibilityAll(View.GONE, convertView.findViewById(AppResources.IdRes.shiji_container));
                } else {
                    AppUtil.setVisibilityAll(View.VISIBLE, convertView.findViewById(AppResources.IdRes.shiji_container));
                    RedOnlyLotteryResult rolr = new RedOnlyLotteryResult();
                    String[] tmpArr = result.extra.split(",");
                    rolr.numbers = tmpArr;
                    ((LotteryResultView2) convertView.findViewById(AppResources.IdRes.extra_lottery_view)).setLotteryResult(rolr);
                }
            } else {
                //默认
                if (convertView == null) {
                    convertView = inflater.inflate(AppResources.LayoutRes.list_week_lottery_item_result, parent, false);
                }

                LotteryResult result = (LotteryResult) getItem(position);
                ((TextView) convertView.findViewById(AppResources.IdRes.issue)).setText(result.issue + "期");
                ((TextView) convertView.findViewById(AppResources.IdRes.time)).setText(result.drawTime + "开奖");
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date(result.timeMillis));
                ((TextView) convertView.findViewById(AppResources.IdRes.week)).setText(DateUtil.getWeekdayName(result.timeMillis));
                ((LotteryResultView2) convertView.findViewById(AppResources.IdRes.lottery_result)).setLotteryResult(result);
            }
            return convertView;
        }

        @Override
        public void onSuccess(int taskCode, Object data, Object token) {
            // The response is a plain list kept in resultHolder; paging ends after this first
            // response.
            resultHolder.results = (ArrayList) data;
            setHasMore(false);
            appendData(resultHolder.results);
            // Runs after appending, so the count includes the new rows.
            updateEmptyView();
        }

        private void updateEmptyView() {
            if (listView != null && emptyView != null) {
                // Zero rows shows "暂无信息"; the list itself is made visible either way.
                emptyView.setVisibility(adapter.getCount() > 0 ? View.GONE : View.VISIBLE);
                if (adapter.getCount() <= 0) {
                    emptyView.setText("暂无信息");
                }
                listView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public boolean onError(int taskCode, Object error, Object token) {
            // A failure only shows a toast; returning true marks the error as handled, with no
            // retry and no cache read.
            AppUtil.showToast("未成功获取数据, 请稍后重试", getContext());
            return true;
        }
    }

}
