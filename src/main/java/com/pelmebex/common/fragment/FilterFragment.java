package com.pelmebex.common.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmebex.common.adapter.FilterConditionAdapter;
import com.pelmebex.common.adapter.ListChoiceAdapter;
import com.pelmebex.common.model.FilterConditionEntry;
import com.pelmebex.common.model.FilterResultEntity;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.domain.FilterChoiceBean;
import com.pelmebex.core.util.AppUtil;

import java.util.ArrayList;

import mango.common.navigation.FragmentSpec;
import mango.common.navigation.TabHostActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 缩水过滤: shrinks a set of numbers by the chosen filter conditions on the server
 * (v6/shrink/filter/&lt;key&gt;) and opens the result page.
 */
public class FilterFragment extends FragmentBase implements View.OnClickListener, ResponseListener {
    /**
     * Filter template, one entry per lottery key, from which AddFilterConditionFragment builds
     * its condition types: each type has one subtype of the same name (the add screen keys saved
     * contents by the type's name), whose columns are the values to keep or exclude.
     */
    public static String filterConfigJson = "["
            + "{'name':'shuangseqiu','type':["
            + "{'name':'奇数个数','key':'odd','readme':'红球中奇数的个数','subtype':[{'name':'奇数个数','key':'red_odd','column':['0','1','2','3','4','5','6']}]},"
            + "{'name':'大号个数','key':'big','readme':'红球中大号(17-33)的个数','subtype':[{'name':'大号个数','key':'red_big','column':['0','1','2','3','4','5','6']}]}]},"
            + "{'name':'daletou','type':["
            + "{'name':'奇数个数','key':'odd','readme':'前区中奇数的个数','subtype':[{'name':'奇数个数','key':'red_odd','column':['0','1','2','3','4','5']}]},"
            + "{'name':'大号个数','key':'big','readme':'前区中大号(18-35)的个数','subtype':[{'name':'大号个数','key':'red_big','column':['0','1','2','3','4','5']}]}]}]";
    /**
     * Result of the last shrink; FilterResultFragment reads it when it opens.
     */
    public static FilterResultEntity filterResult;

