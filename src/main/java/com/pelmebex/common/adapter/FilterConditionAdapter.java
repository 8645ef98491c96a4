/*
 * Lists filter conditions, one row per FilterConditionEntry. Each row shows the entry's name, an
 * exclude-or-keep tag, an icon that reports the row position to FilterFragment, and a nested
 * ListView of the entry's condition contents. Binding must follow a fixed order: the entry's
 * contents are stored in a shared field, and then a new FilterContentAdapter is built that
 * captures that field at creation. FilterViewHolder serves both list levels, and each level uses
 * only its own views.
 */
package com.pelmebex.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmebex.common.fragment.FilterFragment;
import com.pelmebex.common.model.FilterConditionEntry;
import com.pelmebex.core.AppResources;

import java.util.ArrayList;
import java.util.List;

public class FilterConditionAdapter extends BaseAdapter {

    private Context context;
    private List<FilterConditionEntry> entries;
    private FilterFragment fragment;

    public FilterConditionAdapter(Context context, FilterFragment fragment, List<FilterConditionEntry> entries) {
        this.context = context;
        this.fragment = fragment;
        this.entries = entries;
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int i) {
        // getItem and getItemId return placeholders; rows are bound straight from entries by
        // position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        FilterViewHolder holder;
        // A fresh row is inflated, its views are looked up once, and the holder is cached in the
        // tag. A recycled row reuses the cached holder. bindEntry runs in both cases, so a
        // recycled row gets the new entry's texts and nested list.
        if (view == null) {
            holder = new FilterViewHolder();
            view = LayoutInflater.from(context).inflate(AppResources.LayoutRes.listcondition_item, null, false);
            initViews(holder, view);
            view.setTag(holder);
        } else {
            holder = (FilterViewHolder) view.getTag();
        }
        bindEntry(holder, position);
        return view;
    }

    private void initViews(FilterViewHolder holder, View view) {
        holder.icon = (ImageView) view.findViewById(AppResources.IdRes.img_btn_listcon);
        holder.title1 = (TextView) view.findViewById(AppResources.IdRes.tv_name);
        holder.title2 = (TextView) view.findViewById(AppResources.IdRes.tv_desc);
        holder.contentList = (ListView) view.findViewById(AppResources.IdRes.listview_text_group);
    }

    private void bindEntry(FilterViewHolder holder, final int position) {
        FilterConditionEntry entry = entries.get(position);
        holder.title1.setText(entry.getFilterName());
        // An exclude value of 0 shows the exclude tag; any other value shows the keep tag.
        if (entry.getExclude() == 0) {
            holder.title2.setText("(排除)");
        } else {
            holder.title2.setText("(保留)");

        }
        // contents is one shared field; each nested adapter copies it when created, so it keeps
        // its own row.
        contents = entry.getFilterConditions();
        // A new listener is set on every bind and replaces the one left from a previous entry, so
        // the reported position is that of the row as currently bound.
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragment.onConditionIconClick(position);
            }
        });

        //子Adapter
        holder.contentList.setAdapter(new FilterContentAdapter());


    }

    /**
     * Set only in bindEntry; each FilterContentAdapter copies it when created.
     */
    private ArrayList<FilterConditionEntry.FilterConditionContent> contents;

    /**
     * Shared by both list levels: outer rows fill the icon, the two titles and contentList, while
     * nested rows fill only typeName and typeDesc.
     */
    static class FilterViewHolder {
        ImageView icon;
        TextView title1;
        TextView title2;
        TextView typeName;
        TextView typeDesc;
        ListView contentList;
    }

    class FilterContentAdapter extends BaseAdapter {

        /**
         * The field is read once, when the nested adapter is constructed. Later writes to the
         * outer field therefore do not change an adapter already attached to a row.
         */
        private final ArrayList<FilterConditionEntry.FilterConditionContent> contents = FilterConditionAdapter.this.contents;

        @Override
        public int getCount() {
            // A null contents list gives an empty nested list.
            return contents == null ? 0 : contents.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            FilterViewHolder holder;
            if (view == null) {
                holder = new FilterViewHolder();
                view = LayoutInflater.from(context).inflate(AppResources.LayoutRes.sub_ll_desc, null, false);
                holder.typeName = (TextView) view.findViewById(AppResources.IdRes.tv_typename);
                holder.typeDesc = (TextView) view.findViewById(AppResources.IdRes.tv_typedesc);
                view.setTag(holder);
            } else {
                holder = (FilterViewHolder) view.getTag();
            }
            holder.typeName.setText(contents.get(i).getName() + ":");
            ArrayList<String> list = contents.get(i).getData();
            // Each data string is appended with a trailing newline, so the last line also ends in
            // one. A null data list leaves the description empty.
            StringBuffer buffer = new StringBuffer();

            if (list != null) {
                for (String s : list) {
                    buffer.append(s + "\n");
                }
            }
            // Literal backslash-n pairs inside the strings become real line breaks. For example,
            // data a and b\nc end up as a, b and c on three lines.
            holder.typeDesc.setText(buffer.toString().replace("\\n", "\n"));
            
            return view;
        }
    }
}
