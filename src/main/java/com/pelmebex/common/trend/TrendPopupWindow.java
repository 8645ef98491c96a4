/*
 * Holds static display names and request keys for lotteries, pay types and sort orders, and shows
 * a help dialog or closes itself on button clicks. Each name array has the same length as its key
 * array (5, 2 and 4), so one index addresses both.
 */
package com.pelmebex.common.trend;

import android.view.View;
import android.widget.PopupWindow;

import com.pelmebex.common.util.DialogHelper;
import com.pelmebex.core.AppResources;

public class TrendPopupWindow extends PopupWindow implements View.OnClickListener{
    public static String[] lotteryKeys =
            new String[]{"shuangseqiu", "daletou", "fucai3d", "pailie3", "qilecai"};

    public static String[] lotteryNames =
            new String[]{"双色球", "大乐透", "福彩3D", "排列3", "七乐彩"};

    public static String[] payTypeNames =
            new String[]{"收费专家", "免费专家"};

    public static String[] payTypeKeys =
            new String[]{"paid", "free"};

    public static String[] sortNames =
            new String[]{"最近中率", "最近连中", "排名变化", "查看次数"};

    public static String[] sortKeys =
            new String[]{"recent_result", "recent_hit", "rank_change", "views"};

    /**
     * Clicks from a view with any other id do nothing.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == AppResources.IdRes.rank_des_btn)
            DialogHelper.showPredictionHelpDialog(view.getContext());
        else if (id == AppResources.IdRes.ok_btn)
            dismiss();
    }
}
