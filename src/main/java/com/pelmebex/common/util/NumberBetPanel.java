/*
 * Builds and reads a lottery number-picking panel made of NumsView rows inside a LinearLayout. The
 * constructor finds the cached game whose lottery key matches and selects its first play option.
 * buildPanel clears the container and the shared list, then adds one NumsView per child of that
 * option, or one or two linked views for two special codes, and preselects numbers from a preset
 * string. buildBetNumbers later walks the same list, gathers the selected numbers by tag or title,
 * checks the counts against the config, and returns them or shows a tip and returns null.
 */
package com.pelmebex.common.util;

import android.content.Context;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.pelmebex.common.config.GameConfigCache;
import com.pelmebex.common.model.Catalog;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.core.view.CommonDialog;
import com.pelmebex.core.view.NumberView;
import com.pelmebex.core.view.NumsView;

import java.util.ArrayList;

public class NumberBetPanel implements NumsView.SelectionListener{

	private Context context;
	private LinearLayout container;
	/**
	 * This list is owned by the caller: the panel clears and refills it, and setBetAmounts and
	 * buildBetNumbers read from it.
	 */
	private ArrayList<NumsView> numsViews;
	private Catalog selectedBet;    //选择的玩法
	private Catalog.CatalogItem selectedOption;  //选择的子玩法
	private String lotteryKey;
	/**
	 * May stay null; vibrate checks before use.
	 */
	protected Vibrator vibrator = null; 
	/**
	 * Set on each buildPanel call; buildBetNumbers combines it with the lottery key to choose the
	 * title-based path.
	 */
	private boolean simpleMode  = false;
	private String playName,playDescription;
	public NumberBetPanel(Context ctx,LinearLayout container,ArrayList<NumsView> numsViews,String lotteryKey) {
		this.context = ctx;
		this.container = container;
		this.numsViews = numsViews;
		this.lotteryKey = lotteryKey;
		vibrator = (Vibrator) context.getSystemService("");
		loadSelected();
	}

	private ArrayList<Catalog> getBetModels(){
		return GameConfigCache.getInstance().getGames();
	}
	
	/**
	 * Takes the first cached game whose lottery key equals this one, using its first item as the
	 * option and copying that item's name and description. If no game matches, selectedBet and
	 * selectedOption stay null; buildPanel's default path needs a match because it reads
	 * selectedOption's children. A game with no items throws at get(0).
	 */
	protected void loadSelected() {
		for(int i = 0;i<getBetModels().size();i++){
			Catalog selectedBet = getBetModels().get(i);
			if(selectedBet.getLotteryKey().equals(this.lotteryKey)){
				this.selectedBet = selectedBet;
				this.selectedOption = selectedBet.getItems().get(0);
				playDescription = selectedBet.getItems().get(0).getDescription();
				playName = selectedBet.getItems().get(0).getName();
				setSelectedBet(this.selectedBet);
				setSelectedOption(this.selectedOption);
				setPlayDescription(playDescription);
				setPlayName(playName);
				break;
			}
		}
	}
	
	/**构建投注面板*/
	public void buildPanel(int redmin,int redmax,int redAmountMax,int bluemin,int bluemax,int blueAmountMax,boolean hasRandomBuy,String presetSelections,String title1,String title2,
			int btnType,String desc1,String desc2,String code,boolean simpleMode) {
		// Clearing both the container and the list first means each call replaces the previous
		// panel instead of appending to it.
		this.simpleMode = simpleMode;
		clearContainer(container);
		clearNumsViews(numsViews);

		// Two special codes get linked views, one view for the first code and two for the second.
		// Every other code gets one view per child of the selected option: red-ball children use
		// the red range, title1 and desc1, and the rest use the blue values.
		if(code.equals("")){
			addNumsViewsForCode(redmin, redmax, redAmountMax, hasRandomBuy, presetSelections, btnType,1,code);
		} else if(code.equals("")){
			addNumsViewsForCode(redmin, redmax, redAmountMax, hasRandomBuy, presetSelections, btnType,2,code);
		} else {
			for(int i=0;i<selectedOption.getChildren().size();i++) {
				if(selectedOption.getChildren().get(i).getBall().equals("red"))
					addNumsView(redmin,redmax,true,hasRandomBuy, i,title1,desc1,redAmountMax, presetSelections,btnType);
				else
					addNumsView(bluemin,bluemax,false,hasRandomBuy, i, title2, desc2, blueAmountMax, presetSelections, btnType);
			}
		}
	}

