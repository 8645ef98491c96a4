/*
 * Shows the query tools for one lottery key as a grid of text tiles and opens the matching query
 * screen when a tile is tapped. onCreateView reads the key, fills the tile names and the query
 * beans from GameConfigCache, then binds the grid, whose tiles all report taps to onClick. onClick
 * picks the destination by comparing the tile text with fixed labels. Four of those labels open
 * LotteryQueryFilterAndOtherMainFragment with the same queryBeans list and a different
 * lottery_kind.
 */
package com.pelmebex.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.pelmebex.common.config.GameConfigCache;
import com.pelmebex.common.model.Catalog;
import com.pelmebex.common.model.SelectionNums;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.util.BaseListAdapter;
import com.pelmebex.common.util.ViewHolder;
import com.pelmebex.core.R;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.domain.QueryBean;
import mango.common.navigation.FragmentSpec;
import mango.common.navigation.TabHostActivity;

import java.util.ArrayList;
import java.util.List;

public class QueryFragment extends FragmentBase implements OnClickListener{
	private TextView titleView;
	private GridView gridView;
	private ArrayList<String> queryNames;
	private String lotteryKey;
	/**
	 * Name and ball pairs filled by collectFilterBeans and passed unchanged, as a serializable
	 * list under lottery_title, to the four filter-query screens.
	 */
	private ArrayList<QueryBean> queryBeans = new ArrayList<QueryBean>();
	@Override
	public String getPageName(){
		return "nums_query";
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View root=inflater.inflate(
				R.layout.fragment_query,
				container,false);
		lotteryKey=getArguments().getString("lottery_key");
		setupTitle(root,TrendUtil.getDisplayName(lotteryKey)+"查询大师");
		gridView=(GridView)root.findViewById(R.id.featureview);
		titleView=(TextView)root.findViewById(R.id.tv_name);
		loadQueryNames();
		setupGrid();
		return root;
	}

	/**
	 * Tile names come from the catalog whose key equals the lottery key. If no catalog matches,
	 * the grid is empty.
	 */
	private void loadQueryNames(){
		queryNames=new ArrayList<String>();
		// Filled before the tile names and the grid, so queryBeans is ready before any tile can be
		// tapped.
		collectFilterBeans( GameConfigCache.getInstance().getStatistics());
		ArrayList<Catalog> groupsData= GameConfigCache.getInstance().getGames();
		if (groupsData != null && groupsData.size() > 0) {
			Catalog catalog = null;
			List<Catalog.CatalogItem>items=null;
			for (int i = 0; i < groupsData.size(); i++) {
				catalog=groupsData.get(i);
				// Stops at the first catalog with this key; any later catalog with the same key is
				// ignored.
				if(catalog.getLotteryKey().equals(lotteryKey)){
					items=catalog.getItems();
					break;
				}
			}
			if (items!=null&&items.size()>0){
				for (int j = 0; j < items.size(); j++){
					queryNames.add(items.get(j).getName());
				}
			}
		}
	}

	/**
	 * Only the first statistics entry whose name matches the lottery key is used. Its columns of
	 * the "机选" type become the name and ball pairs passed to the miss and appearance queries.
	 */
	private void collectFilterBeans(ArrayList<SelectionNums> stat) {
		if (stat == null || stat.size() == 0) {
			return;
		}
		for (int i = 0; i < stat.size(); i++) {
			SelectionNums selectionNums = stat.get(i);
			if (lotteryKey.equals(selectionNums.getName())) {
				List<SelectionNums.TypeBean> typeArr = selectionNums.getTypes();
				for (int k = 0; k < typeArr.size(); k++) {
					SelectionNums.TypeBean st = typeArr.get(k);
					// Within the matched entry, every type with this name adds its columns in
					// order, so several such types would all append to queryBeans.
					if ("机选".equals(st.getName())) {
						List<SelectionNums.TypeBean.ColumnBean> columitems = st.getColumns();
						for (int j = 0; j < columitems.size(); j++) {
							QueryBean bean = new QueryBean();
							bean.setKey(columitems.get(j).getName());
							bean.setValue(columitems.get(j).getBall());
							queryBeans.add(bean);
						}
					}
				}
				break;
			}
		}
	}
	private void setupGrid(){
		titleView.setText(TrendUtil.getDisplayName(lotteryKey));
		gridView.setAdapter(new BaseListAdapter<String>(getActivity(),queryNames,R.layout.text_query){
			@Override
			public void bindView(ViewHolder holder, String item){
				// The click listener is set only on tv_name views here, which is why onClick casts
				// its view to TextView.
				holder.setText(R.id.tv_name,item).setOnClickListener(R.id.tv_name,QueryFragment.this);
			}
		});
	}
	@Override
	public void onClick(View v){
		// Matching uses the exact tile text, and a label with no branch below does nothing.
		TextView textView=(TextView)v;
		if (textView.getText().equals("号码DNA")){
			TabHostActivity.startWithFragmentSpec(getActivity(), new FragmentSpec(NumberCreateDNAFragment.class)
					.putString("lottery_key", lotteryKey));

		}else if (textView.getText().equals("开奖详情")){
			TabHostActivity.startWithFragmentSpec(getContext(),new FragmentSpec(LotteryDetailQueryFragment.class)
					.putString("lottery_key",lotteryKey));

		}else if (textView.getText().equals("最大遗漏")){
			Bundle maxbundle = new Bundle();
			// Each of the four filter-query branches builds its own Bundle only to carry
			// queryBeans, which putAll merges into the spec.
			maxbundle.putSerializable("lottery_title", queryBeans);
			TabHostActivity.startWithFragmentSpec(
					getContext(),
					new FragmentSpec(LotteryQueryFilterAndOtherMainFragment.class).putString("lottery_key", lotteryKey).putString("lottery_kind", "max_miss").putAll(maxbundle));
		}else if (textView.getText().equals("平均遗漏")){
			Bundle avbundle = new Bundle();
			avbundle.putSerializable("lottery_title", queryBeans);
			TabHostActivity.startWithFragmentSpec(getContext(), new FragmentSpec(LotteryQueryFilterAndOtherMainFragment.class)
					.putString("lottery_key", lotteryKey).putString("lottery_kind", "avg_miss").putAll(avbundle));
		}else if (textView.getText().equals("最大连号")){
			Bundle lianbundle = new Bundle();
			lianbundle.putSerializable("lottery_title", queryBeans);
			TabHostActivity.startWithFragmentSpec(getContext(), new FragmentSpec(LotteryQueryFilterAndOtherMainFragment.class)
					.putString("lottery_key", lotteryKey).putString("lottery_kind", "lian_hao").putAll(lianbundle));
		}else if (textView.getText().equals("出球总次数")){
			Bundle totalbundle=new Bundle();
			totalbundle.putSerializable("lottery_title", queryBeans);
			TabHostActivity.startWithFragmentSpec(getContext(), new FragmentSpec(LotteryQueryFilterAndOtherMainFragment.class).
					putString("lottery_key", lotteryKey).putString("lottery_kind", "total_appear").putAll(totalbundle));
		}else if (textView.getText().equals("同期查询")){
			// The same-period and draw-day queries, like DNA and draw details, need only the
			// lottery key.
			TabHostActivity.startWithFragmentSpec(getContext(),new FragmentSpec(SamePeriodDetailQueryFragment.class).putString("lottery_key",lotteryKey));

		}else if(textView.getText().equals("开奖日查询")){
			TabHostActivity.startWithFragmentSpec(getContext(),new FragmentSpec(LotteryWeekDetailMainFragment.class).putString("lottery_key",lotteryKey));
		}
	}
}
