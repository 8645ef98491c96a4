/*
 * Lets the user build or edit a named set of filter conditions for one lottery key, then stores
 * them through LotteryFilterDbManager. onCreateView parses the shared JSON filter config into a
 * FilterBean for that key, and shows its types in an indicator grid; tapping a type opens a dialog
 * with one row per subtype, each a grid of column values in which a disabled cell means "chosen".
 * Confirming the dialog turns the chosen cells into a FilterConditionEntry in selectedConditions,
 * replacing any entry for the same type, and refreshUi then disables the grid cells of types
 * already used. The filter button stamps every entry with the entered name, the key and one
 * timestamp, and inserts it; in edit mode the snapshot taken at load is deleted first.
 * selectedConditions, currentType, subtypeItems and the static excludeState are shared between the
 * grid, the dialog adapters and the condition list.
 */
package com.pelmebex.common.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmebex.common.model.CommonFilterConditionEntry;
import com.pelmebex.common.model.FilterConditionEntry;
import com.pelmebex.common.model.FilterConditionEntry.FilterConditionContent;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.util.DialogHelper;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.database.LotteryFilterDbManager;
import com.pelmebex.core.domain.FilterBean;
import com.pelmebex.core.domain.FilterBean.TypeBean;
import com.pelmebex.core.domain.FilterBean.TypeBean.SubtypeBean;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.view.ListViewForScrollView;
import com.pelmebex.core.view.SoftKeyBoardLinearLayout;
import com.pelmebex.core.view.SoftKeyBoardLinearLayout.InputWindowListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddFilterConditionFragment extends FragmentBase implements OnClickListener {
    /**
     * Keep/exclude choice for the dialog being edited; saveDialogSelection copies it onto a newly
     * confirmed entry and applyExcludeState onto an existing one. bindItem shows 0 as "(排除)" and
     * any other value as "(保留)". Being static, it is one value shared by every instance of this
     * fragment.
     */
    private static int excludeState;
    private LinearLayout descLayout;
    private LinearLayout saveLayout;
    private GridView indicatorGrid;
    private EditText nameEditText;
    private Button clearButton;
    private Button filterButton;
    private SoftKeyBoardLinearLayout keyboardLayout;
    private ListView conditionListView;
    private FragmentActivity activity;
    /**
     * Type whose dialog is open; assigned in the grid and list click handlers right after
     * showFilterDialog, and read by IndicatorAdapter, DialogFilterAdapter and applyExcludeState
     * when the dialog rows are bound or toggled.
     */
    private FilterBean.TypeBean currentType;
    private boolean hasPlusOption;
    /**
     * True only when the arguments carried an entry with conditions; makes the filter button
     * delete originalConditions before inserting, and makes FilterGridAdapter disable types
     * already selected.
     */
    private boolean isEditMode;
    private boolean allowSave;
    private boolean matchFound;
    private boolean arrowExpanded;
    /**
     * Lottery key taken from the edit entry; parseFilterTemplate matches it against each config
     * object's "name", and it is written as the lottery key on every saved entry.
     */
    private String filterName;
    private List<FilterBean.TypeBean> typeItems;
    private ArrayList<FilterBean.TypeBean.SubtypeBean> subtypeItems;
    private CommonFilterConditionEntry editEntry;
    private FilterBean filterTemplate;
    private LotteryFilterDbManager dbManager;
    /**
     * Snapshot of the entries loaded for editing; the list is new but holds the same entry
     * objects, and those rows are deleted before the edited set is inserted or when the user
     * deletes.
     */
    private List<FilterConditionEntry> originalConditions;
    /**
     * Working list of conditions; ConditionListAdapter holds this same list, so changes show up
     * once refreshUi calls notifyDataSetChanged.
     */
    private List<FilterConditionEntry> selectedConditions;
    private TextView titleView;
    private TextView settingText;
    private ImageView backButton;
    private TrendUtil.LotteryConfig2 trendInfo;
    private Dialog filterDialog;
    /**
     * Subtype display name to subtype key, rebuilt by each parseFilterTemplate call; a later
     * subtype with the same name overwrites the earlier key.
     */
    private HashMap<String, String> subtypeValues;
    /**
     * Type display name to type key, used to set each entry's filter key in saveDialogSelection.
     */
    private HashMap<String, String> typeNames;
    private View rootView;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(AppResources.LayoutRes.addconditionfragment_layout, container,
                false);
        // Keeps the window from resizing when the keyboard opens; SoftKeyBoardLinearLayout reports
        // when it hides so the name field can drop focus.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
        bindViews(rootView);
        // "data" carries the entry being edited; when it is absent the screen creates a new
        // condition set.
        editEntry = (CommonFilterConditionEntry) getArguments().getParcelable("data");
        if (editEntry != null) {
            filterName = editEntry.getFilterName();
        }
        activity = getActivity();
        trendInfo = TrendUtil.getConfig(TrendUtil.fromCode(filterName));

        dbManager = new LotteryFilterDbManager(getActivity());
        titleView = (TextView) rootView.findViewById(AppResources.IdRes.page_header_title);
        final TextView setButton = (TextView) rootView.findViewById(AppResources.IdRes.set_btn);
        selectedConditions = new ArrayList<FilterConditionEntry>();
        // Must run after filterName is set, since it picks the config object by that name, and
        // before initConditionViews, which reads the parsed types and the two lookup maps.
        filterTemplate = parseFilterTemplate(FilterFragment.filterConfigJson);
        initConditionViews();
        // 编辑输入条件
        if (editEntry != null && editEntry.getFilterConditions() != null) {
            isEditMode = true;
            // Fill in the existing condition after a short delay
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    selectedConditions.clear();
                    // The entries of the edit entry are added by reference, so later exclude
                    // toggles change those objects directly.
                    selectedConditions.addAll(editEntry.getFilterConditions());
                    titleView.setText("修改缩水条件");
                    nameEditText.setText(editEntry.getLotteryKey());
                    AppUtil.setVisibilityOf(setButton, View.VISIBLE);
                    // The header button only becomes the delete button in edit mode; onClick
                    // recognizes it by the set_btn id.
                    setButton.setText("删除");
                    setButton.setOnClickListener(AddFilterConditionFragment.this);
                    refreshUi();
                    // Taken after the fill so it matches what the database held;
                    // saveDialogSelection replaces entries with new objects, so the snapshot keeps
                    // the old ones for deletion.
                    originalConditions = new ArrayList<FilterConditionEntry>();
                    originalConditions.addAll(selectedConditions);
                }
            }, 10);

        } else {
            isEditMode = false;
            titleView.setText("新增缩水条件");
        }

        return rootView;
    }

    @Override
    public String getPageName() {
        return "add_filter_condition";
    }

    /*--------------------Initialization Methods--------------------*/
    private void bindViews(View view) {
        descLayout = (LinearLayout) view.findViewById(AppResources.IdRes.ll_filter_desc);
        saveLayout = (LinearLayout) view.findViewById(AppResources.IdRes.ll_save);
        conditionListView = (ListViewForScrollView) view.findViewById(AppResources.IdRes.listview_condition_filter);
        indicatorGrid = (GridView) view.findViewById(AppResources.IdRes.gride_indicator_filter);
        nameEditText = (EditText) view.findViewById(AppResources.IdRes.et_condition_name);
        clearButton = (Button) view.findViewById(AppResources.IdRes.btn_clear_filter);
        filterButton = (Button) view.findViewById(AppResources.IdRes.btn_filter_filter);
        settingText = (TextView) view.findViewById(AppResources.IdRes.page_header_setting);
        backButton = (ImageView) view.findViewById(AppResources.IdRes.page_header_back_btn);
        keyboardLayout = (SoftKeyBoardLinearLayout) view.findViewById(AppResources.IdRes.ll_softkeyboard);
        backButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == clearButton) {
            DialogHelper.showClearFilterDialog(getContext(), new OnClickListener() {
                    public void onClick(View arg0) {
                        // Only the dialog's OK button empties the list; any other button in the
                        // dialog leaves it untouched.
                        if (arg0.getId() == AppResources.IdRes.btn_ok) {
                        selectedConditions.clear();
                        refreshUi();
                    }
                    }
                });
        } else if (v == filterButton) {
            // Checks run in order: an empty condition list wins over an empty name, and a name
            // made only of spaces counts as empty.
            if (selectedConditions.size() == 0) {
                Toast.makeText(activity, "缩水条件不能为空", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(nameEditText.getText().toString().trim())) {
                Toast.makeText(activity, "名称为1-16位的汉子、字母或数字", Toast.LENGTH_SHORT)
                        .show();
            } else {
                // One timestamp for the whole batch, so every entry saved together shares the same
                // create time.
                long timeStamp = System.currentTimeMillis();
                if (isEditMode) {
                    // Deleting the loaded rows first makes the save replace the old set rather
                    // than add a second copy beside it.
                    dbManager.deleteFilters(originalConditions);
                }

                // Each entry gets the untrimmed name text, the lottery key and the batch time, and
                // its contents get keys looked up in subtypeValues, before being inserted one at a
                // time.
                for (int i = 0; i < selectedConditions.size(); i++) {
                    selectedConditions.get(i).setSaveTitle(nameEditText.getText().toString());
                    selectedConditions.get(i).setLotteryKey(filterName);
                    selectedConditions.get(i).setCreateTime(timeStamp);
                    ArrayList<FilterConditionContent> contents = selectedConditions.get(i)
                            .getFilterConditions();
                    for (int k = 0; k < contents.size(); k++) {
                        contents.get(k).setKey(subtypeValues.get(selectedConditions.get(i).getFilterName()));
                    }
                    dbManager.insertFilter(selectedConditions.get(i));
                }

                // RESULT_OK with an empty intent tells the caller that the stored conditions
                // changed.
                getActivity().setResult(Activity.RESULT_OK, new Intent());
                getActivity().finish();
            }
        } else if (v.getId() == AppResources.IdRes.set_btn) {
            DialogHelper.showFilterDeleteDialog(getActivity(), new OnClickListener() {
                    public void onClick(View arg0) {

                        // Both lists are deleted because in-dialog edits may have replaced loaded
                        // entries with new objects; only the dialog's delete button acts.
                        if (arg0.getId() == AppResources.IdRes.btn_delete) {
                            dbManager.deleteFilters(originalConditions);
                            dbManager.deleteFilters(selectedConditions);
                            getActivity().finish();
                        }
                    }
                });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Null check covers a view destroyed before onCreateView reached the manager's creation.
        if (dbManager != null) {
            dbManager.close();
        }
    }

    /**
     * Expects a JSON array of objects with "name" and "type"; each type has "name", "key",
     * "readme" and "subtype", and each subtype has "name", "key" and a "column" array of values.
     * Only the first object whose name equals filterName is read. On a JSONException the stack
     * trace is printed and whatever was filled so far is returned, so types may stay unset when
     * nothing matched.
     */
    private FilterBean parseFilterTemplate(String responseData) {
        subtypeValues = new HashMap<String, String>();
        FilterBean filterBean = new FilterBean();
        try {
            JSONArray json = new JSONArray(responseData);
            for (int i = 0; i < json.length(); i++) {
                JSONObject obj = json.getJSONObject(i);
                String name = obj.getString("name");
                if (filterName.equals(name)) {
                    filterBean.setName(obj.getString("name"));
                    List<TypeBean> types = new ArrayList<TypeBean>();
                    JSONArray typesArray = obj.getJSONArray("type");
                    for (int j = 0; j < typesArray.length(); j++) {
                        JSONObject typeObj = typesArray.getJSONObject(j);
                        TypeBean bean = new TypeBean();
                        bean.setName(typeObj.getString("name"));
                        bean.setKey(typeObj.getString("key"));
                        bean.setReadme(typeObj.getString("readme"));
                        JSONArray subTypesArray = typeObj.getJSONArray("subtype");
                        List<TypeBean.SubtypeBean> subtypes = new ArrayList<TypeBean.SubtypeBean>();
                        for (int k = 0; k < subTypesArray.length(); k++) {
                            TypeBean.SubtypeBean subTypesBean = new TypeBean.SubtypeBean();
                            JSONObject subTypesObj = subTypesArray.getJSONObject(k);
                            subTypesBean.setName(subTypesObj.getString("name"));
                            subTypesBean.setKey(subTypesObj.getString("key"));
                            // Filled as subtypes are read, so after an exception it holds only the
                            // subtypes parsed before the failure.
                            subtypeValues.put(subTypesBean.getName(), subTypesBean.getKey());

                            JSONArray columnArray = subTypesObj.getJSONArray("column");
                            List<String> column = new ArrayList<String>();
                            for (int n = 0; n < columnArray.length(); n++) {
                                // optString turns non-string values into their string form instead
                                // of throwing.
                                column.add(columnArray.optString(n));
                            }
                            subTypesBean.setColumn(column);
                            subtypes.add(subTypesBean);
                        }
                        bean.setSubtypes(subtypes);
                        types.add(bean);
                    }
                    filterBean.setTypes(types);
                    break;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return filterBean;
    }

    private void initConditionViews() {
        // The cast relies on parseFilterTemplate storing an ArrayList; the loop then builds the
        // type-name to key map used by saveDialogSelection.
        typeList = (ArrayList<TypeBean>) filterTemplate.getTypes();
        typeNames = new HashMap<String, String>();
        for (int i = 0; i < typeList.size(); i++) {
            typeNames.put(typeList.get(i).getName(), typeList.get(i).getKey());
        }
        typeItems = filterTemplate.getTypes();
        indicatorGrid.setAdapter(new FilterGridAdapter());
        indicatorGrid.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog is built before currentType is assigned; its rows are bound on a
                // later layout pass, by which time currentType points at this type.
                showFilterDialog(position);
                currentType = typeItems.get(position);

            }
        });
        conditionListView.setAdapter(new ConditionListAdapter(activity, this, selectedConditions));
        conditionListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The tapped condition's type name is mapped back to a grid position, and that
                // position picks the dialog's type.
                int indicatorPosition = indexOfIndicator(selectedConditions.get(arg2).getFilterName());
                showFilterDialog(indicatorPosition);
                currentType = typeItems.get(indexOfIndicator(selectedConditions.get(arg2).getFilterName()));

            }
        });
        // Only the hide event matters: once the keyboard closes the name field loses focus.
        keyboardLayout.setInputWindowListener(new InputWindowListener() {

            @Override
            public void onShow() {
            }

            @Override
            public void onHide() {
                nameEditText.clearFocus();
            }
        });
        refreshUi();
    }

    /**
     * Matches the name against the texts of the grid's current child views and returns that
     * child's index, which equals the adapter position while the grid shows its first item; an
     * unknown name yields 0, the first type.
     */
    private int indexOfIndicator(String value) {
        for (int i = 0; i < indicatorGrid.getChildCount(); i++) {
            View child = indicatorGrid.getChildAt(i);
            TextView name = (TextView) child.findViewById(AppResources.IdRes.text);
            String sname = name.getText().toString();
            if (value.equals(sname)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Each call inflates a fresh dialog and overwrites filterDialog, which the confirm button of
     * the newest dialog dismisses.
     */
    private void showFilterDialog(int position) {
        LinearLayout customDialogLayout = (LinearLayout) LayoutInflater.from(activity).inflate(
                AppResources.LayoutRes.dialog_filter, null, false);
        filterDialog = new Dialog(activity, AppResources.StyleRes.common_dialog);
        filterDialog.setContentView(customDialogLayout);
        filterDialog.show();
        fillFilterDialog(position, customDialogLayout);
    }


    private void fillFilterDialog(int position, LinearLayout customDialogLayout) {
        // initialize dialog data
        final FilterBean.TypeBean curTypeBean = filterTemplate.getTypes().get(position);
        // Shared with DialogFilterAdapter and the confirm handler, so opening a dialog switches
        // the subtype list they all read; the cast requires an ArrayList.
        subtypeItems = (ArrayList<SubtypeBean>) curTypeBean.getSubtypes();
        final ListView dialogList =
                (ListView) customDialogLayout.findViewById(AppResources.IdRes.lv_dialog_filter);
        // This local shadows the filterName field inside this method.
        final TextView filterName =
                (TextView) customDialogLayout.findViewById(AppResources.IdRes.tv_dialog_filter);
        final TextView info = (TextView) customDialogLayout.findViewById(AppResources.IdRes.tv_info);
        final ImageView arrowButton =
                (ImageView) customDialogLayout.findViewById(AppResources.IdRes.ib_dialog_filter);
        final Button clearButton =
                (Button) customDialogLayout.findViewById(AppResources.IdRes.btn_clear);
        final Button confirmButton =
                (Button) customDialogLayout.findViewById(AppResources.IdRes.btn_notarize);
        filterName.setText("  " + curTypeBean.getName());
        info.setText(curTypeBean.getReadme());

        arrowButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // arrowExpanded is a field, so its value carries over between dialogs; each tap
                // flips it and sets the arrow image and readme visibility to match.
                arrowExpanded = !arrowExpanded;
                if (arrowExpanded) {
                    arrowButton.setImageResource(AppResources.DrawableRes.up_arrow);
                    info.setVisibility(View.VISIBLE);
                } else {
                    arrowButton.setImageResource(AppResources.DrawableRes.down_arrow);
                    info.setVisibility(View.GONE);
                }
            }
        });

        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-enables every visible cell in every row, which clears the choice on screen
                // only; selectedConditions changes only when the user confirms.
                for (int i = 0; i < dialogList.getChildCount(); i++) {
                    GridView dialogGrid =
                            (GridView) dialogList.getChildAt(i).findViewById(
                                    AppResources.IdRes.gride_dialog_filter);
                    for (int j = 0; j < dialogGrid.getChildCount(); j++) {
                        dialogGrid.getChildAt(j).setEnabled(true);
                    }
                }
            }
        });
        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Confirm stores the on-screen choice under the type name, redraws the main screen
                // and closes the dialog.
                saveDialogSelection(curTypeBean.getName(), subtypeItems.size(), dialogList);
                refreshUi();
                filterDialog.dismiss();
            }
        });
        dialogList.setAdapter(new DialogFilterAdapter());
    }


    /**
     * Reads the dialog's visible rows; each disabled cell is a chosen value, and every row with at
     * least one chosen value becomes one FilterConditionContent named after its row label.
     * Example: row A with cells 1, 2, 3 where only 2 is disabled and row B with none gives one
     * content A:[2]. The result replaces or removes the entry for this type, and afterwards every
     * entry's keys are set again.
     */
    private void saveDialogSelection(String filterName, int subCount, ListView dialogList) {
        matchFound = false;
        int deleteIndex = 0;
        FilterConditionEntry condition = new FilterConditionEntry();
        ArrayList<FilterConditionContent> saveDatas = new ArrayList<FilterConditionEntry.FilterConditionContent>();
        for (int i = 0; i < dialogList.getChildCount(); i++) {
            GridView dialogGrid =
                    (GridView) dialogList.getChildAt(i).findViewById(
                            AppResources.IdRes.gride_dialog_filter);
            TextView gridName =
                    (TextView) dialogList.getChildAt(i).findViewById(
                            AppResources.IdRes.tv_grid_name);
            FilterConditionContent content = new FilterConditionContent();
            ArrayList<String> contentData = new ArrayList<String>();
            for (int j = 0; j < dialogGrid.getChildCount(); j++) {
                TextView tv = (TextView) dialogGrid.getChildAt(j);
                if (!tv.isEnabled()) {
                    contentData.add(tv.getText().toString());
                }
            }

            if (contentData.size() > 0) {
                // The list is attached only when some row has a choice, so with no choices the
                // condition's list stays unset and the check below treats it as empty.
                condition.setFilterConditions(saveDatas);
                saveDatas.add(content);
                content.setName(gridName.getText().toString());
                content.setData(contentData);
            }
        }
        // Finds the existing entry for this type; deleteIndex stays 0 when there is none.
        for (int i = 0; i < selectedConditions.size(); i++) {
            if (filterName.equals(selectedConditions.get(i).getFilterName())) {
                matchFound = true;
                deleteIndex = i;
                break;
            }
        }

        // A non-empty choice takes the current excludeState and either goes at the end or replaces
        // the old entry at its index, keeping the list order.
        if (condition.getFilterConditions() != null && condition.getFilterConditions().size() > 0) {
            condition.setExclude(excludeState);
            condition.setFilterName(filterName);
            if (!matchFound) {
                selectedConditions.add(condition);
            } else {
                selectedConditions.remove(deleteIndex);
                selectedConditions.add(deleteIndex, condition);
            }
        } else {
            // With nothing chosen, the entry for this type is removed; when there was no match
            // deleteIndex is 0, so the name check at index 0 prevents removing another type's
            // entry.
            if (selectedConditions.size() > 0
                    && selectedConditions.get(deleteIndex).getFilterName().equals(filterName)) {
                selectedConditions.remove(deleteIndex);
            }
        }
        // Every entry, not just the new one, gets the lottery key, its type key from typeNames and
        // content keys from subtypeValues by content name; a name missing from a map gives a null
        // key.
        for (int i = 0; i < selectedConditions.size(); i++) {
            selectedConditions.get(i).setLotteryKey(this.filterName);
            ArrayList<FilterConditionContent> filterContents = selectedConditions.get(i).getFilterConditions();
            selectedConditions.get(i).setFilterKey(typeNames.get(selectedConditions.get(i).getFilterName()));
            for (int k = 0; k < filterContents.size(); k++) {
                filterContents.get(k).setKey(subtypeValues.get(filterContents.get(k).getName()));
            }
        }
    }

    /**
     * Grid of one subtype's column values inside a dialog row; groupName is the subtype name used
     * to find earlier choices.
     */
    class IndicatorAdapter extends BaseAdapter {

        private ArrayList<String> values;
        private String groupName;

        public IndicatorAdapter(String groupName, ArrayList<String> columns) {
            this.groupName = groupName;
            values = columns;
        }

        @Override
        public int getCount() {
            return values.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView =
                        LayoutInflater.from(activity).inflate(
                                AppResources.LayoutRes.item_gride_indicator, null);
                holder.text = (TextView) convertView.findViewById(AppResources.IdRes.text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.text.setText(values.get(position));

            // Disables the cell if the selected entry for currentType already lists this value
            // under this subtype, so reopening a dialog shows earlier choices.
            restoreItemEnabled(currentType.getName(), groupName, holder.text);
            return convertView;
        }
    }

    /**
     * Shared by IndicatorAdapter, FilterGridAdapter and DialogFilterAdapter; each fills only the
     * fields it uses.
     */
    static class ViewHolder {
        TextView text;
        GridView grid;
        TextView gridName;
        TextView saveButton;
        TextView excludeButton;
        LinearLayout buttonGroup;
    }

    private ArrayList<TypeBean> typeList;

    /**
     * One cell per type from the parsed config; in edit mode, types that already have an entry are
     * shown disabled.
     */
    class FilterGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return typeItems.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {

            ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();
                convertView =
                        LayoutInflater.from(activity).inflate(
                                AppResources.LayoutRes.item_filtergride, arg2, false);
                holder.text = (TextView) convertView.findViewById(AppResources.IdRes.text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String name = typeItems.get(position).getName();
            if (isEditMode) {
                for (int i = 0; i < selectedConditions.size(); i++) {
                    if (selectedConditions.get(i).getFilterName().equals(name)) {
                        holder.text.setEnabled(false);
                    }
                }
            }
            holder.text.setText(name);
            return convertView;
        }

    }

    /**
     * One row per subtype of the open type; the last row also carries the keep/exclude buttons.
     */
    class DialogFilterAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return subtypeItems.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int index, View convertView, ViewGroup arg2) {
            final ViewHolder holder;
            if (convertView == null) {
                convertView =
                        LayoutInflater.from(activity).inflate(
                                AppResources.LayoutRes.item_dialog_filter, null, false);
                holder = new ViewHolder();

                holder.grid =
                        (GridView) convertView.findViewById(AppResources.IdRes.gride_dialog_filter);
                holder.saveButton =
                        (TextView) convertView.findViewById(AppResources.IdRes.btn_save);
                holder.excludeButton =
                        (TextView) convertView.findViewById(AppResources.IdRes.btn_exclude);
                holder.buttonGroup =
                        (LinearLayout) convertView.findViewById(AppResources.IdRes.ll_btn_group);
                holder.gridName =
                        (TextView) convertView.findViewById(AppResources.IdRes.tv_grid_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String name = subtypeItems.get(index).getName();
            holder.gridName.setText(name);
            // The row label is shown only when the type has more than one subtype.
            if (subtypeItems.size() > 1) {
                holder.gridName.setVisibility(View.VISIBLE);
            } else {
                holder.gridName.setVisibility(View.GONE);
            }
            // A column value containing "+" gives the row 3 columns, otherwise 4; for example
            // ["1+2", "3"] gives 3 and ["1", "2"] gives 4.
            hasPlusOption = false;
            List<String> listLeft = subtypeItems.get(index).getColumn();
            ArrayList<String> list = (ArrayList<String>) listLeft;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).contains("+")) {
                    hasPlusOption = true;
                    break;
                }
            }

            if (hasPlusOption) {
                holder.grid.setNumColumns(3);
            } else {
                holder.grid.setNumColumns(4);
            }
            // A new IndicatorAdapter is set on every bind, so recycled rows show the values of the
            // subtype at this index.
            holder.grid.setAdapter(new IndicatorAdapter(subtypeItems.get(index).getName(), list));
            holder.grid.setOnItemClickListener(new OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A tap flips the cell's enabled state; disabled marks the value as chosen for
                    // saveDialogSelection.
                    view.setEnabled(!view.isEnabled());
                }
            });

            // Only the last row shows the button group; the others hide it.
            if (index == subtypeItems.size() - 1) {
                allowSave = true;
                // allowSave stays true when no selected entry's filter name equals this row's
                // subtype name; then the keep button starts disabled and excludeState becomes 1,
                // which applyExcludeState writes to the entry for currentType if one exists.
                for (int i = 0; i < selectedConditions.size(); i++) {
                    if (selectedConditions.get(i).getFilterName()
                            .equals(subtypeItems.get(index).getName())) {
                        allowSave = false;
                        break;
                    }
                }
                String dialogFilterName;
                if (allowSave) {
                    holder.saveButton.setEnabled(false);
                    excludeState = 1;
                    applyExcludeState();
                }
                holder.buttonGroup.setVisibility(View.VISIBLE);
                final ViewHolder current = holder;
                holder.saveButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // As with the grid cells, a disabled button is the active choice; the
                        // other button is set to the opposite state, and a disabled keep button
                        // gives excludeState 1, an enabled one 0.
                        arg0.setEnabled(!arg0.isEnabled());
                        current.excludeButton.setEnabled(!arg0.isEnabled());
                        if (arg0.isEnabled()) {
                            excludeState = 0;
                        } else {
                            excludeState = 1;
                        }
                        applyExcludeState();
                    }
                });

                holder.excludeButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // A disabled exclude button gives excludeState 0 and an enabled one 1,
                        // matching the keep button's handler so the two always agree.
                        arg0.setEnabled(!arg0.isEnabled());
                        current.saveButton.setEnabled(!arg0.isEnabled());
                        if (arg0.isEnabled()) {
                            excludeState = 1;
                        } else {
                            excludeState = 0;
                        }
                        applyExcludeState();
                    }
                });

                // For a type already selected, the stored choice is shown: exclude value 0
                // disables the exclude button, any other value disables the keep button.
                dialogFilterName = currentType.getName();
                for (int i = 0; i < selectedConditions.size(); i++) {
                    if (selectedConditions.get(i).getFilterName().equals(dialogFilterName)) {
                        if (selectedConditions.get(i).getExclude() == 0) {
                            holder.excludeButton.setEnabled(false);

                        } else {
                            holder.saveButton.setEnabled(false);
                        }
                        break;
                    }
                }
            } else {
                holder.buttonGroup.setVisibility(View.GONE);
            }
            return convertView;

        }
    }

    /**
     * Looks only at the first entry whose filter name equals name, then at its contents whose name
     * equals subTypeName, and disables the cell when its text is among their data; cells with no
     * match keep their current state.
     */
    private void restoreItemEnabled(String name, String subTypeName, TextView textView) {
        String type = textView.getText().toString();
        for (int i = 0; i < selectedConditions.size(); i++) {
            FilterConditionEntry condition = selectedConditions.get(i);
            if (condition.getFilterName().equals(name)) {
                ArrayList<FilterConditionContent> contents = condition.getFilterConditions();
                for (int m = 0; m < contents.size(); m++) {
                    if (contents.get(m).getName().equals(subTypeName)) {
                        ArrayList<String> contentDats = contents.get(m).getData();
                        for (int j = 0; j < contentDats.size(); j++) {
                            if (contentDats.get(j).equals(type)) {
                                textView.setEnabled(false);
                                break;
                            }
                        }

                    }
                }
                break;
            }
        }
    }

    /**
     * Shows the description and disables the clear button when no condition is selected, then
     * re-enables every indicator cell and disables each one whose text equals a selected entry's
     * type name, and finally redraws the condition list.
     */
    private void refreshUi() {
        if (selectedConditions.size() != 0) {
            descLayout.setVisibility(View.GONE);
            clearButton.setEnabled(true);
        } else {
            descLayout.setVisibility(View.VISIBLE);
            clearButton.setEnabled(false);
        }
        for (int j = 0; j < indicatorGrid.getChildCount(); j++) {
            TextView groupItem = (TextView) indicatorGrid.getChildAt(j);
            groupItem.setEnabled(true);
        }
        for (int i = 0; i < selectedConditions.size(); i++) {
            String type = selectedConditions.get(i).getFilterName();
            for (int j = 0; j < indicatorGrid.getChildCount(); j++) {
                TextView groupItem = (TextView) indicatorGrid.getChildAt(j);
                String name = groupItem.getText().toString();
                if (type.equals(name)) {
                    groupItem.setEnabled(false);
                    break;
                }
            }
        }

        // condition 有变化就去更新
        ((ConditionListAdapter) conditionListView.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Called from a condition row's delete icon with the row index; the entry is removed and
     * refreshUi rebuilds the grid state and list.
     */
    public void removeCondition(int index) {

        String name = selectedConditions.get(index).getFilterName();
        for (int j = 0; j < indicatorGrid.getChildCount(); j++) {
            View groupItem = indicatorGrid.getChildAt(j);
            TextView tvName = (TextView) groupItem.findViewById(AppResources.IdRes.text);
            if (name.equals(tvName.getText().toString())) {
                tvName.setEnabled(true);
                break;
            }

        }
        selectedConditions.remove(index);
        refreshUi();
    }

    /**
     * Writes excludeState into the first selected entry for currentType; when none exists yet, the
     * value is applied later at confirm.
     */
    private void applyExcludeState() {
        for (int i = 0; i < selectedConditions.size(); i++) {
            FilterConditionEntry condition = selectedConditions.get(i);
            if (currentType.getName().equals(condition.getFilterName())) {
                condition.setExclude(excludeState);
                break;
            }
        }
    }

    /**
     * Shows each selected entry with its keep/exclude label and a nested list of its contents; it
     * holds the fragment's own list, so it needs no copy to stay current.
     */
    class ConditionListAdapter extends BaseAdapter {
        private ArrayList<FilterConditionEntry.FilterConditionContent> contentList;
        private Context context;
        private List<FilterConditionEntry> conditions;
        private AddFilterConditionFragment fragment;

        public ConditionListAdapter(Context activity, AddFilterConditionFragment fragment,
                List<FilterConditionEntry> conditions) {

            this.context = activity;
            this.fragment = fragment;
            this.conditions = conditions;
        }

        @Override
        public int getCount() {
            return conditions.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        /**
         * Recycled rows keep their holder from the view tag; bindItem refills every field, so old
         * content never stays visible.
         */
        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            ConditionViewHolder holder;
            if (convertView == null) {
                holder = new ConditionViewHolder();
                convertView =
                        LayoutInflater.from(context).inflate(
                                AppResources.LayoutRes.listcondition_item, null, false);
                initViews(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ConditionViewHolder) convertView.getTag();
            }
            bindItem(holder, index);

            return convertView;
        }


        private void bindItem(ConditionViewHolder holder, final int index) {
            FilterConditionEntry conditon = conditions.get(index);
            holder.nameText.setText(conditon.getFilterName());
            // Exclude value 0 is shown as "(排除)", any other value as "(保留)", matching the buttons
            // in DialogFilterAdapter.
            if (conditon.getExclude() == 0) {
                holder.descText.setText("(排除)");
            } else {
                holder.descText.setText("(保留)");
            }
            // contentList is overwritten on every bind, so it only holds the contents of the row
            // bound last.
            contentList = conditon.getFilterConditions();
            holder.icon.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // The index is fixed when the row is bound; removeCondition triggers
                    // notifyDataSetChanged, which rebinds the rows with their new indices.
                    fragment.removeCondition(index);
                }
            });

            holder.groupList.setAdapter(new ContentGroupAdapter(contentList));
        }

        /**
         * 初始化条件列表项控件
         * 
         * @param holder ConditionViewHolder
         * @param convertView 控件集合View
         */
        private void initViews(ConditionViewHolder holder, View convertView) {
            holder.icon = (ImageView) convertView.findViewById(AppResources.IdRes.img_btn_listcon);
            holder.nameText = (TextView) convertView.findViewById(AppResources.IdRes.tv_name);
            holder.descText = (TextView) convertView.findViewById(AppResources.IdRes.tv_desc);
            holder.groupList =
                    (ListView) convertView.findViewById(AppResources.IdRes.listview_text_group);
        }

        /**
         * One line per content of an entry: its subtype name followed by its chosen values.
         */
        class ContentGroupAdapter extends BaseAdapter {
            private ArrayList<FilterConditionEntry.FilterConditionContent> contents;

            ContentGroupAdapter(ArrayList<FilterConditionEntry.FilterConditionContent> contents) {
                this.contents = contents;
            }

            @Override
            public int getCount() {
                // A null content list shows as no rows.
                return contents == null ? 0 : contents.size();
            }

            @Override
            public Object getItem(int arg0) {
                return null;
            }

            @Override
            public long getItemId(int arg0) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup arg2) {
                ConditionViewHolder holder;
                if (convertView == null) {
                    holder = new ConditionViewHolder();
                    convertView =
                            LayoutInflater.from(context).inflate(AppResources.LayoutRes.sub_ll_desc,
                                    null, false);
                    holder.typeNameText =
                            (TextView) convertView.findViewById(AppResources.IdRes.tv_typename);
                    holder.typeDescText =
                            (TextView) convertView.findViewById(AppResources.IdRes.tv_typedesc);
                    convertView.setTag(holder);
                } else {
                    holder = (ConditionViewHolder) convertView.getTag();
                }
                // The name gets a trailing colon; each value is followed by a newline, so ["1",
                // "2"] shows as "1\n2\n".
                holder.typeNameText.setText((contents.get(position).getName()) + ":");
                ArrayList<String> contentStrings = contents.get(position).getData();
                StringBuffer buffer = new StringBuffer();
                if (contentStrings != null) {
                    Iterator<String> iterator = contentStrings.iterator();
                    while (iterator.hasNext()) {
                        buffer.append(iterator.next() + "\n");
                    }
                }
                // Any literal backslash-n sequences inside the values are turned into real line
                // breaks.
                holder.typeDescText.setText(buffer.toString().replace("\\n", "\n"));
                return convertView;
            }
        }

        /**
         * Shared by both adapter levels: the outer rows fill icon, nameText, descText and
         * groupList; the nested rows fill only the two type fields.
         */
        class ConditionViewHolder {
            ImageView icon;
            TextView nameText;
            TextView descText;

            TextView typeNameText;
            TextView typeDescText;

            ListView groupList;
        }
    }
}