    private String lotteryKey;
    private int numsType;
    private String issue;
    private String issueFormat;
    private EditText numsInput;
    private ArrayList<FilterChoiceBean> choices = new ArrayList<FilterChoiceBean>();
    private ListChoiceAdapter choiceAdapter;
    private ArrayList<FilterConditionEntry> conditions = new ArrayList<FilterConditionEntry>();
    private FilterConditionAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.LayoutRes.addconditionfragment_layout, container, false);
        Bundle args = getArguments();
        lotteryKey = args.getString(NumberSelectionMainFragment.lotteryKeyArg);
        numsType = args.getInt(NumberSelectionMainFragment.numsTypeArg, -1);
        issue = args.getString("issue");
        issueFormat = args.getString("issue_format");
        setupTitle(view, TrendUtil.getDisplayName(lotteryKey) + "缩水过滤");

        // The numbers come from the picker, the chart or the number library (their type: 0
        // single, 1 multiple, 2 banker and drag); more can be typed in, e.g. "01,02,03,04,05,06+07".
        String nums = args.getString(NumberSelectionMainFragment.numsArg);
        if (!TextUtils.isEmpty(nums)) {
            addChoice(numsType, nums);
        }
        GridView choiceList = (GridView) view.findViewById(AppResources.IdRes.gride_indicator_filter);
        choiceList.setNumColumns(1);
        choiceAdapter = new ListChoiceAdapter(getActivity(), choices);
        choiceList.setAdapter(choiceAdapter);
        numsInput = (EditText) view.findViewById(AppResources.IdRes.et_condition_name);
        numsInput.setHint("输入号码，如01,02,03,04,05,06+07");

        // Conditions are taken from the saved groups of 常用缩水条件, where new ones are added.
        TextView setButton = (TextView) view.findViewById(AppResources.IdRes.set_btn);
        setButton.setText("常用条件");
        setButton.setVisibility(View.VISIBLE);
        setButton.setOnClickListener(this);

        ListView conditionList = (ListView) view.findViewById(AppResources.IdRes.listview_condition_filter);
        adapter = new FilterConditionAdapter(getActivity(), this, conditions);
        conditionList.setAdapter(adapter);
        ((Button) view.findViewById(AppResources.IdRes.btn_clear_filter)).setOnClickListener(this);
        Button filterButton = (Button) view.findViewById(AppResources.IdRes.btn_filter_filter);
        filterButton.setText("开始缩水");
        filterButton.setOnClickListener(this);
        return view;
    }

    @Override
    public String getPageName() {
        return "filter";
    }

    /**
     * The icon of a condition row removes that condition.
     */
    public void onConditionIconClick(int position) {
        if (position >= 0 && position < conditions.size()) {
            conditions.remove(position);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.IdRes.set_btn) {
            // With conditions already chosen, the picked group replaces them only after the
            // user confirms.
            startSpecForResult(new FragmentSpec(CommonFilterConditionFragment.class)
                    .putString("lottery_key", lotteryKey)
                    .putBoolean("need_show_conformDialog", conditions.size() > 0), 0);
        } else if (id == AppResources.IdRes.btn_clear_filter) {
            conditions.clear();
            adapter.notifyDataSetChanged();
        } else if (id == AppResources.IdRes.btn_filter_filter) {
            String typed = numsInput.getText().toString().trim();
            if (!TextUtils.isEmpty(typed)) {
                // A set with more reds or blues than a ticket takes is a multiple (1), as the picker sends it.
                TrendUtil.LotteryConfig2 config = TrendUtil.getConfig(TrendUtil.fromCode(lotteryKey));
                String[] parts = typed.split("\\+");
                boolean multiple = parts[0].split(",").length > config.redCount
                        || (parts.length > 1 && parts[1].split(",").length > config.blueCount);
                addChoice(typed.contains("&") ? 2 : multiple ? 1 : 0, typed);
                numsInput.setText("");
                choiceAdapter.notifyDataSetChanged();
            }
            if (choices.size() == 0) {
                AppUtil.showToast("请输入要缩水的号码", getActivity());
            } else if (conditions.size() == 0) {
                AppUtil.showToast("缩水条件不能为空", getActivity());
            } else {
                try {
                    showLoading();
                    ApiRequester.getInstance().loadShrinkFilter(0, lotteryKey, this, buildPostBody());
                } catch (JSONException e) {
                    hideLoading2();
                    e.printStackTrace();
                }
            }
        }
    }

    private void addChoice(int type, String nums) {
        FilterChoiceBean choice = new FilterChoiceBean();
        choice.setType(type);
        choice.setNums(nums);
        choice.setPosition(choices.size());
        choices.add(choice);
    }

    /**
     * Every set of numbers with its type, and every condition: its key, name, exclude flag
     * (0 exclude, 1 keep) and its contents as FilterConditionEntry writes them.
     */
    private String buildPostBody() throws JSONException {
        JSONArray numbers = new JSONArray();
        for (FilterChoiceBean choice : choices) {
            JSONObject item = new JSONObject();
            item.put("type", choice.getType());
            item.put("nums", choice.getNums());
            numbers.put(item);
        }
        JSONArray filters = new JSONArray();
        for (FilterConditionEntry entry : conditions) {
            JSONObject filter = new JSONObject();
            filter.put("key", entry.getFilterKey());
            filter.put("name", entry.getFilterName());
            filter.put("exclude", entry.getExclude());
            String contents = entry.toJsonString();
            filter.put("conditions", TextUtils.isEmpty(contents) ? new JSONArray() : new JSONArray(contents));
            filters.put(filter);
        }
        JSONObject body = new JSONObject();
        body.put("nums", numbers);
        body.put("filters", filters);
        return body.toString();
    }

    @Override
    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        super.dispatchActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<FilterConditionEntry> picked = data.getParcelableArrayListExtra("data");
            if (picked != null) {
                for (FilterConditionEntry entry : picked) entry.setLotteryKey(lotteryKey); // read back without it; 保存条件 saves them under it
                conditions.clear();
                conditions.addAll(picked);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onSuccess(int requestCode, Object result, Object bypass) {
        hideLoading2();
        filterResult = (FilterResultEntity) result;
        Bundle args = new Bundle();
        args.putString("lottery_key", lotteryKey);
        args.putParcelableArrayList("filter_condition", conditions);
        args.putString("issue", issue);
        args.putString("issue_format", issueFormat);
        TabHostActivity.startWithFragment(getActivity(), FilterResultFragment.class, args);
    }

    @Override
    public boolean onError(int requestCode, Object result, Object bypass) {
        hideLoading2();
        return super.onError(requestCode, result, bypass);
    }
}
