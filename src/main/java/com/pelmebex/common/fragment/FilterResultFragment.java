/*
 * Shows the outcome of a number filter: before and after counts, a rate, and one row per surviving
 * number combination with its tag cells. onCreateView reads the arguments, binds the views, takes
 * the result from FilterFragment's static filterResult, and then builds the list, in that order,
 * because setupList needs both the bound views and filterItems. Each row is a map whose first key
 * is a comma-separated number string and whose value is a list of "name=value" tags. The bottom
 * buttons save every number, copy the numbers, store the filter conditions, or close the screen.
 * Each row's menu offers a DNA page, save, copy or delete.
 */
package com.pelmebex.common.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmebex.common.config.LotteryLinks;
import com.pelmebex.common.lotteryopen.lotteryconfig.LotteryConfig;
import com.pelmebex.common.lotteryopen.lotteryconfig.RedBlueConfig;
import com.pelmebex.common.lotteryopen.lotteryresult.LotteryResult;
import com.pelmebex.common.model.FilterConditionEntry;
import com.pelmebex.common.model.FilterResultEntity;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.util.BaseListAdapter;
import com.pelmebex.common.util.DialogHelper;
import com.pelmebex.common.util.NumberUtils;
import com.pelmebex.common.util.ViewHolder;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.database.LotteryFilterDbManager;
import com.pelmebex.core.database.MyNumsDbManager;
import com.pelmebex.core.domain.BetTicket;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.LotteryConfigLoader;
import com.pelmebex.core.view.CommonDialog;
import com.pelmebex.core.view.FlowLayout;
import com.pelmebex.core.view.LotteryResultView2;
import com.pelmebex.login.LoginActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;


public class FilterResultFragment extends FragmentBase implements View.OnClickListener {
  /**
   * Host activity, captured in onCreateView; the return button finishes it.
   */
  private FragmentActivity activity;
  private ResultAdapter adapter;
  /**
   * Rows taken from filterResult; refreshEmptyState checks this field rather than asking the
   * adapter for its count.
   */
  private ArrayList<HashMap<String, ArrayList<String>>> filterItems;
  /**
   * Filter condition entries from the arguments; when null or empty, the save-conditions button
   * starts disabled and its click returns early.
   */
  private ArrayList<FilterConditionEntry> conditions;
  private ListView listView;
  private LayoutInflater inflater;
  private String lotteryKey;
  private TextView beforeText;
  private TextView afterText;
  private TextView probabilityText;
  private RelativeLayout splashLayout;
  private MyNumsDbManager numsDbManager;
  private LotteryFilterDbManager filterDbManager;
  private View rootView;
  private Button keyboardSaveButton;
  private Button shareButton;
  private Button saveButton;
  private Button returnButton;
  /**
   * Issue the numbers are saved under. An issue typed into a dialog is written back here, so later
   * saves in this fragment reuse it.
   */
  private String issue;
  /**
   * Used both as the dialog's input hint and as the tail of the dialog message.
   */
  private String issueFormat;
  private FilterResultEntity filterResult;

