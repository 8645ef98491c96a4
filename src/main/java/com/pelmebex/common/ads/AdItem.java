package com.pelmebex.common.ads;

import java.io.Serializable;
import java.util.List;

/**
 * 一条广告配置（v7/config/ad 的 item，JS download 命令，推送广告）
 */
public class AdItem implements Serializable {
    public int id;
    public String title;
    public String description;
    // 点击方式：apk、url、url_browser_sys、android_market、custom、weixin；闪屏与信息流中为数字渠道码
    public String type;
    public String url;
    public String link;
    public String imageUrl;
    public String iconUrl;
    public String logoUrl;
    public String closeImageUrl;
    public String packageName;
    public String appName;
    public String promptType;
    public String confirmTitle;
    public String dialogMessage;
    public List<String> markets;
    public int position = -1;
    public int duration;
}
