/*
 * Shows a per-province table of lottery results passed in as fragment arguments, under a title
 * built from the lottery key and issue. The list sits in an XRecyclerView whose header has three
 * clickable column labels. Each click goes through onClick to a fragment sort method, which asks
 * the inner adapter to sort its list in place by dan, sale or zuValue, then updates the header
 * arrows and label colors. The fragment and adapter share sortState: the adapter reads it when
 * binding rows to darken the active column. Each column has its own direction flag, which flips
 * only when the already active column is sorted again, and ties are ordered by province with a
 * Chinese-locale collator.
 */
package com.pelmebex.common.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmebex.common.adapter.base.BaseViewHolder;
import com.pelmebex.common.adapter.base.SimpleRecyclerAdapter;
import com.pelmebex.common.model.WinWhereFucai3d;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.view.DividerItemDecoration;

import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class WinWhereDistributionFucai3DFragment extends FragmentBase implements View.OnClickListener {
    private String issue;
    private View rootView;
    private TextView winText;
    private TextView saleCountText;
    private XRecyclerView recyclerView;
    private FucaiAdapter adapter;
    private ArrayList<WinWhereFucai3d> results;
    private ImageView winDescImage;
    private ImageView saleImage;
    private TextView winTextZu;
    private ImageView winDescImageZu;

    /**
     * Each column keeps its own direction, which survives switching to another column. Coming back
     * to a column without it being active re-applies its last direction.
     */
    private boolean ascendWin = true;
    private boolean ascendSale = true;
    private boolean ascendZu = true;
    private int sortState; // 1 for sale, 2 for win, 0 for zu
    /**
     * Dark text marks the column currently sorted and light text marks the others, both in the
     * header labels and in each row bound by the adapter.
     */
    private int colorDark = Color.rgb(34, 34, 34);
    private int colorLight = Color.rgb(119, 119, 119);

    /**
     * Used only for the province tie-break in the three comparators. The cast assumes the collator
     * returned for this locale is rule-based.
     */
    private RuleBasedCollator collator = (RuleBasedCollator) Collator.getInstance(Locale.CHINA);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments must be set, since getArguments() is dereferenced without a check. The title
        // is set only when both key and issue are non-empty, as the key's display name, a space,
        // the issue and "期".
        rootView = inflater.inflate(AppResources.LayoutRes.fragment_distribution_where_win_fucai3d, container, false);
        String lotteryKey = getArguments().getString("win_lottery_key");
        issue = getArguments().getString("win_lottery_issue");
        if (!TextUtils.isEmpty(lotteryKey) && !TextUtils.isEmpty(issue)) {
            setupTitle(rootView, TrendUtil.getDisplayName(lotteryKey) + " " + issue + "期");
        }
        // setupRecycler needs this list to be non-null and non-empty, because it reads the first
        // element for the group column label.
        results = (ArrayList<WinWhereFucai3d>) getArguments().getSerializable("win_lottery_result");
        setupRecycler(rootView);
        return rootView;
    }

    private void setupRecycler(View rootView) {
        recyclerView = (XRecyclerView) rootView.findViewById(AppResources.IdRes.win_where_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Pull-to-refresh and load-more are both turned off, so the list shows only the results
        // handed in through the arguments.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setHomeStyle(true);
        recyclerView.setRefreshProgressStyle(-1);
        recyclerView.setLoadingMoreProgressStyle(-1);

        // The header is inflated without a parent and given to the recycler as a header view. Its
        // three label regions send their clicks back to onClick.
        View header = LayoutInflater.from(getActivity()).inflate(AppResources.LayoutRes.list_item_where_head_fucai3d, null, false);
        header.findViewById(AppResources.IdRes.sale_lly).setOnClickListener(this);
        header.findViewById(AppResources.IdRes.win_lly).setOnClickListener(this);
        header.findViewById(AppResources.IdRes.win_lly_zu).setOnClickListener(this);
        winText = (TextView) header.findViewById(AppResources.IdRes.win_tv);
        winTextZu = (TextView) header.findViewById(AppResources.IdRes.win_tv_zu);
        saleCountText = (TextView) header.findViewById(AppResources.IdRes.tv_itemwhere_salecount);
        winDescImage = (ImageView) header.findViewById(AppResources.IdRes.win_desc_img);
        saleImage = (ImageView) header.findViewById(AppResources.IdRes.sale_img);
        winDescImageZu = (ImageView) header.findViewById(AppResources.IdRes.win_desc_img_zu);
        winText.setText("直选注数");
        // The header for the group column is built from the group name of the first result plus "注数"; an
        // empty list makes get(0) throw, and a null first element leaves the label empty.
        winTextZu.setText(results.get(0)!= null ? results.get(0).groupName.concat("注数"):"");

        recyclerView.addHeaderView(header);

        // The adapter keeps this same list reference in data2 and sorts it in place, so results
        // follows the order currently shown.
        adapter = new FucaiAdapter(getActivity(), results);
        recyclerView.setAdapter(adapter);

        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(),
                LinearLayoutManager.VERTICAL, AppResources.DrawableRes.recycler_divider_win_where));

        // Setting sortState to 2 before sortByWin makes that call flip ascendWin from true to
        // false, so the first display is descending by d.
        sortState = 2;
        sortByWin();
    }

    @Override
    public void onClick(View v) {
        // Matches the clicked view's id against the three header regions; any other id does
        // nothing.
        if (AppResources.IdRes.sale_lly == v.getId()) {
            sortBySale();
        } else if (AppResources.IdRes.win_lly == v.getId()) {
            sortByWin();
        } else if(AppResources.IdRes.win_lly_zu ==v.getId()){
            sortByZu();
        }
    }

    /**
     * Flips ascendWin only if win is already the active column (sortState 2); otherwise it reuses
     * the last win direction. Example: after a sale sort with ascendWin false, clicking win sorts
     * descending without a flip, and a second click flips it to ascending.
     */
    private void sortByWin() {
        if (sortState == 2) {
            ascendWin = !ascendWin;
        }
        adapter.sortByWin(ascendWin);
        // The arrow on the active column shows its direction, and the other two arrows are reset
        // to the neutral icon.
        winDescImage.setImageResource(ascendWin ? AppResources.DrawableRes.sort_ascend : AppResources.DrawableRes.sort_descend);
        saleImage.setImageResource(AppResources.DrawableRes.sort_normal);
        winDescImageZu.setImageResource(AppResources.DrawableRes.sort_normal);
        // Recorded so that the next click on win toggles direction, and so that convert darkens
        // the dan cell in each row.
        sortState = 2;
        winText.setTextColor(colorDark);
        winTextZu.setTextColor(colorLight);
        saleCountText.setTextColor(colorLight);
    }

    /**
     * Sorts by sales (c); same toggle rule as sortByWin with sortState 1.
     */
    private void sortBySale() {
        if (sortState == 1) {
            ascendSale = !ascendSale;
        }
        adapter.sortBySale(ascendSale);
        saleImage.setImageResource(ascendSale ? AppResources.DrawableRes.sort_ascend : AppResources.DrawableRes.sort_descend);
        winDescImage.setImageResource(AppResources.DrawableRes.sort_normal);
        winDescImageZu.setImageResource(AppResources.DrawableRes.sort_normal);
        sortState = 1;
        winText.setTextColor(colorLight);
        winTextZu.setTextColor(colorLight);
        saleCountText.setTextColor(colorDark);
    }

    /**
     * Uses the same toggle rule as sortByWin, keyed on sortState 0. It sorts by zuValue and
     * darkens the group column label.
     */
    private void sortByZu() {
        if (sortState == 0) {
            ascendZu = !ascendZu;
        }
        adapter.sortByZu(ascendZu);
        winDescImageZu.setImageResource(ascendZu ? AppResources.DrawableRes.sort_ascend : AppResources.DrawableRes.sort_descend);
        winDescImage.setImageResource(AppResources.DrawableRes.sort_normal);
        saleImage.setImageResource(AppResources.DrawableRes.sort_normal);
        sortState = 0;
        winText.setTextColor(colorLight);
        winTextZu.setTextColor(colorDark);
        saleCountText.setTextColor(colorLight);
    }

    /**
     * A non-static inner class, so it reads the fragment's sortState, colors and collator
     * directly.
     */
    class FucaiAdapter extends SimpleRecyclerAdapter<WinWhereFucai3d> {
        private ArrayList<WinWhereFucai3d> data2;

        public FucaiAdapter(Context context, ArrayList<WinWhereFucai3d> data) {
            super(context, data);
            this.data2 = data;
        }

        @Override
        public int getItemCount() {
            // Counts from data2 and returns 0 when the list is null.
            return data2 != null ? data2.size() : 0;
        }

        @Override
        public int getLayoutId(int viewType) {
            return AppResources.LayoutRes.list_item_where_distribution_fucai3d;
        }

        @Override
        public void convert(BaseViewHolder holder, int position, WinWhereFucai3d item) {
            // Numbers are shown through String.valueOf. Only the cell of the active column is
            // darkened. A sortState outside 0 to 2 leaves the colors the row view already had.
            holder.setText2(AppResources.IdRes.province, item.province);
            holder.setText2(AppResources.IdRes.sale, String.valueOf(item.sale));
            holder.setText2(AppResources.IdRes.note_number, String.valueOf(item.dan));
            holder.setText2(AppResources.IdRes.note_number_zu, String.valueOf(item.zuValue));
            if(sortState==0){
                holder.setTextColor2(AppResources.IdRes.note_number_zu, colorDark);
                holder.setTextColor2(AppResources.IdRes.sale, colorLight);
                holder.setTextColor2(AppResources.IdRes.note_number, colorLight);
            }else if(sortState==1){
                holder.setTextColor2(AppResources.IdRes.note_number_zu, colorLight);
                holder.setTextColor2(AppResources.IdRes.sale, colorDark);
                holder.setTextColor2(AppResources.IdRes.note_number, colorLight);
            }else if(sortState==2){
                holder.setTextColor2(AppResources.IdRes.note_number_zu, colorLight);
                holder.setTextColor2(AppResources.IdRes.sale, colorLight);
                holder.setTextColor2(AppResources.IdRes.note_number, colorDark);
            }
        }

        /**
         * Sorts data2 in place by dan, breaking ties by province, then redraws every row. The
         * descending branch swaps both operands, so the province tie-break is reversed as well.
         */
        public void sortByWin(final boolean ascend) {
            Collections.sort(data2, new Comparator<WinWhereFucai3d>() {
                @Override
                public int compare(WinWhereFucai3d lhs, WinWhereFucai3d rhs) {
                    return compareItems(lhs, rhs);
                }

                public int compareItems(WinWhereFucai3d lhs, WinWhereFucai3d rhs) {
                    long ret;
                    if (ascend) {
                        ret = lhs.dan - rhs.dan;
                        if (ret == 0) {
                            ret = collator.compare(lhs.province, rhs.province);
                        }
                    } else {
                        ret = rhs.dan - lhs.dan;
                        if (ret == 0) {
                            ret = collator.compare(rhs.province, lhs.province);
                        }
                    }
                    // Folds the signed difference to -1, 0 or 1. Example: dan 5 against 3 gives
                    // ret 2 when ascending, which returns 1. When descending it gives -2, which
                    // returns -1.
                    return (ret > 0) ? 1 : ((ret == 0) ? 0 : -1);
                }
            });
            notifyDataSetChanged();
        }

        /**
         * Uses the same ordering as sortByWin, including the reversed tie-break when descending,
         * but compares sale.
         */
        public void sortBySale(final boolean ascend) {
            Collections.sort(data2, new Comparator<WinWhereFucai3d>() {
                @Override
                public int compare(WinWhereFucai3d lhs, WinWhereFucai3d rhs) {
                    return compareItems(lhs, rhs);
                }

                public int compareItems(WinWhereFucai3d lhs, WinWhereFucai3d rhs) {
                    long ret;
                    if (ascend) {
                        ret = lhs.sale - rhs.sale;
                        if (ret == 0) {
                            ret = collator.compare(lhs.province, rhs.province);
                        }
                    } else {
                        ret = rhs.sale - lhs.sale;
                        if (ret == 0) {
                            ret = collator.compare(rhs.province, lhs.province);
                        }
                    }
                    return (ret > 0) ? 1 : ((ret == 0) ? 0 : -1);
                }
            });
            notifyDataSetChanged();
        }

        /**
         * Uses the same ordering as sortByWin, but compares zuValue.
         */
        public void sortByZu(final boolean ascend) {
            Collections.sort(data2, new Comparator<WinWhereFucai3d>() {
                @Override
                public int compare(WinWhereFucai3d lhs, WinWhereFucai3d rhs) {
                    return compareItems(lhs, rhs);
                }

                public int compareItems(WinWhereFucai3d lhs, WinWhereFucai3d rhs) {
                    long ret;
                    if (ascend) {
                        ret = lhs.zuValue - rhs.zuValue;
                        if (ret == 0) {
                            ret = collator.compare(lhs.province, rhs.province);
                        }
                    } else {
                        ret = rhs.zuValue - lhs.zuValue;
                        if (ret == 0) {
                            ret = collator.compare(rhs.province, lhs.province);
                        }
                    }
                    return (ret > 0) ? 1 : ((ret == 0) ? 0 : -1);
                }
            });
            notifyDataSetChanged();
        }
    }
}
