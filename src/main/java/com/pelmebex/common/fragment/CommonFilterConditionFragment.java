/*
 * Lists the saved groups of filter conditions for one lottery key, read through
 * LotteryFilterDbManager, and lets the user pick one group to send back to the calling activity as
 * the result. onCreateView reads the arguments, initViews wires the views, and loadConditionGroups
 * builds a fresh database manager and adapter and fills the list. The inner ConditionAdapter reads
 * the fragment's fields (dbManager, lotteryKey, listView, emptyDescView, joinButton), so it must
 * only load after initViews has run. Adding or editing a group opens AddFilterConditionFragment
 * with request code 0, and dispatchActivityResult rebuilds the list for that code.
 */
package com.pelmebex.common.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmebex.core.R;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.common.model.CommonFilterConditionEntry;
import com.pelmebex.common.model.FilterConditionEntry;
import com.pelmebex.common.util.DialogHelper;
import com.pelmebex.common.util.NumberUtils;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.database.LotteryFilterDbManager;

import java.util.ArrayList;

import mango.common.navigation.FragmentSpec;
import mango.common.navigation.TabHostActivity;

/**
 * 常用缩水条件
 */
public class CommonFilterConditionFragment extends FragmentBase implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Taken from the "lottery_key" argument; used both to query the saved groups and as the filter
     * name of a newly created entry.
     */
    private String lotteryKey;
    private ListView listView;
    private TextView addButton;
    private View addFilterView;
    private TextView joinButton;
    private View emptyDescView;

    /**
     * Captured in onCreateView and used as the host when starting the editor, including from the
     * adapter's modify listener.
     */
    private FragmentActivity activity;
    private ConditionAdapter adapter;
    /**
     * Created by loadConditionGroups and closed in onDestroyView.
     */
    private LotteryFilterDbManager dbManager;
    /**
     * From the "need_show_conformDialog" argument; when true, returning the selection waits for
     * the OK button of a dialog.
     */
    private boolean needShowConfirmDialog;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        activity = getActivity();
        View view = inflater.inflate(R.layout.fragment_common_filter_condition,container,false);
        // getArguments() is dereferenced directly, so the fragment must be started with an
        // arguments bundle.
        lotteryKey = getArguments().getString("lottery_key");
        needShowConfirmDialog = getArguments().getBoolean("need_show_conformDialog");

        // Must run before loadConditionGroups, because the adapter's updateEntries toggles
        // listView, emptyDescView and joinButton.
        initViews(view);

        loadConditionGroups();

        return view;
    }
    private void initViews(View view) {

        setupTitle(view,"常用缩水条件");

        listView = (ListView) view.findViewById(R.id.list);
        listView.setDivider(null);
        listView.setOnItemClickListener(this);
        // The light divider, 10dp high, spaces the rows apart as separate cards.
        listView.setDivider(new ColorDrawable(Color.parseColor("#f9f9f9")));
        listView.setDividerHeight(NumberUtils.dpToPx(getContext(), 10.0F));

        emptyDescView = view.findViewById(R.id.list_empty_des);
        addFilterView = view.findViewById(R.id.add_filter_condition);
        addButton = (TextView) view.findViewById(R.id.set_btn);
        addButton.setText("新增");
        joinButton = (TextView) view.findViewById(R.id.join_filter);
        AppUtil.setVisibilityOf(addButton, View.VISIBLE);

        addButton.setOnClickListener(this);
        addFilterView.setOnClickListener(this);
        joinButton.setOnClickListener(this);
    }
    private void loadConditionGroups() {

        // Each call makes a new manager and adapter and rereads the database, so any selection
        // made earlier is dropped on reload.
        dbManager = new LotteryFilterDbManager(getActivity());
        adapter = new ConditionAdapter(getContext());
        listView.setAdapter(adapter);

        adapter.reload();
    }
    @Override
    public String getPageName() {
        return "common_filter_condition";
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.join_filter) {

            // Guards a click that arrives before loadConditionGroups has created the adapter.
            if(adapter == null){
                return;
            }

            // Null when no row is enabled, in which case a toast asks the user to choose a
            // condition and nothing is returned.
            final CommonFilterConditionEntry selected = adapter.getCheckedEntry();
            if(selected == null){
                AppUtil.showToast("请选择缩水条件",getActivity());
                return;
            }

            if(needShowConfirmDialog) {
                DialogHelper.showAddFilterDialog(getContext(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the dialog's OK button sets the result; any other click passed to
                        // this listener leaves the page open.
                        if (v.getId() == R.id.btn_ok) {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            // The chosen group's conditions go back under "data" as a parcelable
                            // list; finishing the host activity delivers RESULT_OK to the caller.
                            bundle.putParcelableArrayList("data", selected.getFilterConditions());
                            intent.putExtras(bundle);
                            getActivity().setResult(Activity.RESULT_OK,intent);
                            getActivity().finish();
                        }
                    }
                });
            }else {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("data", selected.getFilterConditions());
                intent.putExtras(bundle);
                getActivity().setResult(Activity.RESULT_OK,intent);
                getActivity().finish();
            }

        }else if(id == R.id.set_btn || id == R.id.add_filter_condition){

            // A blank entry whose filter name is set to lotteryKey is passed to the editor under
            // "data", so the new group belongs to this lottery.
            CommonFilterConditionEntry commonFilterConditionEntry = new CommonFilterConditionEntry();
            commonFilterConditionEntry.setFilterName(lotteryKey);

            Bundle bundle = new Bundle();
            bundle.putParcelable("data",commonFilterConditionEntry);

            FragmentSpec spec = new FragmentSpec(AddFilterConditionFragment.class).putAll(bundle);

            // Request code 0 is the code dispatchActivityResult watches to reload the list.
            TabHostActivity.startForFragmentSpecResult(activity, 0, spec);


        }
    }

    @Override
    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        // Add and modify both use code 0, and the list is reloaded whatever resultCode is, so even
        // a cancelled edit rereads the database.
        switch (requestCode) {
            case 0:
                loadConditionGroups();
                break;
            default:
                break;
        }

        super.dispatchActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if(adapter != null){

            // After toggling, notifyDataSetChanged rebinds the rows so each checkbox shows the new
            // selected state.
            adapter.toggleSelection(position);
            adapter.notifyDataSetChanged();
        }

    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The db manager is closed here together with the view; loadConditionGroups creates a new
        // one each time it runs.
        if(dbManager != null){
            dbManager.close();
        }

    }


    /**
     * Inner, non-static adapter that shares the fragment's fields and keeps at most one entry
     * enabled, as a single choice.
     */
    private class ConditionAdapter extends BaseAdapter{

        /**
         * Starts empty, so getCount is 0 until reload runs; updateEntries replaces this reference
         * rather than copying into it.
         */
        private ArrayList<CommonFilterConditionEntry> entries;
        private LayoutInflater inflater;


        public ConditionAdapter(Context context){

            this.entries = new ArrayList<>();
            this.inflater = LayoutInflater.from(context);

        }
        public void reload() {
            // Reads the groups stored for the current lotteryKey and passes them to updateEntries.
            ArrayList<CommonFilterConditionEntry> entries = dbManager.getFilterGroups(lotteryKey);
            updateEntries(entries);
        }
        public void updateEntries (ArrayList<CommonFilterConditionEntry> entries){

            // A null or empty result hides the list and the join button and shows the empty
            // description instead.
            if (entries != null && entries.size() > 0){
                listView.setVisibility(View.VISIBLE);
                emptyDescView.setVisibility(View.GONE);
                joinButton.setVisibility(View.VISIBLE);
            }else{
                listView.setVisibility(View.GONE);
                emptyDescView.setVisibility(View.VISIBLE);
                joinButton.setVisibility(View.GONE);
            }

            // A null result leaves the old entries in place; only the visibility changes above
            // apply.
            if(entries!= null){
                this.entries = entries;
                this.notifyDataSetChanged();
            }
        }

        /**
         * 获取单选的对象
         */
        public CommonFilterConditionEntry getCheckedEntry(){

            // Returns the first enabled entry; because toggleSelection clears every other entry,
            // that is the only one.
            for(int i = 0 ;i < entries.size() ; i++){
                CommonFilterConditionEntry entry =  entries.get(i);

                if(entry.isEnabled()){
                    return entry;
                }
            }
            return null;
        }

        /**
         * Clears every entry, then sets the clicked one to the opposite of its old state. Example:
         * A enabled, B clicked gives selected=false, all cleared, B enabled; clicking B again
         * gives selected=true, all cleared, B disabled, leaving nothing chosen.
         */
        public void toggleSelection(int position){

            boolean isSelected = false;
            //单选
            if( entries!= null && position >= 0 && position <= entries.size()){

                if(entries != null && entries.size() > 0){

                    CommonFilterConditionEntry entry = entries.get(position);
                    boolean selected = entry.isEnabled();

                    for(int i = 0 ; i < entries.size(); i++){
                        // isSelected is always false here, so this loop disables every entry.
                        entries.get(i).setEnabled(isSelected);
                    }

                    entry.setEnabled(selected? false:true);

                }

            }
        }
        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public Object getItem(int position) {
            return entries.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the position itself.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // The modify listener is attached only when the row view is first inflated; it reads
            // the current position from the modify view's tag, which is set on every bind.
            if(convertView == null){
                convertView = inflater.inflate(R.layout.list_item_filter_condition, null);

                ViewHolder holder = new ViewHolder();
                holder.checkBox = convertView.findViewById(R.id.checkbox);
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                holder.modifyView = (TextView) convertView.findViewById(R.id.tv_modify);
                holder.filterContainer = (LinearLayout) convertView.findViewById(R.id.filter_condition_container);

                holder.modifyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Editing passes the existing entry under "data" with request code 0, so
                        // returning from the editor reloads the list.
                        CommonFilterConditionEntry entry = (CommonFilterConditionEntry) getItem((Integer) v.getTag());

                        Bundle bundle = new Bundle();
                        bundle.putParcelable("data",entry);
                        FragmentSpec spec = new FragmentSpec(AddFilterConditionFragment.class).putAll(bundle);

                        TabHostActivity.startForFragmentSpecResult(activity, 0, spec);

                    }
                });
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            // Set on every bind so a recycled row's modify button opens the entry now shown at
            // this position.
            holder.modifyView.setTag(position);
            // Recycled rows still hold the condition cells of their previous entry; clearing first
            // stops cells from piling up.
            holder.filterContainer.removeAllViews();

            bindEntry(position,holder);

            return  convertView;
        }

        private void bindEntry(int position, ViewHolder holder) {

            // Fills one row: title, selection state, then one inflated cell per filter condition
            // in the group.
            CommonFilterConditionEntry entry = (CommonFilterConditionEntry) entries.get(position);

            holder.nameView.setText(entry.getLotteryKey());
            // The checkbox is a plain view whose selected state mirrors the entry's enabled flag.
            holder.checkBox.setSelected(entry.isEnabled());

            ArrayList<FilterConditionEntry> filterConditionEntries = entry.getFilterConditions();

            for (int i = 0; i < filterConditionEntries.size(); i++) {
                FilterConditionEntry filterConditionEntry = filterConditionEntries.get(i);

                final View view = inflater.inflate(R.layout.list_item_filter_condition_cell,holder.filterContainer,false);

                // The last cell hides its divider line so no line is drawn below the final
                // condition.
                if(i == filterConditionEntries.size() - 1){
                    View divider = view.findViewById(R.id.divider_line);
                    divider.setVisibility(View.GONE);
                }

                TextView nameView = (TextView) view.findViewById(R.id.name);
                TextView excludeView = (TextView) view.findViewById(R.id.is_exclude);

                nameView.setText(filterConditionEntry.getFilterName());
                // An exclude value of 0 gives the first label; any other value gives the second.
                excludeView.setText(filterConditionEntry.getExclude() == 0? "(排除)" : "(保留)");
                bindSubFilters(view,filterConditionEntry.getFilterConditions());

                holder.filterContainer.addView(view);
            }

        }

        /**
         * 填充子过滤条件
         */
        private void bindSubFilters(View baseView,ArrayList<FilterConditionEntry.FilterConditionContent>  filterConditions) {

            // Each content item becomes a horizontal row holding a "name : " label and a vertical
            // column with one line per data string. Example: name X with data [a, b] shows "X : "
            // beside a stacked over b.
            LinearLayout linearLayout = (LinearLayout) baseView.findViewById(R.id.sub_filter_container);
            linearLayout.removeAllViews();

            // A null or empty list leaves the container empty.
            if (filterConditions != null && filterConditions.size() > 0){

                for(int i = 0; i < filterConditions.size(); i++){
                    FilterConditionEntry.FilterConditionContent filterConditionContent = filterConditions.get(i);

                    //外边horizontal容器
                    LinearLayout.LayoutParams horizontallParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    LinearLayout horizontalLinearlayout = new LinearLayout(getActivity());

                    horizontalLinearlayout.setOrientation(LinearLayout.HORIZONTAL);
                    horizontalLinearlayout.setLayoutParams(horizontallParams);

                    //里边的vertical容器
                    LinearLayout.LayoutParams verticalParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    LinearLayout vLinearlayout = new LinearLayout(getActivity());
                    vLinearlayout.setLayoutParams(verticalParams);
                    vLinearlayout.setOrientation(LinearLayout.VERTICAL);

                    linearLayout.addView(horizontalLinearlayout);

                    //组名
                    TextView label_name = new TextView(getActivity());
                    LinearLayout.LayoutParams subHorizontalParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);

                    label_name.setLayoutParams(subHorizontalParams);
                    label_name.setTextColor(Color.parseColor("#333333"));
                    label_name.setText(filterConditionContent.getName() + " : ");
                    label_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    horizontalLinearlayout.addView(label_name);

                    horizontalLinearlayout.addView(vLinearlayout);

                    // Each data string becomes its own 15sp TextView stacked in the vertical
                    // column.
                    for(int j = 0 ; j < filterConditionContent.getData().size(); j++){

                        String label_value = filterConditionContent.getData().get(j);

                        if(j == 0){
                            label_value = filterConditionContent.getData().get(j);
                        }

                        TextView label = new TextView(getContext());
                        label.setTextColor(Color.parseColor("#333333"));
                        label.setText(label_value);
                        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                        label.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));

                        vLinearlayout.addView(label);
                    }
                }
            }
        }


        /**
         * Holds a row's child views; kept in the row view's tag so getView finds them again on
         * reuse.
         */
        class ViewHolder{
            View checkBox;
            TextView nameView;
            TextView modifyView;
            LinearLayout filterContainer;
        }
    }
}
