/*
 * Shows a paged ranking of predictions for one lottery key, predict id and rank type, filtered by
 * a charge option and a publish option. Arguments and saved filter indexes are read first, then
 * the list, header and filter popups are built, then the first page is requested. Results come
 * back through the ResponseListener callbacks onSuccess and onError. pageOffset is shared by first
 * load, load-more, refresh and filter changes, and zero means the list is rebuilt from the first
 * page. The chosen filter indexes are written to the cache when the view is destroyed and restored
 * the next time it is created.
 */
package com.pelmebex.common.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmebex.common.adapter.base.BaseViewHolder;
import com.pelmebex.common.adapter.base.SimpleRecyclerAdapter;
import com.pelmebex.common.util.LoadingDialogHelper;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.R;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.domain.RankItem;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.CacheUtil;
import com.pelmebex.core.view.DividerItemDecoration;
import com.pelmebex.core.view.HeadPortraitView;
import com.pelmebex.rank.PredictioPopup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Listens for taps on the header views in IDS_CLICKED and receives the response of every rank
 * request it sends, all with request id 0.
 */
public class PredictionRankGridDetailFragment extends FragmentBase implements OnClickListener,ResponseListener{
	private XRecyclerView listView;
	private View emptyView;
	private RankDetailAdapter rankAdapter;
	private String lotteryKey;
	private int predictId;
	private int rankType;
	/**
	 * Offset sent with the next request, where 0 means the first page. After each non-empty page
	 * it becomes the rank of the last item received, so it advances by rank rather than by item
	 * count.
	 */
	private int pageOffset;
	private int pageSize=20;
	private TextView chargeText;
	private TextView publishText;
	private String subTitle;
	private Dialog loadingDialog;
	/**
	 * Backing list shared with rankAdapter: onSuccess clears it for a first page and appends to it
	 * otherwise.
	 */
	private ArrayList<RankItem> rankItems=new ArrayList<>();
	/**
	 * Charge filter choices. Each option's index equals its list position, and the filter adapters
	 * rely on this when they look labels up by position. The value, not the index, goes into the
	 * request.
	 */
	private ArrayList<ChargeOption> chargeOptions=new ArrayList<ChargeOption>(){
		{
			add(0,new ChargeOption(0,"all","收费+免费",true));
			add(1, new ChargeOption(1,"paid","收费",false));
			add(2, new ChargeOption(2,"free","免费",false));
		}
	};
	/**
	 * Position in chargeOptions of the active charge filter; it starts at 0, the first option.
	 */
	private int chargeIndex;
	private ArrayList<PublishOption> publishOptions=new ArrayList<PublishOption>(){
		{
			// Publish filter choices. Index again equals list position, and value is the integer
			// sent in the request.
			add(0,new PublishOption(0,0,"未发号+已发号",true));
			add(1, new PublishOption(1,1,"已发号",false));
		}
	};
	private PredictioPopup<ChargeOption> chargePopup;
	private PredictioPopup<PublishOption> publishPopup;
	/**
	 * Position in publishOptions of the active publish filter.
	 */
	private int publishIndex;
	private ChargeFilterAdapter chargeFilterAdapter;
	private PublishFilterAdapter publishFilterAdapter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View root=inflater.inflate(
				R.layout.predictionrankgrid_detail_layout,
				container,false);
		// readArguments must run first: it creates the loading dialog that loadData shows and sets
		// the filter indexes that initViews uses for the labels.
		readArguments();
		initViews(root);
		loadData();
		return root;
	}
	private void loadData(){
		// Only a first-page request shows the blocking dialog; load-more requests run without it.
		if (pageOffset==0){
			loadingDialog.show();
		}
		// Sends the value fields of the active options. For example, chargeIndex 1 and
		// publishIndex 0 send "paid" and 0.
		ApiRequester.getInstance().loadRankListFiltered(0, this, lotteryKey, rankType, predictId, chargeOptions.get(chargeIndex).value, publishOptions.get(publishIndex).value, pageOffset, pageSize);
	}
	private void toggleEmptyState(boolean empty){
		emptyView.setVisibility(empty?View.VISIBLE:View.GONE);
		listView.setVisibility(empty?View.GONE:View.VISIBLE);
	}
	private void readArguments(){
		loadingDialog= LoadingDialogHelper.getInstance().createLoadingDialog(getActivity());
		lotteryKey=getArguments().getString("lottery_key");
		predictId=getArguments().getInt("predict_id");
		rankType=getArguments().getInt("rank_type");
		subTitle=getArguments().getString("sub_title");
		// A cached index is applied only when it is above 0 and below the option count; 0 or an
		// out-of-range value leaves the default index 0.
		int chargeKey=CacheUtil.getInt2(getActivity(), CACHE_KEY_CHARGE);
		int publishKey=CacheUtil.getInt2(getActivity(),CACHE_KEY_PUBLISH);
		if (chargeKey>0&&chargeKey<chargeOptions.size()){
			chargeIndex=chargeKey;
		}
		if (publishKey>0&&publishKey<publishOptions.size()){
			publishIndex=publishKey;
		}
	}
	private void initViews(View root){
		// Rank types 0 and 1 set different header titles; any other type keeps the layout's title.
		if (rankType==0){
			AppUtil.setTextById(root,R.id.page_header_title,"当前排行");
		}
		else if (rankType==1){
			AppUtil.setTextById(root,R.id.page_header_title,"当前最大连中");
		}
		AppUtil.setClickListenerForIds(root,this, IDS_CLICKED);
		AppUtil.setTextById(root,R.id.page_header_title_dou_sub,subTitle);
		chargeText=(TextView)root.findViewById(R.id.charge_text);
		chargeText.setText(chargeOptions.get(chargeIndex).label);
		publishText=(TextView)root.findViewById(R.id.publish_text);
		publishText.setText(publishOptions.get(publishIndex).label);
		emptyView=root.findViewById(R.id.empty);
		listView=(XRecyclerView)root.findViewById(R.id.list);
		rankAdapter=new RankDetailAdapter(getActivity(),rankItems);
		listView.addItemDecoration(new DividerItemDecoration(getActivity(),LinearLayoutManager.VERTICAL));
		listView.setLayoutManager(new LinearLayoutManager(getActivity()));
		listView.setAdapter(rankAdapter);
		listView.setLoadingListener(new XRecyclerView.LoadingListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh restarts at the first page and re-enables load-more, which
				// onSuccess or onError may have switched off.
				pageOffset=0;
				listView.setNoMore(false);
				loadData();
			}

			@Override
			public void onLoadMore() {
				loadData();
			}
		});
		// Marks the restored options as selected before the popups build their adapters from the
		// same lists.
		syncSelections();
		setupPopups();
	}
	private void syncSelections(){
		// Clears every flag, then sets the one at the active index, so exactly one option per list
		// is marked selected.
		for (int i=0;i<chargeOptions.size();i++){
			chargeOptions.get(i).selected=false;
		}
		chargeOptions.get(chargeIndex).selected=true;
		for (int i=0;i<publishOptions.size();i++){
			publishOptions.get(i).selected=false;
		}
		publishOptions.get(publishIndex).selected=true;
	}
	/**
	 * The adapters are kept in fields so the option click handlers can redraw them after a
	 * selection changes.
	 */
	private void setupPopups(){
		chargePopup=new PredictioPopup<>(getActivity());
		chargePopup.show(chargeFilterAdapter=new ChargeFilterAdapter(getActivity(),chargeOptions));
		publishPopup=new PredictioPopup<>(getActivity());
		publishPopup.show(publishFilterAdapter=new PublishFilterAdapter(getActivity(),publishOptions));
	}
	@Override
	public void onClick(View view){
		int id=view.getId();
		if (id==R.id.back_btn){
			getActivity().finish();
		}
		else if (id==R.id.ll_predetail_charge){
			chargePopup.showAt(view);
		}
		else if (id==R.id.ll_predetail_pub){
			publishPopup.showAt(view);
		}
		else if (id==R.id.introduction){
			// Rank type 0 opens the current-rank introduction page; any other type opens the
			// max-consecutive-hit page.
			String title=rankType==0?"/html/rank_nowrank":"/html/rank_maxcontinuehit";
			AppUtil.openWebPage(getActivity(), title);
		}
	}
	@Override
	public void onDestroyView(){
		super.onDestroyView();
		// Saved here, so the filters last chosen on this screen are what readArguments restores on
		// the next creation.
		CacheUtil.putInt(getActivity(),CACHE_KEY_PUBLISH,publishIndex);
		CacheUtil.putInt(getActivity(),CACHE_KEY_CHARGE,chargeIndex);
	}
	@Override
	public void onSuccess(int requestId, Object obj, Object requestParam){
		// Stops the refresh indicator for every kind of response: refresh, first load or
		// load-more.
		listView.refreshComplete();
		// A first-page response replaces the items instead of appending, and hides any empty view
		// an earlier filter left showing.
		if (pageOffset==0){
			rankItems.clear();
			toggleEmptyState(false);
		}
		JSONObject data=(JSONObject)obj;
		ArrayList<RankItem> result=RankItem.parseList(data);
		rankItems.addAll(result);
		// Example: if the last item of a first page has rank 20, pageOffset becomes 20 for the
		// next load-more request.
		if (result.size()>0){
			// the rank of the last loaded item is the offset of the next page
			pageOffset=result.get(result.size()-1).rank;
			listView.loadMoreComplete();
		}
		else{
			// An empty page ends load-more; if it was also the first page, the empty view takes
			// the list's place.
			listView.setNoMore(true);
			if (pageOffset==0){
				toggleEmptyState(true);
			}
		}
		rankAdapter.notifyDataChanged();
		loadingDialog.dismiss();
	}
	@Override
	public boolean onError(int requestId, Object error, Object extraData){
		loadingDialog.dismiss();
		// After an error, load-more stays off until onRefresh calls setNoMore(false).
		listView.setNoMore(true);
		listView.refreshComplete();
		return super.onError(requestId,error,extraData);
	}
	/**
	 * Runs after a filter change. It restarts paging so onSuccess clears the old items, and it
	 * updates the selected flags to the new indexes before the request goes out.
	 */
	private void resetAndReload(){
		pageOffset=0;
		syncSelections();
		loadData();
	}
	//#################### INNER ################################
	class PublishFilterAdapter extends SimpleRecyclerAdapter<PublishOption>{
		PublishFilterAdapter(Context context, List<PublishOption> items){
			super(context, items);
		}
		@Override
		public int getLayoutId(int viewType){
			return R.layout.prediction_charge_item;
		}
		@Override
		public void convert(BaseViewHolder holder, int position, final PublishOption item){
			holder.setTextColor2(R.id.right,
					item.selected?Color.rgb(200,52,61):Color.rgb(51,51,51));
			holder.setText2(R.id.right,item.label);
			holder.setVisible(R.id.check,item.selected);
			holder.setOnClickListener2(R.id.group,new OnClickListener(){
				@Override
				public void onClick(View v){
					// The popup closes on any tap, and tapping the option already active sends no
					// request.
					publishPopup.dismissPopup();
					if (publishIndex!=item.index){
						publishIndex=item.index;
						// position equals item.index here, because each option's index equals its
						// list position.
						publishText.setText(publishOptions.get(position).label);
						resetAndReload();
						// Redrawn after resetAndReload so the check marks reflect the flags it has
						// just updated.
						publishFilterAdapter.notifyDataChanged();
					}
				}
			});
		}
	}
	class ChargeFilterAdapter extends SimpleRecyclerAdapter<ChargeOption>{
		ChargeFilterAdapter(Context context, List<ChargeOption> items){
			super(context, items);
		}
		@Override
		public int getLayoutId(int viewType){
			return R.layout.prediction_charge_item;
		}
		@Override
		public void convert(BaseViewHolder holder, int position, final ChargeOption item){
			holder.setTextColor2(R.id.left,
					item.selected?Color.rgb(200,52,61):Color.rgb(51,51,51));
			holder.setText2(R.id.left,item.label);
			holder.setVisible(R.id.check,item.selected);
			holder.setOnClickListener2(R.id.group,new OnClickListener(){
				@Override
				public void onClick(View v){
					chargePopup.dismissPopup();
					if (chargeIndex!=item.index){
						chargeText.setText(chargeOptions.get(position).label);
						chargeIndex=item.index;
						resetAndReload();
						chargeFilterAdapter.notifyDataChanged();
					}
				}
			});
		}
	}
	class RankDetailAdapter extends SimpleRecyclerAdapter<RankItem>{
		RankDetailAdapter(Context context, List<RankItem> items){
			super(context, items);
		}
		@Override
		public int getLayoutId(int viewType){
			return R.layout.prediction_rankdetail_item;
		}
		@Override
		public void convert(BaseViewHolder holder, final int position, final RankItem item){
			// The avatar, name, master badge and the tap into the expert's details are bound only
			// when the item has a user.
			if (item.user!=null){
				((HeadPortraitView)holder.findView(R.id.hiv_prechild_header)).setPortrait(item.user.getIcon(),false);
				holder.setText2(R.id.tv_prechild_title,item.user.getName());
				holder.setVisible(R.id.iv_prechild_paidfalg,item.user.isMaster());
				holder.setOnClickListener2(R.id.group,new OnClickListener(){
					@Override
					public void onClick(View v){
						AppUtil.openExpertPredictionDetails(getActivity(), lotteryKey, item.user.getId(),"", predictId + "");
					}
				});
			}
			// Only the first row gets an extra 5 dp top margin.
			if (position==0){
				RecyclerView.LayoutParams rootParam =(RecyclerView.LayoutParams)holder.getRootView().getLayoutParams();
				rootParam.topMargin= AppUtil.dpToPx(getActivity(), 5.0F);
				holder.getRootView().setLayoutParams(rootParam);
			}
			holder.setText2(R.id.tv_prechild_dedc, item.countInMonth + " " + item.maxCount);
			holder.setText2(R.id.tv_prechild_look, "查看数 " + item.reviewCount);

			// A negative rank change is green with a down arrow; zero or positive is red with an
			// up arrow. The number is the absolute value, so -3 shows ↓3 and 0 shows ↑0.
			holder.setTextColor2(R.id.tv_predictionrankdetail_rankchange, item.rankChange<0?Color.rgb(83,149,18):Color.rgb(200,52,61));
			// Ranks 1 to 3 show a medal image and blank the number text; any other rank, including
			// 0, shows the number and hides the image.
			if (item.rank>0&&item.rank<=3){
				holder.setText2(R.id.prediction_newpub_ranking, "");
				holder.setImageRes(R.id.iv_prediction_ranking,
						item.rank==1?R.drawable.prediction_first:
								item.rank==2?R.drawable.prediction_second:
										R.drawable.prediction_third);
				holder.setVisible(R.id.iv_prediction_ranking, true);
			}
			else{
				holder.setText2(R.id.prediction_newpub_ranking, item.rank + "");
				holder.setVisible(R.id.iv_prediction_ranking, false);
			}
			holder.setText2(R.id.tv_predictionrankdetail_rankchange,"排名"+(item.rankChange<0?"↓":"↑")+Math.abs(item.rankChange));
		}
	}
	/**
	 * Charge filter entry: index is its position in chargeOptions, value is the string sent in the
	 * request, and selected drives the colour and check mark.
	 */
	class ChargeOption{
		int index;
		String value;
		String label;
		boolean selected;
		ChargeOption(int index, String value, String label, boolean selected){
			this.value=value;
			this.label=label;
			this.selected=selected;
			this.index=index;
		}
	}
	/**
	 * Publish filter entry with the same roles as ChargeOption, except that its request value is
	 * an integer.
	 */
	class PublishOption{
		int index;
		int value;
		String label;
		boolean selected;
		PublishOption(int index, int value, String label, boolean selected){
			this.value=value;
			this.label=label;
			this.selected=selected;
			this.index=index;
		}
	}
	private static final String CACHE_KEY_CHARGE="prediction_rank_detail_cache_key_charge";
	private static final String CACHE_KEY_PUBLISH="prediction_rank_detail_cache_key_publish";
	private static final int[] IDS_CLICKED={
			R.id.back_btn,
			R.id.ll_predetail_charge,
			R.id.ll_predetail_pub,
			R.id.introduction};
}
