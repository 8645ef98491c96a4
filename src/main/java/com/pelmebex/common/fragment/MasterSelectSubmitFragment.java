/*
 * Runs a four-step number-picking wizard for the SHUANGSEQIU lottery type, then shows a
 * confirmation screen and submits the picks. The step field drives everything: updateStep swaps
 * which grid, title and hint are visible, and onNumberSelected copies each tap into one of four
 * ordered lists (red dan, red kill, blue dan, blue kill). The save button only advances when the
 * current grid holds exactly 25, 6, 5 or 5 selections. goBack re-renders an earlier step and then
 * clears the lists of the later steps. At step 5 the lists are shown as ranked prefixes, and the
 * submit button sends them through ApiRequester as comma-joined strings in a JSON object.
 */
package com.pelmebex.common.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmebex.share.ShareContent;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.util.DialogHelper;
import com.pelmebex.common.util.NumberUtils;
import com.pelmebex.core.R;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.listener.EventCallback;
import com.pelmebex.core.push.PushTagManager;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.LotteryResultManager;
import com.pelmebex.core.util.PreferenceHelper;
import com.pelmebex.core.view.NumberView;
import com.pelmebex.core.view.NumsView;
import com.pelmebex.lottery.Lottery;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Serves as the click listener for every button here, as the selection listener for both number
 * grids, and as an event listener on the shared LotteryResultManager. Its onEvent body is empty,
 * so those events change nothing in this fragment.
 */
public class MasterSelectSubmitFragment extends FragmentBase implements View.OnClickListener, EventCallback, NumsView.SelectionListener {
    /**
     * Holds the LotteryResultManager singleton. onCreateView sets its lotteryType, and that type
     * then selects trendConfig.
     */
    LotteryResultManager dataManager;
    protected NumsView redNumsView;
    protected NumsView blueNumsView;

    private ImageView backButton;
    private LinearLayout numbersLayout;
    private TextView cleanButton;
    private TextView resultView;

    private TextView numberTextView;

    private TextView saveButton;
    private TextView submitButton;
    private LinearLayout containerLayout;
    /**
     * Filled in onCreateView from the lottery code. setupNumsViews reads its red and blue ranges,
     * so the config must be set before that call.
     */
    protected TrendUtil.LotteryConfig2 trendConfig = null;
    private TextView titleView;
    private RelativeLayout redTitleLayout;
    private View rootView;
    private RelativeLayout blueTitleLayout;

    /**
     * Values 1 to 4 are the selection stages: red dan, red kill, blue dan, blue kill. Value 5 is
     * the confirmation screen. Both click handling and back navigation branch on it.
     */
    private int step = 1;

    /**
     * Each list keeps numbers in the order they were tapped, not sorted. buildResultStrings takes
     * leading slices of these lists, so the first entries count as the highest-ranked picks.
     */
    private ArrayList<Integer> redDan = new ArrayList<Integer>();
    private ArrayList<Integer> redKill = new ArrayList<Integer>();
    private ArrayList<Integer> blueDan = new ArrayList<Integer>();
    private ArrayList<Integer> blueKill = new ArrayList<Integer>();

    private CheckBox shareCheckBox;
    private LinearLayout shareContainer;

    /**
     * Index-aligned with the eleven strings from buildResultStrings. showConfirmResult pairs label
     * i with string i, so both must keep the same order and count.
     */
    private String[] labels = new String[]{
            "红球独胆", "红球双胆",
            "红球三胆", "红球12码", "红球20码", "红球25码",
            "红球杀三", "红球杀六", "蓝球定三", "蓝球定五", "蓝球杀五"
    };
    /**
     * Read once when the fragment is created. userKey stays empty when no user is signed in.
     */
    private User user = User.getCurrent();
    private String userKey = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The root is inflated without a parent. It is also kept in rootView because setupTitle is
        // called on it again at each step change.
        rootView = inflater.inflate(R.layout.fragment_master_selection, null);
        setupTitle(rootView, "选出红球胆码");
        // The title bar's right button has the same id as submitButton below, so both fields point
        // to one view. Its text starts empty, and showConfirmResult later gives it the submit
        // label.
        TextView rightBtn = (TextView) rootView.findViewById(R.id.set_btn);
        rightBtn.setOnClickListener(this);
        rightBtn.setText("");
        rightBtn.setBackgroundResource(R.drawable.btn_title_bg);

