package com.pelmebex.core.datahandler;

import com.pelmebex.core.R;
import com.pelmebex.core.util.ItemConfig;

import java.util.ArrayList;
import java.util.HashMap;

import mango.common.navigation.campaign.CampaignChannel;

/**
 * The app's build settings: backend hosts (runtime settings, SysInfoFragment changes them),
 * static web and upload prefixes, texts of the More page and the toolbox menu.
 */
public class AppConfig {

    private static AppConfig instance = new AppConfig();

    public static AppConfig getInstance() {
        return instance;
    }

    // 服务器地址
    public String s0Host = "s0.example";
    public String userHost = "user.example";
    public String tradeHost = "trade.example";
    public String apiHost = "api.example";
    public String pushHost = "push.example";

    // 静态页面和上传图片的地址前缀
    public String staticBaseUrl = "http://cdn.example/static/lottery";
    public String pushUrl = "http://img.example/";

    // 彩种配置的缓存时间
    public long cacheTimeoutMs = 30 * 60 * 1000L;

    // 图片是否取webp格式
    public boolean defaultEnabled = true;
    public String browserName = "DoubleBall";

    // 打赏金额
    public int[] betMultiples = {1, 5, 10, 20, 50, 100};

    // 更多页面
    public String supportText = "给我们评分";
    public String rateMessage = "喜欢就给个好评吧";
    public String weixinAccountName = "关注微信公众号";
    public String slogan = "双色球开奖走势";
    public String appName = "双色球";
    public String accountName = "shuangseqiu";
    public boolean featureEnabled = true;
    public String communityGroupName = "加入QQ交流群";
    public String shareText = "QQ群：";
    public String qqGroup = "123456789";
    public String secretKey = "";
    public HashMap<String, CampaignChannel> campaignChannels = new HashMap<String, CampaignChannel>();

    // 工具箱
    public ArrayList<ItemConfig> menuItems = new ArrayList<ItemConfig>();

    private AppConfig() {
        menuItems.add(new ItemConfig(1, "开奖直播", "每期开奖与电视同步直播", R.drawable.ic_kaijiangzhibo, "s://kaijiangzhibo"));
        menuItems.add(new ItemConfig(3, "号码推荐", "专家精选号码", R.drawable.ic_haomatuijian, "s://haomatuijian"));
        menuItems.add(new ItemConfig(6, "彩票学堂", "各个彩种玩法说明", R.drawable.ic_caipiaoxuetang, "s://xuetang"));
        menuItems.add(new ItemConfig(14, "九转连环图", "大奖的藏机图，悟透包中大奖", R.drawable.ic_jiuzhuanwuhuan, "s://jiuzhuan"));
        menuItems.add(new ItemConfig(15, "号码查询大师", "看看多少人也在关注你的号码", R.drawable.ic_nums_search, "s://haomachaxun"));
    }
}
