/*
 * Shows one group's counts as a list of horizontal bars. Each row's bar width is its count's share
 * of the largest count, scaled to the measured width of the count header. Items arrive through
 * setItems, possibly before the view exists, and are copied into the list the adapter already
 * holds. Sort mode lives in static flags on LotteryQueryFilterAndOtherMainFragment. Clicking the
 * name or count header flips a flag and calls refreshSortState on every fragment in the shared
 * siblings list, so all pages re-sort together. bindData must be called before the view is
 * created, since bindViews uses the title and siblings.
 */
package com.pelmebex.common.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmebex.common.util.BaseListAdapter;
import com.pelmebex.common.util.NumberUtils;
import com.pelmebex.common.util.ViewHolder;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.domain.LotteryCountInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 单组统计结果的条形列表，可按名称或次数排序
 */
public class LotteryQueryFilterAndOtherFragment extends Fragment {
    private ListView listView;
    private LinearLayout nameLayout;
    private LinearLayout groupQueryLayout;
    private TextView titleView;
    private String title;
    /**
     * Measured width of the count header in pixels. It stays 0 until the first global layout pass,
     * and bar widths are computed from it.
     */
    private int headerWidth;
    /**
     * Passed to every row as the enabled state of its name and count text.
     */
    private boolean red;
    private ImageView firstCheckIcon;
    private ImageView secondCheckIcon;
    private ResultItemAdapter adapter;
    /**
     * The one list instance the adapter was built on. It is sorted and refilled in place, never
     * replaced, so the adapter always sees current contents.
     */
    private List<LotteryCountInfo.CountItem> items = new ArrayList<>();
    /**
     * Every page fragment of the parent pager, this one included, used to spread a sort change to
     * all pages.
     */
    private List<LotteryQueryFilterAndOtherFragment> siblings;
    private FragmentActivity activity;
    /**
     * Largest count in items, and 0 for an empty list; it is the divisor for bar widths.
     */
    private int maxCount;

    /**
     * Re-applies the shared sort mode to this page's items and shows the matching header icon. It
     * returns early when the view hasn't been created yet; such a page picks up the current mode
     * in bindViews instead.
     */
    public void refreshSortState() {

        if (firstCheckIcon == null || secondCheckIcon == null) {
            return;
        }

        if (LotteryQueryFilterAndOtherMainFragment.nameSortActive) {
            firstCheckIcon.setVisibility(View.VISIBLE);
            secondCheckIcon.setVisibility(View.GONE);

            if (LotteryQueryFilterAndOtherMainFragment.nameSortAscending) {
                firstCheckIcon.setImageResource(AppResources.DrawableRes.iconfont_fanhui_down);
                sortByNameAscending();
            } else {
                firstCheckIcon.setImageResource(AppResources.DrawableRes.iconfont_fanhui_up);
                sortByNameDescending();
            }
        } else {
            firstCheckIcon.setVisibility(View.GONE);
            secondCheckIcon.setVisibility(View.VISIBLE);

            if (LotteryQueryFilterAndOtherMainFragment.countSortDescending) {
                secondCheckIcon.setImageResource(AppResources.DrawableRes.iconfont_fanhui_up);
                sortByCountDescending();
            } else {
                secondCheckIcon.setImageResource(AppResources.DrawableRes.iconfont_fanhui_down);
                sortByCountAscending();
            }
        }
    }

