/*
 * Builds a tabbed news screen whose tabs are described by a Bundle that createArguments produces
 * from a lottery code. Each tab is stored under the keys "0", "1" and so on as a String array of
 * category number, filter code and title. getPageTitles reads the titles back, and createPageView
 * turns one entry into a NewsListView query.
 */
package com.pelmebex.common.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.core.view.list.NewsListView;
import com.pelmebex.lottery.Lottery;

import java.util.ArrayList;
import java.util.List;

public class NewsFragment extends AbstractTabbedFragment {
    private static String[] tabTitles = new String[] {"预测推荐", "中奖故事", "新闻资讯", "选号技巧"};
	
	public static Bundle createArguments(String strLotteryCode) {
		// The filter stays "all" unless the code matches one of the seven listed lotteries.
		// strLotteryCode must not be null, because equals is called on it.
		List<String[]> config = new ArrayList<String[]>(4);
		String strFilterCode = "all";
		if(strLotteryCode.equals(TrendUtil.getCode(Lottery.LotteryType.SHUANGSEQIU)) ||
			strLotteryCode.equals(TrendUtil.getCode(Lottery.LotteryType.DALETOU)) ||
			strLotteryCode.equals(TrendUtil.getCode(Lottery.LotteryType.FUCAI3D)) ||
			strLotteryCode.equals(TrendUtil.getCode(Lottery.LotteryType.QILECAI)) ||
			strLotteryCode.equals(TrendUtil.getCode(Lottery.LotteryType.QIXINGCAI)) ||
			strLotteryCode.equals(TrendUtil.getCode(Lottery.LotteryType.PAILIE3)) ||
			strLotteryCode.equals(TrendUtil.getCode(Lottery.LotteryType.PAILIE5))
			) {
			strFilterCode = strLotteryCode;
		}
		config.add(new String[] { "3", strFilterCode , "预测推荐"});
		config.add(new String[] { "2", strFilterCode , "中奖故事"});
		config.add(new String[] { "1", strFilterCode , "新闻资讯"});
		// Only SHUANGSEQIU and FUCAI3D get a fourth tab with category 4. For example, the FUCAI3D
		// code yields the keys "0" to "3", while an unlisted code yields three tabs filtered by
		// "all". Because tabTitles is static, the last call decides the titles for fragments that
		// have no arguments.
		if(strLotteryCode.equals(TrendUtil.getCode(Lottery.LotteryType.SHUANGSEQIU)) ||
				 strLotteryCode.equals(TrendUtil.getCode(Lottery.LotteryType.FUCAI3D))) {
			config.add(new String[] { "4", strFilterCode , "选号技巧"});
			// tabTitles is static and only used by fragments without arguments; titles are
			// otherwise read from each fragment's own Bundle entries.
			NewsFragment.tabTitles = new String[] {"预测推荐", "中奖故事", "新闻资讯", "选号技巧"};
		} else {
			NewsFragment.tabTitles = new String[] {"预测推荐", "中奖故事", "新闻资讯"};
		}	
		
		Bundle b = new Bundle();
		for(int i=0; i<config.size(); ++i) {
			b.putStringArray(String.valueOf(i), config.get(i));
		}
		return b;
	}

    @Override
    public String[] getPageTitles() {
        Bundle args = this.getArguments();
        if (args == null) {
            return tabTitles;
        }
        List<String> titles = new ArrayList<String>();
        // Stops at the first missing key, so the keys must run consecutively from "0", as
        // createArguments writes them.
        for (int i = 0; args.containsKey(String.valueOf(i)); ++i) {
            titles.add(args.getStringArray(String.valueOf(i))[2]);
        }
        return titles.toArray(new String[titles.size()]);
    }

	@Override
	public String getPageName() {
		return "news";
	}

	@Override
	public String getPageKey() {
		return "news";
	}

	@Override
	public String getTitle() {
		return "预测 ● 技巧";
	}

	@Override
	public View createPageView(ViewGroup container, int position) {
		Context context = container.getContext();
		NewsListView list = new NewsListView(context);
		// There is no null check here, so this page needs the Bundle from createArguments, and
		// config[0] must parse as an integer.
		String[] config = this.getArguments().getStringArray(String.valueOf(position));
		list.setQuery(Integer.valueOf(config[0]), config[1],config[2]);
		list.refresh();
		list.setErrorHandler(null);
		return list;
	}

	@Override
	public boolean useImmersiveLayout() {
		return true;
	}

}
