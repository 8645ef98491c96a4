/*
 * Shows lottery keys in a grid under their display names, with the selected key colored red and
 * the rest black. Tapping a cell makes its key the selection, redraws the grid, and passes the
 * view and position to the click listener given at construction.
 */
package com.pelmebex.common.adapter;

import android.content.Context;
import android.view.View;

import com.pelmebex.common.adapter.base.BaseViewHolder;
import com.pelmebex.common.adapter.base.SimpleRecyclerAdapter;
import com.pelmebex.core.AppResources;

import java.util.List;

public class LotteryKeyGridAdapter extends SimpleRecyclerAdapter<String> {

    private List<String> keys;
    /**
     * This must not be null, since every bind calls equals on it. It starts as the constructor
     * value and changes on each tap.
     */
    private String selectedKey;
    private Context context;

    private SimpleRecyclerAdapter.OnItemClickListener clickListener;

    public LotteryKeyGridAdapter(Context context, List<String> keys, String selectedKey, SimpleRecyclerAdapter.OnItemClickListener clickListener) {
        super(context, keys);
        this.keys = keys;
        this.selectedKey = selectedKey;
        this.context = context;
        this.clickListener = clickListener;
    }


    @Override
    public int getLayoutId(int viewType) {
        return AppResources.LayoutRes.item_lotterykeygrid;
    }

    @Override
    public void convert(final BaseViewHolder holder, final int position, String key) {
        holder.setText2(AppResources.IdRes.name, getDisplayName(keys.get(position)));
        if (selectedKey.equals(keys.get(position))) {
            holder.setTextColor2(AppResources.IdRes.name, context.getResources().getColor(AppResources.ColorRes.color_d81e36));
        } else {
            holder.setTextColor2(AppResources.IdRes.name, context.getResources().getColor(AppResources.ColorRes.black2));

        }

        holder.getRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // notifyDataSetChanged rebinds all cells, so the previously selected one turns
                // back to black. The tapped cell is also colored right away rather than waiting
                // for its rebind.
                selectedKey = keys.get(position);
                notifyDataSetChanged();
                holder.setTextColor2(AppResources.IdRes.name, context.getResources().getColor(AppResources.ColorRes.color_d81e36));
                clickListener.onItemClick(view, position);
            }
        });


    }

    /**
     * Maps the five known keys to their Chinese names; any other key returns an empty string and
     * leaves the cell's name blank.
     */
    public String getDisplayName(String key) {
        if (key.equals("shuangseqiu")) {
            return "双色球";
        } else if (key.equals("daletou")) {
            return "大乐透";
        } else if (key.equals("fucai3d")) {
            return "福彩3d";
        } else if (key.equals("pailie3")) {
            return "排列3";
        } else if (key.equals("qilecai")) {
            return "七乐彩";
        }else{
            return "";
        }
    }
}
