/*
 * Lists a set of lottery types, each with buttons for its chart rules, and opens the chosen trend
 * chart. Callers start it through openTrendList or createArguments, which pass the types as enum
 * names; onCreateView turns them back into LotteryType values for TrendTypeAdapter. Tapping a rule
 * stores it in the shared TrendSettings singleton, and openTrendWithTip and openTrend read that
 * setting back for the dialog text and the TrendFragment arguments, so the rule must be stored
 * first. A help dialog appears the first time each rule text is opened, tracked by a preference
 * flag.
 */
package com.renronia.predict;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmebex.common.config.CommonBase;
import com.pelmebex.common.trend.TrendListItemView;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.trendv2.TrendFragment;
import com.pelmebex.common.util.NumberUtils;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.PreferenceHelper;
import com.pelmebex.core.view.CommonDialog;
import com.pelmebex.lottery.Lottery.LotteryType;
import com.renronia.predict.view.TrendSettings;

import java.util.ArrayList;

import mango.common.navigation.FragmentSpec;
import mango.common.navigation.TabHostActivity;

public class TrendListFragment extends FragmentBase {
    /**
     * Shorter set of types; every entry here also appears in TREND_TYPES_EXTENDED, and array order
     * becomes list order.
     */
    public static final LotteryType[] TREND_TYPES_PRIMARY = AppUtil.arrayOf(new LotteryType[]{
            LotteryType.SHUANGSEQIU,
            LotteryType.DALETOU,
            LotteryType.FUCAI3D,
            LotteryType.FUCAI3DSHIJIHAO,
            LotteryType.XIN3D,
            LotteryType.QILECAI,
            LotteryType.PAILIE3,
            LotteryType.PAILIE5,
            LotteryType.QIXINGCAI,
            LotteryType.FUCAI15XUAN5,
            LotteryType.DONGFANG6JIA1,
            LotteryType.BEIJINGTICAI33XUAN7,
            LotteryType.SHANGHAITIANTIANCAIXUAN4,
            LotteryType.ZHEJIANG20XUAN5,
            LotteryType.GUANGDONG36XUAN7,
            LotteryType.GUNAGDONG26XUAN5,
            LotteryType.ZHEJIANGTICAI6JIA1});

    public static final LotteryType[] TREND_TYPES_EXTENDED = AppUtil.arrayOf(new LotteryType[]{
            LotteryType.SHUANGSEQIU,
            LotteryType.DALETOU,
            LotteryType.FUCAI3D,
            LotteryType.FUCAI3DSHIJIHAO,
            LotteryType.XIN3D,
            LotteryType.QILECAI,
            LotteryType.PAILIE3,
            LotteryType.PAILIE5,
            LotteryType.QIXINGCAI,
            LotteryType.FUCAI15XUAN5,
            LotteryType.DONGFANG6JIA1,
            LotteryType.BEIJINGTICAI33XUAN7,
            LotteryType.SHANGHAITIANTIANCAIXUAN4,
            LotteryType.ZHEJIANG20XUAN5,
            LotteryType.JIANGSUTICAI7WEISHU,
            LotteryType.ZHEJIANGTICAI6JIA1,
            LotteryType.FUJIAN36XUAN7,
            LotteryType.FUJIAN22XUAN5,
            LotteryType.FUJIAN31XUAN7,
            LotteryType.GUANGDONG36XUAN7,
            LotteryType.GUNAGDONG26XUAN5,
            LotteryType.GUANGDONGHAOCAI1,
            LotteryType.SHENZHENFENGCAI,
            LotteryType.GUANGXISHUANGCAI,
            LotteryType.HEILONGJIANG6JIA1,
            LotteryType.HEILONGJIANG22XUAN5,
            LotteryType.HEILONGJIANG36XUAN7,
            LotteryType.HEILONGJIANGP62,
            LotteryType.LIAONING35XUAN7,
            LotteryType.YANZHAOFENG20XUAN5,
            LotteryType.YANZHAOFENGPAILIE7,
            LotteryType.YANZHAOFENGPAILIE5,
            LotteryType.ZHONGYUANFENG22XUAN5,
            LotteryType.CHUTIANFENG22XUAN5,
            LotteryType.QILUFENG23XUAN5,
            LotteryType.YUNNANTIANTIANLE,
            LotteryType.XINJIANG25XUAN7,
            LotteryType.XINJIANG35XUAN7,
            LotteryType.XINJIANG18XUAN7,
            LotteryType.ANHUI25XUAN5,
            LotteryType.HAINAN4JIA1,
            LotteryType.CHONGQINGSHISHICAI,
            LotteryType.CHONGQING11XUAN5,
            LotteryType.CHONGQINGNONGCHANG,
            LotteryType.SHANGHAI11XUAN5,
            LotteryType.JIANGXI11XUAN5,
            LotteryType.JIANGXISHISHILE,
            LotteryType.CAI11YUNDUOJIN,
            LotteryType.SHANDONGQUNYINGHUI,
            LotteryType.YONGTANDUOJIN,
            LotteryType.GUANGDONG11XUAN5,
            LotteryType.GUANGDONGKUAILESHIFEN,
            LotteryType.GUANGXIKUAILESHIFEN,
            LotteryType.GUANGXIKUAI3,
            LotteryType.HUNANKUAILESHIFEN,
            LotteryType.HAINAN8XUAN3,
            LotteryType.JILINXINKUAI3,
            LotteryType.JIANGSULAOKUAI3
    });

