/*
 * Shows a ranked list of ScoreRecord entries, sharing one raw list between a loading sentinel at
 * index 0 and the records. load clears the list, shows the sentinel and requests data. onSuccess
 * sorts the response by its elements' natural order and appends it, replacing the sentinel, while
 * errors go to the constructor's listener. Rows show rank, portrait and name, and only the loading
 * row reacts to taps, retrying when online.
 */
package com.pelmebex.rank;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelmebex.core.AppResources;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.view.CommonDialog;
import com.pelmebex.core.view.HeadPortraitView;
import com.pelmebex.rank.dom.RankModels;

import java.util.ArrayList;
import java.util.Collections;

public class WealthListAdapter extends BaseAdapter implements
        ResponseListener {
    private ArrayList items=new ArrayList();
    private ResponseListener listener;

    /**
     * Identity sentinel, only ever placed at index 0.
     */
    protected final Object loadingMarker=new Object();
    public WealthListAdapter(ResponseListener listener) {
        this.listener = listener;
    }
    public void load() {
        // A shown sentinel means a request is pending, so calls are ignored until a response
        // removes it.
        if (!this.isLoadingMarkerShown()) {
            this.clearItems();
            if (this.items.size() == 0)
                this.setLoadingMarker(true);
            this.fetchPage();
        }
    }
    public int getCount() {
        return this.items.size();
    }
    public Object getItem(int i) {
        if (this.items == null || i >= this.items.size())
            return null;
        return this.items.get(i);
    }

    /**
     * The sentinel is removed before adding, so the first record sits at index 0 and shows rank 1.
     */
    public void appendItems(ArrayList records) {
        if (records != null) {
            this.setLoadingMarker(false);
            this.items.addAll(records);
            this.notifyDataSetChanged();
        }
    }
    /**
     * Type 0 is the sentinel and type 1 a score row, matching getItemViewType.
     */
    public int getViewTypeCount() {
        return 2;
    }
    public long getItemId(int i) {
        return i;
    }
    public View getView(int i, View view, ViewGroup parent) {
        final Object item = this.getItem(i);
        if (item == loadingMarker) {
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(AppResources.LayoutRes.loading_more,
                        parent, false);
                // The click handler is attached only when the loading view is first inflated;
                // recycled views keep theirs.
                view.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        final Context context = v.getContext();
                        if (AppUtil.isNetworkAvailable(context))
                            fetchPage();
                        else
                            CommonDialog.showSimpleDialog(context, "无可用网络","请联网后重试", "知道了", true);
                    }
                });
            }
        }
        else {
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(AppResources.LayoutRes.list_entry_tuhao_list,
                        parent, false);
            }
            final RankModels.ScoreRecord record = (RankModels.ScoreRecord) this.getItem(i);
            AppUtil.setTextIfNotEmpty(view.findViewById(AppResources.IdRes.index), "");
            TextView t=((TextView) view.findViewById(AppResources.IdRes.index));
            // Rank is position plus one; for example, index 0 shows "1".
            t.setText(""+(i+1));
            //贴上头像
            final HeadPortraitView portrait = (HeadPortraitView) view.findViewById(AppResources.IdRes.icon);
            // A vTag of 1 is passed as the portrait flag.
            portrait.setPortrait(record.icon, (record.vTag == 1));
            //赋予昵称
            AppUtil.setTextIfNotEmpty(view.findViewById(AppResources.IdRes.username),TextUtils.isEmpty(record.name) ?"(无名大神)" : record.name);
        }
        return view;
    }


    @Override
    public void onSuccess(int requestType, Object data,Object extra) {
        ArrayList<Comparable> response=(ArrayList<Comparable>)data;
        // Elements must be mutually Comparable or the sort throws ClassCastException. Each
        // response is ordered on its own and is not merged with rows already shown.
        Collections.sort(response);
        this.appendItems(response);
    }
    @Override
    public boolean onError(int requestType, Object response,Object requester) {
        // Without a listener, the error is reported as not handled.
        return (this.listener != null ? this.listener.onError(requestType, response,requester) : false);
    }
    public void fetchPage() {
        // Requests with fixed arguments; the result returns through onSuccess or onError.
        ApiRequester.getInstance().loadTopList(100,this,1);
    }
    public void setLoadingMarker(boolean willBeShown) {
        // Changes only on a real state change, so repeated calls cause no extra refresh.
        if (this.isLoadingMarkerShown() != willBeShown) {
            if (willBeShown) {
                this.items.add(0, loadingMarker);
            }
            else
                this.items.remove(0);
            this.notifyDataSetChanged();
        }
    }
    public boolean isLoadingMarkerShown() {
        return (this.items.size() != 0 && this.items.get(0) == loadingMarker);
    }
    private void clearItems() {
        if (this.items != null)
            this.items.clear();
    }

    public int getItemViewType(int i) {
        // The sentinel gives 0, and every other item gives 1.
        return (this.items.get(i) == loadingMarker) ? 0 : 1;
    }
}
