/*
 * Caches the child views of one post row so a RecyclerView adapter can fill them without repeated
 * lookups; every field is public and assigned once in the constructor.
 */
package com.pelmebex.common.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmebex.core.R;
import com.pelmebex.core.view.HeadPortraitView;

public class PostViewHolder extends RecyclerView.ViewHolder {

    public View rootView;
    public HeadPortraitView avatar;
    public View praiseLayout;
    public TextView nameText;
    public TextView timeText;
    public TextView praiseText;
    public TextView repText;
    public TextView commentText;
    public TextView louzhuText;
    public ImageView praiseIcon;
    public LinearLayout commentLayout;

    /**
     * Each lookup returns null if the inflated layout lacks that id, and the casts assume the
     * views have the declared types, so any layout used with this holder must match.
     */
    public PostViewHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        avatar = (HeadPortraitView) itemView.findViewById(R.id.icon);
        praiseLayout = itemView.findViewById(R.id.btn_praise_layout);
        nameText = (TextView) itemView.findViewById(R.id.tv_name);
        timeText = (TextView) itemView.findViewById(R.id.tv_time);
        praiseText = (TextView) itemView.findViewById(R.id.btn_praise_text);
        repText = (TextView) itemView.findViewById(R.id.tv_rep);
        commentText = (TextView) itemView.findViewById(R.id.tv_comment);
        louzhuText = (TextView) itemView.findViewById(R.id.louzhu);
        praiseIcon = (ImageView) itemView.findViewById(R.id.btn_praise_icon);
        commentLayout = (LinearLayout) itemView.findViewById(R.id.ll_comment);
    }
}
