/*
 * Shows a ranked list of experts from one raw list that holds either a shared loading sentinel at
 * index 0 or RankRecord items from the API. load clears the list, inserts the sentinel and
 * requests data. The response arrives in onSuccess, which removes the sentinel and appends the
 * records, while errors go to the listener passed to the constructor. Each record row uses a
 * detailed layout when it has a description or labels, and a compact one otherwise. Tapping a row
 * opens the expert detail screen behind a login check, using the context that load stores, so load
 * must run before rows are tapped or labels are drawn.
 */
package com.pelmebex.rank;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmebex.core.AppResources;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.view.CommonDialog;
import com.pelmebex.core.view.HeadPortraitView;
import com.pelmebex.login.LoginManager;
import com.pelmebex.rank.dom.RankModels;

import java.util.ArrayList;

import mango.common.navigation.FragmentSpec;

public class MasterListAdapter extends BaseAdapter implements
        ResponseListener {
    /**
     * Raw list mixing the loadingMarker sentinel and RankRecord objects. The sentinel is only ever
     * inserted at index 0, which isLoadingMarkerShown and setLoadingMarker rely on.
     */
    private ArrayList items=new ArrayList();
    private ResponseListener listener;
    /**
     * Sentinel compared by identity (==), so no record can be mistaken for it.
     */
    protected final Object loadingMarker=new Object();
    /**
     * Null until load runs; the row click handler in getView and the padding step in fillLabels
     * both use it.
     */
    private Context context=null;
    /**
     * The listener only receives errors; successful responses are handled by this adapter itself.
     */
    public MasterListAdapter(ResponseListener listener) {
        this.listener = listener;
    }
    public void load(final Context context) {
        this.context=context;
        // While the sentinel is shown, a request is taken as in flight, so repeated calls do
        // nothing until a response removes it.
        if (!this.isLoadingMarkerShown()) {
            this.clearItems();
            // After clearItems the size is 0, so the sentinel is always added here before the
            // fetch.
            if (this.items.size() == 0)
                this.setLoadingMarker(true);
            this.fetchPage();
        }
    }
    public int getCount() {
        return this.items.size();
    }
    public Object getItem(int i) {
        // Out-of-range positions yield null rather than throwing.
        if (this.items == null || i >= this.items.size())
            return null;
        return this.items.get(i);
    }
    /**
     * A null list leaves the sentinel in place. Otherwise the sentinel is removed first, so the
     * first record lands at index 0 and is shown as rank 1.
     */
    public void appendItems(ArrayList records) {
        if (records != null) {
            this.setLoadingMarker(false);
            this.items.addAll(records);
            this.notifyDataSetChanged();
        }
    }
    /**
     * Types 0, 1 and 2 come from getItemViewType: the sentinel, a detailed row and a compact row.
     */
    public int getViewTypeCount() {
        return 3;
    }
    public long getItemId(int i) {
        return i;
    }
    public View getView(final int i, View view, final ViewGroup parent) {
        final Object item = this.getItem(i);
        // The click handler is attached only when the loading view is first inflated; a recycled
        // view keeps the one it already has.
        if (item == loadingMarker) {
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(AppResources.LayoutRes.loading_more,
                        parent, false);
                view.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        final Context context = v.getContext();
                        // Tapping the loading row retries the fetch when online, and shows a
                        // dialog instead when offline.
                        if (AppUtil.isNetworkAvailable(context))
                            fetchPage();
                        else
                            CommonDialog.showSimpleDialog(context, "无可用网络","请联网后重试", "知道了", true);
                    }
                });
            }
        }
        else {
            final RankModels.RankRecord record = (RankModels.RankRecord) item;
            // This test is the reverse of getItemViewType's type 2, so a recycled view handed in
            // for this position has the layout this branch inflates.
            if ((record == null) || (!TextUtils.isEmpty(record.description) || !TextUtils.isEmpty(record.label))) {
                if (view == null)
                    view = LayoutInflater.from(parent.getContext()).inflate(AppResources.LayoutRes.list_entry_salelist,
                            parent, false);
                AppUtil.setTextIfNotEmpty(view.findViewById(AppResources.IdRes.index), "");
                TextView t=((TextView) view.findViewById(AppResources.IdRes.index));
                // Rank is position plus one; for example, the third record, at index 2 once the
                // sentinel is gone, shows "3".
                t.setText(""+(i+1));
                //贴上头像
                final HeadPortraitView portrait = (HeadPortraitView) view.findViewById(AppResources.IdRes.icon);
                portrait.setPortrait(record.icon, (record.vTag == 1));

                //赋予昵称
                AppUtil.setTextIfNotEmpty(view.findViewById(AppResources.IdRes.username), record.name);

                // Both visibility states are set explicitly because a recycled view may still show
                // another record's description.
                if (TextUtils.isEmpty(record.description)) {
                    //说明下的描述
                    AppUtil.setVisibilityOf(view.findViewById(AppResources.IdRes.description_container), View.GONE);
                } else {
                    AppUtil.setVisibilityOf(view.findViewById(AppResources.IdRes.description_container), View.VISIBLE);
                    //赋予传说中的说明
                    AppUtil.setTextIfNotEmpty(view.findViewById(AppResources.IdRes.description), record.description);
                }
                //填充label
                final LinearLayout labelsLayout = (LinearLayout) view.findViewById(AppResources.IdRes.label_container);
                // Hidden when there are no labels; otherwise fillLabels makes the container
                // visible again.
                if (TextUtils.isEmpty(record.label))
                    AppUtil.setVisibilityOf(labelsLayout, View.GONE);
                else {
                    fillLabels(record, labelsLayout);
                }
            }
            else {
                // Compact layout for records with neither description nor labels, matching view
                // type 2.
                if (view == null)
                    view = LayoutInflater.from(parent.getContext()).inflate(AppResources.LayoutRes.list_entry_masterlist_single,
                            parent, false);
                AppUtil.setTextIfNotEmpty(view.findViewById(AppResources.IdRes.username), record.name);
                AppUtil.setTextIfNotEmpty(view.findViewById(AppResources.IdRes.index), "");
                TextView t=((TextView) view.findViewById(AppResources.IdRes.index));
                t.setText(""+(i+1));
                final HeadPortraitView portrait = (HeadPortraitView) view.findViewById(AppResources.IdRes.icon);
                portrait.setPortrait(record.icon, (record.vTag == 1));
            }
            // The detail screen is opened behind a login check, using the context stored by load.
            // The masterId passed is the record's id as text.
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Bundle bundle=new Bundle();
                    bundle.putString("masterId",""+record.id);
                    // The raw vTag is passed on alongside the id.
                    bundle.putInt("VTAG",record.vTag);
                    LoginManager.getInstance().requireLogin(MasterListAdapter.this.context,
                            new FragmentSpec(PredictionSpecialistDetailFragment.class,bundle));

                }
            });
        }
        return view;
    }

    /**
     * label holds comma-separated "key_label" pairs, and only the part after "_" is shown. For
     * example, "a_双色球,b_资深专家" gives a red label and then a blue one. Items without exactly two
     * parts are skipped, and their slot stays hidden.
     */
    private void fillLabels(RankModels.RankRecord record, LinearLayout labelsLayout) {
        AppUtil.setVisibilityOf(labelsLayout, View.VISIBLE);
        // Every slot is blanked and made INVISIBLE first, so a recycled row never keeps labels
        // from an earlier record, and unused slots still keep their space.
        for(int i = 0; i < labelsLayout.getChildCount(); i++) {
            AppUtil.setTextIfNotEmpty(labelsLayout.getChildAt(i), "");
            AppUtil.setVisibilityOf(labelsLayout.getChildAt(i), View.INVISIBLE);
        }
        final String labels = record.label;
        String labelTexts[]=null;
        // For example, "a_双色球,b_x_y" splits into two items; the second splits into three parts and
        // is skipped, leaving slot 1 invisible.
        labelTexts = labels.split(",");
        if(labelTexts==null)return;
        final int size = labelTexts.length;

        if(size <=0)return;
        for(int i = 0; i < size && i < labelsLayout.getChildCount(); i++) {

            final String item=labelTexts[i];
            if(TextUtils.isEmpty(item))continue;
            final String [] components =item.split("_");
            if(components==null || components.length!=2)continue;
            // The label slot follows the item's index, so items beyond the child views are not
            // shown.
            TextView v = (TextView)labelsLayout.getChildAt(i);
            AppUtil.setVisibilityOf(v, View.VISIBLE);
            AppUtil.setTextIfNotEmpty(v, components[1]);
            //同时为这个label引入了分类的另外一个资源
            int dp5 = AppUtil.dpToPx(context, 6);
            int dp1 = AppUtil.dpToPx(context, 2);
            if ("双色球".equals(components[1]) || "大乐透".equals(components[1]) || "福彩3D".equals(components[1])) {
                v.setBackgroundResource(AppResources.DrawableRes.bg_label_red_select);
            }
            else if ("文章控".equals(components[1]) || "资深专家".equals(components[1]) || "10年彩龄".equals(components[1]))
                v.setBackgroundResource(AppResources.DrawableRes.bg_label_blue_select);
            else
                v.setBackgroundResource(AppResources.DrawableRes.bg_label_orange_select);
            // Padding is set after the background because applying a background drawable can
            // replace the view's padding.
            v.setPadding(dp5, dp1, dp5, dp1);
        }
    }


    /**
     * The response is cast to a list of records, and appendItems removes the sentinel and
     * refreshes.
     */
    public void onSuccess(int requestType, Object response,Object requester) {
        this.appendItems((ArrayList)response);
    }
    /**
     * With no listener, the error is reported as not handled by returning false.
     */
    public boolean onError(int requestType, Object response,Object requester) {
        return (this.listener != null ? this.listener.onError(requestType, response,requester) : false);
    }
    /**
     * Requests with fixed arguments; the result comes back through onSuccess or onError.
     */
    public void fetchPage() {
        ApiRequester.getInstance().loadTopList(0,this,0);
    }
    public void setLoadingMarker(boolean willBeShown) {
        // Acts only on a change of state, so adding or removing the sentinel twice does nothing,
        // and notifyDataSetChanged runs only when the list really changed.
        if (this.isLoadingMarkerShown() != willBeShown) {
            if (willBeShown)
                this.items.add(0, loadingMarker);
            else
                this.items.remove(0);
            this.notifyDataSetChanged();
        }
    }
    public boolean isLoadingMarkerShown() {
        return (this.items.size() != 0 && this.items.get(0) == loadingMarker);
    }
    /**
     * Drops records and the sentinel alike.
     */
    private void clearItems() {
        if (this.items != null)
            this.items.clear();
    }

    public int getItemViewType(int i) {
        RankModels.RankRecord record = null;
        if(getItem(i) instanceof RankModels.RankRecord){
            record = (RankModels.RankRecord) getItem(i);
        }

        // The sentinel gives 0, and a record with empty label and description gives 2. Anything
        // else, including a non-RankRecord item, gives 1.
        return (this.items.get(i) == loadingMarker) ? 0 : ((record!=null && TextUtils.isEmpty(record.label)  && TextUtils.isEmpty(record.description))?2:1);
    }
}
