/*
 * Backs a ListView of MoreEntry rows and also serves as its item click listener. getView inflates
 * the row layout only when no recycled view is offered. It then lets the entry at that position
 * fill the title, description and icon views. onItemClick passes the tapped view to that same
 * entry's onClick and logs an event carrying the entry's title. The adapter keeps the list it was
 * given, so rows follow that list's order.
 */
package com.pelmebex.common.fragment.more;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.EventLogger;

import java.util.ArrayList;

public class EntryAdapter extends BaseAdapter
        implements AdapterView.OnItemClickListener {
    private ArrayList<MoreEntry> entries;

    public EntryAdapter(ArrayList<MoreEntry> entries) {
        this.entries = entries;
    }

    public int getCount() {
        return entries.size();
    }

    public Object getItem(int position) {
        return entries;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Recycled rows keep whatever the previous entry set, which is why bindViews resets both the
     * description's visibility and the title's centering on every call.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(AppResources.LayoutRes.activity_more_entry, null);
        }

        this.entries.get(position).bindViews(
                (TextView) convertView.findViewById(AppResources.IdRes.title), (TextView)
                        convertView.findViewById(AppResources.IdRes.description),
                (ImageView) convertView.findViewById(AppResources.IdRes.icon));

        return convertView;
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        MoreEntry moreEntry = entries.get(position);
        moreEntry.onClick(view);
        // Logged after the click handler runs, so an exception thrown by onClick skips this event.
        EventLogger.logEvent("GENGDUO_PAGE_BY_TITLE", "page", moreEntry.title, view.getContext());
    }
}
