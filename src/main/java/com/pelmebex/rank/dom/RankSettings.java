/*
 * Mutable state for a rank or prediction screen: display texts, flags, a page index, predicted
 * items, payment facts and issue navigation.
 */
package com.pelmebex.rank.dom;

import java.util.ArrayList;

public class RankSettings {
    public String title;
    public String subtitle;
    public String imageUrl;
    public double score = -1d;
    /**
     * Declared volatile so a token written on one thread is seen by reads on another.
     */
    public volatile String token;
    public boolean autoRefresh = true;
    public boolean showTips = true;
    public ArrayList<PredictItem> items = new ArrayList<PredictItem>();
    public boolean dirty = false;
    public int page = 0;
    public boolean locked = false;
    public double weight = 0.0d;
    // 付费页：价格、是否已付、兑换码、彩币余额
    public double price;
    public boolean paid;
    public boolean canUseExchangeCode;
    public int remainExchangeCode;
    public double balance;
    public boolean balanceEnough;
    // 预测页：期号、号码、前后页
    public String issue;
    public String number;
    public String next;
    public String previous;
}
