/*
 * Caches the child views of one live-room list row so an adapter can bind them without looking
 * them up again, and prepares an avatar view for the signed-in user. The constructor resolves each
 * view from its resource id once and sets the message view's type to 1. It then builds
 * headPortrait through createHeadPortrait from the current user's data. Every field is public and
 * is assigned here, and headPortraits starts as an empty list.
 */
package com.pelmebex.common.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmebex.core.AppResources;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.view.FoldLayout;
import com.pelmebex.core.view.HeadPortraitView;
import com.pelmebex.core.view.LiveMessageView;

import java.util.ArrayList;

public class LiveRoomViewHolder extends RecyclerView.ViewHolder {
    public View horizontalLiveView;// 直播view
    public LiveMessageView liveMessageView;// 直播消息的view
    public TextView reportText, praiseText;
    public View moreButton;// 更多操作（关注、举报）
    public LinearLayout liveThumpLayout,praiseButtonLayout;// 点赞屏幕的layout
    public View contentView1,contentView2;
    public LinearLayout avatarGalleryLayout,galleryLayout;// 显示主播头像、瓜群众头像的layout外层view
    public FoldLayout avatarGallery;// 显示主播头像、瓜群众头像的layout 

    public HeadPortraitView headPortrait;// 当前登录用户的头像
    public TextView praiseLabel;// 点赞数量
    public ImageView praiseIcon; //点赞的小图标

    public Context context;
    public ArrayList<HeadPortraitView> headPortraits;

    /**
     * context is stored first because createHeadPortrait, called at the end, builds its view with
     * it and converts its dp sizes through it.
     */
    public LiveRoomViewHolder(View itemView, final Context context) {
        super(itemView);
        this.context = context;
        headPortraits = new ArrayList<>();

        liveMessageView = (LiveMessageView) itemView.findViewById(AppResources
                .IdRes.live_message);
        liveMessageView.setType(1);

        reportText = (TextView) itemView.findViewById(AppResources.IdRes.live_report);
        moreButton = itemView.findViewById(AppResources.IdRes.more);
        praiseText = (TextView) itemView.findViewById(AppResources.IdRes.praise_text);
        liveThumpLayout = (LinearLayout) itemView.findViewById(AppResources.IdRes
                .live_thump);
        praiseButtonLayout = (LinearLayout) itemView.findViewById(AppResources
                .IdRes.btn_praise_layout);
        galleryLayout = (LinearLayout) itemView.findViewById(AppResources.IdRes.id_gallery);
        praiseLabel = (TextView) itemView.findViewById(AppResources.IdRes.btn_praise_text);
        praiseIcon = (ImageView) itemView.findViewById(AppResources.IdRes.btn_praise_icon);

        horizontalLiveView = itemView.findViewById(AppResources.IdRes.hor_live);
        contentView1 = itemView.findViewById(AppResources.IdRes.con1);
        contentView2 = itemView.findViewById(AppResources.IdRes.con2);

        avatarGallery = (FoldLayout) itemView.findViewById(AppResources.IdRes.avatar_gallery);

        avatarGalleryLayout = (LinearLayout) itemView.findViewById(AppResources.IdRes.ll_avatar_gallery);

        // With no current user or no user info, the avatar url falls back to an empty string and
        // isHost to false. isHost is true only when the user info's VTag equals 1.
        String icon= User.getCurrent()!=null&&User.getCurrent().getUserInfo()!=null?
                User.getCurrent().icon:"";
        boolean isHost=User.getCurrent()!=null&&User.getCurrent().getUserInfo()!=null&&
                User.getCurrent().getUserInfo().getVTag()==1;
        headPortrait = createHeadPortrait(icon, isHost);
    }
    // 获取头像的view
    private HeadPortraitView createHeadPortrait(String avatarUrl, boolean isHost) {
        // The view is 30 dp square with a 5 dp left margin, each converted to pixels for this
        // context. These are LinearLayout params, so they take effect only when the view is added
        // to a LinearLayout parent.
        HeadPortraitView head = new HeadPortraitView(context);
        head.setPortrait(avatarUrl, isHost);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppUtil.dpToPx(context,30.0F),
                AppUtil.dpToPx(context,30.0F));
        params.leftMargin = AppUtil.dpToPx(context,5.0F);
        head.setLayoutParams(params);
        return head;
    }
}
