/*
 * Shows a list of chosen lottery bets, each labelled with its bet type and drawn as a row of red
 * and blue balls parsed from a string. splitSegments cuts that string into up to four
 * comma-separated groups. Two main groups come before the plus sign and two special groups after
 * it, and each pair is split by an ampersand. getView draws main groups as red balls and special
 * groups as blue ones, with gray plus signs between groups. Each row's delete icon removes its bet
 * from the shared list and refreshes the list.
 */
package com.pelmebex.common.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmebex.common.util.NumberUtils;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.domain.FilterChoiceBean;
import com.pelmebex.core.view.NumberView;
import com.pelmebex.core.view.NumsView;

import java.util.ArrayList;

public class ListChoiceAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<FilterChoiceBean> choices;
    private int ballTextSize;

    public ListChoiceAdapter(FragmentActivity context, ArrayList<FilterChoiceBean> choices) {
        this.context = context;
        this.choices = choices;
        // 15dp in pixels, used as the ball text size.
        ballTextSize = NumberUtils.dpToPx(context, 15.0F);
    }

    @Override
    public int getCount() {
        return choices.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        ListChoiceViewHolder holder;

        if (view == null) {
            view = LayoutInflater.from(context).inflate(AppResources.LayoutRes.item_listchoice_layout, null, false);
            holder = new ListChoiceViewHolder();
            holder.numsView = (NumsView) view.findViewById(AppResources.IdRes.numsview);
            holder.icon = (ImageView) view.findViewById(AppResources.IdRes.img_btn_listcon);
            holder.name = (TextView) view.findViewById(AppResources.IdRes.tv_name);
            // The numbers view lays out seven balls per line.
            holder.numsView.columns = 7;
            view.setTag(holder);
        } else {
            holder = (ListChoiceViewHolder) view.getTag();
        }

        int type = choices.get(position).getType();
        // Type 0 gets the single-bet label, 1 the multiple label, and any other value the 胆拖
        // label. Type 2 also decides whether plus signs separate the special groups below.
        holder.name.setText(type == 0 ? "单注" : type == 1 ? "复式" : "胆拖");
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the value captured at bind time. After notifyDataSetChanged the rows
                // rebind, so the following rows get new positions and new listeners.
                choices.remove(position);
                notifyDataSetChanged();
            }
        });


        String nums = choices.get(position).getNums();

        String[] mainNums1 = splitSegments(1, nums);
        String[] mainNums2 = splitSegments(2, nums);
        String[] specialNums1 = splitSegments(3, nums);
        String[] specialNums2 = splitSegments(4, nums);
        // A recycled row still holds the previous bet's balls, so they are cleared before the new
        // ones are added.
        holder.numsView.removeAllViews();

        for (int i = 0; i < mainNums1.length; i++) {
            holder.numsView.addNumbers(new NumberView[]{createRedBall(mainNums1[i], true)});
        }
        // A plus sign always separates the two main groups. Between the main and special groups it
        // appears only for type 2.
        if (mainNums2.length > 0) {
            holder.numsView.addNumbers(new NumberView[]{(NumberView.createGray(context, "+"))});
            for (int i = 0; i < mainNums2.length; i++) {
                holder.numsView.addNumbers(new NumberView[]{createRedBall(mainNums2[i], true)});
            }
        }
        if (specialNums1.length > 0) {
            if (type == 2) {
                holder.numsView.addNumbers(new NumberView[]{(NumberView.createGray(context, "+"))});
            }
            for (int i = 0; i < specialNums1.length; i++) {
                holder.numsView.addNumbers(new NumberView[]{createBlueBall(specialNums1[i], true)});
            }
        }
        if (specialNums2.length > 0) {
            if (type == 2) {
                holder.numsView.addNumbers(new NumberView[]{(NumberView.createGray(context, "+"))});
            }
            for (int i = 0; i < specialNums2.length; i++) {
                holder.numsView.addNumbers(new NumberView[]{createBlueBall(specialNums2[i], true)});
            }
        }

        // The balls are made non-clickable so they only display numbers and do not take taps.
        for (int i = 0; i < holder.numsView.getChildCount(); i++) {
            holder.numsView.getChildAt(i).setClickable(false);
        }
        return view;
    }

    static class ListChoiceViewHolder {
        NumsView numsView;
        ImageView icon;
        TextView name;
    }

    /**
     * position picks the group: 1 and 2 are the first and second main groups, 3 and 4 the first
     * and second special groups. Any other value, or a missing or empty group, returns an empty
     * array. For example, 01,02&03+04&05 gives 01 and 02 for 1, 03 for 2, 04 for 3 and 05 for 4,
     * while 01,02+04 gives an empty array for 2 and 4.
     */
    public String[] splitSegments(int position, String num) {
        String[] mainParts = new String[0];
        String[] specialParts = new String[0];
        // The plus is escaped because split takes a regex. Trailing empty pieces are dropped, so
        // 01,02+ leaves no special part. A leading plus gives an empty main part, which the
        // isEmpty checks then skip.
        String[] split = num.split("\\+");
        String mainNum = split.length > 0 ? split[0] : null;
        String specialNum = split.length > 1 ? split[1] : null;
        if (!TextUtils.isEmpty(mainNum)) {
            mainParts = mainNum.split("&");
        }
        if (!TextUtils.isEmpty(specialNum)) {
            specialParts = specialNum.split("&");
        }

        String mainFirst = mainParts.length > 0 ? mainParts[0] : null;
        String mainSecond = mainParts.length > 1 ? mainParts[1] : null;
        String specialFirst = specialParts.length > 0 ? specialParts[0] : null;
        String specialSecond = specialParts.length > 1 ? specialParts[1] : null;

        if (position == 1) {
            if (!TextUtils.isEmpty(mainFirst)) return mainFirst.split(",");
        } else if (position == 2) {
            if (!TextUtils.isEmpty(mainSecond)) return mainSecond.split(",");
        } else if (position == 3) {
            if (!TextUtils.isEmpty(specialFirst)) return specialFirst.split(",");
        } else if (position == 4) {
            if (!TextUtils.isEmpty(specialSecond)) return specialSecond.split(",");
        }

        return new String[0];
    }

    /**
     * Red and blue balls share the text size, the 0.84 scale and a visible ring; they differ only
     * in their colors.
     */
    private NumberView createRedBall(String number, boolean pureNum) {
        NumberView view = NumberView.createRed(context, number, pureNum);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, ballTextSize);
        view.textSizeScale = 0.84f;
        view.normalBgColor = Color.parseColor("#fae9ec");
        view.unselectedTextColor = Color.parseColor("#d81e36");
        view.ringColor = Color.parseColor("#fccdd0");
        view.showRing = true;
        return view;
    }

    private NumberView createBlueBall(String number, boolean pureNum) {
        NumberView view = NumberView.createBlue(context, number, pureNum);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, ballTextSize);
        view.textSizeScale = 0.84f;
        view.normalBgColor = Color.parseColor("#e7f3fa");
        view.unselectedTextColor = Color.parseColor("#1e7fd9");
        view.ringColor = Color.parseColor("#abcce8");
        view.showRing = true;
        return view;
    }
}
