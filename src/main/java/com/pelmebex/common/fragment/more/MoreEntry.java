/*
 * Base for the rows of the more list: each subclass supplies onClick, while bindViews writes the
 * shared title, description and icon into a row's views. The fields are package-private so
 * EntryAdapter can read title for its click event.
 */
package com.pelmebex.common.fragment.more;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmebex.core.util.AppUtil;

public abstract class MoreEntry implements View.OnClickListener {
    String title;
    String description;
    int iconRes;

    public MoreEntry(String title, String description, int iconRes) {
        this.title = title;
        this.description = description;
        this.iconRes = iconRes;
    }

    /**
     * Both branches set the title's CENTER_VERTICAL rule because rows are reused. With a
     * description the rule is cleared, so the title keeps its laid-out place; without one the
     * description is hidden and the title is centered.
     */
    void bindViews(TextView _title, TextView _description, ImageView imageview) {
        // title and description
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) _title.getLayoutParams();
        _title.setText(title);
        if (!TextUtils.isEmpty(description)) {
            AppUtil.setVisibilityAll(View.VISIBLE, _description);
            _description.setText(description);
            if (params != null) {
                params.addRule(RelativeLayout.CENTER_VERTICAL, 0);
            }
        } else {
            AppUtil.setVisibilityAll(View.GONE, _description);
            if (params != null) {
                params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            }
        }
        // icon
        imageview.setImageResource(iconRes);
    }
}
