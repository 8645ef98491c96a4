/*
 * Sets up the app's main tabbed screen. The activity turns gesture handling off after its base
 * creation. getDefaultSpec describes the host and its five tabs, each made by copying one shared
 * FragmentSpec template and giving it its own subtitle, icon, fragment class and arguments. The
 * tools tab receives the list from setupViews as a serializable argument, so that list is built
 * while the spec is assembled.
 */
package com.renronia.predict;

import android.os.Bundle;

import com.pelmebex.common.fragment.CommunityFragment;
import com.pelmebex.common.fragment.LotteryHomeFragment;
import com.pelmebex.common.fragment.ToolCaseFragment;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.core.util.ItemConfig;
import com.pelmebex.core.util.SysInfo;
import com.pelmebex.lottery.Lottery;
import com.pelmebex.rank.RankLandingFragment;

import java.util.ArrayList;

import mango.common.navigation.FragmentSpec;
import mango.common.navigation.HostActivitySpec;
import mango.common.navigation.TabHostActivity;

public class MainActivity extends TabHostActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setEnableGesture(false);
    }

    @Override
    protected HostActivitySpec getDefaultSpec() {
        // These set static SysInfo flags, so they apply to the whole process rather than just this
        // spec, and they are set again every time the spec is built.
        SysInfo.supportsDoubleColor = true;
        SysInfo.showMyNumsScore = true;

        HostActivitySpec spec = new HostActivitySpec("yckexue");
        spec.title = getResources().getString(R.string.app_name);
        spec.backButtonHidden = true;
        spec.headerVisible = false;
        spec.tabPlacement = 3;
        spec.tabScrollable = true;
        spec.fragmentCached = true;

        // Template shared by every tab. Each tab calls copy() before changing it, so one tab's
        // subtitle, icon or arguments do not leak into the next, while every tab still inherits
        // addToBackStack true.
        FragmentSpec fragmentSpec = new FragmentSpec().setAddToBackStack(true);
        // Tabs go into fragmentSpecs in this order, and that list order is what the host receives.
        // Every tab turns animation off and passes its drawable selector through setContainerId.
        spec.fragmentSpecs.add(fragmentSpec.copy().setSubtitle("预测").setAnimated(false).setContainerId(R.drawable.tab1_selector).setClassName(ProbabilityPredictFragment.class));
        // The results tab gets the SHUANGSEQIU code from TrendUtil under the order argument, along
        // with logo set to true.
        spec.fragmentSpecs.add(fragmentSpec.copy().setSubtitle("开奖").putString("order", TrendUtil.getCode(Lottery.LotteryType.SHUANGSEQIU)).
                putBoolean("logo", true).setAnimated(false).setContainerId(R.drawable.tab4_selector).setClassName(LotteryHomeFragment.class));
        // Unlike the results and tools tabs, the ranking tab names its lottery with a literal
        // string under belong_model rather than through TrendUtil.getCode.
        spec.fragmentSpecs.add(fragmentSpec.copy().setSubtitle("排行榜").setAnimated(false).setContainerId(R.drawable.tab2_selector).putString("belong_model", "shuangseqiu").setClassName(RankLandingFragment.class));

        spec.fragmentSpecs.add(fragmentSpec.copy().setSubtitle("社区").setAnimated(false).setContainerId(R.drawable.ic_tab_shequ).setClassName(CommunityFragment.class));

        // setupViews is called here, so a fresh tool list is built each time getDefaultSpec runs.
        // It reaches ToolCaseFragment under tool_case_data, together with the lottery code under
        // lotterykey.
        spec.fragmentSpecs.add(fragmentSpec.copy().setSubtitle("工具").setClassName(ToolCaseFragment.class).
                setContainerId(R.drawable.tab5_selector).putString("lotterykey", TrendUtil.getCode(Lottery.LotteryType.SHUANGSEQIU)).
                putSerializable("tool_case_data", setupViews()).setAnimated(false));

        return spec;
    }

    public ArrayList<ItemConfig> setupViews() {
        ArrayList<ItemConfig> arrayList = new ArrayList<ItemConfig>();

        arrayList.add(new ItemConfig(3, "号码推荐", "专家精选号码", R.drawable.ic_haomatuijian, "s://haomatuijian"));
        arrayList.add(new ItemConfig(1,
                "开奖直播", "每期开奖与电视同步直播", R.drawable.ic_kaijiangzhibo, "s://kaijiangzhibo"));
        arrayList.add(new ItemConfig(4,
                "号码热度", "查询号码有多少人买", R.drawable.ic_qingxiang,
                "http://app-portal.example/static/lottery/heat/betheat.html?key=shuangseqiu"));
        arrayList.add(new ItemConfig(7,
                "个人中心", "在星辰的个人空间", R.drawable.ic_gerenzhongxin, "s://gerenzhongxin"));
        arrayList.add(new ItemConfig(9,
                "走势图", "走势图大全", R.drawable.ic_zoushi, "s://zoushitu"));
        arrayList.add(new ItemConfig(5,
                "选号缩水", "胆拖，复式，缩水过滤", R.drawable.ic_predictnums, "s://xuanhaosuoshui"));
        arrayList.add(new ItemConfig(9,
                "号码DNA", "分析号码的DNA",
                R.drawable.ic_dna, "s://haomadna"));
        arrayList.add(new ItemConfig(5,
                "奖金计算", "算算中了多少钱",
                R.drawable.ic_jiangjinjisuan, "s://jiangjinjisuanqi"));

        arrayList.add(new ItemConfig(21,
                "开奖视频直播", "福彩视频开奖直播",
                R.drawable.ic_shipin_zhibo,
                "http://m.zhcw.com/kaijiang/live.jsp"));
        arrayList.add(new ItemConfig(6,
                "彩票学堂", "各个彩种玩法说明",
                R.drawable.ic_caipiaoxuetang,
                "s://xuetang"));
        arrayList.add(new ItemConfig(14,
                "九转连环图", "大奖的藏机图，悟透包中大奖",
                R.drawable.ic_jiuzhuanwuhuan,
                "s://jiuzhuan"));
        arrayList.add(new ItemConfig(18,
                "资讯技巧", "预测 技巧 资讯",
                R.drawable.ic_news,
                "s://zixunjiqiao"));

        arrayList.add(new ItemConfig(13,
                "各省派奖", "看看哪个省最牛X",
                R.drawable.ic_china_map,
                "http://s1.app-portal.example/static/shuangseqiu_provide_win.html"));
        arrayList.add(new ItemConfig(10,
                "身边彩票站", "使用两次才能定位哦",
                R.drawable.ic_dingwei,
                "http://app-portal.example/lbs.html"));
        arrayList.add(new ItemConfig(15,
                "号码查询大师", "看看多少人也在关注你的号码",
                R.drawable.ic_nums_search,
                "s://haomachaxun"));
        arrayList.add(new ItemConfig(20,
                "号码库", "选号走势保存的号码",
                R.drawable.ic_nums,
                "s://haomaku"));
        return arrayList;
    }
}
