/*
 * Backs a paged list for an AdapterView. The data list holds real rows plus one shared marker
 * object that stands for a loading row. That marker sits at index 0 while the list is empty and at
 * the end otherwise. tryLoadMore shows the marker and calls the subclass's loadData, and the
 * subclass later hands its results to appendData, which removes the markers, adds the rows and
 * turns paging off on an empty or null page. getView draws marker rows itself and starts the next
 * load when the last real row is drawn.
 */
package com.pelmebex.common.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelmebex.core.AppResources;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.view.CommonDialog;

import java.util.ArrayList;

/**
 * 主要是一个分页加载的adapter
 */
public abstract class LoadMoreAdapter extends BaseAdapter {
    /**
     * Compared by identity, so it can never match a real row; getItemViewType maps it to type 0,
     * which is why getViewTypeCount is 2.
     */
    protected final Object loadMoreMarker = new Object();
    private ArrayList data = new ArrayList();

    private boolean hasMore = true;

    /**
     * Set only by finishLoad and not reset by clearData, so once it is set no further load can
     * start.
     */
    private boolean loadDisabled = false;

    public void loadMore() {
        tryLoadMore(false);
    }

    public ArrayList getData() {
        return data;
    }

    /**
     * 获取更多
     */
    public void tryLoadMore(boolean force) {
        // A visible marker means a load is already pending, so a normal call does nothing; force
        // skips that check, as the retry click does. Example: 20 rows plus a footer with force
        // true, so setLoadingFooter(true) is a no-op and loadData runs again.
        if(!loadDisabled && hasMore && ((!hasLoadingHeader() && !hasLoadingFooter()) || force)) {
            if(data.size()==0) {
                setLoadingHeader(true);
            }
            else {
                setLoadingFooter(true);
            }

            loadData();
        }
    }

    public void clearData() {
        if(data!=null) {
            data.clear();
            notifyDataSetChanged();
            // Lets paging start again after a clear, though finishLoad still blocks it.
            hasMore = true;
        }
    }

    public void setHasMore(boolean more) {
        this.hasMore = more;
    }

    public void appendData(ArrayList list) {
        // Both markers come off before the new rows are added, so they never end up between real
        // rows.
        setLoadingHeader(false);
        setLoadingFooter(false);

        if(list!=null) {
            data.addAll(list);
        }

        // An empty or null page is the end signal that stops later loads.
        if(list==null||list.size()==0) {
            hasMore = false;
        }

        notifyDataSetChanged();
    }

    protected void finishLoad() {
        loadDisabled = true;

        setLoadingHeader(false);
        setLoadingFooter(false);
    }

    public void setLoadingHeader(boolean show) {
        // The check keeps repeated calls from adding a second marker or removing a real first row.
        if(hasLoadingHeader()!=show) {
            if(show) {
                data.add(0, loadMoreMarker);
            }
            else {
                data.remove(0);
            }

            notifyDataSetChanged();
        }
    }

    public boolean hasLoadingHeader() {
        return data.size()!=0 && data.get(0)==loadMoreMarker;
    }

    public void setLoadingFooter(boolean show) {
        if(hasLoadingFooter()!=show) {
            if(show) {
                data.add(loadMoreMarker);
            }
            else {
                data.remove(data.size()-1);
            }

            notifyDataSetChanged();
        }
    }

    public boolean hasLoadingFooter() {
        int size = data.size();
        return size!=0 && data.get(size-1)==loadMoreMarker;
    }

    public boolean isEnabled(int position) {
        // Marker rows report type 0 and so cannot be selected as items.
        return getItemViewType(position) != 0;
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public int getViewTypeCount() {
        return 2;
    }

    public int getItemViewType(int position) {
        return data.get(position) == loadMoreMarker ? 0 : 1;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View view;
        if(getItemViewType(position)==0) {
            if(convertView==null) {
                view = LayoutInflater.from(parent.getContext()).inflate(AppResources.LayoutRes.loading_more, parent, false);
                view.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Retry only when a network is available; otherwise a dialog explains and
                        // nothing loads.
                        if (AppUtil.isNetworkAvailable(v.getContext())) {
                            tryLoadMore(true);
                        } else {
                            CommonDialog.showSimpleDialog(v.getContext(), "无可用网络", "请联网后重试", "知道了", true);
                        }
                    }
                });
            }
            else {
                view = convertView;
            }
        }
        else {
            view = getContentView(position, convertView, parent);
            // Drawing the last real row while more pages exist starts the next page; the footer
            // check stops repeat calls while one is pending.
            if(position==data.size()-1 && hasMore && !hasLoadingFooter()) {
                loadMore();
            }
        }

        return view;
    }

    public abstract View getContentView(int position, View convertView, ViewGroup parent);

    public abstract void loadData();
}
