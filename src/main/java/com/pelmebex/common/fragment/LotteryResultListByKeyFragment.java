/*
 * Shows the draw results of one lottery, chosen by the "klk11c" argument, as a list that grows
 * page by page. The inner adapter asks ApiRequester for a page using selectedIndex as its cursor.
 * On each response it either stops paging or moves the cursor to the returned pageCount minus one.
 * If a request fails, it tries the cached response for the same cursor before falling back to the
 * fragment's error handling. Tapping a row opens the detail page for that result, a toggle keeps
 * the lottery code in a persisted attention list, and a trend button appears only for lottery
 * types listed in SupportedLotteryTypes.
 */
package com.pelmebex.common.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmebex.common.SupportedLotteryTypes;
import com.pelmebex.common.adapter.LoadMoreAdapter;
import com.pelmebex.common.cache.CacheManager;
import com.pelmebex.common.lotteryopen.LotteryResultPage;
import com.pelmebex.common.lotteryopen.PersistentStringList;
import com.pelmebex.common.lotteryopen.lotteryconfig.LotteryConfig;
import com.pelmebex.common.lotteryopen.lotteryresult.LotteryResult;
import com.pelmebex.common.lotteryopen.lotteryresult.RedOnlyLotteryResult;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.trendv2.TrendFeatureFragment;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.DataParser;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.datahandler.UrlBuilder;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.DateUtil;
import com.pelmebex.core.util.LotteryConfigLoader;
import com.pelmebex.core.view.LotteryResultView2;
import com.pelmebex.lottery.Lottery.LotteryType;

import java.util.Calendar;
import java.util.Date;

import mango.common.navigation.FragmentSpec;
import mango.common.navigation.TabHostActivity;

import org.json.JSONObject;

/**
 * 某种彩票的所有开奖记录.
 */
public class LotteryResultListByKeyFragment extends FragmentBase implements AdapterView.OnItemClickListener {

    /**
     * Created in onCreateView; it is also the ResponseListener for its own page requests.
     */
    private LotteryResultAdapter adapter;
    /**
     * Loaded in setupAttentionButton under the "_vct_attention" key; holds the codes of followed
     * lotteries.
     */
    private PersistentStringList favoriteStore = new PersistentStringList(); // 彩种关注列表

    /**
     * The fragment with the given arguments ("klk11c" = lottery code), for hosts that page it.
     */
    public static LotteryResultListByKeyFragment newInstance(Bundle args) {
        LotteryResultListByKeyFragment fragment = new LotteryResultListByKeyFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.LayoutRes.list_page_2, container, false);
        ListView listView = (ListView) view.findViewById(AppResources.IdRes.list);
        // The same key selects the adapter's config here and the trend type in setupTrendButton.
        String lotteryKey = getArguments().getString("klk11c");
        LotteryConfig lotteryConfig = LotteryConfigLoader.lotteryConfigs.get(lotteryKey);
        adapter = new LotteryResultAdapter(lotteryConfig, getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Sends the first request while selectedIndex is still -1; the reply comes back through
        // the adapter's onSuccess or onError.
        adapter.loadMore();
        setupTrendButton(lotteryKey, view);
        setupAttentionButton(lotteryConfig, view);

        return view;

    }