    /**
     * Opens this fragment in TabHostActivity with the given types, keeping their order.
     */
    public static final void openTrendList(Context context, LotteryType[] types) {
        TabHostActivity.startWithFragment(context, TrendListFragment.class, createArguments(types));
    }

    /**
     * Stores enum names so the types fit a String list in the Bundle; onCreateView maps them back
     * with valueOf, which throws for a name that is not a LotteryType constant.
     */
    public static final Bundle createArguments(LotteryType[] types) {
        Bundle args = new Bundle();
        ArrayList<String> typeNames = new ArrayList<>(types.length);
        for (LotteryType type : types) {
            typeNames.add(type.name());
        }
        args.putStringArrayList("types", typeNames);
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.list_page_trend, container, false);

        setupTitle(root, "");

        Bundle args = getArguments();
        // A missing "types" entry gives null and fails in the loop below.
        ArrayList<String> typeNames = args.getStringArrayList("types");

        ArrayList<LotteryType> types = new ArrayList<>();
        for (String typeName : typeNames) {
            types.add(LotteryType.valueOf(typeName));
        }
        TrendTypeAdapter adapter = new TrendTypeAdapter(types);
        ListView trendList = (ListView) root.findViewById(R.id.list);
        trendList.setAdapter(adapter);
        return root;
    }

    /**
     * Logs a tracking event with the shown name, then starts TrendFragment with the type's code
     * plus the chart group and title read from TrendSettings, which the caller must already have
     * set to the chosen rule.
     */
    public void openTrend(LotteryType type, String fullName) {
        CommonBase.trackEvent("ZOUSHITU_MINGCHENG", "title", fullName, getActivity());
        TrendSettings.getInstance().setGameType(type);
        TabHostActivity.startWithFragmentSpec(getActivity(), new FragmentSpec(TrendFragment.class).putString("lottery_key", TrendUtil.getCode(type))
                .putString("trend_group", TrendSettings.getInstance().getChartType().type.name()).putString("title", TrendSettings.getInstance().getChartType().text));
    }

    public void openTrendWithTip(final LotteryType type, TrendUtil.TrendRule chartType, final String fullName) {
        // One flag per rule text, so rules with the same text share the flag.
        final String pref_id = "key_trend_list_des_prefix_" + chartType.text;
        // After the first time, the trend opens straight away.
        if (PreferenceHelper.getInstance().getBooleanOrDefault(pref_id, false)) {
            openTrend(type, fullName);
        } else {
            // The dialog body describes the chart type currently in TrendSettings, which the click
            // handler set to this rule.
            String chartDisplayName = TrendUtil.describe(TrendSettings.getInstance().getChartType().type);
            // The trend opens only when the dialog is dismissed.
            CommonDialog.showDialog(getActivity(), chartType.text, chartDisplayName, "", true)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    openTrend(type, fullName);
                }
            });
            // The flag is written as soon as the dialog is shown, so the tip does not return even
            // if the dialog is left without opening the trend.
            PreferenceHelper.getInstance().putBoolean(pref_id, true);
        }
    }

    /**
     * Shows one row per type from the list built in onCreateView.
     */
    class TrendTypeAdapter extends BaseAdapter {
        ArrayList<LotteryType> types;

        TrendTypeAdapter(ArrayList<LotteryType> types) {
            this.types = types;
        }

        @Override
        public int getCount() {
            return types.size();
        }

        @Override
        public Object getItem(int position) {
            return types.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.grasp_list_trend_item, parent, false);
            }

            final LotteryType type = types.get(position);
            final TrendUtil.LotteryConfig2 config = TrendUtil.getConfig(type);

            TrendListItemView itemView = (TrendListItemView) convertView.findViewById(R.id.featureview);
            // A recycled row still holds the previous type's icon, title and rule buttons, so both
            // clearing calls run before rebuilding.
            itemView.removeAllViews();
            itemView.clearViews();

            // A sequence of 0 falls back to the default icon; any other value is used as the
            // drawable resource id.
            int iconId = config.sequence == 0 ? R.drawable.ic_lottery_default : config.sequence;
            ImageView iconView = (ImageView) LayoutInflater.from(context).inflate(R.layout.image_simple, itemView, false);
            iconView.setBackgroundResource(iconId);
            itemView.setIcon(iconView);

            TextView titleView = new TextView(getActivity());
            titleView.setText(config.name);
            titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            titleView.setTextSize(24.0f);
            titleView.setTextColor(Color.parseColor("#ff2a2a2a"));
            itemView.setTitle(titleView);

            // One button per rule in the config, in its list order.
            for (int i = 0; i < config.rules.size(); i++) {
                final TrendUtil.TrendRule rule = config.rules.get(i);
                TextView textView = new TextView(getActivity());
                // Joins lottery name and rule text, e.g. name "A" with rule "B" gives "A-B    "
                // with the same trailing spaces as the button label; openTrend logs this value.
                final String fullName = config.name + "-" + rule.text + "    ";
                textView.setText(rule.text + "    ");
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(Color.WHITE);
                textView.setTextSize(20.0f);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Must come first: openTrendWithTip and openTrend read the chart type back
                        // from TrendSettings.
                        TrendSettings.getInstance().setChartType(rule);
                        openTrendWithTip(type, rule, fullName);
                    }
                });
                textView.setGravity(Gravity.CENTER);
                textView.setBackgroundResource(R.drawable.feature_btn_bg);
                itemView.addViews(textView);
            }

            // 30dp on each side, converted to pixels for this screen.
            int padding = NumberUtils.dpToPx(context, 30.0f);
            itemView.setPadding(padding, padding, padding, padding);
            return convertView;
        }
    }
}