    public void bindData(String title, boolean red, List<LotteryQueryFilterAndOtherFragment> siblings) {
        this.title = title;
        this.red = red;
        this.siblings = siblings;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        View view = inflater.inflate(AppResources.LayoutRes.fragment_lottery_other_and_filter, container, false);
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        titleView = (TextView) view.findViewById(AppResources.IdRes.tv_name);
        listView = (ListView) view.findViewById(AppResources.IdRes.listview);
        groupQueryLayout = (LinearLayout) view.findViewById(AppResources.IdRes.ll_group_query);
        nameLayout = (LinearLayout) view.findViewById(AppResources.IdRes.ll_name);
        firstCheckIcon = (ImageView) view.findViewById(AppResources.IdRes.iv_check1);
        secondCheckIcon = (ImageView) view.findViewById(AppResources.IdRes.iv_check2);

        // 获取groupQueryLayout的宽度确定ListView的条形图的最大宽度
        ViewTreeObserver viewTreeObserver = groupQueryLayout.getViewTreeObserver();
        // The adapter wraps the items field itself, so items stored by setItems before the view
        // existed appear at once.
        adapter = new ResultItemAdapter(activity, items, AppResources.LayoutRes.item_query);
        listView.setAdapter(adapter);

        // Apply the current shared sort to items that arrived before the view was built, since
        // setItems skips sorting while adapter is null.
        if (LotteryQueryFilterAndOtherMainFragment.nameSortActive) {
            firstCheckIcon.setVisibility(View.VISIBLE);
            secondCheckIcon.setVisibility(View.GONE);

            if (LotteryQueryFilterAndOtherMainFragment.nameSortAscending) {
                firstCheckIcon.setImageResource(AppResources.DrawableRes.iconfont_fanhui_down);
                sortByNameAscending();
            } else {
                firstCheckIcon.setImageResource(AppResources.DrawableRes.iconfont_fanhui_up);
                sortByNameDescending();
            }
        } else {
            firstCheckIcon.setVisibility(View.GONE);
            secondCheckIcon.setVisibility(View.VISIBLE);

            if (LotteryQueryFilterAndOtherMainFragment.countSortDescending) {
                secondCheckIcon.setImageResource(AppResources.DrawableRes.iconfont_fanhui_up);
                sortByCountDescending();
            } else {
                secondCheckIcon.setImageResource(AppResources.DrawableRes.iconfont_fanhui_down);
                sortByCountAscending();
            }
        }

        // Bars need the header width, which is known only after layout; the listener removes
        // itself on its first call so it runs once.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                groupQueryLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                headerWidth = groupQueryLayout.getWidth();

                // Header clicks are wired only once the width is known. Starting from the initial
                // nameSortAscending of true, the first click flips it to false, so names go
                // descending.
                nameLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LotteryQueryFilterAndOtherMainFragment.nameSortActive = true;
                        LotteryQueryFilterAndOtherMainFragment.nameSortAscending = !LotteryQueryFilterAndOtherMainFragment.nameSortAscending;

                        for (int i = 0; i < siblings.size(); ++i) {
                            siblings.get(i).refreshSortState();
                        }
                    }
                });

                // Switches to count sort and flips its direction; from the initial false, the
                // first click gives descending order.
                groupQueryLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LotteryQueryFilterAndOtherMainFragment.nameSortActive = false;
                        LotteryQueryFilterAndOtherMainFragment.countSortDescending = !LotteryQueryFilterAndOtherMainFragment.countSortDescending;

                        for (int i = 0; i < siblings.size(); ++i) {
                            siblings.get(i).refreshSortState();
                        }
                    }
                });

                // Re-binds the rows so bars first computed with a zero header width are redrawn
                // with the measured one.
                adapter.notifyDataSetChanged();
            }
        });

        titleView.setText("历史" + title);
    }

    /**
     * Replaces this page's items with the given list's elements and recomputes maxCount before any
     * redraw, so bindView divides by the maximum of the new data.
     */
    public void setItems(List<LotteryCountInfo.CountItem> items) {
        this.items.clear();
        this.items.addAll(items);

        maxCount = findMaxCount();

        // An empty list skips the sort branch below, so the adapter is refreshed here to clear the
        // old rows.
        if (adapter != null && this.items.isEmpty()) {
            adapter.notifyDataSetChanged();
        }

        // Before the view exists, this only stores the items, and an empty list needs no sort. The
        // sort is applied later, once bindViews runs.
        if (adapter != null && this.items != null && this.items.size() > 0) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            if (LotteryQueryFilterAndOtherMainFragment.nameSortActive) {
                if (LotteryQueryFilterAndOtherMainFragment.nameSortAscending) {
                    sortByNameAscending();
                } else {
                    sortByNameDescending();
                }
            } else {
                if (LotteryQueryFilterAndOtherMainFragment.countSortDescending) {
                    sortByCountDescending();
                } else {
                    sortByCountAscending();
                }
            }
        }
    }

    /**
     * Scans for the largest count starting from 0, so a list that is empty or has no positive
     * count yields 0.
     */
    private int findMaxCount() {
        int maxCount = 0;

        for (int i = 0; i < this.items.size(); ++i) {
            int count = this.items.get(i).getCount();
            if (maxCount < count) {
                maxCount = count;
            }
        }

        return maxCount;
    }

    /**
     * String.compareTo orders by character codes, so for example "10" comes before "2".
     * Collections.sort is stable, so equal names keep their relative order.
     */
    private void sortByNameAscending() {
        Collections.sort(items, new Comparator() {
            public int compare(Object o1, Object o2) {
                LotteryCountInfo.CountItem object1 = (LotteryCountInfo.CountItem) o1;
                LotteryCountInfo.CountItem object2 = (LotteryCountInfo.CountItem) o2;
                return object1.getName().compareTo(object2.getName());
            }
        });

        adapter.notifyDataSetChanged();
    }

    /**
     * Negating the comparison reverses the name order. The adapter is notified because the list is
     * sorted in place.
     */
    private void sortByNameDescending() {
        Collections.sort(items, new Comparator() {
            public int compare(Object o1, Object o2) {
                LotteryCountInfo.CountItem object1 = (LotteryCountInfo.CountItem) o1;
                LotteryCountInfo.CountItem object2 = (LotteryCountInfo.CountItem) o2;
                return -(object1.getName().compareTo(object2.getName()));
            }
        });

        adapter.notifyDataSetChanged();
    }

    /**
     * The difference of the counts decides the order; for example 3 and 7 give -4, so the smaller
     * count comes first.
     */
    private void sortByCountAscending() {
        Collections.sort(items, new Comparator() {
            public int compare(Object o1, Object o2) {
                LotteryCountInfo.CountItem object1 = (LotteryCountInfo.CountItem) o1;
                LotteryCountInfo.CountItem object2 = (LotteryCountInfo.CountItem) o2;
                return object1.getCount() - object2.getCount();
            }
        });

        adapter.notifyDataSetChanged();
    }

    /**
     * The negated difference puts the larger count first, and equal counts keep their previous
     * order.
     */
    private void sortByCountDescending() {
        Collections.sort(items, new Comparator() {
            public int compare(Object o1, Object o2) {
                LotteryCountInfo.CountItem object1 = (LotteryCountInfo.CountItem) o1;
                LotteryCountInfo.CountItem object2 = (LotteryCountInfo.CountItem) o2;
                return -(object1.getCount() - object2.getCount());
            }
        });

        adapter.notifyDataSetChanged();
    }

    /**
     * Binds each row's name and count and sizes the count text as the bar. It reads maxCount,
     * headerWidth and red from the enclosing fragment at bind time, so any notifyDataSetChanged
     * uses their current values.
     */
    class ResultItemAdapter extends BaseListAdapter<LotteryCountInfo.CountItem> {
        public ResultItemAdapter(Context context, List<LotteryCountInfo.CountItem> items, int layoutId) {
            super(context, items, layoutId);
        }

        @Override
        public void bindView(ViewHolder holder, LotteryCountInfo.CountItem item) {
            holder.setText(AppResources.IdRes.tv_name, item.getName())
                    .setText(AppResources.IdRes.tv_data, item.getCount() + "")
                    .setEnabled(AppResources.IdRes.tv_name, red)
                    .setEnabled(AppResources.IdRes.tv_data, red);

            TextView tv = (TextView) holder.findView(AppResources.IdRes.tv_data);

            if (item.getCount() != 0) {
                // Example: with headerWidth 1000, maxCount 20, count 5 and the 23-unit margin
                // converting to 60 px, the bar is 5 / 20 * (1000 - 60) = 235 px.
                float width = item.getCount() / (float) maxCount * (headerWidth - NumberUtils.dpToPx(context, 23));
                setBarWidth(tv, width);
            } else {
                // A zero count gets no scaled bar. The text wraps its digit with 10-unit padding
                // on each side, and no division by maxCount takes place.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                tv.setPadding(NumberUtils.dpToPx(context, 10), 0, NumberUtils.dpToPx(context, 10), 0);
                tv.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Gives the text view the fixed bar width, then switches it back to wrap content when that
     * width is no more than dpToPx(length * 16 + 20). For the text "12" that limit is dpToPx(52).
     */
    public void setBarWidth(TextView tv, float width) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) width, LinearLayout.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(layoutParams);

        int length = tv.getText().length();
        if (width <= NumberUtils.dpToPx(activity, length * 16 + 20)) {
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tv.setLayoutParams(layoutParams);
        }
    }
}
