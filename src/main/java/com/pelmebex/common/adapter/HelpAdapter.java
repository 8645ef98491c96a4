/*
 * Shows an array of strings as a list with one inflated help row per entry, writing each string
 * into the row's title view. Rows are recycled through a small holder stored in each view's tag,
 * and setItems has to be called before the list asks for its count.
 */
package com.pelmebex.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelmebex.core.AppResources;

public class HelpAdapter extends BaseAdapter {
	
	private String []items;
	private Context context;
	
	public HelpAdapter(Context context){
		this.context = context;
	}
	/**
	 * Until this is called, items is null, and getCount or getView would fail.
	 */
	public void setItems(String []items){
		this.items = items;
	}
	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HelpItemHolder holder ;
		// A row is inflated only when the list has none to recycle; a recycled row brings its
		// holder in the tag, so the title view is not looked up again.
		if(convertView == null){
			holder = new HelpItemHolder();
			convertView =  LayoutInflater.from(context).inflate(AppResources.LayoutRes.help_item, null);
			holder.title =  (TextView)convertView.findViewById(AppResources.IdRes.help_title);
			convertView.setTag(holder);
		}else{
			holder = (HelpItemHolder) convertView.getTag();
		}
		String item = items[position];
		holder.title.setText(item);
		return convertView;
	}

	class HelpItemHolder{
		public TextView title;
	}	
}
