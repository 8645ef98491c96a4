/*
 * Backs a ListView for choosing which lottery types to follow. The item list mixes section
 * headers, a divider marker and lottery entries, and getItemViewType maps them to three row
 * layouts. Lottery rows show the lottery name and an add or delete icon that reflects whether its
 * code is in the PersistentStringList. Tapping the icon adds or removes the code there and swaps
 * the icon in place without refreshing the list. setAttentionManager has to be called before any
 * lottery row is bound.
 */
package com.pelmebex.common.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmebex.common.lotteryopen.LotteryItem;
import com.pelmebex.common.lotteryopen.PersistentStringList;
import com.pelmebex.common.lotteryopen.SectionItem;
import com.pelmebex.core.AppResources;

import java.util.ArrayList;

public class LotteryAttentionAdapter extends BaseAdapter {


    /**
     * A raw list holding SectionItem objects, the divider marker and LotteryItem objects in
     * display order.
     */
    private ArrayList items = new ArrayList();

    public void setAttentionManager(PersistentStringList attentionManager) {
        this.attentionManager = attentionManager;
    }

    private PersistentStringList attentionManager;

    /**
     * A null list is ignored, and the current items stay shown.
     */
    public void setItems(ArrayList items) {
        if (items != null) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Because getViewTypeCount reports three types, the ListView only hands back a convertView
        // inflated for the same type. Each branch can therefore reuse it without checking its
        // layout.
        if (getItemViewType(position) == 1) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        AppResources.LayoutRes.list_entry_lottery_key_section, parent, false);
            }
            SectionItem item = (SectionItem) getItem(position);
            TextView sectionName = (TextView) convertView.findViewById(AppResources.IdRes.section_name);
            sectionName.setText(item.title);


        } else if (getItemViewType(position) == 2) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        AppResources.LayoutRes.list_entry_divider, parent, false);
            }
        } else {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        AppResources.LayoutRes.list_entry_lottery_key_add, parent, false);
            }
            // Rows of type 0 that are not LotteryItem get the add layout but are left unbound.
            if (getItem(position) instanceof LotteryItem) {
                LotteryItem item = (LotteryItem) getItem(position);
                final String key = item.latestResult.config.lotteryCode;
                final String displayName = item.latestResult.config.lotteryName;
                TextView name = (TextView) convertView.findViewById(AppResources.IdRes.key_name);
                name.setText(displayName);

                final ImageView operation = (ImageView) convertView.findViewById(AppResources.IdRes.key_operation);

                // indexOfItem returns -1 when the code is not followed, which shows the add icon;
                // any other index shows the delete icon.
                operation.setImageResource(attentionManager.indexOfItem(key) == -1 ? AppResources.DrawableRes.icon_attention_add : AppResources.DrawableRes.icon_attention_delete);

                operation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Membership is checked again on each click instead of being kept from
                        // bind time, so every tap flips the current state even if the row was not
                        // rebound.
                        int index = attentionManager.indexOfItem(key);
                        if (index != -1) {
                            attentionManager.removeAt(index);
                            operation.setImageResource(AppResources.DrawableRes.icon_attention_add);
                        } else {
                            attentionManager.addItem(key, 1);
                            operation.setImageResource(AppResources.DrawableRes.icon_attention_delete);
                        }
                    }
                });

            }
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // The divider is matched by reference to LotteryItemByCategoryAdapter.DIVIDER_MARKER, so
        // an equal but different object is treated as type 0.
        return getItem(position) instanceof SectionItem ? 1 : (getItem(position) == LotteryItemByCategoryAdapter.DIVIDER_MARKER ? 2 : 0);
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }
}
