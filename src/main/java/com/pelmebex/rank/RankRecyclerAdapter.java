/*
 * Builds the lottery rank landing screen as a RecyclerView whose rows each hold two category cells
 * side by side, with one banner row inserted near the top. loadData requests the landing data for
 * the current category. onSuccess then attaches this adapter to the RecyclerView, and setData
 * turns the response into RankPair rows. Category rows are built once in onCreateViewHolder with
 * four sub-entry slots per cell. They are filled in onBindViewHolder through bindCategory, which
 * stores each RankedList on its cell as a tag. The shared clickListener reads that tag to log an
 * event and open the full rank list for that sort, and errors are shown as toasts chosen by
 * network state.
 */
package com.pelmebex.rank;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.EventLogger;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.LotteryConfigLoader;
import com.pelmebex.lottery.Lottery;
import com.pelmebex.rank.dom.RankEntry;
import com.pelmebex.rank.dom.RankInfo;
import com.pelmebex.rank.dom.RankPage;
import com.pelmebex.rank.dom.RankPair;
import com.pelmebex.rank.dom.RankedList;

import java.util.ArrayList;
import java.util.HashMap;

import mango.common.navigation.TabHostActivity;

public class RankRecyclerAdapter extends RecyclerView.Adapter implements ResponseListener{
    /**
     * One entry per adapter position; viewType 0 is a pair of categories and 1 is the banner row.
     */
    private ArrayList<RankPair> rows=new ArrayList<RankPair> ();
    private RankPage data;
    /**
     * Code of the lottery whose ranks are shown; it is sent in the request, the click event and
     * the opened list.
     */
    private String category="";
    private ViewPager bannerPager;
    private Context context=null ;
    private RecyclerView recyclerView=null ;

