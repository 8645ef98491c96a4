/*
 * Shows a number-picking panel for a lottery and sends the chosen red and blue numbers to the DNA
 * page through LotteryLinks. onCreateView takes the base class layout, then runs bindViews,
 * onLoadStart and initData in that order. bindViews finds the container that initHelper hands to a
 * new NumberBetPanel, onLoadStart reads the panel's description and selected bet, and initData
 * asks the panel to build its grid from the selected option's ranges. The random button and a
 * shake both reset the bet amounts to the minimum red and blue counts.
 */
package com.pelmebex.common.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmebex.common.config.LotteryLinks;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.util.NumberBetPanel;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.view.NumberView;
import com.pelmebex.core.view.NumsView;

public class NumberCreateDNAFragment extends NumsCreateDNABaseClass implements View.OnClickListener, NumsView.SelectionListener { 
	private NumberBetPanel numberHelper;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
    	super.onCreateView(inflater, container, savedInstanceState);
    	View view=super.onCreateView(inflater, container, savedInstanceState);
    	 
    	bindViews(view);
    	onLoadStart();
    	initData(); 
        return view;
    }
    @Override
    public String getPageName() {
        return "number_dna";
    }
    private void bindViews(View v)
    { 
    	// The lottery_key argument is required, because getArguments() is used without a null
    	// check.
    	lotteryKey  = super.getArguments().getString("lottery_key");
    	numberContainer = (LinearLayout)v.findViewById(AppResources.IdRes.dna_create_nums_layout);
    	titleText = (TextView)v.findViewById(AppResources.IdRes.dna_create_random_btn);
    	hintText = (TextView)v.findViewById(AppResources.IdRes.dna_create_submit_check_btn);
    	summaryText = (TextView)v.findViewById(AppResources.IdRes.dna_create_prompt_tv); 
    	// Must run after numberContainer is assigned, because the panel is built on that
    	// container.
    	initHelper();
        // The title is set only when the helper supplies a non-empty play name.
        if (!TextUtils.isEmpty(playName))
            this.setupTitle(v, TrendUtil.getDisplayName(lotteryKey) + playName);
    	
    }  
    private void onLoadStart() { 
    	// selectedLotteryKey comes from initHelper and is "" when no bet is selected;
    	// TrendUtil.fromCode then gets that empty value.
    	lotteryKind = TrendUtil.getConfig(TrendUtil.fromCode(selectedLotteryKey));
    	titleText.setOnClickListener(this); 
    	hintText.setOnClickListener(this);  
    	summaryText.setText(numberHelper.getPlayDescription());
    }
    /**
     * Copies the play name, rules text, selected option and selected bet key out of the new panel
     * into inherited fields that the later steps read.
     */
    private void initHelper()
    {	 
    	numberHelper = new NumberBetPanel(this.getContext(), numberContainer, numsViews, lotteryKey);
    	playName = numberHelper.getPlayName();
    	rulesText = numberHelper.getPlayDescription();
    	lotteryInfo = numberHelper.getSelectedOption();
    	selectedLotteryKey = numberHelper.getSelectedBet() == null ? "" : numberHelper.getSelectedBet().getLotteryKey();
    }
    private void initData()
    {
    	// Elements 0 and 1 of each range array are passed as separate arguments, together with the
    	// minimum red and blue counts. The remaining arguments are null or fixed values.
    	numberHelper.buildPanel(
   			 this.getRedRange(lotteryInfo)[0], this.getRedRange(lotteryInfo)[1], this.getRedMin(lotteryInfo),
   			 this.getBlueRange(lotteryInfo)[0],this.getBlueRange(lotteryInfo)[1],this.getBlueMin(lotteryInfo),
   			 this.hasLargeRange(lotteryInfo), 
   			 null,
    			 null, null, AppResources.DrawableRes.yao, null, null, "DNA", false
   	);
    }   
    @Override
    public void onShake(boolean autoClick) {
    	// Vibrates only when autoClick is true; the reset that follows is the same as the random
    	// button's.
    	if(autoClick)
    		numberHelper.vibrate();
    	numberHelper.setBetAmounts(this.getRedMin(lotteryInfo), this.getBlueMin(lotteryInfo));
    }  
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.IdRes.dna_create_random_btn) {    			 
			numberHelper.setBetAmounts(this.getRedMin(lotteryInfo), this.getBlueMin(lotteryInfo));
        	}  
        else if (id== AppResources.IdRes.dna_create_submit_check_btn) {
        	// Returns without opening anything when the panel builds no numbers, whether null or
        	// empty. Otherwise elements 0 and 1 are used as the red and blue strings.
        	if(numberHelper.buildBetNumbers(lotteryKind) == null){ 
    			return;
    		}
    		if(numberHelper.buildBetNumbers(lotteryKind).length==0){ 
        		return;
        	} 
        	String redlottarynumber = numberHelper.buildBetNumbers(lotteryKind)[0];
        	String buelottarynumber = numberHelper.buildBetNumbers(lotteryKind)[1]; 
    		// The red and blue strings are joined with a comma and passed with selectedLotteryKey to
    		// the DNA page.
    		LotteryLinks.openDnaPage(selectedLotteryKey,redlottarynumber+","+buelottarynumber,v.getContext());
        }
        
    }
	@Override 
	public void onNumberSelected(NumberView v, int type) {
	} 
}
