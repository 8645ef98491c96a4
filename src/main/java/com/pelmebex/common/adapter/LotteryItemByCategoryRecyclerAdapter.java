/*
 * Shows lottery draw results grouped into sections in a RecyclerView. The items list mixes
 * SectionItem headings, LotteryItem entries and two marker objects for an add-attention row and a
 * divider. getItemViewType sorts each entry into one of five types, onCreateViewHolder inflates a
 * layout per type, and a single ItemViewHolder class looks up every possible child, so fields a
 * layout lacks stay null. onBindViewHolder fills fields by type, and bindFeatureButtons shows the
 * shortcut buttons each LotteryItem's configs allow. bindViews attaches the adapter and an
 * empty-state view, setItems swaps the list and toggles that view, and release drops the views and
 * the click listener.
 */
package com.pelmebex.common.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmebex.common.fragment.AddAttentionFragment;
import com.pelmebex.common.fragment.NewsFragment;
import com.pelmebex.common.fragment.NumberSelectionMainFragment;
import com.pelmebex.common.fragment.RecommendationFragment;
import com.pelmebex.common.fragment.ToolboxFragment;
import com.pelmebex.common.lotteryopen.LotteryItem;
import com.pelmebex.common.lotteryopen.SectionItem;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.trendv2.TrendFeatureFragment;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.EventLogger;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.ItemConfig;
import com.pelmebex.core.view.FlowLayout;
import com.pelmebex.core.view.LotteryResultView2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import mango.common.navigation.FragmentSpec;
import mango.common.navigation.TabHostActivity;

public class LotteryItemByCategoryRecyclerAdapter extends RecyclerView.Adapter {
    /**
     * Replaced by reference in setItems; the caller's list is stored as it is.
     */
    private ArrayList items = new ArrayList();
    private Context context;
    /**
     * Matched by identity in getItemViewType; callers place these objects in the list they pass to
     * setItems.
     */
    public static final Object ADD_ATTENTION_MARKER = new Object();
    public static final Object DIVIDER_MARKER = new Object();
    private RecyclerView recyclerView;
    private View emptyView;
    private OnLotteryClickListener clickListener;

    /**
     * A null list is ignored and the current one is kept. The empty-state toggle only happens
     * here, so a list set before bindViews does not update visibility until the next call.
     */
    public void setItems(ArrayList items) {
        if (items != null) {
            this.items = items;
            updateEmptyState();
            notifyDataSetChanged();
        }
    }