    // optimize performance
    private HashMap<Integer, String> streakCache=new HashMap<Integer, String>(50);
    public RankRecyclerAdapter (String category,RecyclerView recyclerView){
        this.category=category;
        // An empty category falls back to the code for the SHUANGSEQIU lottery type.
        if(TextUtils.isEmpty(this.category)){
            this.category= TrendUtil.getCode(Lottery.LotteryType.SHUANGSEQIU);
        }
        this.recyclerView=recyclerView;
        // The RecyclerView must be non-null here since its context is read at once; onError later
        // uses this context.
        this.context=this.recyclerView.getContext();

    }
    public void setData(RankPage data){
        this.data=data;
        // the row mode
        final int num=2;
        final int len=this.data.lists.size();
        // two categories per row
        for(int i=0;i<len;i+=num){
            final RankPair pair = new RankPair();
            pair.viewType=0;
            pair.left=this.data.lists.get(i);
            if(i+1<len){
                pair.right= this.data.lists.get(i+1);
            }
            rows.add(pair);
        }
        // banner row
        this.rows.add(Math.min(2,this.rows.size()),new RankPair(){
            {this.viewType=1;}
        });
        this.notifyDataSetChanged();
    }
    public void loadData(){
        // Request type 1 is the case handled in onSuccess. The entries come from the config for
        // the current category, which must be present in rankInfos.
        ApiRequester.getInstance().loadRankLanding(1,this,category,LotteryConfigLoader.rankInfos.get(category).entries);
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder result=null;
        // Type 0 builds a category row in code, and type 1 inflates the banner layout; any other
        // type yields null.
        if(viewType==0){
            result=new CategoryHolder(this.createCategoryRow(4,viewGroup.getContext()));
        }
        else if(viewType==1){
            result=new BannerHolder(LayoutInflater.from(viewGroup.getContext())
                    .inflate(AppResources.LayoutRes.rank_banner_entry, viewGroup, false));
        }

        return result;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Banner rows have no data to bind, so only category rows are handled.
        if(viewHolder instanceof CategoryHolder){
            final RankPair row = this.rows.get(position);

            final View rowView=((CategoryHolder) viewHolder).container;
            final ViewGroup container = (ViewGroup) rowView;
            container.setVisibility(View.VISIBLE);
            // A failure while binding either cell hides the whole row rather than showing it half
            // filled.
            try {
                this.bindCategory(row.left, (ViewGroup)container.getChildAt(0));
                this.bindCategory(row.right, (ViewGroup)container.getChildAt(1));
            }
            catch (Exception e){
                e.printStackTrace();
                container.setVisibility(View.GONE);
            }
        }
    }
    @Override
    public int getItemCount() {
        return this.rows.size();
    }
    @Override
    public int getItemViewType(int position) {
        // Positions map straight to rows, so the type is the pair's own viewType.
        return this.rows.get(position).viewType;
    }
    /**
     * num is the number of sub-entry slots added to each cell; bindCategory shows at most that
     * many entries.
     */
    private View createCategoryRow(int num,Context context){
        final LinearLayout rowView=new LinearLayout(context);
        rowView.setOrientation(LinearLayout.HORIZONTAL);

        // inflating with a root returns the root, so the two halves are taken from its children
        View.inflate(context, AppResources.LayoutRes.rank_category_view, rowView);
        View.inflate(context,AppResources.LayoutRes.rank_category_view,rowView);
        final View leftCell=rowView.getChildAt(0);
        final View rightCell=rowView.getChildAt(1);

        // Both cells share one listener, which finds its data through the tag that bindCategory
        // sets.
        leftCell.setOnClickListener(this.clickListener);
        rightCell.setOnClickListener(this.clickListener);
        //插入子view
        this.fillSubEntries((ViewGroup)leftCell.findViewById(AppResources.IdRes.container), num, context);
        this.fillSubEntries((ViewGroup) rightCell.findViewById(AppResources.IdRes.container), num, context);

        return rowView;
    }
    private void fillSubEntries(ViewGroup container,int num,Context context){
        for(int i=0;i<num;i++){
            View.inflate(context, AppResources.LayoutRes.rank_category_sub_entry, container);
        }
    }
    /**
     * Cells with no tag yet, or whose list has no sort, are ignored. The logged name joins the
     * category's display name and the sort name with "_".
     */
    final View.OnClickListener clickListener=new View.OnClickListener() {
        public void onClick(View v) {
            final RankedList category = (RankedList) v.getTag();
            if (category == null || category.sort == null) return;
            EventLogger.logEvent("YUCE_TYPE",context,new String[]{"name",TrendUtil.getDisplayName(RankRecyclerAdapter.this.category)+"_"+category.sort.name});
            TabHostActivity.startWithFragmentSpec(v.getContext(),
                    RankListFragment.newInstance(v.getContext(),category.sort.code,RankRecyclerAdapter.this.category,0));

        }
    };
    public void bindCategory(RankedList model,ViewGroup category){
        // A null model, such as the missing right half of an odd last row, hides the cell.
        if (model == null)
            AppUtil.setVisibilityAll(View.GONE, new View[] { category });
        else {
            AppUtil.setVisibilityAll(View.VISIBLE, new View[] { category });
            // The tag is what clickListener reads on tap.
            category.setTag(model);
            final ImageView header = (ImageView)category.findViewById(AppResources.IdRes.category_ball);
            final TextView title = (TextView)category.findViewById(AppResources.IdRes.category_name);
            if (model.sort != null) {
                AppUtil.setTextIfNotEmpty(title, model.sort.name);
                // Sort names starting with "蓝球" get the blue ball icon and blue text, and all
                // others get the red icon and red text. The same test colors each streak below.
                if (model.sort.name.startsWith("蓝球")) {
                    header.setImageResource( AppResources.DrawableRes.icon_predict_blue_ball);
                    title.setTextColor(Color.parseColor("#1d99d9"));
                } else {
                    header.setImageResource(AppResources.DrawableRes.icon_predict_red_ball);
                    //贴上颜色
                    title.setTextColor(Color.parseColor("#d91d36"));
                }
            }
            final ViewGroup container = (ViewGroup)category.findViewById(AppResources.IdRes.container);
            ArrayList<RankEntry> entries=model.entries;
            // Entries beyond the slots created in createCategoryRow are skipped, because
            // getChildAt returns null for them.
            for (int i = 0; i < entries.size(); i++) {
                // Each entry is bound in its own try block, so one bad entry does not stop the
                // rest.
                try {
                    final ViewGroup entry = (ViewGroup)container.getChildAt(i);
                    if(entry==null)continue;
                    final RankEntry mEntry = entries.get(i);
                    // Sub-entry children 0, 1 and 2 are the user name, the recent result and the
                    // streak.
                    final TextView userName = (TextView)entry.getChildAt(0);
                    // An empty user id is replaced by a placeholder.
                    userName.setText(TextUtils.isEmpty(mEntry.user.id) ?"(无名大神)" : mEntry.user.id);
                    final TextView  time= (TextView)entry.getChildAt(1);
                    time.setText(normalizeCategory(mEntry.recentResult));
                    final TextView  streak= (TextView)entry.getChildAt(2);
                    final String strEntry = formatStreak(mEntry.streak);
                    streak.setText(strEntry);
                    if (model.sort!= null) {
                        if (model.sort.name.startsWith("蓝球")) {
                            streak.setTextColor(Color.parseColor("#1d99d9"));
                        } else {
                            streak.setTextColor(Color.parseColor("#d91d36"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * optimize further using a cache map
     */
    final String formatStreak(int streak){
        // For example, 3 gives "连中3期", while 0 or any negative count gives "上期未中"; the string is
        // built once per count and then read from streakCache.
        Integer key = streak;
        String val=streakCache.get(key);
        if (val==null) {
            if (streak >0) {
                val= "连中"+streak+"期";
            } else {
                val="上期未中";
            }
            streakCache.put(key,val);
        }
        return val;
    }
    /**
     * Returns the text unchanged.
     */
    final String normalizeCategory(String category){
        return category;
    }
    @Override
    public void onSuccess(int requestType, Object response,Object requester) {
        // Only request type 1, the landing data from loadData, is handled.
        switch (requestType){
            case 1:
                final Context context=this.recyclerView.getContext();
                // The adapter is attached only once data has arrived; setData then fills the rows
                // and refreshes.
                this.recyclerView.setAdapter(this);
                this.setData((RankPage) response);
                LinearLayout root= new LinearLayout(context);
                root.setOrientation(LinearLayout.VERTICAL);
                // add banner
                ArrayList<RankInfo> banners = new ArrayList<RankInfo>();
                // The banner pager is created from two fixed entries and kept in bannerPager; the
                // layout holding it is hidden.
                banners.add(new RankInfo("", "flaunt", "http://cdn.example/banner.jpg"));
                banners.add(new RankInfo("", "billboard", "http://cdn.example/banner2.jpg"));
                if (banners != null && banners.size() != 0) {
                    bannerPager = createBannerPager(context, banners);
                    root.addView(bannerPager);
                }
                root.setVisibility(View.GONE);
                break;
        }

    }
    @Override
    public boolean onError(int requestType, Object response,Object requester) {
        // Shows a toast chosen by network state, and returns true in every case.
        final Context context=this.context;
        if (AppUtil.isNetworkAvailable(context))
            AppUtil.showToast("服务器正在升级维护，请稍后重试", context);
        else
            AppUtil.showToast("请检查网络后重试", context);
        return true;
    }
    /**
     * Builds a ViewPager of images from data, sized full width with a height derived from the
     * banner_home_height dimension.
     */
    public ViewPager createBannerPager(Context context,final ArrayList<RankInfo> data) {
        final Context mContext = context;
        ViewPager banner = new ViewPager(mContext);

        ImagePagerAdapter adapter=new ImagePagerAdapter(data,mContext);
        adapter.setSelectedIndex(AppResources.DrawableRes.icon);
        banner.setAdapter(adapter);

        TypedValue typedValue = new TypedValue();
        int px= (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getDimension(AppResources.Dimen.banner_home_height), context.getResources().getDisplayMetrics());
        banner.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,px));
        return banner;
    }

    /**
     * container is the horizontal row whose children 0 and 1 are the left and right cells.
     */
    public class CategoryHolder extends RecyclerView.ViewHolder{
        public View container;
        public CategoryHolder(View itemView) {
            super(itemView);
            this.container=itemView;
        }
    }
    /**
     * Holds the inflated banner; onBindViewHolder binds nothing to it.
     */
    public class BannerHolder extends RecyclerView.ViewHolder{

        public BannerHolder(View itemView) {
            super(itemView);
        }
    }
}
