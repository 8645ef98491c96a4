/*
 * Shows the prediction groups for one lottery key and rank type as a two-column grid, and each
 * card lists its masters' names and counts. JSON cached for this key and type is bound during
 * initViews, so the grid fills before the network answers. onSuccess then rebinds from the fresh
 * response and overwrites the cache. Tapping a card logs an event and opens
 * PredictionRankGridDetailFragment with the argument names that fragment reads.
 */
package com.pelmebex.common.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.android.volley.toolbox.NetworkImageView;
import com.pelmebex.common.adapter.base.BaseViewHolder;
import com.pelmebex.common.adapter.base.SimpleRecyclerAdapter;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.util.LoadingDialogHelper;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.R;
import com.pelmebex.core.base.EventLogger;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.domain.PredictGroup;
import com.pelmebex.core.domain.UserInfo;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.CacheUtil;
import mango.common.navigation.FragmentSpec;
import mango.common.navigation.TabHostActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PredictionRankGridFragment extends FragmentBase implements OnClickListener,ResponseListener{
	private XRecyclerView listView;
	private PredictGroupAdapter gridAdapter;
	private String cacheKey;
	private Dialog loadingDialog;
	private String lotteryKey;
	/**
	 * Rank type: 0 and 1 choose different titles, it forms part of the cache key, and it is
	 * forwarded to the detail screen as rank_type.
	 */
	private int type;
	private ArrayList<PredictGroup> predictGroups=new ArrayList<PredictGroup>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View root=inflater.inflate(
				R.layout.predictionrankgrid_layout,
				container,false);
		readArguments();
		initViews(root);
		loadingDialog= LoadingDialogHelper.getInstance().createLoadingDialog(getActivity());
		loadPredictGroups();
		return root;
	}
	private void readArguments(){
		// The argument keys read here are lotterykey and type, which differ from the keys this
		// fragment passes on to the detail screen.
		lotteryKey=getArguments().getString("lotterykey");
		type=getArguments().getInt("type");
	}
	private void loadPredictGroups(){
		ApiRequester.getInstance().loadRankByType(0,this,lotteryKey,type );
	}
	private void initViews(View root){
		if (type==0){
			AppUtil.setTextById(root,R.id.page_header_title,"当前排行");
		}
		else if (type==1){
			AppUtil.setTextById(root,R.id.page_header_title,"最大连中");
		}
		AppUtil.setTextById(root,R.id.page_header_title_dou_sub, TrendUtil.getDisplayName(lotteryKey));
		AppUtil.setTextById(root,R.id.introduction,"说明");
		AppUtil.setClickListenerForIds(root,this, IDS);
		listView=(XRecyclerView)root.findViewById(R.id.list);
		listView.setLayoutManager(new GridLayoutManager(getActivity(),2));
		// The whole list comes from one request, so paging and pull-to-refresh are both turned
		// off.
		listView.setLoadingMoreEnabled(false);
		listView.setPullRefreshEnabled(false);
		gridAdapter=new PredictGroupAdapter(getActivity(),this.predictGroups);
		listView.setAdapter(gridAdapter);
		// There is one cache entry per lottery key and type; for example, key "abc" with type 1
		// gives predictionrankgrid_cache_keyabc1.
		cacheKey="predictionrankgrid_cache_key"+lotteryKey+type;
		String lastCache=CacheUtil.getString2(getActivity(),cacheKey);
		// An empty cache entry is skipped and a malformed one is only logged, so either way the
		// grid waits for the request.
		try{
			if (!TextUtils.isEmpty(lastCache)){
				bindGroups(new JSONObject(lastCache));
			}
		}catch (JSONException jex){
			jex.printStackTrace();
		}
	}
	@Override
	public void onClick(View view){
		int id=view.getId();
		if (id==R.id.back_btn){
			getActivity().finish();
		}
		else if (id==R.id.introduction){
			// Unlike the detail screen, this introduction page carries the lottery key as a query
			// parameter.
			String title="/html/rank_plain?lottery_key="+lotteryKey;
			AppUtil.openWebPage(getActivity(), title);
		}
	}
	@Override
	public void onSuccess(int requestId, Object obj, Object requestParam){
		loadingDialog.dismiss();
		bindGroups((JSONObject)obj);
		// The raw response is cached after binding, so the next visit with the same key and type
		// can show it at once.
		CacheUtil.putString(getActivity(),cacheKey,obj.toString());
	}
	@Override
	public boolean onError(int requestId, Object error, Object extraData){
		loadingDialog.dismiss();
		return super.onError(requestId,error,extraData);
	}
	/**
	 * The old groups are cleared before parsing, so an empty result leaves the grid empty.
	 */
	private void bindGroups(JSONObject data){
		predictGroups.clear();
		ArrayList<PredictGroup> result=PredictGroup.parseList(data);
		if (result!=null&&result.size()>0){
			predictGroups.addAll(result);
		}
		gridAdapter.notifyDataChanged();
	}
	private void openDetail(PredictGroup group){
		EventLogger.logEvent("YUCEFANGAN",getActivity(),new String[]{"name",TrendUtil.getDisplayName(lotteryKey)+"-"+group.name});
		// These argument names match what PredictionRankGridDetailFragment.readArguments reads.
		// The subtitle joins the lottery display name and the group name with a dash, the same
		// text used in the logged event.
		TabHostActivity.startWithFragmentSpec(getActivity(),new FragmentSpec(PredictionRankGridDetailFragment.class)
				.putString("lottery_key",lotteryKey).putInt("predict_id",group.id)
				.putString("sub_title",TrendUtil.getDisplayName(lotteryKey)+"-"+group.name).putInt("rank_type",type));
	}
	//################ INTERNAL ####################
	class PredictGroupAdapter extends SimpleRecyclerAdapter<PredictGroup>{
		PredictGroupAdapter(Context context, List<PredictGroup> items){
			super(context, items);
		}
		@Override
		public int getLayoutId(int viewType){
			return R.layout.prediction_rankgrid_item_layout;
		}
		@Override
		public void convert(BaseViewHolder holder, int position, final PredictGroup group){
			holder.findView(R.id.pre_rankgrid_group).setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v){
					openDetail(group);
				}
			});
			holder.setText2(R.id.category_name,group.name);
			// Removes the master rows a recycled holder kept from its previous group before this
			// group's rows are added.
			holder.removeAllChildViews(R.id.container);
			((NetworkImageView) holder.findView(R.id.category_ball)).setImageUrl(group.predictIcon, com.pelmebex.core.util.RequestManager.getInstance().getImageLoader());
			for (int i=0;i<group.masters.size();i++){
				PredictGroup.PredictMaster master=group.masters.get(i);
				// One row is inflated per master, but rows are added only for masters that have a
				// user, so a card can show fewer rows than masters.
				View subView= LayoutInflater.from(getActivity()).inflate(R.layout.prerank_sub_layout,null,false);
				UserInfo user=master.user;
				if (user!=null){
					String name=user.getName().trim();
					int nameId=R.id.name;
					// Names are trimmed, then cut to four characters: "abcdefg" shows as "abcd".
					if (name.length() > 4) {
						name = name.substring(0, 4);
					}
					AppUtil.setTextById(subView,nameId,name);
					AppUtil.setTextById(subView,R.id.result,master.countInMonth);
					AppUtil.setTextById(subView,R.id.hit,master.maxCount);
					holder.addChildView(R.id.container,subView);
				}
			}
		}
	}
	private static final int[] IDS={
			R.id.back_btn,
			R.id.introduction
	};
}
