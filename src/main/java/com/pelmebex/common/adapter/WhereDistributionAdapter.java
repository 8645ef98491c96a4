/*
 * Shows per-province sale and win counts as rows and sorts them in place by either count. Both
 * sort methods reorder the same list the base adapter received, record the sort key in sortMode,
 * and call notifyDataSetChanged so bindItem repaints. The key column gets the dark text color and
 * the other column gray.
 */
package com.pelmebex.common.adapter;

import android.content.Context;
import android.graphics.Color;

import com.pelmebex.common.adapter.base.BaseViewHolder;
import com.pelmebex.common.adapter.base.SimpleRecyclerAdapter;
import com.pelmebex.common.model.WinWhere;
import com.pelmebex.common.model.WinWhere.WinWhereDetail;
import com.pelmebex.core.R;

import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class WhereDistributionAdapter extends SimpleRecyclerAdapter<WinWhere.WinWhereDetail> {
    private int textDarkColor = Color.rgb(0x22, 0x22, 0x22);
    private int textGrayColor = Color.rgb(0x77, 0x77, 0x77);

    /**
     * 2 means sorted by sale and 1 by win count; it starts at 2, so the sale column is highlighted
     * before any sort runs.
     */
    private int sortMode = 2;

    private ArrayList<WinWhere.WinWhereDetail> details;
    /**
     * Orders provinceName values according to the Chinese locale, so equal counts sort in a stable name
     * order.
     */
    private RuleBasedCollator chineseCollator = (RuleBasedCollator) Collator.getInstance(Locale.CHINA);

    public WhereDistributionAdapter(Context context, ArrayList<WinWhere.WinWhereDetail> items) {
        super(context, items);
        details = items;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing.
        return details != null ? details.size() : 0;
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.list_item_where_distribution;
    }

    @Override
    public void bindItem(BaseViewHolder holder, int position, WinWhere.WinWhereDetail winWhere) {
        holder.setText2(R.id.province, winWhere.provinceName);
        holder.setText2(R.id.sale, String.valueOf(winWhere.saleCount));
        holder.setText2(R.id.note_number, String.valueOf(winWhere.winCount));

        if (sortMode == 2) {
            holder.setTextColor2(R.id.sale, textDarkColor);
            holder.setTextColor2(R.id.note_number, textGrayColor);
        } else if (sortMode == 1) {
            holder.setTextColor2(R.id.sale, textGrayColor);
            holder.setTextColor2(R.id.note_number, textDarkColor);
        }
    }

    public void sortByNoteNumber(final boolean ascending) {
        Collections.sort(details, new Comparator() {
            @Override
            public int compare(Object a, Object b) {
                return compareDetails((WinWhereDetail) a, (WinWhereDetail) b);
            }

            public int compareDetails(WinWhereDetail a, WinWhereDetail b) {
                // Ties on the count fall back to collator order on provinceName, reversed when
                // descending.
                long result = ascending ? (a.winCount - b.winCount) : (b.winCount - a.winCount);
                if (result == 0)
                    result = ascending ? chineseCollator.compare(a.provinceName, b.provinceName) :  chineseCollator.compare(b.provinceName, a.provinceName);

                // The long difference is folded to 1, 0 or -1. Example: ascending with winCounts 5
                // and 3 gives 2, so 1, and the row with 3 comes first.
                return result > 0 ? 1 : (result == 0 ? 0 : -1);
            }
        });

        // Moves the dark highlight to the win-count column on the next bind.
        sortMode = 1;
        notifyDataSetChanged();
    }

    public void sortBySale(final boolean ascending) {
        Collections.sort(details, new Comparator() {
            @Override
            public int compare(Object a, Object b) {
                return compareDetails((WinWhereDetail) a, (WinWhereDetail) b);
            }

            public int compareDetails(WinWhereDetail a, WinWhereDetail b) {
                // Same ordering as sortByNoteNumber, but on saleCount.
                long result = ascending ? (a.saleCount - b.saleCount) : (b.saleCount - a.saleCount);
                if (result == 0)
                    result = ascending ? chineseCollator.compare(a.provinceName, b.provinceName) :  chineseCollator.compare(b.provinceName, a.provinceName);
                return result > 0 ? 1 : (result == 0 ? 0 : -1);
            }
        });

        // Moves the dark highlight back to the sale column.
        sortMode = 2;
        notifyDataSetChanged();
    }
}
