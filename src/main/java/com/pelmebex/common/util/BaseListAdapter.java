/*
 * Base adapter for list views backed by a List<T>. The count, items and ids come straight from the
 * list. getView obtains a ViewHolder for the single layout id given at construction, passes it
 * with the row's item to the subclass's bindView, and returns the holder's view, so subclasses
 * only write binding code.
 */
package com.pelmebex.common.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
	protected Context context;
	protected LayoutInflater inflater;
	protected List<T> data;
	protected final int layoutId;

	public BaseListAdapter(Context context, List<T> data, int defaultLayoutId) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.data = data;
		this.layoutId = defaultLayoutId;
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the adapter can be created before data arrives;
		// getItem is then never asked for a position.
		return null == data ? 0 : data.size();
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids follow positions and change when the list is
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = createHolder(position, convertView, parent);
		bindView(holder, getItem(position));
		return holder.getConvertView();
	}

	private ViewHolder createHolder(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.obtain(context, convertView, parent, layoutId, position);
		return holder;
	}

	public abstract void bindView(ViewHolder holder, T item);
}
