/*
 * Draws a nine-ring chart of SHUANGSEQIU red-ball results held by the shared LotteryResultManager
 * singleton. onCreateView registers the fragment as a listener, renders any cached results with
 * layout type 33, then starts a load if the network is available; each later event re-renders from
 * the singleton. Four buttons pick the layout type 1, 9, 17 or 33 passed to NineRingBlock, with
 * one of them marked selected, and a description button opens a help page in a WebviewFragment.
 */
package com.pelmebex.common.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelmebex.common.lotteryopen.lotteryresult.RedBlueLotteryResult;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.UrlBuilder;
import com.pelmebex.core.listener.EventCallback;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.LotteryResultManager;
import com.pelmebex.core.view.NineRingBlock;
import com.pelmebex.core.view.webview.WebviewFragment;
import com.pelmebex.lottery.Lottery;

public class NineRingFragment extends FragmentBase implements View.OnClickListener,EventCallback {
	private LinearLayout contentLayout;
	private LotteryResultManager lotteryData;
	private TrendUtil.LotteryConfig2 lotteryInfo;
	private TextView btn1, btn9, btn17, btn33;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(AppResources.LayoutRes.fragment_nine_ring, container, false);
        setupTitle(v, "九转连环图");
		ScrollView scroll = (ScrollView)v.findViewById(AppResources.IdRes.scroll_contents);
		scroll.setSmoothScrollingEnabled(true);
		contentLayout = (LinearLayout)v.findViewById(AppResources.IdRes.content_layout);
		contentLayout.setOnClickListener(this);
		View descriptionView = v.findViewById(AppResources.IdRes.des_btn);
		descriptionView.setOnClickListener(this);
		
		View emptyDescription = v.findViewById(AppResources.IdRes.empty_des);
		emptyDescription.setVisibility(View.GONE);
		
		lotteryInfo = TrendUtil.getConfig(Lottery.LotteryType.SHUANGSEQIU);
		lotteryData = LotteryResultManager.getInstance();
		// This fragment is registered as a listener on the shared singleton, so onEvent can redraw
		// when results arrive. onDestroyView removes the registration.
		lotteryData.addListener(this);
		
		// Renders before the load starts, so cached results appear at once. An empty cache leaves
		// the layout blank until onEvent fires.
		refreshBlocks(33);
		if(AppUtil.isNetworkAvailable(getActivity())){
			lotteryData.load(lotteryInfo.code,true);
		}else{
			AppUtil.showToast(this.getString(AppResources.StringRes.no_network), getActivity());
		}
		btn1 = (TextView)v.findViewById(AppResources.IdRes.btn_1);
		btn1.setOnClickListener(this);
		btn9 = (TextView)v.findViewById(AppResources.IdRes.btn_9);
		btn9.setOnClickListener(this);
		btn17 = (TextView)v.findViewById(AppResources.IdRes.btn_17);
		btn17.setOnClickListener(this);
		btn33 = (TextView)v.findViewById(AppResources.IdRes.btn_33);
		btn33.setOnClickListener(this);
		
		// 33 starts selected, to match the layout type rendered above.
		btn1.setSelected(false);
		btn9.setSelected(false);
		btn17.setSelected(false);
		btn33.setSelected(true);
        return v;
    }

	@Override
	public String getPageName() {
		return "nine_ring";
	}
	/**
	 * Rebuilds the whole list on each call: it clears the container, then adds one title line and
	 * one NineRingBlock per result, in the singleton's result order.
	 */
	private void refreshBlocks(int layoutType) {
		contentLayout.removeAllViews();
		
		if (lotteryData.hasResults()) {
			int size = lotteryData.results.size();
			for(int i=0;i<size;i++){
            	TextView titleText = new TextView(getActivity());
            	titleText.setText(" "+lotteryInfo.name +this.getString(AppResources.StringRes.ssq_di)+lotteryData.results.get(i).issue+this.getString(AppResources.StringRes.expect));
            	titleText.setPadding(10, 30, 0, 0);
            	titleText.setTextColor(Color.BLACK);
            	contentLayout.addView(titleText);
                NineRingBlock block = new NineRingBlock(getActivity());
                // Every caller passes a positive value, so this guard always sets layoutType; a
                // negative value would leave the block's default in place.
                if(layoutType>=0)
        		     block.layoutType = layoutType;
                // If a result is not a RedBlueLotteryResult, or setNumbers throws, the exception
                // is printed and the block is still added.
                try{
                    block.setNumbers(lotteryInfo.redPick, lotteryInfo.redRange, ((RedBlueLotteryResult)lotteryData.results.get(i)).redNumbers);
                }catch(Exception e){
                	e.printStackTrace();
                }
			    contentLayout.addView(block);
			}
        
		}
		
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == AppResources.IdRes.des_btn) {
			WebviewFragment.launch("九转连环图", "http://" + UrlBuilder.getInstance().getHost() + "/static/ninering/nine_ring.html", getActivity());
		}else if(id == AppResources.IdRes.btn_1){
			// Each button marks itself selected, clears the other three, and re-renders with its
			// own value as the layout type.
			btn1.setSelected(true);
			btn9.setSelected(false);
			btn17.setSelected(false);
			btn33.setSelected(false);
			refreshBlocks(1);
		}else if(id == AppResources.IdRes.btn_9){
			btn1.setSelected(false);
			btn9.setSelected(true);
			btn17.setSelected(false);
			btn33.setSelected(false);
			refreshBlocks(9);
		}else if(id == AppResources.IdRes.btn_17){
			btn1.setSelected(false);
			btn9.setSelected(false);
			btn17.setSelected(true);
			btn33.setSelected(false);
			refreshBlocks(17);
		}else if(id == AppResources.IdRes.btn_33){
			btn1.setSelected(false);
			btn9.setSelected(false);
			btn17.setSelected(false);
			btn33.setSelected(true);
			refreshBlocks(33);
		}
	}
	@Override
	public void onEvent(int eventId, Object... args) {
		 // Re-renders with layout type 33 whenever results exist, whichever button is selected,
		 // and leaves the button states as they are.
		 if (lotteryData.hasResults()) {
	        	refreshBlocks(33);
	        }
	}

	@Override
	public void onDestroyView() {
		// lotteryData is null only if onCreateView never ran.
		if (lotteryData != null) {
			lotteryData.removeListener(this);
		}
		super.onDestroyView();
	}
}