        dataManager = LotteryResultManager.getInstance();
        // The lottery type has to be set on the shared manager before trendConfig is derived from
        // it on the next lines.
        dataManager.lotteryType = TrendUtil.getCode(Lottery.LotteryType.SHUANGSEQIU);
        dataManager.addListener(this);

        trendConfig = TrendUtil.getConfig(TrendUtil.fromCode(dataManager.lotteryType));

        numbersLayout = (LinearLayout) rootView.findViewById(R.id.numbersLayout);
        redNumsView = (NumsView) rootView.findViewById(R.id.selection_reds_view);
        backButton = (ImageView) rootView.findViewById(R.id.back_btn);
        blueNumsView = (NumsView) rootView.findViewById(R.id.selection_blues_view);
        resultView = (TextView) rootView.findViewById(R.id.result_view);
        cleanButton = (TextView) rootView.findViewById(R.id.clean_btn);
        saveButton = (TextView) rootView.findViewById(R.id.save_btn);
        titleView = (TextView) rootView.findViewById(R.id.title_view);
        redTitleLayout = (RelativeLayout) rootView.findViewById(R.id.red_title_layout);
        blueTitleLayout = (RelativeLayout) rootView.findViewById(R.id.blue_title_layout);
        numberTextView  = (TextView) rootView.findViewById(R.id.numberTextView);
        containerLayout = (LinearLayout) rootView.findViewById(R.id.containerLayout);
        submitButton = (TextView) rootView.findViewById(R.id.set_btn);
        shareCheckBox = (CheckBox) rootView.findViewById(R.id.checkbox_share);
        shareContainer = (LinearLayout) rootView.findViewById(R.id.checkbox_share_container);
        AppUtil.setClickListenerById(rootView, R.id.checkbox_share_txt, this);
        cleanButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // Runs after the views are looked up and trendConfig is set, because it fills both grids
        // from that config.
        this.setupNumsViews();
        if (user != null) {
            this.userKey = user.id;
        }
        // The preference key is the fixed prefix plus the user id, so each user gets a separate
        // flag. The flag is set to true the first time this screen opens for that user.
        boolean showGuide = PreferenceHelper.getInstance().getBooleanAfterInit(getActivity(),"show_guide" + this.userKey  );
        if (!showGuide) {
            PreferenceHelper.getInstance().putBoolean("show_guide" + this.userKey, true);
        }
        return rootView;
    }

    @Override
    public String getPageName() {
        return "select_red_dan_ma";
    }

    /**
     * Switches to the step-5 layout and builds one gray label row and one darker value row per
     * entry in labels. removeAllViews runs first so that returning to step 4 and coming back again
     * does not duplicate the rows. The 20-pixel top margin applies only to label rows, which
     * spaces the pairs apart.
     */
    private void showConfirmResult() {

        shareContainer.setVisibility(View.VISIBLE);
        numbersLayout.setVisibility(View.GONE);
        containerLayout.setVisibility(View.VISIBLE);
        setupTitle(rootView,"选号结果确认");
        submitButton.setText("提交");
        submitButton.setVisibility(View.VISIBLE);
        ArrayList<String> strings = buildResultStrings();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0,20,0,0);
        containerLayout.removeAllViews();
        for(int i =0;i<labels.length;i++){
            String label  = labels[i];
            String value = strings.get(i);
            TextView label_view = new TextView(getActivity());
            label_view.setTextSize(16);
            label_view.setTextColor(Color.parseColor("#888888"));
            label_view.setText(label);
            TextView value_view = new TextView(getActivity());
            value_view.setTextSize(18);
            value_view.setTextColor(Color.parseColor("#4a4a4a"));
            value_view.setText(value);
            containerLayout.addView(label_view, params);
            containerLayout.addView(value_view);
        }
    }

    /**
     * Builds the eleven confirmation values as leading slices of the ranked lists: red dan first
     * 1, 2, 3, 12, 20 and 25; red kill first 3 and 6; blue dan first 3 and 5; blue kill first 5.
     * For example, with red dan [7, 3, 19, ...], the single pick is "7" and the pair is "7 3". It
     * needs at least 25, 6, 5 and 5 entries. Step 5 is only reached after the save button checks
     * those selection counts. Loop-built values end with a trailing space.
     */
    private ArrayList<String> buildResultStrings(){
        ArrayList<String> strings =  new ArrayList<String>();
        String val1 = "";
        val1 += "" + String.valueOf(this.redDan.get(0));

        String val2 = "";
        val2 += String.valueOf(this.redDan.get(0));
        val2 += " " + String.valueOf(this.redDan.get(1));

        String val3 = "";
        val3 += String.valueOf(this.redDan.get(0));
        val3 += " " + String.valueOf(this.redDan.get(1));
        val3 += " " + String.valueOf(this.redDan.get(2));

        String val4 = "";
        for(int i=0;i<12;i++){
            val4 += String.valueOf(this.redDan.get(i)) + " ";
        }

        String val5 = "";
        for(int i=0;i<20;i++){
            val5 += String.valueOf(this.redDan.get(i)) + " ";
        }

        String val6 = "";
        for(int i=0;i<25;i++){
            val6 += String.valueOf(this.redDan.get(i)) + " ";
        }

        String val7 = "";
        for(int i=0;i<3;i++){
            val7 += String.valueOf(this.redKill.get(i)) + " ";
        }

        String val8 = "";
        for(int i=0;i<6;i++){
            val8 += String.valueOf(this.redKill.get(i)) + " ";
        }

        String val9 = "";
        for(int i=0;i<3;i++){
            val9 += String.valueOf(this.blueDan.get(i)) + " ";
        }

        String val10 = "";
        for(int i=0;i<5;i++){
            val10 += String.valueOf(this.blueDan.get(i)) + " ";
        }

        String val11 = "";
        for(int i=0;i<5;i++){
            val11 += String.valueOf(this.blueKill.get(i)) + " ";
        }

        strings.add(val1);
        strings.add(val2);
        strings.add(val3);
        strings.add(val4);
        strings.add(val5);
        strings.add(val6);
        strings.add(val7);
        strings.add(val8);
        strings.add(val9);
        strings.add(val10);
        strings.add(val11);
        return strings;
    }

    /**
     * Renders the given step without changing any list. It shows the right grid, hint, title and
     * save label, then refreshes the count and the joined text from the matching list, and
     * reselects that list's numbers through restoreSelection.
     */
    private void updateStep() {

        // 1.选出25个红球胆码
        // 2.选出6个红球杀码
        // 3.选出5个蓝球胆码
        // 4.选出5个蓝球杀码
        if (step == 1) {
            updateSelectedCount(this.redDan.size());
            redTitleLayout.setVisibility(View.VISIBLE);
            redNumsView.setVisibility(View.VISIBLE);

            blueTitleLayout.setVisibility(View.GONE);
            blueNumsView.setVisibility(View.GONE);
            shareContainer.setVisibility(View.GONE);
            titleView.setText("请根据红球号码出现的可能性从大到小，先选最可能出现的号码，再选次可能出现的号码，依此类推，最终选出25个号码。");
            setupTitle(rootView, "选出红球胆码");
            saveButton.setText("下一步");
            showSelectionText(step);
            // Step 1 re-enables every red number, because step 2 disables the dan numbers. Going
            // back from step 2 would otherwise leave them greyed out.
            redNumsView.enableAll();
            restoreSelection(step);
        } else if (step == 2) {
            updateSelectedCount(this.redKill.size());
            showSelectionText(step);
            shareContainer.setVisibility(View.GONE);
            redTitleLayout.setVisibility(View.VISIBLE);
            redNumsView.setVisibility(View.VISIBLE);

            blueTitleLayout.setVisibility(View.GONE);
            blueNumsView.setVisibility(View.GONE);
            titleView.setText("请选出6个你想要杀掉的红球号码，先选最不可能出现的，再选次不可能出现的，依此类推。");
            // Step 2 does not call enableAll. The 25 dan numbers stay selected, and
            // restoreSelection disables them, so only the remaining red numbers can become kill
            // picks.
            restoreSelection(step);
            setupTitle(rootView, "选出红球杀码");
            saveButton.setText("下一步");
        } else if (step == 3) {
            updateSelectedCount(this.blueDan.size());
            shareContainer.setVisibility(View.GONE);
            redTitleLayout.setVisibility(View.GONE);
            redNumsView.setVisibility(View.GONE);

            blueTitleLayout.setVisibility(View.VISIBLE);
            blueNumsView.setVisibility(View.VISIBLE);

            // Clears the disabled state that step 4 puts on the blue dan numbers, so they can be
            // edited again when coming back to step 3.
            blueNumsView.enableAll();
            titleView.setText("请根据蓝球号码出现的可能性从大到小，先选最可能出现的号码，再选次可能出现的号码，依此类推，最终选出5个号码。");
            setupTitle(rootView, "选出蓝球胆码");
            saveButton.setText("下一步");
            showSelectionText(step);
            restoreSelection(step);
        } else if (step == 4) {
            updateSelectedCount(this.blueKill.size());
            titleView.setText("请选出5个你想要杀掉的蓝球号码，先选最不可能出现的，再选次不可能出现的，依此类推。");
            redTitleLayout.setVisibility(View.GONE);
            redNumsView.setVisibility(View.GONE);

            blueTitleLayout.setVisibility(View.VISIBLE);
            blueNumsView.setVisibility(View.VISIBLE);
            setupTitle(rootView, "选出蓝球杀码");
            resultView.setText("");
            shareContainer.setVisibility(View.GONE);
            saveButton.setText("查看选号结果");
            showSelectionText(step);
            restoreSelection(step);
        }
    }

    /**
     * Lays out each grid with 7 columns and fills it from trendConfig's red and blue ranges. It
     * registers this fragment as the selection listener, which sends every tap to
     * onNumberSelected.
     */
    protected void setupNumsViews() {
        redNumsView.columns = 7;
        redNumsView.spacing = NumberUtils.dpToHalfPx(getActivity(), 4.0f);
        redNumsView.itemSizeRatio = 2.5f;
        redNumsView.addRange(trendConfig.redPick, trendConfig.redRange, true);
        redNumsView.setSelectionListener(this);
        redNumsView.setAllNumbersClickable(true);

        blueNumsView.columns = 7;
        blueNumsView.spacing = NumberUtils.dpToHalfPx(getActivity(), 4.0f);
        blueNumsView.itemSizeRatio = 2.5f;
        blueNumsView.addRange(trendConfig.blueFlag, trendConfig.blueRange, false);
        blueNumsView.setSelectionListener(this);
        redNumsView.setAllNumbersClickable(true);
    }

    @Override
    public boolean onBackPressed(){
        return goBack();
    }

    /**
     * Moves back one step and returns true, or returns false at step 1 so the back button handler
     * can finish the activity. updateStep runs before the lists are cleared on purpose:
     * restoreSelection still sees the later lists and can deselect those numbers on the grid. For
     * example, going from 4 to 3 first unselects the blue kill numbers, then empties blueKill.
     */
    private boolean goBack(){
        boolean isBackKeyValid = false;
        if (step == 4) {
            step = 3;
            updateStep();
            this.blueKill.clear();
            isBackKeyValid = true;
        }else if(step == 3){
            step = 2;
            updateStep();
            this.blueKill.clear();
            this.blueDan.clear();
            isBackKeyValid = true;
        }else if(step == 2){
            step = 1;
            updateStep();
            this.blueKill.clear();
            this.blueDan.clear();
            this.redKill.clear();
            isBackKeyValid = true;
        }else if(step == 5){
            step = 4;
            numbersLayout.setVisibility(View.VISIBLE);
            containerLayout.setVisibility(View.GONE);
            submitButton.setVisibility(View.GONE);
            isBackKeyValid = true;
        }
        return isBackKeyValid;
    }

    private void updateSelectedCount(int count) {
        if (numberTextView != null) {
            numberTextView.setText("已经选了" + count + "个号码");
        }
    }

    /**
     * Joins the current step's list with commas in tap order into resultView. For example, [3, 17,
     * 8] shows as "3,17,8", and an empty list shows an empty string.
     */
    private void showSelectionText(int step) {
        switch (step) {
            case 2:
                StringBuffer stringBuffer2 = new StringBuffer();
                for (int i = 0; i < this.redKill.size(); i++) {
                    stringBuffer2.append("" + String.valueOf(this.redKill.get(i)));
                    if (i != this.redKill.size() - 1) {
                        stringBuffer2.append(",");
                    }
                }
                resultView.setText(stringBuffer2.toString());
                break;
            case 1:
                StringBuffer stringBuffer1 = new StringBuffer();
                for (int i = 0; i < this.redDan.size(); i++) {
                    stringBuffer1.append("" + String.valueOf(this.redDan.get(i)));
                    if (i != this.redDan.size() - 1) {
                        stringBuffer1.append(",");
                    }
                }
                resultView.setText(stringBuffer1.toString());
                break;
            case 3:
                StringBuffer stringBuffer3 = new StringBuffer();
                for (int i = 0; i < this.blueDan.size(); i++) {
                    stringBuffer3.append("" + String.valueOf(this.blueDan.get(i)));
                    if (i != this.blueDan.size() - 1) {
                        stringBuffer3.append(",");
                    }
                }
                resultView.setText(stringBuffer3.toString());
                break;
            case 4:
                StringBuffer stringBuffer4 = new StringBuffer();
                for (int i = 0; i < this.blueKill.size(); i++) {
                    stringBuffer4.append("" + String.valueOf(this.blueKill.get(i)));
                    if (i != this.blueKill.size() - 1) {
                        stringBuffer4.append(",");
                    }
                }
                resultView.setText(stringBuffer4.toString());
                break;
        }
    }

    /**
     * Grid index is the number minus one, so number 7 is at index 6. This relies on each grid
     * starting at 1 with consecutive numbers. Steps 2 and 4 select their kill picks and disable
     * the matching dan numbers. Steps 1 and 3 reselect the dan picks and unselect any kill picks.
     */
    private void restoreSelection(int step) {
        switch (step) {
            case 2:
                for (int i = 0; i < this.redKill.size(); i++) {
                    this.redNumsView.getNumber(this.redKill.get(i) - 1).setSelected(true);
                }
                for (int i = 0; i < this.redDan.size(); i++) {
                    this.redNumsView.getNumber(this.redDan.get(i) - 1).setEnabled(false);
                }
                // Clears blue selections when showing a red step, so going back from a blue step
                // leaves no stale blue picks on the hidden grid.
                this.blueNumsView.deselectAll();
                break;
            case 1:
                for (int i = 0; i < this.redDan.size(); i++) {
                    this.redNumsView.getNumber(this.redDan.get(i) - 1).setSelected(true);
                }
                for (int i = 0; i < this.redKill.size(); i++) {
                    this.redNumsView.getNumber(this.redKill.get(i) - 1).setSelected(false);
                }
                this.blueNumsView.deselectAll();
                break;
            case 3:
                for (int i = 0; i < this.blueDan.size(); i++) {
                    this.blueNumsView.getNumber(this.blueDan.get(i) - 1).setSelected(true);
                }
                for (int i = 0; i < this.blueKill.size(); i++) {
                    this.blueNumsView.getNumber(this.blueKill.get(i) - 1).setSelected(false);
                }
                break;
            case 4:
                for (int i = 0; i < this.blueKill.size(); i++) {
                    this.blueNumsView.getNumber(this.blueKill.get(i) - 1).setSelected(true);
                }
                for (int i = 0; i < this.blueDan.size(); i++) {
                    this.blueNumsView.getNumber(this.blueDan.get(i) - 1).setEnabled(false);
                }
                break;
        }
    }



    @Override
    public void onClick(View v) {

        // A false result from goBack means the wizard is already at step 1, so the activity is
        // closed instead.
        if (v.getId() == R.id.back_btn) {
            shareContainer.setVisibility(View.GONE);
            boolean validKey = goBack();
            if(!validKey){
                getActivity().finish();
            }
        }else if(v.getId() == R.id.checkbox_share_txt)
        {
            shareCheckBox.setChecked(!shareCheckBox.isChecked());
        } else if (v.getId() == R.id.set_btn) {
            // The set_btn id is shared with the title's right button. Before step 5 that button
            // has no label, and taps on it do nothing here.
            if (this.step == 5) {
                // Each list becomes a comma-joined string with no trailing comma. For example, red
                // kill [5, 12, 30] becomes "5,12,30". An empty list gives "".
                String redDan = "";
                for (int i = 0; i < this.redDan.size(); i++) {
                    if(i != this.redDan.size() - 1){
                        redDan += String.valueOf(this.redDan.get(i)) + ",";
                    }else{
                        redDan += String.valueOf(this.redDan.get(i));
                    }
                }

                String redKill = "";
                for (int i = 0; i < this.redKill.size(); i++) {
                    if(i != this.redKill.size() - 1){
                        redKill += String.valueOf(this.redKill.get(i)) + ",";
                    }else{
                        redKill += String.valueOf(this.redKill.get(i));
                    }
                }

                String blueDan = "";
                for (int i = 0; i < this.blueDan.size(); i++) {
                    if(i != this.blueDan.size() - 1){
                        blueDan += String.valueOf(this.blueDan.get(i)) + ",";
                    }else{
                        blueDan += String.valueOf(this.blueDan.get(i));
                    }
                }

                String blueKill = "";
                for (int i = 0; i < this.blueKill.size(); i++) {
                    if(i != this.blueKill.size() - 1){
                        blueKill += String.valueOf(this.blueKill.get(i)) + ",";
                    }else{
                        blueKill  += String.valueOf(this.blueKill.get(i));
                    }
                }

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("hong_dan",redDan);
                    jsonObject.put("hong_sha",redKill);
                    jsonObject.put("lan_dan",blueDan);
                    jsonObject.put("lan_sha",blueKill);
                }catch(Exception e){
                    e.printStackTrace();
                }
                String string  = jsonObject.toString();
                // Stays disabled until either callback runs, so repeated taps cannot send the same
                // picks twice while the request is pending.
                this.submitButton.setEnabled(false);
                ApiRequester.getInstance().publishMasterV2(1, new ResponseListener() {
                    @Override
                    public void onSuccess(int tag, Object response, Object input) {

                        if (getContext() != null) {
                            PushTagManager.getInstance().setTag2(getContext(), "g_master", 1);
                        }
                        submitButton.setEnabled(true);
                        // The response can arrive after the fragment is detached. Returning here
                        // keeps the toast, share dialog and finish from running without an
                        // activity.
                        if (getActivity() == null) {
                            return;
                        }
                        AppUtil.showToast("提交成功", getActivity());
                        if (shareCheckBox.isChecked()) {
                            String title = "我在" + getString(R.string.app_name) + "（官方版）中发布了本期双色球预测。 点击链接下载应用后搜索 \"" + User.getCurrent().name + "\"，查看我的所有预测。";
                            String url = "http://a.app.qq.com/o/simple.jsp?pkgname=" + getContext().getPackageName();
                            ShareContent shareContent = new ShareContent("", title, title, url);
                            // With sharing checked, the activity closes only after the share
                            // dialog is dismissed, not straight after the success toast.
                            DialogHelper.showShareDialogWithListener(getActivity(), shareContent, "分享到QQ空间等社交网络，大幅提高你的销量以及知名度。", new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    if (getActivity() != null) {
                                        getActivity().finish();
                                    }
                                }
                            });
                        } else {
                            getActivity().finish();
                        }
                    }

                    @Override
                    public boolean onError(int tag, Object response, Object input) {
                        submitButton.setEnabled(true);
                        AppUtil.showToast("提交失败，请检查网络或者重新提交～", getActivity());
                        return true;
                    }
                }, TrendUtil.getCode(Lottery.LotteryType.SHUANGSEQIU),string);
            }
        }

        // This is a separate if chain from the one above, but the ids differ, so only one chain
        // acts on a tap. Clear only resets the current step's list and its highlighted numbers.
        // Earlier steps' picks stay.
        if (v.getId() == R.id.clean_btn) {
            this.resultView.setText("");
            updateSelectedCount(0);
            if (step == 1) {
                for (int i = 0; i < this.redDan.size(); i++) {
                    redNumsView.getNumber(this.redDan.get(i) - 1).setSelected(false);
                }
                this.redDan.clear();
            } else if (step == 2) {
                for (int i = 0; i < this.redKill.size(); i++) {
                    this.redNumsView.getNumber(this.redKill.get(i) - 1).setSelected(false);
                }
                this.redKill.clear();
            } else if (step == 3) {
                for (int i = 0; i < this.blueDan.size(); i++) {
                    this.blueNumsView.getNumber(this.blueDan.get(i) - 1).setSelected(false);
                }
                this.blueDan.clear();
            } else if (step == 4) {
                for (int i = 0; i < this.blueKill.size(); i++) {
                    this.blueNumsView.getNumber(this.blueKill.get(i) - 1).setSelected(false);
                }
                this.blueKill.clear();
            }
        } else if (v.getId() == R.id.save_btn) {
            if (step == 1) {
                // Step 1 counts every selected red number, since nothing is disabled yet. Steps 2
                // to 4 count only enabled selections, which leaves out the dan numbers that
                // restoreSelection disabled.
                int redDanCount = redNumsView.getSelectNums().size();
                if (redDanCount != 25) {
                    AppUtil.showToast("必须选出25个号码!", getActivity());
                    return;
                } else {
                    step = 2;
                    updateStep();
                }
            } else if (step == 2) {
                int redKillCount = redNumsView.getEnableSelectNums().size();
                if (redKillCount != 6) {
                    AppUtil.showToast("必须选出6个号码!", getActivity());
                    return;
                } else {
                    step = 3;
                    updateStep();
                }
            } else if (step == 3) {
                int blueDanCount = blueNumsView.getEnableSelectNums().size();
                if (blueDanCount != 5) {
                    AppUtil.showToast("必须选出5个号码!", getActivity());
                    return;
                } else {
                    step = 4;
                    updateStep();
                }
            } else if (step == 4) {
                int blueKillCount = blueNumsView.getEnableSelectNums().size();
                if (blueKillCount != 5) {
                    AppUtil.showToast("必须选出5个号码!", getActivity());
                    return;
                } else {
                    step = 5;
                    // Step 5 is set before showConfirmResult, and the submit branch and goBack
                    // both depend on it.
                    showConfirmResult();
                }
            }
        }
    }

    /**
     * Called for each tap on either grid. The count is read from the grid before the list is
     * updated, and reaching the target only shows a toast; it does not block further taps. The
     * tapped value is parsed from the number's text and added or removed depending on its new
     * selected state.
     */
    @Override
    public void onNumberSelected(NumberView numberView, int index) {
        if (step == 1) {
            ArrayList<Integer> selectNums = redNumsView.getSelectNums();
            updateSelectedCount(selectNums.size());
            if (selectNums.size() >= 25) {
                AppUtil.showToast("已经选出了25个号码", getActivity());
            }
            Integer value = Integer.valueOf(numberView.getText().toString());
            if (numberView.isSelected()) {
                redDan.add(value);
            } else {
                // The argument is an Integer, so remove drops that value from the list. Passing a
                // plain int would remove by position instead.
                redDan.remove(value);
            }
            showSelectionText(1);
        } else if (step == 2) {
            ArrayList<Integer> selectKillNums = redNumsView.getEnableSelectNums();
            updateSelectedCount(selectKillNums.size());
            if (selectKillNums.size() >= 6) {
                AppUtil.showToast("已经选出了6个号码", getActivity());
            }
            Integer value = Integer.valueOf(numberView.getText().toString());
            if (numberView.isSelected()) {
                redKill.add(value);
            } else {
                redKill.remove(value);
            }
            showSelectionText(2);
        } else if (step == 3) {
            ArrayList<Integer> selectBlueDanNums = blueNumsView.getEnableSelectNums();
            updateSelectedCount(selectBlueDanNums.size());
            if (selectBlueDanNums.size() >= 5) {
                AppUtil.showToast("已经选出了5个号码", getActivity());
            }
            Integer value = Integer.valueOf(numberView.getText().toString());
            if (numberView.isSelected()) {
                blueDan.add(value);
            } else {
                blueDan.remove(value);
            }
            showSelectionText(3);
        } else if (step == 4) {
            ArrayList<Integer> selectBlueKillNums = blueNumsView.getEnableSelectNums();
            updateSelectedCount(selectBlueKillNums.size());
            if (selectBlueKillNums.size() >= 5) {
                AppUtil.showToast("已经选出了5个号码", getActivity());
            }
            Integer value = Integer.valueOf(numberView.getText().toString());
            if (numberView.isSelected()) {
                blueKill.add(value);
            } else {
                blueKill.remove(value);
            }
            showSelectionText(4);
        }

    }

    /**
     * Required by EventCallback. Events from the manager registered in onCreateView are ignored.
     */
    @Override
    public void onEvent(int tag, Object... params) {

    }
}
