/*
 * Shows a list of PredictItem rows, each with its category name and a prediction string. When a
 * draw result is present, prediction numbers equal to a drawn number are rendered bold in a
 * highlight colour through Html.fromHtml. Items arrive all at once through setItems, loadData is
 * empty and paging is switched off, so the list never asks for more.
 */
package com.pelmebex.rank;

import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmebex.common.adapter.LoadMoreAdapter;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.rank.dom.PredictItem;

import java.util.ArrayList;

public class PredictionAdapter extends LoadMoreAdapter{
	
	public PredictionAdapter(){
		{
			// 关闭上拉加载更多
			setHasMore(false);
		}
	}

	@Override
	public void loadData() {

	}
	
	/**
	 * Replaces the whole list: clears it, appends the new items, keeps paging off and redraws.
	 */
	public void setItems(final ArrayList<PredictItem> listData) {
		clearData();
		appendData(listData);
		setHasMore(false);
		notifyDataSetChanged();
	}

	@Override
	public View getContentView(int position, View view, ViewGroup parent) {
		if(view == null){
			view = LayoutInflater.from(parent.getContext()).inflate(
					AppResources.LayoutRes.list_entry_prediction, parent, false);
		}
		PredictItem item = (PredictItem)getItem(position);
		TextView result = (TextView)view.findViewById(AppResources.IdRes.result);
		if (item != null && result != null) {
			AppUtil.setTextIfNotEmpty(view.findViewById(AppResources.IdRes.name), item.category.name);
			String str = "";
			if (TextUtils.isEmpty(item.prediction)) {
				str = "(无)";
				result.setText(str);
			}
			else {
				if (TextUtils.isEmpty(item.drawResult)) {
					// Without a draw result the prediction is only respaced, e.g. "01,05*07"
					// becomes "01  05   *   07".
					str = item.prediction.replaceAll(",", "  ").replaceAll("\\*","   *   ");
					result.setText((str));
				}
				else {
					// 与开奖号码相同的号码加粗高亮
					String[] mys = item.prediction.replaceAll("\\*", "   *   ").split(
							",");
					String[] rts = item.drawResult.split(",");
					StringBuilder sb = new StringBuilder();
					// A token is highlighted when it exactly equals any non-empty draw token, e.g.
					// prediction "03,08" against draw "08,21" bolds only "08". Numbers joined by
					// "*" instead of a comma stay one padded token and never match a single drawn
					// number.
					for (int i = 0; i < mys.length; i++) {
						boolean sameFlag = false;
						for (int j = 0; j < rts.length; j++) {
							if (!TextUtils.isEmpty(rts[j])
									&& !TextUtils.isEmpty(mys[i])
									&& rts[j].equals(mys[i])) {
								sameFlag = true;
								break;
							}
						}
						if (sameFlag) {
							sb.append("<b><font color='#e44601'>" + mys[i]
									+ "</font> &nbsp </b>");
						}
						else {
							sb.append("<font>" + mys[i] + " &nbsp </font>");
						}
					}
					result.setText(Html.fromHtml(sb.toString()));
				}
			}
		}
		else {
			view.setVisibility(View.GONE);
		}
		return view;
	}
}