    public void setOnLotteryClickListener(OnLotteryClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /** Drops the views and the listener when the page goes away. */
    public void release() {
        // Clicks after this find a null listener and do nothing, and updateEmptyState skips while
        // the views are null.
        clickListener = null;
        recyclerView = null;
        emptyView = null;
    }

    private void updateEmptyState() {
        if (recyclerView != null && emptyView != null) {
            // Exactly one of the two is visible: the list when it has at least one entry, the
            // empty view otherwise.
            emptyView.setVisibility(getItemCount() > 0 ? View.GONE : View.VISIBLE);
            recyclerView.setVisibility(getItemCount() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    public static interface OnLotteryClickListener {
        public void onItemClick(LotteryItem lotteryItem, int pos);
    }

    private LayoutInflater inflater;

    public LotteryItemByCategoryRecyclerAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void bindViews(RecyclerView recyclerView, View emptyView) {
        this.recyclerView = recyclerView;
        this.emptyView = emptyView;
        // The adapter attaches itself, so callers do not call setAdapter themselves.
        this.recyclerView.setAdapter(this);
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Type 2 is the add-attention row and 4 the divider; 1 is a section heading, 3 a lottery
        // with a previous result, and 0 any other entry, which gets the plain lottery layout.
        if (viewType == 2) {
            view = inflater.inflate(AppResources.LayoutRes.list_entry_add_attention_layout, parent, false);
        } else if (viewType == 4) {
            view = inflater.inflate(AppResources.LayoutRes.list_entry_divider, parent, false);
        } else {
            if (viewType == 1) {
                view = inflater.inflate(AppResources.LayoutRes.list_entry_lottery_section, parent, false);
            } else if (viewType == 3) {
                view = inflater.inflate(AppResources.LayoutRes.list_entry_lottery_f3d_item, parent, false);
            } else {
                view = inflater.inflate(AppResources.LayoutRes.list_entry_lottery_item, parent, false);
            }
        }
        // One holder class serves every layout and resolves all ids at once.
        return new ItemViewHolder(view);
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        int type = getItemViewType(position);
        final ItemViewHolder itemHolder = (ItemViewHolder) holder;
        if (type == 2) {
            // The context must be an Activity here, since it is cast for the for-result launch
            // with request code 0.
            AppUtil.setClickListenerById(itemHolder.itemView, AppResources.IdRes.add_attention, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TabHostActivity.startForFragmentResult((Activity) context, 0, AddAttentionFragment.class, null);
                }
            });
        } else if (type != 4) {
            if (type == 1) {
                SectionItem item = (SectionItem) getItem(position);
                itemHolder.sectionName.setText(item.title);
                // The section's index is passed straight in as the icon's drawable resource.
                itemHolder.icon.setImageResource(item.index);
            } else if (type == 3) {
                final LotteryItem lotteryItem = (LotteryItem) getItem(position);
                itemHolder.lotteryName.setText(lotteryItem.latestResult.config.lotteryName);
                String lotteryKey = lotteryItem.latestResult.config.lotteryCode;
                // Hidden first because holders are reused; only lottery codes accepted by the
                // three TrendUtil checks show the tag row.
                itemHolder.tagLayout.setVisibility(View.GONE);
                if (TrendUtil.isShuangseqiu(lotteryKey) || TrendUtil.isFucai3d(lotteryKey) || TrendUtil.isDaletou(lotteryKey)) {
                    itemHolder.tagLayout.setVisibility(View.VISIBLE);
                }
                // Appends the issue suffix to the issue number.
                itemHolder.issue.setText(lotteryItem.latestResult.issue + "期");
                // Formats the draw time as two-digit month and day, then adds the draw suffix; a
                // new formatter is built on each bind.
                SimpleDateFormat format = new SimpleDateFormat("MM月dd日");
                itemHolder.time.setText(format.format(new Date(lotteryItem.latestResult.timeMillis)) + "开奖");
                itemHolder.lotteryResultView.setLotteryResult(lotteryItem.latestResult);
                // Type 3 is only chosen for a non-null previousResult, but when it is null the
                // container is made invisible and keeps its space.
                if (lotteryItem.previousResult == null) {
                    AppUtil.setVisibilityOf(itemHolder.actualContainer, View.INVISIBLE);
                } else {
                    AppUtil.setVisibilityOf(itemHolder.actualContainer, View.VISIBLE);
                    itemHolder.extraLotteryResultView.setLotteryResult(lotteryItem.previousResult);
                }
                // The listener captures the item and position from this bind; a later bind
                // replaces it.
                itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            clickListener.onItemClick(lotteryItem, position);
                        }
                    }
                });
                bindFeatureButtons(itemHolder, lotteryItem);
            } else {
                final LotteryItem lotteryItem = (LotteryItem) getItem(position);
                itemHolder.lotteryName.setText(lotteryItem.latestResult.config.lotteryName);
                String lotteryKey = lotteryItem.latestResult.config.lotteryCode;
                itemHolder.tagLayout.setVisibility(View.GONE);
                if (TrendUtil.isShuangseqiu(lotteryKey) || TrendUtil.isFucai3d(lotteryKey) || TrendUtil.isDaletou(lotteryKey)) {
                    itemHolder.tagLayout.setVisibility(View.VISIBLE);
                }
                itemHolder.issue.setText(lotteryItem.latestResult.issue + "期");
                SimpleDateFormat format = new SimpleDateFormat("MM月dd日");
                itemHolder.time.setText(format.format(new Date(lotteryItem.latestResult.timeMillis)) + "开奖");
                itemHolder.lotteryResultView.setLotteryResult(lotteryItem.latestResult);
                itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            clickListener.onItemClick(lotteryItem, position);
                        }
                    }
                });
                bindFeatureButtons(itemHolder, lotteryItem);
            }
        }
    }

    private void bindFeatureButtons(ItemViewHolder holder, final LotteryItem lotteryItem) {
        // All five buttons are hidden first so a reused holder never keeps buttons from an earlier
        // item; null or empty configs leave none shown.
        AppUtil.setVisibilityAll(View.GONE, new View[]{holder.recommendButton, holder.trendButton, holder.pickButton, holder.newsButton, holder.toolsButton});
        if (lotteryItem.configs == null || lotteryItem.configs.size() == 0) {
            return;
        }
        // Each config type turns on one button: 1 recommend, 5 trend, 2 pick, 3 news, 4 tools;
        // other types are ignored. Example: types 2 and 5 show only the pick and trend buttons. A
        // repeated type just sets the same listener again.
        for (ItemConfig config : lotteryItem.configs) {
            if (config.type == 1) {
                AppUtil.setVisibilityAll(View.VISIBLE, new View[]{holder.recommendButton});
                AppUtil.setClickListenerSafe(holder.recommendButton, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // The recommendation screen gets the code under "lotterykey", while trend
                        // and pick use "lottery_key".
                        bundle.putString("lotterykey", lotteryItem.latestResult.config.lotteryCode);
                        // Each button logs a TAB_MAIN_TOOL event whose name is a feature label
                        // joined to the lottery name, then navigates.
                        EventLogger.logEvent("TAB_MAIN_TOOL", context, new String[]{"name", "号码推荐-" + lotteryItem.latestResult.config.lotteryName});
                        TabHostActivity.startWithFragment(context, RecommendationFragment.class, bundle);
                    }
                });
            } else if (config.type == 5) {
                AppUtil.setVisibilityAll(View.VISIBLE, new View[]{holder.trendButton});
                AppUtil.setClickListenerSafe(holder.trendButton, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventLogger.logEvent("TAB_MAIN_TOOL", context, new String[]{"name", "走势-" + lotteryItem.latestResult.config.lotteryName});
                        TabHostActivity.startWithFragmentSpec(context, new FragmentSpec(TrendFeatureFragment.class)
                                .putString("lottery_key", lotteryItem.latestResult.config.lotteryCode));
                    }
                });
            } else if (config.type == 2) {
                AppUtil.setVisibilityAll(View.VISIBLE, new View[]{holder.pickButton});
                AppUtil.setClickListenerSafe(holder.pickButton, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventLogger.logEvent("TAB_MAIN_TOOL", context, new String[]{"name", "选号-" + lotteryItem.latestResult.config.lotteryName});
                        TabHostActivity.startWithFragmentSpec(context, new FragmentSpec(NumberSelectionMainFragment.class)
                                .putString("lottery_key", lotteryItem.latestResult.config.lotteryCode));
                    }
                });
            } else if (config.type == 3) {
                AppUtil.setVisibilityAll(View.VISIBLE, new View[]{holder.newsButton});
                AppUtil.setClickListenerSafe(holder.newsButton, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventLogger.logEvent("TAB_MAIN_TOOL", context, new String[]{"name", "资讯-" + lotteryItem.latestResult.config.lotteryName});
                        // News arguments are built by NewsFragment from the lottery code.
                        TabHostActivity.startWithFragment(context, NewsFragment.class, NewsFragment.createArguments(lotteryItem.latestResult.config.lotteryCode));
                    }
                });
            } else if (config.type == 4) {
                AppUtil.setVisibilityAll(View.VISIBLE, new View[]{holder.toolsButton});
                AppUtil.setClickListenerSafe(holder.toolsButton, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventLogger.logEvent("TAB_MAIN_TOOL", context, new String[]{"name", "工具箱-" + lotteryItem.latestResult.config.lotteryName});
                        // The toolbox opens with no lottery argument.
                        TabHostActivity.startWithFragment(context, ToolboxFragment.class, null);
                    }
                });
            }
        }
    }

    public int getItemCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Checks run in this order: the two markers, then an exact SectionItem class match, so
        // subclasses of SectionItem fall through. After that, a LotteryItem with a previous result
        // is 3 and everything else is 0.
        return items.get(position) == ADD_ATTENTION_MARKER ? 2 :
                items.get(position) == DIVIDER_MARKER ? 4 :
                        items.get(position).getClass() == SectionItem.class ? 1 : items.get(position) instanceof LotteryItem &&
                                (((LotteryItem) items.get(position)).previousResult != null) ? 3 : 0;
    }

    /**
     * A non-static inner class, so its constructor can use the adapter's context for the dp
     * spacing.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public View itemView;

        public TextView lotteryName, issue, time;
        public LotteryResultView2 lotteryResultView;

        public TextView recommendButton, trendButton, pickButton, newsButton, toolsButton;

        FlowLayout tagLayout;
        public TextView sectionName;

        public LotteryResultView2 extraLotteryResultView;

        public LinearLayout actualContainer;

        public ImageView icon;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            // findViewById returns null for ids the inflated layout lacks, so for example a
            // section row's lottery fields stay null; each bind branch uses only the fields its
            // type needs.
            this.lotteryName = (TextView) itemView.findViewById(AppResources.IdRes.lottery_name);
            this.issue = (TextView) itemView.findViewById(AppResources.IdRes.issue);
            this.time = (TextView) itemView.findViewById(AppResources.IdRes.time);
            this.lotteryResultView = (LotteryResultView2) itemView.findViewById(AppResources.IdRes.lottery_view);

            this.recommendButton = (TextView) itemView.findViewById(AppResources.IdRes.haomatuijan);
            this.trendButton = (TextView) itemView.findViewById(AppResources.IdRes.trend);
            this.pickButton = (TextView) itemView.findViewById(AppResources.IdRes.xuanhao);
            this.newsButton = (TextView) itemView.findViewById(AppResources.IdRes.news);
            this.toolsButton = (TextView) itemView.findViewById(AppResources.IdRes.tools);

            this.tagLayout = (FlowLayout) itemView.findViewById(AppResources.IdRes.flow_layout);
            // Only layouts that contain the flow layout get the 5 dp spacing in both directions.
            if (tagLayout != null) {
                tagLayout.setHorizontalSpacing(AppUtil.dpToPx(context, 5.0F));
                tagLayout.setVerticalSpacing(AppUtil.dpToPx(context, 5.0F));
            }

            this.sectionName = (TextView) itemView.findViewById(AppResources.IdRes.section_name);

            this.extraLotteryResultView = (LotteryResultView2) itemView.findViewById(AppResources.IdRes.extra_lottery_view);

            this.actualContainer = (LinearLayout) itemView.findViewById(AppResources.IdRes.shiji_container);

            this.icon = (ImageView) itemView.findViewById(AppResources.IdRes.icon);
        }
    }
}