  @Override
  public String getPageName() {
    return "filter_detail";
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
      // Keeps the window from resizing when the keyboard opens, for example for the dialog inputs.
      // The call is guarded by an API level check.
      getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }
    // A missing key becomes an empty string, so the TrendUtil and config lookups always receive a
    // non-null key.
    lotteryKey = getArguments().getString("lottery_key") == null ? "" : getArguments().getString("lottery_key");
    conditions = getArguments().getParcelableArrayList("filter_condition");
    issue = getArguments().getString("issue");
    issueFormat = getArguments().getString("issue_format");
    activity = getActivity();
    numsDbManager = new MyNumsDbManager(getContext());
    filterDbManager = new LotteryFilterDbManager(getActivity());
    this.inflater = LayoutInflater.from(activity);
    // Inflated with no parent; the returned view becomes the fragment's view and is kept for later
    // findViewById calls.
    rootView = this.inflater.inflate(AppResources.layout.filterresult_layout, null, false);
    bindViews(rootView);
    readFilterResult();
    setupList();
    return rootView;
  }

  private void readFilterResult() {
    // Shared static result set by FilterFragment. If it is null, filterItems stays null and the
    // count labels keep their layout text.
    filterResult = FilterFragment.filterResult;
    if (filterResult != null) {
      filterItems = filterResult.getFilterConditions();
    }
  }

  private void setupList() {
    if (filterResult != null) {
      // Appending an empty string turns the value into a String, so the CharSequence overload of
      // setText is used.
      beforeText.setText(filterResult.getBeforeShrink() + "");
      afterText.setText(filterResult.getAfterShrink() + "");
      probabilityText.setText(filterResult.getShrinkRate());
    }
    adapter = new ResultAdapter(activity, filterItems, AppResources.layout.item_filter_result_layout);
    listView.setAdapter(adapter);
    refreshEmptyState();
  }

  private void bindViews(View rootView) {
    listView = (ListView) rootView.findViewById(AppResources.id.listview_filterresult);
    keyboardSaveButton = (Button) rootView.findViewById(AppResources.id.btn_keyboard_save);
    shareButton = (Button) rootView.findViewById(AppResources.id.btn_share);
    saveButton = (Button) rootView.findViewById(AppResources.id.btn_save);
    returnButton = (Button) rootView.findViewById(AppResources.id.btn_return);
    splashLayout = (RelativeLayout) rootView.findViewById(AppResources.id.rl_splash);
    beforeText = (TextView) rootView.findViewById(AppResources.id.tv_before);
    afterText = (TextView) rootView.findViewById(AppResources.id.tv_after);
    probabilityText = (TextView) rootView.findViewById(AppResources.id.tv_probability);
    keyboardSaveButton.setOnClickListener(this);
    shareButton.setOnClickListener(this);
    saveButton.setOnClickListener(this);
    // With no conditions there is nothing to store, so the button is disabled up front.
    if (conditions == null || conditions.size() == 0) {
      saveButton.setEnabled(false);
    }
    returnButton.setOnClickListener(this);
  }

  private void refreshEmptyState() {
    // The result area is visible only while rows remain. The bottom bar is hidden once the list is
    // empty, and nothing here shows it again.
    splashLayout.setVisibility(filterItems == null || filterItems.size() == 0 ? View.GONE : View.VISIBLE);
    if (filterItems == null || filterItems.size() == 0) {
      rootView.findViewById(AppResources.id.bottom_layout).setVisibility(View.GONE);
    }
    // Redraws the list, which the row delete action relies on after removing an item.
    adapter.notifyDataSetChanged();
  }

  @Override
  public void onClick(View v) {
    if (v == keyboardSaveButton) {
      // The list may not hold a ResultAdapter, in which case the click does nothing.
      if (listView.getAdapter() == null) {
        return;
      }
      if (!(listView.getAdapter() instanceof ResultAdapter)) {
        return;
      }
      final ResultAdapter adapter = (ResultAdapter) listView.getAdapter();
      // More than 100 rows is refused with a toast; exactly 100 rows are still saved.
      if (adapter.getCount() > 100) {
        AppUtil.showToast("\u4e00\u952e\u4fdd\u5b58\u4e0d\u53ef\u8d85\u8fc7100\u6ce8", getActivity());
      } else {
        // A known issue saves at once. Otherwise a dialog asks for one and the OK handler performs
        // the same save.
        if (!TextUtils.isEmpty(issue)) {
          saveNumbersFromAdapter(adapter);
          AppUtil.showToast("\u5df2\u6210\u529f\u4fdd\u5b58\u9009\u53f7,\u53ef\u5230'\u53f7\u7801\u5e93'\u67e5\u770b", getContext());
        } else {
          final CommonDialog dialog =
              CommonDialog.showDialog(getActivity(), "", "\u60a8\u53ef\u4ee5\u624b\u52a8\u8f93\u5165\u671f\u53f7\u4e4b\u540e\uff0c\u5c06\u53f7\u7801\u4fdd\u5b58\u5230\u53f7\u7801\u5e93\u3002"
                  + TrendUtil.getDisplayName(lotteryKey) + "" + issueFormat + "", "", false);
          dialog.showMidSplitLine();
          dialog.setInputVisibility(View.VISIBLE);
          dialog.setInputHint(issueFormat);
          // Accepts digits and a decimal point but no sign.
          dialog.getInputView().setKeyListener(new DigitsKeyListener(false, true));
          dialog.setCancelButton("", 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              dialog.dismiss();
            }
          });
          dialog.setOkButton("", 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // The typed text is not checked before saving, and it replaces the issue field for
              // every later save.
              issue = dialog.getInputText();
              saveNumbersFromAdapter(adapter);
              AppUtil.showToast("\u5df2\u6210\u529f\u4fdd\u5b58\u9009\u53f7,\u53ef\u5230'\u53f7\u7801\u5e93'\u67e5\u770b", getContext());
              dialog.dismiss();
            }
          });
        }
      }
    } else if (v == shareButton) {
      if (listView.getAdapter() == null) {
        return;
      }
      if (!(listView.getAdapter() instanceof ResultAdapter)) {
        return;
      }
      ResultAdapter adapter = (ResultAdapter) listView.getAdapter();
      // Builds the clipboard text from the lottery name followed by each row's first key and a
      // newline.
      String strShare =
          TrendUtil.getConfig(TrendUtil.fromCode(lotteryKey)).name + "";
      for (int i = 0; i < adapter.getCount(); i++) {
        for (String number2 : ((HashMap<String, ArrayList<String>>) adapter.getItem(i)).keySet()) {
          strShare += number2 + "\n";
          break;
        }
      }
      AppUtil.copyToClipboard(strShare, getContext());
      AppUtil.showToast("\u5df2\u6210\u529f\u590d\u5236\u53f7\u7801\u5230\u526a\u5207\u677f", getContext());
    } else if (v == saveButton) {
      if (conditions == null || conditions.size() <= 0) {
        return;
      }
      // Taken once, when the button is tapped, so every entry stored by this save shares the same
      // creation time.
      final long create_time = System.currentTimeMillis();
      DialogHelper.showFilterSaveDialog(getContext(), new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (v.getId() == AppResources.id.btn_ok) {
            // The dialog passes the entered title through the clicked view's tag.
            String title = v.getTag().toString();
            if (TextUtils.isEmpty(title)) {
              AppUtil.showToast("\u7f29\u6c34\u65b9\u6848\u540d\u79f0\u4e0d\u80fd\u4e3a\u7a7a", getContext());
            } else {
              // Each condition entry is stamped with the same title and time, then inserted
              // separately.
              for (int i = 0; i < conditions.size(); i++) {
                FilterConditionEntry entry = conditions.get(i);
                entry.setSaveTitle(title);
                entry.setCreateTime(create_time);
                filterDbManager.insertFilter(entry);
              }
              AppUtil.showToast("\u4fdd\u5b58\u7f29\u6c34\u6761\u4ef6\u6210\u529f", getContext());
              // Disabled after a successful save, so the same set cannot be stored twice from this
              // screen.
              saveButton.setEnabled(false);
            }
          }
        }
      });
    } else if (v == returnButton) {
      // Finishes the whole host activity, not just this fragment.
      activity.finish();
    }
  }

  /**
   * 保存所有的号码，根据当前的adapter保存
   */
  private void saveNumbersFromAdapter(ResultAdapter adapter) {
    // Stores one ticket per row, using only the first key of each row's map.
    for (int i = 0; i < adapter.getCount(); i++) {
      for (String numbersString : ((HashMap<String, ArrayList<String>>) adapter.getItem(i)).keySet()) {
        String[] numberlist = numbersString.split(",");
        String red = "";
        String blue = "";
        // Fetched again for each row. For the Qilecai key, blueCount on the returned config is
        // zeroed; the split below uses redCount.
        TrendUtil.LotteryConfig2 config2 = TrendUtil.getConfig(TrendUtil.fromCode(lotteryKey));
        if (TrendUtil.isQilecai(lotteryKey)) {
          config2.blueCount = 0;
        }
        for (int j = 0; j < numberlist.length; j++) {
          if (j < config2.redCount) {
            red += numberlist[j] + ",";
          } else {
            blue += numberlist[j] + ",";
          }
        }
        // The first redCount numbers become the red part and the rest become the blue part. For
        // example, with redCount 6, "01,02,03,04,05,06,07" gives red "01,02,03,04,05,06," and blue
        // "07,", and the content becomes "01,02,03,04,05,06+07". With no blue numbers, the "+"
        // part is left out.
        String content = red.substring(0, red.length() - 1) + (blue.length() > 0 ? "+" + blue.substring(0, blue.length() - 1) : "");
        BetTicket temp = new BetTicket(lotteryKey, issue, 0, content);
        numsDbManager.insertRecord(MyNumsDbManager.tableName(), temp);
        break;
      }
    }
  }

  /**
   * Inner class that reads the fragment's lotteryKey, inflater and issue fields and calls its save
   * and refresh methods.
   */
  class ResultAdapter extends BaseListAdapter<HashMap<String, ArrayList<String>>> {

    public ResultAdapter(Context context, List<HashMap<String, ArrayList<String>>> datas,
                         int res) {
      super(context, datas, res);
    }

    @Override
    public void bindView(ViewHolder holder, final HashMap<String, ArrayList<String>> data) {
      // The loop leaves numbers set to the last key. For the single-key rows this screen shows,
      // that is the same key the save and copy paths take as the first.
      String numbers = "";
      for (final String number : data.keySet()) {
        numbers = number;
      }
      // The tag list must not be null. An empty list hides the tag group instead of adding cells.
      ArrayList<String> spans = data.get(numbers);
      if (spans.size() > 0) {
        addCells(holder, spans);
        holder.setVisibility(AppResources.id.ll_type_group, View.VISIBLE);
      } else {
        holder.setVisibility(AppResources.id.ll_type_group, View.GONE);
      }
      bindNumbers(holder, numbers);
      bindMoreButton(holder, data);
    }

    private void bindMoreButton(ViewHolder holder, final HashMap<String, ArrayList<String>> data) {
      holder.setOnClickListener(AppResources.id.iv_more, new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          // The DNA option is enabled only for the Shuangseqiu and Daletou lottery keys.
          final boolean isdnable = TrendUtil.isShuangseqiu(lotteryKey) || TrendUtil.isDaletou(lotteryKey);
          DialogHelper.showFilterResultDialog(getContext(), isdnable, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              if (v.getId() == AppResources.id.btn_dna) {
                // Without a login, the login screen opens instead and no DNA page is shown; the
                // user has to pick the option again.
                if (!User.isLoggedIn()) {
                  LoginActivity.startWithFragmentSpec(getContext(), null);
                } else {
                  for (String number : data.keySet()) {
                    LotteryLinks.openDnaPage(lotteryKey, number, getContext());
                    break;
                  }
                }
              } else if (v.getId() == AppResources.id.btn_save) {
                if (!TextUtils.isEmpty(issue)) {
                  saveNumbers(data);
                  AppUtil.showToast("\u5df2\u6210\u529f\u4fdd\u5b58\u9009\u53f7,\u53ef\u5230'\u53f7\u7801\u5e93'\u67e5\u770b", getContext());
                } else {
                  final CommonDialog dialog =
                      CommonDialog.showDialog(getActivity(), "", "\u60a8\u53ef\u4ee5\u624b\u52a8\u8f93\u5165\u671f\u53f7\u4e4b\u540e\uff0c\u5c06\u53f7\u7801\u4fdd\u5b58\u5230\u53f7\u7801\u5e93\u3002"
                          + TrendUtil.getDisplayName(lotteryKey) + "" + issueFormat + "", "", false);
                  dialog.showMidSplitLine();
                  dialog.setInputVisibility(View.VISIBLE);
                  dialog.setInputHint(issueFormat);
                  dialog.setCanceledOnTouchOutside(true);
                  dialog.getInputView().setKeyListener(new DigitsKeyListener(false, true));
                  dialog.setCancelButton("", 0, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                      dialog.dismiss();
                    }
                  });
                  dialog.setOkButton("", 0, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                      issue = dialog.getInputText();
                      saveNumbers(data);
                      AppUtil.showToast("\u5df2\u6210\u529f\u4fdd\u5b58\u9009\u53f7,\u53ef\u5230'\u53f7\u7801\u5e93'\u67e5\u770b", getContext());
                      dialog.dismiss();
                    }
                  });
                }
              } else if (v.getId() == AppResources.id.btn_copy) {
                String strShare = TrendUtil.getConfig(TrendUtil.fromCode(lotteryKey)).name + "";
                for (String number : data.keySet()) {
                  strShare += number + "\n";
                  break;
                }
                AppUtil.copyToClipboard(strShare, getContext());
                AppUtil.showToast("\u5df2\u6210\u529f\u590d\u5236\u53f7\u7801\u5230\u526a\u5207\u677f", getContext());
              } else if (v.getId() == AppResources.id.btn_delete) {
                // Removes this row's map from the adapter's data, then refreshEmptyState notifies
                // the list and updates the empty state.
                ResultAdapter.this.data.remove(data);
                refreshEmptyState();
              }
            }
          });
        }
      });
    }

    private void addCells(ViewHolder holder, ArrayList<String> spans) {
      FlowLayout flowlayout = (FlowLayout) holder.findView(AppResources.id.flow_layout);
      // Row views can be reused, so cells from a previously bound row are cleared before adding
      // this row's tags.
      flowlayout.removeAllViews();
      for (int i = 0; i < spans.size(); i++) {
        addCell(flowlayout, spans.get(i));
      }
    }

    private void addCell(FlowLayout flowlayout, String span) {
      // The spacing is set again for every cell; the value is the same each time.
      flowlayout.setHorizontalSpacing(NumberUtils.dpToPx(context, 10));
      flowlayout.setVerticalSpacing(NumberUtils.dpToPx(context, 10));
      LinearLayout cellView = (LinearLayout) inflater.inflate(AppResources.layout.cellview, null, false);
      TextView tv_name = (TextView) cellView.findViewById(AppResources.id.first);
      TextView tv_result = (TextView) cellView.findViewById(AppResources.id.second);
      // A tag without "=" still adds a cell, but its texts stay as the layout sets them. For
      // "a=b=c", only "a" and "b" are shown.
      if (span.contains("=")) {
        String[] double_result = span.split("=");
        tv_name.setText(double_result[0]);
        tv_result.setText(double_result[1]);
      }
      flowlayout.addView(cellView);
    }

    private void bindNumbers(ViewHolder holder, String code) {
      LotteryResultView2 resultView = (LotteryResultView2) holder
          .findView(AppResources.id.numbers);
      // The config comes from the shared loader map. For Qilecai its blueCount is set to 0 before
      // the code string is applied, and this change stays on that shared config object.
      LotteryConfig config = LotteryConfigLoader.lotteryConfigs.get(lotteryKey);
      if (TrendUtil.isQilecai(lotteryKey)) {
        ((RedBlueConfig) config).blueCount = 0;
      }
      LotteryResult lotteryResult = config.createResult();
      // Parses the comma-separated code into the result object that the number view then draws.
      config.applyResult(code, lotteryResult);
      resultView.setLotteryResult(lotteryResult);
    }
  }

  /**
   * Saves one row's numbers using the same red and blue split as saveNumbersFromAdapter, taking
   * only the map's first key.
   */
  private void saveNumbers(HashMap<String, ArrayList<String>> data) {
    for (String numbers : data.keySet()) {
      String[] numberlist = numbers.split(",");
      String red = "";
      String blue = "";
      TrendUtil.LotteryConfig2 config2 = TrendUtil.getConfig(TrendUtil.fromCode(lotteryKey));
      if (TrendUtil.isQilecai(lotteryKey)) {
        config2.blueCount = 0;
      }
      for (int i = 0; i < numberlist.length; i++) {
        if (i < config2.redCount) {
          red += numberlist[i] + ",";
        } else {
          blue += numberlist[i] + ",";
        }
      }
      String content = red.substring(0, red.length() - 1) + (blue.length() > 0 ? "+" + blue.substring(0, blue.length() - 1) : "");
      BetTicket temp = new BetTicket(lotteryKey, issue, 0, content);
      numsDbManager.insertRecord(MyNumsDbManager.tableName(), temp);
      break;
    }
  }
}
