/*
 * Feeds a ListView with one row per predicted item of a lottery. setItems swaps the backing list
 * and refreshes the view. getView reuses or inflates a row and fills in the category name and
 * tags. It then renders the predicted numbers as HTML through formatPrediction so that hit numbers
 * stand out. Rows report themselves as disabled, so they take no clicks.
 */
package com.pelmebex.rank.predictiondetail;

import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelmebex.core.AppResources;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.rank.dom.PredictItem;

import java.util.ArrayList;
import java.util.HashSet;

public class PredictionAdapter extends BaseAdapter {
    /**
     * Starts empty, so getCount returns 0 before setItems is first called.
     */
    private ArrayList<PredictItem> items = new ArrayList<PredictItem>(0);
    private String lotteryKey;
    private String selectedId;

    public void setItems(ArrayList<PredictItem> items, String lotteryKey) {
        // The caller's list is kept by reference, so later changes to it show up after the next
        // refresh.
        this.items = items;
        this.lotteryKey = lotteryKey;
        notifyDataSetChanged();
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
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(AppResources.LayoutRes.fragment_prediction_detail_entry, parent, false);
        }

        PredictItem item = (PredictItem) getItem(position);
        AppUtil.setTextIfNotEmpty(convertView.findViewById(AppResources.IdRes.title), item.category.name);
        View tagView = convertView.findViewById(AppResources.IdRes.tags);

        // Empty or null tags hide the tag view with GONE so it takes no space; otherwise the text
        // is set and the view shown.
        if (TextUtils.isEmpty(item.tags)) {
            AppUtil.setVisibilityAll(View.GONE, tagView);
        } else {
            AppUtil.setTextIfNotEmpty(tagView, item.tags);
            AppUtil.setVisibilityAll(View.VISIBLE, tagView);
        }

        ((TextView) convertView.findViewById(AppResources.IdRes.prediction)).setText(Html.fromHtml(formatPrediction(item, lotteryKey)));

        // When selectedId is null it never matches, so every row gets color 0, which is
        // transparent.
        if (item.id.equals(selectedId)) {
            convertView.setBackgroundColor(-52);
        } else {
            convertView.setBackgroundColor(0);
        }

        convertView.setTag(position);
        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    // Joins the predicted numbers with spaces, marking those that were hit in bold red
    private static String formatPrediction(PredictItem item, String lotteryType) {
        String pr = item.numbers;
        String hits = item.hitNumbers;
        String predict;
        // With no hits, commas just become spaces: "01,05,12" gives "01 05 12".
        if (TextUtils.isEmpty(hits)) {
            predict = pr.replace(',', ' ');
        } else {
            StringBuilder sb = new StringBuilder();

            String[] prs = pr.split(",");
            String[] hs = hits.split(",");
            // A set gives constant-time lookups and ignores duplicate hits.
            HashSet<String> hitsSet = new HashSet<String>(hs.length);
            for (String h : hs) {
                hitsSet.add(h);
            }
            for (String p : prs) {
                if (hitsSet.contains(p)) {
                    sb.append("<font color='red'><b>").append(p).append("</b></font> ");
                } else {
                    sb.append(p).append(' ');
                }
            }

            // Drops the trailing space after the last number; split yields at least one piece, so
            // the builder is not empty here. Example: numbers "01,05,12" with hits "05" give "01
            // <font color='red'><b>05</b></font> 12".
            sb.setLength(sb.length() - 1);
            predict = sb.toString();
        }

        return predict;
    }
}
