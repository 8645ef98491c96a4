/*
 * Lets the user tune nine prediction parameters, one SeekView per title, and saves them when the
 * fragment pauses. Each view's position in seekViews is the index used both to load and to save
 * its value. The order in getSeekTitles, the order of addSeekViews and the order of saveSeekValues
 * must therefore stay in step.
 */
package com.renronia.predict;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmebex.common.util.NumberUtils;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.util.PreferenceHelper;
import com.renronia.predict.view.SeekView;

import java.util.ArrayList;

public class ProbabilityDiySetsFragment extends FragmentBase implements View.OnClickListener {
    private ArrayList<SeekView> seekViews = new ArrayList<>();
    LinearLayout seeksLayout;
    private TextView seeksTitle;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_predict_probability_diysets, container, false);
        setupTitle(view, "自定义预测参数");
        seeksLayout = (LinearLayout) view.findViewById(R.id.seeks_layout);
        seeksLayout.setVisibility(View.VISIBLE);
        seeksTitle = (TextView) view.findViewById(R.id.seeks_title);
        seeksTitle.setVisibility(View.GONE);
        addSeekViews();
        return view;
    }

    private void addSeekViews() {
        // Cleared first because onCreateView can run again on the same fragment instance. Without
        // this, old views would stay in the list and shift every save index.
        seekViews.clear();
        String[] seekTitiles = getSeekTitles();
        int i = 0;
        for (String title : seekTitiles) {
            SeekView item = new SeekView(getActivity());
            item.setTitle(title);
            item.loadProbability(i);
            item.setPadding(0, NumberUtils.dpToHalfPx(getActivity(), 25.0F), 0, NumberUtils.dpToHalfPx(getActivity(), 35.0F));
            int mod = i % 2;
            // Even indexes get 0xffb20807 and odd ones 0xffb91514, so rows 0, 2 and 4 share one
            // shade and the rows alternate.
            item.setBackgroundColor(mod == 0 ? 0xffb20807 : 0xffb91514);
            i++;
            seekViews.add(item);
            seeksLayout.addView(item);
        }
    }

    private String[] getSeekTitles() {
        String[] titles = new String[]{
                "红球孤邻传连的实际与理论及偏差",
                "红球AC值的概率分布",
                "红球尾号与尾号和值的概率分布",
                "红球三分区的比值分布",
                "红球跨度的概率分布",
                "红球前N大遗漏号码在下期出现概率分布",
                "红球与蓝球重号的亲和度",
                "蓝球连续N期奇偶/质合/大小的概率分布",
                "蓝球前N大遗漏号码在下期出现概率分布",
        };
        return titles;
    }

    @Override
    public void onPause() {
        // Saving here writes the values every time the screen leaves the foreground, not only when
        // it is closed.
        saveSeekValues();
        super.onPause();
    }

    /**
     * Each view stores its own value by index. The per-view strings from getSeekS100Value are also
     * joined in order into one combined preference, which is an empty string when there are no
     * views.
     */
    private void saveSeekValues() {
        String seekS100Value = "";
        for (int i = 0; i < seekViews.size(); i++) {
            SeekView seekView = seekViews.get(i);
            seekView.saveProbability(i);
            seekS100Value += seekView.getSeekS100Value();
        }
        PreferenceHelper.getInstance().putString("key_seek_predict_probability_prefix_all", seekS100Value);
    }

    @Override
    public void onClick(View view) {

    }
}
