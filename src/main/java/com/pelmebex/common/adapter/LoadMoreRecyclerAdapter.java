/*
 * Applies the same paging scheme to RecyclerView. The items list mixes real rows with a loading
 * marker (view type 1) and a header marker (type 2); every other object is type 3. Every change to
 * items goes through a Handler on the main looper, so edits run in the order they were posted, on
 * the UI thread. setData, for example, queues header removal, footer removal and the append, which
 * then run in that order. Subclasses create and bind real rows and implement loadData, which
 * reports through setData (clears markers first) or appendData (leaves them).
 */
package com.pelmebex.common.adapter;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmebex.core.AppResources;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.view.CommonDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 主要是一个分页加载的adapter
 */
public abstract class LoadMoreRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected final Object loadMoreMarker = new Object();
    protected final Object headerMarker = new Object();

    protected ArrayList items = new ArrayList();

    private boolean hasMore = true;

    private boolean loading = false;

    /**
     * All posted work runs on the main thread in first-in, first-out order; getHandler lets
     * subclasses queue their own edits in the same sequence.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public Handler getHandler() {
        return handler;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Type 2 only gets the header holder when a header view is set; otherwise the subclass
        // builds the holder.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(AppResources.LayoutRes.loading_more, parent, false);
            holder = new LoadingViewHolder(view);
        } else if (viewType == 2 && headerView != null) {
            holder = new HeaderViewHolder(headerView);
        } else {
            holder = onCreateItemViewHolder(parent, viewType);
        }
        return holder;
    }

    /**
     * Creates the holder for every row that is neither the loading row nor the header view.
     */
    public abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (AppUtil.isNetworkAvailable(v.getContext())) {
                        tryLoadMore(true);
                    } else {
                        CommonDialog.showSimpleDialog(v.getContext(), "无可用网络", "请联网后重试", "知道了", true);
                    }
                }
            });
        } else if (holder instanceof HeaderViewHolder) {
            // the header view needs no binding
        } else {
            // Passes the holder's adapter position rather than the position argument.
            onBindItemViewHolder(holder, holder.getAdapterPosition());
            // Binding the last row while more pages exist and no footer is showing starts the next
            // load.
            if (position == items.size() - 1 && hasMore && !hasLoadingFooter()) {
                loadMore();
            }
        }
    }

    /**
     * @param position 当前position
     */
    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    public Object getItem(int position) {
        // Returns null for any out-of-range position instead of throwing.
        return position >= 0 && items != null && position < items.size() ? items.get(position) : null;
    }

    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public boolean isShowHeader() {
        return this.showHeader;
    }

    public int getItemViewType(int position) {
        // Markers are matched by identity: loading marker is 1, header marker is 2, anything else
        // is 3.
        return items != null ? (items.get(position) == loadMoreMarker ? 1 : items.get(position) == headerMarker ? 2 : 3) : super.getItemViewType(position);
    }

    public void loadMore() {
        tryLoadMore(false);
    }

    /**
     * 获取更多
     */
    public void tryLoadMore(boolean force) {
        // The marker checks read items now, but setLoadingHeader and setLoadingFooter only add the
        // marker when their posted task runs later on the main thread.
        if (!loading && (hasMore && ((!hasLoadingHeader() && !hasLoadingFooter()) || force))) {
            if (items.size() == 0) {
                setLoadingHeader(true);
            } else {
                setLoadingFooter(true);
            }

            loadData();
        }
    }

    public abstract void loadData();

    public void refresh() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // With the header on, the header marker goes back at 0. Example: 10 items before
                // the clear with the header on notifies removal of 9 items starting at position 1.
                if (items != null) {
                    int size = items.size();
                    items.clear();
                    if (isShowHeader()) {
                        items.add(0, headerMarker);
                        notifyItemRangeRemoved(1, size - 1);
                    } else {
                        notifyItemRangeRemoved(0, size);
                    }
                    hasMore = true;
                }
            }
        });
    }

    public void clearData() {
        // Unlike refresh, this leaves hasMore unchanged.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (items != null) {
                    items.clear();
                    notifyDataSetChanged();
                }
            }
        });
    }

    public void setHasMore(boolean more) {
        this.hasMore = more;
    }

    /**
     * The two marker removals and the append are posted to one handler, so the append sees a list
     * without markers.
     */
    public void setData(final List newItems) {
        setLoadingHeader(false);
        setLoadingFooter(false);
        appendDataAsync(newItems);
    }

    private void appendDataAsync(final List newItems) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                final int size = items.size();
                if (newItems != null) {
                    items.addAll(newItems);
                }
                // An empty or null page ends paging.
                if (newItems == null || newItems.size() == 0) {
                    hasMore = false;
                }
                notifyDataSetChanged();
            }
        });
    }

    public void setLoadingHeader(final boolean show) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The state is checked inside the task, so repeated calls add at most one header
                // marker.
                if (hasLoadingHeader() != show) {
                    if (show) {
                        items.add(0, loadMoreMarker);
                        notifyItemInserted(0);
                    } else {
                        items.remove(0);
                        notifyItemRemoved(0);
                    }
                }
            }
        });
    }

    public boolean hasLoadingHeader() {
        return items.size() != 0 && items.get(0) == loadMoreMarker;
    }

    public void setLoadingFooter(final boolean show) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The size is read inside the task, so the footer goes after whatever earlier
                // posted tasks added.
                if (hasLoadingFooter() != show) {
                    int size = items.size();
                    if (show) {
                        items.add(loadMoreMarker);
                        notifyItemInserted(size);
                    } else {
                        items.remove(size - 1);
                        notifyItemRemoved(size - 1);
                    }
                }
            }
        });

    }

    public boolean hasLoadingFooter() {
        int size = items.size();
        return size != 0 && items.get(size - 1) == loadMoreMarker;
    }

    /**
     * Unlike setData, this leaves any loading marker in place.
     */
    public void appendData(final ArrayList newItems) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (newItems != null) {
                    items.addAll(newItems);
                }
                if (newItems == null || newItems.size() == 0) {
                    hasMore = false;
                }
                notifyDataSetChanged();
            }
        });
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        public View itemView;

        public LoadingViewHolder(View view) {
            super(view);
            this.itemView = view;
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        public View itemView;

        public HeaderViewHolder(View view) {
            super(view);
            this.itemView = view;
        }
    }

    private View headerView;
    private boolean showHeader = false;
}
