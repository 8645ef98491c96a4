/*
 * Binds a user's medals. Each row shows the medal text, its times value, the issues the medal is
 * tied to, and its icon loaded with Glide. An extra label is shown when the medal count reaches
 * four.
 */
package com.pelmebex.common.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pelmebex.common.adapter.base.BaseViewHolder;
import com.pelmebex.common.adapter.base.SimpleRecyclerAdapter;
import com.pelmebex.common.model.UserProfile2;
import com.pelmebex.core.AppResources;

import java.util.List;

public class HonorMoreAdapter extends SimpleRecyclerAdapter<UserProfile2.Medal> {

    private List<UserProfile2.Medal> honors;
    private Context context;

    public HonorMoreAdapter(Context context, List<UserProfile2.Medal> honors) {
        super(context, honors);
        this.honors = honors;
        this.context = context;
    }

    @Override
    public int getLayoutId(int viewType) {
        return AppResources.LayoutRes.item_honor_more;
    }

    @Override
    public void convert(BaseViewHolder holder, int position, UserProfile2.Medal data) {
        holder.setText2(AppResources.IdRes.tv_item_current_forecast_name, data.honorText)
                .setText2(AppResources.IdRes.tv_item_current_forecast_num, data.times);
        StringBuilder builders = new StringBuilder();
        // Each issue becomes one line: pName, three spaces, the issue number and the issue suffix.
        // Newlines go only between lines, so two issues give two lines with no trailing break.
        for (int i = 0; i < data.issues.size(); i++) {
            builders.append(data.issues.get(i).pName + "   " + data.issues.get(i).issue + "期" + (i < data.issues.size() - 1 ? "\n" : ""));
        }
        // The label is made visible at a count of 4 or more; lower counts leave its visibility as
        // it was.
        if (data.count >= 4) holder.setVisible(AppResources.IdRes.tv_item_item_honor_more, true);
        holder.setText2(AppResources.IdRes.tv_item_item_honor_content, builders.toString());
        Glide.with(context).load(data.icon).into((ImageView) holder.findView(AppResources.IdRes.iv_honor_more_head));
    }
}
