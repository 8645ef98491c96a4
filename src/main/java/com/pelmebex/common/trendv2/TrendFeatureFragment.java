/*
 * Shows a lottery's icon and name in a TrendListItemView and fills it with one tappable cell per
 * trend item of that lottery. onCreateView reads the lottery key, and setupFeatureView builds the
 * header and starts the request with this fragment as listener. The answer arrives in onSuccess or
 * onError. On error, a cached response for the lottery's trend URL is parsed and rendered the same
 * way, and the base class handles the error only when no cached text is found or reading it
 * throws. Tapping a cell opens TrendFragment with the lottery key, the item's key as trend group
 * and its name as title.
 */
package com.pelmebex.common.trendv2;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmebex.common.cache.CacheManager;
import com.pelmebex.common.trend.TrendListItemView;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.util.NumberUtils;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.DataParser;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.datahandler.UrlBuilder;

import java.util.ArrayList;

import mango.common.navigation.FragmentSpec;
import mango.common.navigation.TabHostActivity;

import org.json.JSONObject;

public class TrendFeatureFragment extends FragmentBase implements ResponseListener {
    private String lotteryKey;
    private TrendListItemView featureView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(AppResources.LayoutRes.fragment_trend_feature, container, false);

        // Arguments with a lottery key are required; null arguments make this line throw.
        lotteryKey = getArguments().getString("lottery_key");

        setupTitle(rootView, "走势图");
        setupFeatureView(rootView);

        return rootView;
    }
    @Override
    public String getPageName() {
        return "trend_feature";
    }

    private void setupFeatureView(View rootView) {
        featureView  = (TrendListItemView) rootView.findViewById(AppResources.IdRes.featureview);
        // Both calls are needed: the first detaches every child, the second empties the cell list
        // that measure and layout walk, so no old cells remain.
        featureView.removeAllViews();
        featureView.clearViews();

        TrendUtil.LotteryConfig2 config = TrendUtil.getConfig(TrendUtil.fromCode(lotteryKey));

        // Without a config nothing is added, no loading indicator is shown and no request is sent.
        if (config != null)
        {
            // A sequence of 0 selects the default drawable; any other value is used directly as
            // the background resource id.
            int featureAvatar = config.sequence == 0 ?
                    AppResources.DrawableRes.ic_lottery_default : config.sequence;

            ImageView imageview = new ImageView(getActivity());
            imageview.setLayoutParams(new ViewGroup.LayoutParams(NumberUtils.dpToPx(getActivity(), 144.0F), NumberUtils.dpToPx(getActivity(), 144.0F)));
            imageview.setBackgroundResource(featureAvatar);
            featureView.setIcon(imageview);

            TextView title = new TextView(getActivity());
            title.setText(config.name);
            title.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            // The text size is given in dp converted to pixels, and setTextSize reads it as
            // pixels.
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, NumberUtils.dpToPx(getActivity(), 24.0F));
            // setTitle replaces this colour with black1.
            title.setTextColor(Color.parseColor("#ff2a2a2a"));
            featureView.setTitle(title);

            int padding = NumberUtils.dpToPx(getActivity(), 30.0F);
            // TrendListItemView reads padding in both measure and layout, so setting it after the
            // children were added still applies.
            featureView.setPadding(padding, padding, padding, padding);

            showLoading();

            onLoadStart();
        }
    }

    private void onLoadStart() {
        // The response is delivered to this fragment's onSuccess or onError.
        ApiRequester.getInstance().loadTrend(0, lotteryKey, this);
    }


    @Override
    public void onSuccess(int status, Object response, Object contentType) {
        hideLoading2();

        // The response is cast to a list of TrendItem; a null or empty list leaves only the icon
        // and title shown.
        ArrayList<TrendItem> trends = (ArrayList<TrendItem>) response;

        if (trends != null && trends.size() > 0)
        {
            for (int i = 0; i < trends.size(); i++)
            {
                final TrendItem trend = trends.get(i);

                TextView tagBtn = new TextView(getActivity());
                tagBtn.setText("  " + trend.name + "  ");
                tagBtn.setTextColor(Color.WHITE);
                // The listener captures its own final trend, so each cell opens the group it
                // shows.
                tagBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TabHostActivity.startWithFragmentSpec(getActivity(),
                                new FragmentSpec(TrendFragment.class)
                                        .putString("lottery_key", lotteryKey)
                                        .putString("trend_group", trend.key)
                                        .putString("title", trend.name));
                    }
                });

                tagBtn.setGravity(Gravity.CENTER);
                tagBtn.setBackgroundColor(Color.RED);
                tagBtn.setBackgroundResource(AppResources.DrawableRes.feature_btn_bg);
                // One cell is appended per item, so cells keep the order of the list.
                featureView.addViews(tagBtn);
            }
        }
    }

    @Override
    public boolean onError(int type, Object response, Object contentType) {

        try
        {
            // Reads a cached body stored under the secure URL built for the trend path of this
            // lottery; a null or empty result counts as a cache miss.
            String resultString = CacheManager.readCache(UrlBuilder.getInstance().buildSecureUrl("v6/lottery/trend?lotteryKey=" + lotteryKey), getActivity());

            if (!TextUtils.isEmpty(resultString))
            {
                // The loading indicator is hidden only when cached text exists; on a miss the base
                // handler runs instead.
                hideLoading2();

                JSONObject response1 = new JSONObject(resultString);
                final ArrayList<TrendItem> trends = DataParser.parseTrendItems(response1);

                if (trends != null && trends.size() > 0)
                {
                    for (int i = 0; i < trends.size(); i++)
                    {
                        final TrendItem trend = trends.get(i);

                        TextView tagBtn = new TextView(getActivity());
                        // Unlike onSuccess, the label here is the name followed by four spaces.
                        tagBtn.setText(trend.name + "    ");
                        tagBtn.setTextColor(Color.WHITE);
                        tagBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                TabHostActivity.startWithFragmentSpec(getActivity(),
                                        new FragmentSpec(TrendFragment.class)
                                                .putString("lottery_key", lotteryKey)
                                                .putString("trend_group", trend.key)
                                                .putString("title", trend.name));
                            }
                        });
                        tagBtn.setGravity(Gravity.CENTER);
                        tagBtn.setBackgroundColor(Color.RED);
                        tagBtn.setBackgroundResource(AppResources.DrawableRes.feature_btn_bg);
                        featureView.addViews(tagBtn);
                    }
                }
                // Once cached text was read, true is returned even when it parsed to no items, so
                // the base error handling is skipped.
                return true;
            }
        }
        catch (Exception e) {
        }

        // A cache miss and any exception from reading or parsing the cache both end here.
        return super.onError(type, response, contentType);
    }
}
