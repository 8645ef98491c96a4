package com.pelmebex.common.widget.xrecyclerview;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * RecyclerView with a pull-to-refresh header, extra header views and a load-more footer.
 * The adapter set on it is wrapped in a {@link WrapAdapter}.
 */
public class XRecyclerView extends RecyclerView {

    private static final int TYPE_REFRESH_HEADER = -5;
    private static final int TYPE_FOOTER = -3;
    private static final int TYPE_HEADER_BASE = -1000;
    private static final float DRAG_RATE = 2f;

    private final ArrayList<View> mHeaderViews = new ArrayList<>();
    private ArrowRefreshHeader mRefreshHeader;
    private LoadingMoreFooter mFootView;
    private WrapAdapter mWrapAdapter;
    private LoadingListener mLoadingListener;
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    private boolean isLoadingData = false;
    private boolean isNoMore = false;
    private boolean homeStyle = false;
    private int refreshProgressStyle = -1;
    private int loadingMoreProgressStyle = -1;
    private float mLastY = -1;

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mRefreshHeader = new ArrowRefreshHeader(context);
        mFootView = new LoadingMoreFooter(context);
        mFootView.setVisibility(GONE);
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
        if (!enabled) {
            mFootView.setVisibility(GONE);
        }
    }

    /** Home screens use a plain white header and footer instead of the light grey one. */
    public void setHomeStyle(boolean homeStyle) {
        this.homeStyle = homeStyle;
        int bg = homeStyle ? Color.WHITE : Color.parseColor("#f5f5f5");
        mRefreshHeader.setBackgroundColor(bg);
        mFootView.setBackgroundColor(bg);
    }

    /** -1 is the platform spinner; the header hides its spinner for any other style code below -1. */
    public void setRefreshProgressStyle(int style) {
        refreshProgressStyle = style;
        mRefreshHeader.progressBar.setVisibility(style < -1 ? GONE : VISIBLE);
    }

    public void setLoadingMoreProgressStyle(int style) {
        loadingMoreProgressStyle = style;
        mFootView.progressBar.setVisibility(style < -1 ? GONE : VISIBLE);
    }

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    public void addHeaderView(View view) {
        mHeaderViews.add(view);
        if (mWrapAdapter != null) {
            mWrapAdapter.notifyDataSetChanged();
        }
    }

    public ArrayList<View> getmHeaderViews() {
        return mHeaderViews;
    }

    public ArrowRefreshHeader getmRefreshHeader() {
        return mRefreshHeader;
    }

    public void addDecoration(ItemDecoration decoration) {
        addItemDecoration(decoration);
    }

    public void addItemDivider(ItemDecoration decoration) {
        addItemDecoration(decoration);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        mWrapAdapter = new WrapAdapter(adapter);
        super.setAdapter(mWrapAdapter);
    }

    /** Starts a refresh as if the user had pulled the header down. */
    public void refresh() {
        if (pullRefreshEnabled && mLoadingListener != null) {
            mRefreshHeader.setState(ArrowRefreshHeader.STATE_REFRESHING);
            mLoadingListener.onRefresh();
        }
    }

    public void refreshComplete() {
        mRefreshHeader.refreshComplete();
        setNoMore(false);
    }

    public void loadMoreComplete() {
        isLoadingData = false;
        mFootView.setState(isNoMore ? LoadingMoreFooter.STATE_NOMORE : LoadingMoreFooter.STATE_COMPLETE);
    }

    public void setNoMore(boolean noMore) {
        isLoadingData = false;
        isNoMore = noMore;
        mFootView.setState(noMore ? LoadingMoreFooter.STATE_NOMORE : LoadingMoreFooter.STATE_COMPLETE);
    }

    public void setNoMore() {
        setNoMore(true);
    }

    public void noMoreLoading() {
        setNoMore(true);
    }

    public void showNoMore() {
        setNoMore(true);
    }

    public void markNoMore() {
        setNoMore(true);
    }

    public void setNoMoreData() {
        setNoMore(true);
    }

    public void stopRefresh() {
        refreshComplete();
    }

    public void stopLoadMore() {
        loadMoreComplete();
    }

    public void completeLoadMore() {
        loadMoreComplete();
    }

    /** Clears the no-more mark and ends both the refresh and the load-more state. */
    public void reset() {
        setNoMore(false);
        loadMoreComplete();
        refreshComplete();
    }

    public void resetLoadState() {
        reset();
    }

    public void setFootBg(int color) {
        mFootView.setBackgroundColor(color);
    }

    public void setFootTextColor(int color) {
        mFootView.text.setTextColor(color);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || mLoadingListener == null || !loadingMoreEnabled
                || isLoadingData || isNoMore || mRefreshHeader.getState() == ArrowRefreshHeader.STATE_REFRESHING) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        int lastVisible;
        if (layoutManager instanceof LinearLayoutManager) {
            lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] into = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            lastVisible = into[0];
            for (int p : into) {
                lastVisible = Math.max(lastVisible, p);
            }
        } else {
            return;
        }
        if (layoutManager.getChildCount() > 0 && lastVisible >= layoutManager.getItemCount() - 1) {
            isLoadingData = true;
            mFootView.setState(LoadingMoreFooter.STATE_LOADING);
            mLoadingListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                if (pullRefreshEnabled && isOnTop() && mRefreshHeader.getState() != ArrowRefreshHeader.STATE_REFRESHING) {
                    mRefreshHeader.onMove(deltaY / DRAG_RATE);
                    if (mRefreshHeader.getVisibleHeight() > 0) {
                        return false;
                    }
                }
                break;
            default:
                mLastY = -1;
                if (pullRefreshEnabled && isOnTop() && mRefreshHeader.releaseAction() && mLoadingListener != null) {
                    mLoadingListener.onRefresh();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isOnTop() {
        return mRefreshHeader.getParent() != null;
    }

    /** Callbacks for pull-to-refresh and load-more. */
    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    /** Header shown above the list while it is pulled down or refreshing. */
    public static class ArrowRefreshHeader extends LinearLayout {
        public static final int STATE_NORMAL = 0;
        public static final int STATE_RELEASE_TO_REFRESH = 1;
        public static final int STATE_REFRESHING = 2;
        public static final int STATE_DONE = 3;

        private final TextView statusText;
        final ProgressBar progressBar;
        private final int measuredHeight;
        private int state = STATE_NORMAL;

        public ArrowRefreshHeader(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            setOrientation(HORIZONTAL);
            progressBar = new ProgressBar(context);
            int size = dp(context, 24);
            addView(progressBar, new LayoutParams(size, size));
            statusText = new TextView(context);
            statusText.setTextColor(Color.GRAY);
            addView(statusText);
            measuredHeight = dp(context, 50);
            setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            setState(STATE_NORMAL);
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
            progressBar.setVisibility(state == STATE_REFRESHING ? VISIBLE : GONE);
            if (state == STATE_REFRESHING) {
                statusText.setText("正在刷新...");
                setVisibleHeight(measuredHeight);
            } else if (state == STATE_RELEASE_TO_REFRESH) {
                statusText.setText("释放立即刷新");
            } else if (state == STATE_DONE) {
                statusText.setText("刷新完成");
            } else {
                statusText.setText("下拉刷新");
            }
        }

        public int getVisibleHeight() {
            ViewGroup.LayoutParams lp = getLayoutParams();
            return lp == null ? 0 : lp.height;
        }

        private void setVisibleHeight(int height) {
            ViewGroup.LayoutParams lp = getLayoutParams();
            lp.height = Math.max(0, height);
            setLayoutParams(lp);
        }

        void onMove(float delta) {
            if (getVisibleHeight() > 0 || delta > 0) {
                setVisibleHeight(getVisibleHeight() + (int) delta);
                setState(getVisibleHeight() > measuredHeight ? STATE_RELEASE_TO_REFRESH : STATE_NORMAL);
            }
        }

        /** Returns true when the pull went far enough to start a refresh. */
        boolean releaseAction() {
            boolean refresh = state == STATE_RELEASE_TO_REFRESH;
            if (refresh) {
                setState(STATE_REFRESHING);
            } else if (state != STATE_REFRESHING) {
                setVisibleHeight(0);
                setState(STATE_NORMAL);
            }
            return refresh;
        }

        void refreshComplete() {
            setState(STATE_DONE);
            setVisibleHeight(0);
        }

        static int dp(Context context, int dp) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                    context.getResources().getDisplayMetrics());
        }
    }

    /** Footer shown below the list while more data loads, or when there is no more. */
    static class LoadingMoreFooter extends LinearLayout {
        static final int STATE_LOADING = 0;
        static final int STATE_COMPLETE = 1;
        static final int STATE_NOMORE = 2;

        private final TextView text;
        final ProgressBar progressBar;

        LoadingMoreFooter(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            setOrientation(HORIZONTAL);
            int size = ArrowRefreshHeader.dp(context, 20);
            progressBar = new ProgressBar(context);
            addView(progressBar, new LayoutParams(size, size));
            text = new TextView(context);
            text.setTextColor(Color.GRAY);
            addView(text);
            int pad = ArrowRefreshHeader.dp(context, 12);
            setPadding(0, pad, 0, pad);
            setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        @Override
        public void setVisibility(int visibility) {
            super.setVisibility(visibility);
            // RecyclerView lays out gone items too, so a hidden footer also takes no height
            ViewGroup.LayoutParams lp = getLayoutParams();
            if (lp != null) {
                lp.height = visibility == GONE ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT;
                setLayoutParams(lp);
            }
        }

        void setState(int state) {
            if (state == STATE_LOADING) {
                progressBar.setVisibility(VISIBLE);
                text.setText("正在加载...");
                setVisibility(VISIBLE);
            } else if (state == STATE_NOMORE) {
                progressBar.setVisibility(GONE);
                text.setText("没有更多了");
                setVisibility(VISIBLE);
            } else {
                setVisibility(GONE);
            }
        }
    }

    private static class SimpleViewHolder extends ViewHolder {
        SimpleViewHolder(View itemView) {
            super(itemView);
        }
    }

    /** Adapter that puts the refresh header and the header views before, and the footer after, the caller's items. */
    public class WrapAdapter extends Adapter<ViewHolder> {

        private final Adapter adapter;

        WrapAdapter(Adapter adapter) {
            this.adapter = adapter;
            if (adapter != null) {
                adapter.registerAdapterDataObserver(new AdapterDataObserver() {
                    @Override
                    public void onChanged() {
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onItemRangeChanged(int positionStart, int itemCount) {
                        notifyItemRangeChanged(positionStart + headersCount(), itemCount);
                    }

                    @Override
                    public void onItemRangeInserted(int positionStart, int itemCount) {
                        notifyItemRangeInserted(positionStart + headersCount(), itemCount);
                    }

                    @Override
                    public void onItemRangeRemoved(int positionStart, int itemCount) {
                        notifyItemRangeRemoved(positionStart + headersCount(), itemCount);
                    }

                    @Override
                    public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                        notifyDataSetChanged();
                    }
                });
            }
        }

        public Adapter getOriginalAdapter() {
            return adapter;
        }

        private int headersCount() {
            return mHeaderViews.size() + 1;
        }

        private int itemsCount() {
            return adapter == null ? 0 : adapter.getItemCount();
        }

        boolean isFullSpan(int position) {
            return position < headersCount() || position >= headersCount() + itemsCount();
        }

        @Override
        public int getItemCount() {
            return headersCount() + itemsCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_REFRESH_HEADER;
            }
            if (position < headersCount()) {
                return TYPE_HEADER_BASE - (position - 1);
            }
            int adjusted = position - headersCount();
            if (adjusted < itemsCount()) {
                return adapter.getItemViewType(adjusted);
            }
            return TYPE_FOOTER;
        }

        @Override
        public long getItemId(int position) {
            int adjusted = position - headersCount();
            if (position >= headersCount() && adjusted < itemsCount()) {
                return adapter.getItemId(adjusted);
            }
            return -1;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH_HEADER) {
                return new SimpleViewHolder(mRefreshHeader);
            }
            if (viewType == TYPE_FOOTER) {
                return new SimpleViewHolder(mFootView);
            }
            if (viewType <= TYPE_HEADER_BASE && TYPE_HEADER_BASE - viewType < mHeaderViews.size()) {
                return new SimpleViewHolder(mHeaderViews.get(TYPE_HEADER_BASE - viewType));
            }
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (isFullSpan(position)) {
                ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
                if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                    ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
                }
                return;
            }
            adapter.onBindViewHolder(holder, position - headersCount());
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof GridLayoutManager) {
                final GridLayoutManager gridManager = (GridLayoutManager) manager;
                gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return isFullSpan(position) ? gridManager.getSpanCount() : 1;
                    }
                });
            }
            if (adapter != null) {
                adapter.onAttachedToRecyclerView(recyclerView);
            }
        }
    }
}