    private void setupAttentionButton(final LotteryConfig config, View rootView) {
        // The storage key and size are set before load, so the stored codes are read before the
        // button's initial selected state is decided.
        favoriteStore.setStorageKey("_vct_attention");
        favoriteStore.setMaxSize(-1);
        favoriteStore.load();
        final View attentionButton = rootView.findViewById(AppResources.IdRes.attention);
        AppUtil.setVisibilityAll(View.VISIBLE, attentionButton);
        // Selected means the lottery code is already in the attention list.
        attentionButton.setSelected(favoriteStore.indexOfItem(config.lotteryCode) != -1);
        attentionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The code is looked up again on every click instead of trusting the button's
                // state, so the store decides whether this click adds or removes.
                int index = favoriteStore.indexOfItem(config.lotteryCode);
                if (index != -1) {
                    // 取消关注
                    AppUtil.showToast("取消关注" + config.lotteryName, getActivity());
                    favoriteStore.removeAt(index);
                    attentionButton.setSelected(false);
                } else {
                    // 添加关注
                    AppUtil.showToast("添加关注" + config.lotteryName, getActivity());
                    favoriteStore.addItem(config.lotteryCode, 1);
                    attentionButton.setSelected(true);
                }

            }
        });
    }

    private void setupTrendButton(String lotteryKey, View rootView) {
        final LotteryType type = TrendUtil.fromCode(lotteryKey);
        boolean supported = false;
        // Linear scan: a type equal to any entry of SupportedLotteryTypes enables the button;
        // otherwise the button is left as the layout defines it, with no listener.
        for (int i = 0; i < SupportedLotteryTypes.lotteryTypes.length; i++) {
            if (type == SupportedLotteryTypes.lotteryTypes[i]) {
                supported = true;
                break;
            }
        }
        if (supported) {
            ImageView trendBtn = (ImageView) rootView.findViewById(AppResources.IdRes.trendBtn);
            trendBtn.setImageResource(AppResources.DrawableRes.icon_btn_trend);
            trendBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the code derived back from the type, not the raw argument key.
                    TabHostActivity.startWithFragmentSpec(getActivity(), new FragmentSpec(TrendFeatureFragment.class)
                            .putString("lottery_key", TrendUtil.getCode(type)));
                }
            });
            trendBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getPageName() {
        return "lottery_list";
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Adapter items are LotteryResult objects; the whole result is sent as a parcelable,
        // alongside its code and issue as separate strings.
        LotteryResult result = (LotteryResult) parent.getAdapter().getItem(position);
        Bundle bundle = new Bundle();
        bundle.putParcelable("lottery_result", result);
        TabHostActivity.startWithFragmentSpec(parent.getContext(), new FragmentSpec(LotteryResultDetailFragment.class).setTitle(result.config.lotteryName).
                putString("klk11c", result.config.lotteryCode).
                putString("kli11d", result.issue).
                putAll(bundle));
    }

    /**
     * Pages with selectedIndex as a cursor. It starts at -1; after a response with pageCount 5,
     * the next request asks for index 4. A pageCount of 0 marks the end.
     */
    class LotteryResultAdapter extends LoadMoreAdapter implements ResponseListener {

        LotteryConfig lotteryConfig;
        int selectedIndex = -1;
        LayoutInflater inflater;

        LotteryResultAdapter(LotteryConfig lotteryConfig, Context context) {
            this.lotteryConfig = lotteryConfig;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public void loadData() {
            // Task code 0, this adapter as listener, and the current cursor sent as is.
            ApiRequester.getInstance().loadLotteryNumList(0, this, lotteryConfig, selectedIndex);
        }

        @Override
        public View getContentView(int position, View convertView, ViewGroup parent) {
            // Type 2 rows carry extra numbers and use a layout with a second result view; every
            // other row uses the plain layout.
            int type = getItemViewType(position);

            if (type == 2) {
                //带附加号码
                if (convertView == null) {
                    convertView = inflater.inflate(AppResources.LayoutRes.list_entry_lottery_f3d_result, parent, false);
                }
                LotteryResult result = (LotteryResult) getItem(position);
                ((TextView) convertView.findViewById(AppResources.IdRes.issue)).setText(result == null ? "" : (result.issue + "期"));
                ((TextView) convertView.findViewById(AppResources.IdRes.time)).setText(result == null ? "" : (result.drawTime + "开奖"));
                ((TextView) convertView.findViewById(AppResources.IdRes.week)).setText(DateUtil.getWeekdayName(result == null ? 0L : result.timeMillis));
                ((LotteryResultView2) convertView.findViewById(AppResources.IdRes.lottery_view)).setLotteryResult(result);
                // A recycled row may have shown extra numbers before, so the container's
                // visibility is set on every bind.
                if (result == null || TextUtils.isEmpty(result.extra)) {
                    AppUtil.setVisibilityAll(View.GONE, convertView.findViewById(AppResources.IdRes.shiji_container));
                } else {
                    AppUtil.setVisibilityAll(View.VISIBLE, convertView.findViewById(AppResources.IdRes.shiji_container));
                    RedOnlyLotteryResult rolr = new RedOnlyLotteryResult();
                    // The comma list becomes the numbers of a red-only result; for example, extra
                    // "03,11" shows the two numbers "03" and "11".
                    String[] tmpArr = result.extra.split(",");
                    rolr.numbers = tmpArr;
                    ((LotteryResultView2) convertView.findViewById(AppResources.IdRes.extra_lottery_view)).setLotteryResult(rolr);
                }
            } else {
                //默认
                if (convertView == null) {
                    convertView = inflater.inflate(AppResources.LayoutRes.list_entry_lottery_item_result, parent, false);
                }
                LotteryResult result = (LotteryResult) getItem(position);
                // The plain row is filled only when the item exists; its time shows drawTime
                // without the "开奖" suffix used in type 2 rows.
                if (result != null) {
                    ((TextView) convertView.findViewById(AppResources.IdRes.issue)).setText(result.issue + "期");
                    ((TextView) convertView.findViewById(AppResources.IdRes.time)).setText(result.drawTime);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(new Date(result.timeMillis));
                    ((TextView) convertView.findViewById(AppResources.IdRes.week)).setText(DateUtil.getWeekdayName(result.timeMillis));
                    ((LotteryResultView2) convertView.findViewById(AppResources.IdRes.lottery_result)).setLotteryResult(result);
                }
            }
            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            // ListView needs getItemViewType to return values from 0 to getViewTypeCount()-1, so
            // three types are declared to allow the 2 returned below.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            Object obj = getItem(position);
            // Only LotteryResult items with non-empty extra get type 2; any other item takes the
            // base adapter's type.
            if (obj instanceof LotteryResult &&
                    !TextUtils.isEmpty((((LotteryResult) getItem(position)).extra))) {
                return 2;
            }
            return super.getItemViewType(position);
        }

        @Override
        public void onSuccess(int taskCode, Object data, Object token) {
            LotteryResultPage page = (LotteryResultPage) data;
            // pageCount 0 stops paging; otherwise the cursor moves to pageCount - 1, so 3 gives 2
            // for the next call. The results are appended either way.
            if (page.pageCount == 0) {
                setHasMore(false);
            } else {
                selectedIndex = page.pageCount - 1;
            }

            appendData(page.results);
        }

        @Override
        public boolean onError(int taskCode, Object error, Object token) {
            try {
                //先加载缓存， 然后处理错误
                UrlBuilder builder = UrlBuilder.getInstance();
                // The cache is keyed by the URL built from the lottery code and the current
                // cursor; code C with cursor 4 gives the path "v6/lotterynums/list/C/4".
                String url = builder.buildSecureUrl(false, "v6/lotterynums/list/"
                        + lotteryConfig.lotteryCode + "/" + Integer.toString(selectedIndex));
                String content = CacheManager.readCache(url, getActivity());

                if (!TextUtils.isEmpty(content)) {
                    // Cached content is parsed like a fresh response and goes through the same
                    // cursor update. Returning true reports the error as handled.
                    LotteryResultPage page = DataParser.parseLotteryPage(new JSONObject(content), lotteryConfig);

                    if (page.pageCount == 0) {
                        setHasMore(false);
                    } else {
                        selectedIndex = page.pageCount - 1;
                    }

                    appendData(page.results);
                    return true;
                }
            } catch (Exception ex) {
                // A cache or parse failure is only printed; control then falls through to the
                // fragment's handleError, as it does when no cache exists.
                ex.printStackTrace();
            }
            return LotteryResultListByKeyFragment.this.handleError(error);
        }
    }
}
