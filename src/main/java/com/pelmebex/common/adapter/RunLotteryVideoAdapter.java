/*
 * Shows a selectable list of draw videos labelled by issue, and selectedPosition tracks the one
 * highlighted row, starting with the first. Tapping an unselected row stores its position, reports
 * the video to the listener and rebinds all rows, so only the new row is drawn as selected.
 */
package com.pelmebex.common.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.pelmebex.common.adapter.base.BaseViewHolder;
import com.pelmebex.common.adapter.base.SimpleRecyclerAdapter;
import com.pelmebex.common.model.LiveVideo;
import com.pelmebex.common.util.StringUtils;
import com.pelmebex.core.AppResources;

import java.util.List;

public class RunLotteryVideoAdapter extends SimpleRecyclerAdapter<LiveVideo> {

    private List<LiveVideo> items;
    private Context context;
    private OnVideoSelectListener listener;
    /**
     * Selection is kept as an index only. If the list changes, the highlight stays at the same
     * index rather than following the same video.
     */
    private int selectedPosition = 0;

    public RunLotteryVideoAdapter(Context context, List<LiveVideo> items) {
        super(context, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public int getLayoutId(int position) {
        return AppResources.LayoutRes.item_runlottery_video;
    }

    @Override
    public void convert(BaseViewHolder holder, final int position, final LiveVideo item) {
        final LinearLayout rootLayout = (LinearLayout) holder.findView(AppResources.IdRes.ll_rootview);
        rootLayout.setSelected(selectedPosition == position);
        // The issue is placed between two empty strings.
        holder.setText2(AppResources.IdRes.tv_issue, StringUtils.concat("", item.getIssue(), ""));
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps on the row that is already selected are ignored. The listener is called
                // without a null check, so it must be set before the first tap on another row.
                if (!rootLayout.isSelected()) {
                    selectedPosition = position;
                    listener.onVideoSelected(item, position);
                    notifyDataSetChanged();
                }
            }
        });
    }

    public void setOnVideoSelectListener(OnVideoSelectListener listener) {
        this.listener = listener;
    }

    public interface OnVideoSelectListener {
        void onVideoSelected(LiveVideo video, int position);
    }
}
