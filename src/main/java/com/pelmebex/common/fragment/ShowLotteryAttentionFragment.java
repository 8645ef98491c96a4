/*
 * Shows the notes for posting either a lottery ticket or a prize, chosen by the "type" argument,
 * with a confirm button and a checkbox. Confirming for shaicaipiao returns RESULT_CONFIRM to the
 * calling activity, while shaijiang opens SelectedLotteryFragment in a TabHostActivity; both then
 * finish the current activity. The checkbox state is saved per type under KEY_SHOW_ATTENTION
 * followed by the type.
 */
package com.pelmebex.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmebex.core.AppResources.IdRes;
import com.pelmebex.core.AppResources.LayoutRes;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.util.CacheUtil;

import mango.common.navigation.TabHostActivity;

public class ShowLotteryAttentionFragment extends FragmentBase implements View.OnClickListener {

    /**
     * Prefix of the CacheUtil key, with the type appended, e.g. isneedshowlotteryattention
     * followed by shaijiang.
     */
    public static String KEY_SHOW_ATTENTION = "isneedshowlotteryattention";
    public static String TYPE_SHAIJIANG = "shaijiang";
    public static String TYPE_SHAICAIPIAO = "shaicaipiao";
    public static int RESULT_CONFIRM = 22;
    private TextView confirmView;
    private ImageView checkboxIcon;
    private LinearLayout checkboxLayout;
    private boolean isChecked;
    private String type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutRes.fragemnt_award_alert, container, false);
        isChecked = false;
        // A "type" argument must be supplied; any value other than shaicaipiao gets the prize
        // title.
        type = getArguments().getString("type");
        if (type.equals(TYPE_SHAICAIPIAO)) {
            setTitle("晒彩票注意事项");
        } else {
            setTitle("晒奖注意事项");
        }
        initViews(rootView);
        return rootView;
    }


    /**
     * The host activity must be a TabHostActivity, or the cast fails.
     */
    private void setTitle(String title) {
        ((TabHostActivity) getActivity()).setTitleVisible();
        ((TabHostActivity) getActivity()).setTitleText(title);
    }

    private void initViews(View rootView) {
        confirmView = (TextView) rootView.findViewById(IdRes.tv_showlotteryattention_entrue);
        checkboxIcon = (ImageView) rootView.findViewById(IdRes.iv_showlottery_checkbox);
        checkboxLayout = (LinearLayout) rootView.findViewById(IdRes.ll_showlottery_checkbox);

        confirmView.setOnClickListener(this);
        checkboxLayout.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == IdRes.tv_showlotteryattention_entrue) {
            if (type.equals(TYPE_SHAICAIPIAO)) {
                getActivity().setResult(RESULT_CONFIRM);
                getActivity().finish();
            } else if (type.equals(TYPE_SHAIJIANG)) {
                TabHostActivity.startWithFragment(getActivity(), SelectedLotteryFragment.class, null);
                getActivity().finish();
            }
        } else if (v.getId() == IdRes.ll_showlottery_checkbox) {
            // Each tap flips and stores the state, so the saved value always matches the icon.
            isChecked = !isChecked;
            checkboxIcon.setSelected(isChecked);
            CacheUtil.putBoolean(getActivity(), KEY_SHOW_ATTENTION + type, isChecked);
        }
    }
}