	/**添加一个投注面板*/
	private void addNumsView(int min,int max,boolean isRed,boolean hasRandomBuy, int index, String title, String desc,final int amountMax, String presetSelections, int btnType) {
		final NumsView numsView = NumsView.createDefault(this.context);
		// The tag holds the child's ball name. setBetAmounts and buildBetNumbers later split views
		// into "red" and everything else by this tag.
		numsView.setTag(selectedOption.getChildren().get(index).getBall());
		
		if(selectedOption.getChildren().get(index).getBall().equals("red")){
			numsView.addRange(min,max,isRed,hasRandomBuy);
		}else {
			// A non-red view shows fixed items instead of a numeric range only when the key is in
			// group A and its display name is outside a fixed set; otherwise it gets the min..max
			// range.
			if(TrendUtil.isInGroupA(lotteryKey) && 
					!TrendUtil.getDisplayName(lotteryKey).equals("")
				    && !TrendUtil.getDisplayName(lotteryKey).equals("")
				    && !TrendUtil.getDisplayName(lotteryKey).equals("")
				    && !TrendUtil.getDisplayName(lotteryKey).equals(""))
				numsView.addFixedItems();
			else
				numsView.addRange(min,max,isRed,hasRandomBuy);
		}
		// An empty title or description falls back to the child's name or tips. With btnType 0 no
		// listener is set; otherwise the button picks amountMax random numbers and vibrates.
		numsView.setHeader(TextUtils.isEmpty(title)?selectedOption.getChildren().get(index).getName():title, 
				TextUtils.isEmpty(desc)?""+selectedOption.getChildren().get(index).getTips()+"":desc,
				btnType, btnType ==0?null:new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				numsView.selectRandom(amountMax);
				vibrate();
			}
		});
		numsView.setSelectAmountMax(amountMax);
		
		// Presets apply only when non-empty. One lottery key selects by position through
		// pickDigit. Red children read group 1 of the preset and one other ball reads group 3,
		// both through parseSelectedDigits.
		if(!TextUtils.isEmpty(presetSelections)){
			if(lotteryKey.equals("")){
				applyPresetSelection(presetSelections, index, numsView);
			} else if(selectedOption.getChildren().get(index).getBall().equals("red")){  //红球
				applySelection(presetSelections, numsView, 1);
			}else if(selectedOption.getChildren().get(index).getBall().equals("")){
				applySelection(presetSelections, numsView, 3);
			}
		}
		// Callbacks for these views go to this panel's onNumberSelected, which does nothing.
		numsView.setSelectionListener(this);
		container.addView(numsView);
		numsViews.add(numsView);
	}
	
	/**按code添加lenAll个投注面板，面板之间的选号互相联动*/
	private void addNumsViewsForCode(final int min, final int max, final int amountMax, boolean hasRandomBuy, String presetSelection, int btnType, int lenAll, final String code) {
		// Builds lenAll views that share one red range and the same limit; the special code
		// decides whether there are one or two.
		for(int j=0;j<lenAll;j++){
			final NumsView numsView = NumsView.createDefault(this.context);
			// The tags chosen here, by code suffix and position, are what the listener below uses
			// to find the partner view.
			numsView.setTag(code.endsWith("")?("red"):(j==0?"":""));
			
			numsView.addRange(min,max,true, hasRandomBuy);
			numsView.setHeader(code.equals("")?"":(j==0?"":"") , code.equals("")?"":"", btnType, btnType ==0?null:new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					numsView.selectRandom(amountMax);
					vibrate();
				}
			});
			numsView.setSelectAmountMax(amountMax);
			// For one code the two preset parts are spread across the two views; for the other,
			// the view selects the group numbered lenAll.
			if(!TextUtils.isEmpty(presetSelection) && code.equals("")){
				applySelectionsFor(presetSelection, j, numsView);
			} else if(!TextUtils.isEmpty(presetSelection) && code.equals("")){
				applyIndexSelection(presetSelection, lenAll, numsView);
			}
			numsViews.add(numsView);
			
			// Mirrors each tap to the view or views with the partner tag. It copies this view's
			// selected indexes there and disables the tapped number when it becomes selected here,
			// or re-enables it when deselected. This way the same number can't be picked in both
			// linked groups.
			numsView.setSelectionListener(new NumsView.SelectionListener(){
				@Override
				public void onNumberSelected(NumberView numberView, int number) {
					if(numsView.getTag().equals("")){
						for(NumsView point:numsViews){
							if("".equals(point.getTag())){
								point.selectedIndexes = numsView.getSelectIndexs();
								point.setNumberEnabled(number, !numberView.isSelected());
							}
						}
					}else if(numsView.getTag().equals("")){
						for(NumsView point:numsViews){
							if("".equals(point.getTag())){
								point.selectedIndexes = numsView.getSelectIndexs();
								point.setNumberEnabled(number, !numberView.isSelected());
							}
						}
					}
				}
			});

			container.addView(numsView);
		}
	}

	private void applySelection(String presetSelections,NumsView numsView,int newHint) {
		// parseSelectedDigits returns null for a missing group, so the null check leaves the view
		// untouched in that case.
		String[] digitisTemp = parseSelectedDigits(newHint, presetSelections);
		if(digitisTemp!=null && digitisTemp.length>0){
			for(int i=0;i<digitisTemp.length;i++){
				// Each preset number has one subtracted before selection, so the preset here is
				// one higher than the view index; non-numeric parts throw NumberFormatException.
				numsView.setNumberSelected(Integer.valueOf(digitisTemp[i].toString())-1, true);
			}
		}
	}

	/**
	 * pickDigit returns null for any position other than 0 to 2, so newHint, which is the child
	 * index here, must stay in that range.
	 */
	private void applyPresetSelection(String presetSelections, int newHint, NumsView numsView) {
		String pickedDigits = pickDigit(newHint, presetSelections);
		String[] digitisTemp = pickedDigits.split("");
		for(int i=0;i<digitisTemp.length;i++){
			numsView.setNumberSelected(Integer.parseInt(digitisTemp[i]), true);
		}
	}
	
	/**
	 * Spreads a two-part preset over the two linked views. One view selects the numbers of part 0
	 * and the other selects part 1. Each view also records the partner's numbers in
	 * selectedIndexes and disables them, matching the state the linking listener produces on taps.
	 */
	public void applySelectionsFor(String presetSelections,int j,NumsView numsView) {
		final String[] xq = pickDigit(0, presetSelections).split("");
		final String[] xb = pickDigit(1, presetSelections).split("");
		if(numsView.getTag().equals("")){
			for(int i=0;i<xq.length;i++){
				numsView.setNumberSelected(Integer.parseInt(xq[i]), true);

				// The list is rebuilt on every pass of the outer loop, so it ends up holding the
				// partner numbers once, not once per selection.
				numsView.selectedIndexes = new ArrayList<Integer>();
				for(int j2=0;j2<xb.length;j2++){
					numsView.selectedIndexes.add(Integer.parseInt(xb[j2]));
				}
			}
			
			for(int k=0;k<xb.length;k++){
				numsView.setNumberEnabled(Integer.parseInt(xb[k]), false);
			}
		} else {
			for(int j2=0;j2<xb.length;j2++){
				numsView.setNumberSelected(Integer.parseInt(xb[j2]), true);

				numsView.selectedIndexes = new ArrayList<Integer>();
				for(int i=0;i<xq.length;i++){
					numsView.selectedIndexes.add(Integer.parseInt(xq[i]));
				}
			}
			
			for(int k=0;k<xq.length;k++){
				numsView.setNumberEnabled(Integer.parseInt(xq[k]), false);
			}
		}
	}
	
	/**
	 * Unlike applySelection, the numbers are used as view indexes without subtracting one.
	 */
	private void applyIndexSelection(String presetSelection, int newGroupAmount,NumsView numsView) {
		String[] digitisTemp = parseSelectedDigits(newGroupAmount, presetSelection);
		if(digitisTemp!=null && digitisTemp.length>0){
			for(int i=0;i<digitisTemp.length;i++){
				numsView.setNumberSelected(Integer.valueOf(digitisTemp[i].toString()), true);
			}
		}
	}

	/**
	 * 清空投注区域，用于更新界面时
	 */
	private void clearContainer(LinearLayout container) {
		container.removeAllViews();
	}

	/**
	 * 清空投注数字集合，用于更新界面时
	 */
	private void clearNumsViews(ArrayList<NumsView> numsViews) {
		numsViews.clear();
	}
	
	@Override
	public void onNumberSelected(NumberView view, int number) {

	}

	public Catalog getSelectedBet() {
		return selectedBet;
	}

	public void setSelectedBet(Catalog selectedBet) {
		this.selectedBet = selectedBet;
	}

	public Catalog.CatalogItem getSelectedOption() {
		return selectedOption;
	}

	public void setSelectedOption(Catalog.CatalogItem selectedOption) {
		this.selectedOption = selectedOption;
	}

	public String getPlayName() {
		return playName;
	}

	public void setPlayName(String playName) {
		this.playName = playName;
	}

	public String getPlayDescription() {
		return playDescription;
	}

	public void setPlayDescription(String playDescription) {
		this.playDescription = playDescription;
	}

	/**设置投注号码个数*/
	public void setBetAmounts(int amountRed, int amountBlue) {
		if (numsViews != null && numsViews.size() > 0) {
			for(int i=0;i<numsViews.size();i++){
				NumsView numsView = numsViews.get(i);
				//红色
				if(numsView.getTag().toString().contains("red")){
					numsView.selectRandom(amountRed);
				} else {
					numsView.selectRandom(amountBlue);
				}
			}
		}
	}
	
	/**
	 * Two paths. For one lottery key in simpleMode, views are identified by their title text and
	 * collected into up to six buckets, and flags record which kind of play was seen. Otherwise
	 * the text of each selected number is appended with a separator, by red or non-red tag.
	 */
	public String[] buildBetNumbers(TrendUtil.LotteryConfig2 lotteryConfig) {
		String numbers_red = "",numbers_blue = "";
		String ffc_wanwei = "";
		String ffc_qian = "";
		String ffc_bai = "";
		String ffc_wanse = "";
		String ffc_hsc = "";
		String ffc_wxc = "";
		boolean ffc_qs = false;
		boolean ffc_qr = false;
		
		if(lotteryKey.equals("") && simpleMode){
			if (numsViews != null && numsViews.size() > 0) {
				for(int i=0;i<numsViews.size();i++){
					NumsView numsView =  numsViews.get(i);
					if(numsView.titleView.getText().equals("")){
						ffc_wanwei = joinSelected(numsView, ffc_wanwei) ;
					}else if(numsView.titleView.getText().equals("")){
						ffc_qian = joinSelected(numsView, ffc_qian) ;
					}else if(numsView.titleView.getText().equals("")){
						ffc_bai = joinSelected(numsView, ffc_bai) ;
					}else if (numsView.titleView.getText().equals("")) {
						ffc_wanse = joinSelected(numsView,ffc_wanse);
						ffc_qs = true;
					}else if (numsView.titleView.getText().equals("")) {
						ffc_hsc = joinSelected(numsView,ffc_hsc);
						ffc_qr = true;
					}else if (numsView.titleView.getText().equals("")) {
						ffc_wxc = joinSelected(numsView,ffc_wxc);
						ffc_qr = true;
					}
				}
			}
		} else {
			if (numsViews != null && numsViews.size() > 0) {
				numbers_red = ""; numbers_blue = "";
				for(int i=0;i<numsViews.size();i++){
					NumsView numsView = numsViews.get(i);
					if("red".equals(numsView.getTag())){
						//红色
						for(int j = 0; j < numsView.getSubItems().size(); ++j){
							NumberView numItem = numsView.getNumber(j);
							if(numItem.isSelected()){
								numbers_red  += numItem.getText() + "" ;
							}
						}
					} else{
						for(int j = 0; j < numsView.getSubItems().size(); ++j){
							NumberView numItem = numsView.getNumber(j);
							if(numItem.isSelected()){
								numbers_blue += numItem.getText() + "" ;
							}
						}
					}
				}
				// Only the blue string drops its trailing separator here; the red string is
				// trimmed in the final return.
				if(!TextUtils.isEmpty(numbers_blue)){
					numbers_blue = numbers_blue.substring(0, numbers_blue.length()-1);
				}
			}
		}
		
		if(lotteryKey.equals("") && simpleMode){
			// The first flag takes precedence over the second. When neither is set, all three
			// position buckets must be non-empty, and they are returned in the order bai, qian,
			// wanwei.
			if(ffc_qs){
				if(ffc_wanse.split("").length<3){
					showTip(context,"");
					return null;
				}
				return new String[]{ffc_wanse};
			}else if(ffc_qr){
				if(ffc_hsc.length()<=0){
					showTip(context,"");
					return null;
				}
				if(ffc_wxc.length()<=0){
					showTip(context,"");
					return null;
				}
				return new String[]{ffc_hsc, ffc_wxc};
			}else{
				if(ffc_wanwei.length()<=0){
					showTip(context,"");
					return null;
				}
				if(ffc_qian.length()<=0){
					showTip(context,"");
					return null;
				}
				if(ffc_bai.length()<=0){
					showTip(context,"");
					return null;
				}
				return new String[]{ffc_bai, ffc_qian, ffc_wanwei};
			}
		} else {
			//红球个数不够
			if(numbers_red.split("").length<lotteryConfig.redCount){
				showTip(context,"" +lotteryConfig.redCount+ "");
				return null;
			} else if(lotteryConfig.blueCount!=0 && (TextUtils.isEmpty(numbers_blue) || numbers_blue.split("").length<lotteryConfig.blueCount) && !TrendUtil.isGuangdong36xuan7(lotteryConfig.code)){     //另一组号码为空或个数不够
				showTip(context,"" +lotteryConfig.blueCount+ "");
				return null;
			}
		}

		// Returns {red, blue}. Red has its trailing separator removed here, and either entry is an
		// empty string when nothing was selected.
		return new String[]{TextUtils.isEmpty(numbers_red) ? "" : numbers_red.substring(0, numbers_red.length()-1),TextUtils.isEmpty(numbers_blue) ? "":numbers_blue};
	}
	
	/**
	 * Appends each selected number's text and a separator to str, then drops the final character
	 * when the result is non-empty.
	 */
	public String joinSelected(NumsView numsView,String str) {
		for(int j = 0; j < numsView.getSubItems().size(); ++j){
			NumberView numItem = numsView.getNumber(j);
			if(numItem.isSelected()){
				str += numItem.getText() + "" ;
			}
		}
		if(!TextUtils.isEmpty(str)){
			str = str.substring(0, str.length()-1);
		}
		return str;
	}
	
	private void showTip(Context ctx,String str) {
		// Shows a modal CommonDialog with the message; its OK button only dismisses it.
		final CommonDialog dialog = CommonDialog.showDialog(ctx,"", str, "", true);
		dialog.setOkButton("", 0, new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		dialog.showMidSplitLine();
	}
	
	public void vibrate(){
		if (vibrator != null) {
			// A short 50 ms pulse as feedback for a random pick.
			vibrator.vibrate(50);
		}
	}
	
	/**
	 * Splits the preset into up to two parts, and each part into up to two groups, numbering the
	 * groups 1 to 4 (part one gives 1 and 2, part two gives 3 and 4). It then splits the group
	 * chosen by newHint into numbers. Example: newHint 3 reads the first group of the second part.
	 * Returns null when newHint is outside 1 to 4 or the group is missing or empty.
	 */
	public String[] parseSelectedDigits(int newHint,String digits){
		String[] digitsTemp = null;
		String picksTemp;
		String[] pick1 = new String[]{};
		String[] pick2 = new String[]{};
		String[] totalPicks = digits.split("");
		String pick1FromTemp = null;
		String pick2FromTemp = null;
		if(totalPicks.length>0)
			pick1FromTemp = totalPicks[0];
		if(totalPicks.length>1)
			pick2FromTemp = totalPicks[1];
		
		if(!TextUtils.isEmpty(pick1FromTemp))
			pick1 = pick1FromTemp.split("");
		if(!TextUtils.isEmpty(pick2FromTemp))
			pick2 = pick2FromTemp.split("");
		
		String digits1 = null,digits2 = null,digits3=null,digits4=null;
		if(pick1.length>0){
			digits1 = pick1[0];
		}
		if(pick1.length>1){
			digits2 = pick1[1];
		}
		if(pick2.length>0){
			digits3 = pick2[0];
		}
		if(pick2.length>1){
			digits4 = pick2[1];
		}
		
		if(newHint == 1){
			if(!TextUtils.isEmpty(digits1)){
				picksTemp = digits1;
				digitsTemp = picksTemp.split("");
			}
		} else if(newHint == 2){
			if(!TextUtils.isEmpty(digits2)){
				picksTemp = digits2;
				digitsTemp = picksTemp.split("");
			}
		}  else if(newHint == 3){
			if(!TextUtils.isEmpty(digits3)){
				picksTemp = digits3;
				digitsTemp = picksTemp.split("");
			}
		} else if(newHint == 4){
			if(!TextUtils.isEmpty(digits4)){
				picksTemp = digits4;
				digitsTemp = picksTemp.split("");
			}
		} 
		return digitsTemp;
	}
	
	/**
	 * Returns the preset part at position newHint (0, 1 or 2), an empty string when that part is
	 * missing, and null for any other newHint.
	 */
	public String pickDigit(int newHint, String picks){
		String digits1 = "";
		String digits2 = "";
		String digits3 = "";
		String[] picks2 = picks.split("");
		if(picks2.length>0){
			digits1 = picks2[0];
		}
		if(picks2.length>1){
			digits2 = picks2[1];
		}
		if(picks2.length>2){
			digits3 = picks2[2];
		}
		String digitsTemp = null;
		if(newHint == 0){
			//第一个位置的数字
			digitsTemp = digits1;
		} else if(newHint == 1){
			//第二个位置的数字
			digitsTemp = digits2;
		}  else if(newHint == 2){
			//第三个位置的数字
			digitsTemp = digits3;
		}
		return digitsTemp;
	}
}
