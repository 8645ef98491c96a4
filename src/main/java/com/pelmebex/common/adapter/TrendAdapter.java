/*
 * Fills a list-style view with IdName entries, one row per entry showing an image and a label, and
 * reuses row views through a holder kept in the view's tag.
 */
package com.pelmebex.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmebex.common.model.IdName;
import com.pelmebex.core.R;

import java.util.List;

public class TrendAdapter  extends BaseAdapter{


	private Context context;


	List<IdName> items;

	public TrendAdapter(Context context, List<IdName> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as its id.
		return position;
	}

	private class TrendItemHolder{


		ImageView icon;

		TextView label;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		TrendItemHolder holder = null;
		// A new row is inflated and its two views cached in the tag only when no recycled view is
		// offered; a recycled view gives its holder back from the tag.
		if (convertView == null) {

			holder = new TrendItemHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.grasp_list_trend_item, parent, false);

			holder.icon = (ImageView) convertView.findViewById(R.id.trend_item_img);
			holder.label = (TextView) convertView.findViewById(R.id.trend_item_tv);

			convertView.setTag(holder);
		} else {

			holder = (TrendItemHolder) convertView.getTag();
		}

		IdName item = items.get(position);
		// getId is used directly as a drawable resource id, so each entry's id must name an image
		// resource.
		holder.icon.setImageResource(item.getId());
		holder.label.setText(item.getName());


		return convertView;
	}
}
