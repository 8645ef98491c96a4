/*
 * Shows a mixed search list in which String items are history rows and User items are hot-search
 * rows, each with its own layout. getItemType tags a position by the runtime class of its item,
 * getLayoutId turns that tag into a layout, and convert binds the row with the same instanceof
 * test. History rows report taps on the delete icon through onIndexChanged and taps on the whole
 * row through onViewClick, both with the row position, and only when a listener was given. Hot
 * rows build an intent for SpecialistActivity for the tapped user and hand it to LoginManager.
 */
package com.pelmebex.common.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.pelmebex.activity.SpecialistActivity;
import com.pelmebex.common.adapter.base.BaseRecyclerAdapter;
import com.pelmebex.common.adapter.base.BaseViewHolder;
import com.pelmebex.core.AppResources.IdRes;
import com.pelmebex.core.AppResources.LayoutRes;
import com.pelmebex.core.listener.ItemClickListener;
import com.pelmebex.core.view.HeadPortraitView;
import com.pelmebex.login.LoginManager;
import com.pelmebex.rank.User;

import java.util.List;

public class SearchAdapter<T> extends BaseRecyclerAdapter<T> {
    private ItemClickListener clickListener;
    private List<T> items;
    private Context context;
    /**
     * View type tags; getItemType returns 0 for any item that is neither a String nor a User, and
     * convert binds nothing for such an item.
     */
    private static int TYPE_HISTORY=1;
    private static int TYPE_HOT=2;
    public SearchAdapter(Context context, List<T> items) {
        super(context,items);
        this.items = items;
        this.context=context;
    }

    /**
     * Only this constructor sets the click listener; with the other one, taps on history rows do
     * nothing.
     */
    public SearchAdapter(Context context, List<T> items, ItemClickListener clickListener) {
        super(context,items);
        this.items = items;
        this.context=context;
        this.clickListener = clickListener;
    }

    @Override
    public void convert(BaseViewHolder holder, final int position, T item) {

        if(item instanceof String){
            holder.setText2(IdRes.tv_name, ((String)items.get(position)));
            holder.getImageView(IdRes.iv_history_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onIndexChanged(IdRes.iv_history_delete, position);
                    }
                }
            });
            holder.getRootView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onViewClick(holder.getRootView(), position);
                    }
                }
            });
        }else if(item instanceof User){
            final User user= ((User) items.get(position));
            holder.setText2(IdRes.tv_name, user.name);
            HeadPortraitView avatar = (HeadPortraitView) holder.findView(IdRes.avatar);
            avatar.setPortrait(user.icon, false);
            holder.getRootView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(context,SpecialistActivity.class);
                    // The config carries the user id turned into a string, the icon, the name and
                    // 0.
                    intent.putExtra("config", SpecialistActivity.createConfig(user.id +"", user.icon,user.name,0));
                    // The intent goes to LoginManager with the context rather than being started
                    // here.
                    LoginManager.getInstance().requireLoginForIntent(context,intent);
                }
            });
        }

    }

    @Override
    public int getLayoutId(int viewType) {
        // Stays 0 when the view type matches neither tag.
        int currId=0;
        if(viewType==TYPE_HISTORY){
            currId=LayoutRes.item_search_history;
        }else if(viewType==TYPE_HOT){
            currId=LayoutRes.item_hot_search;
        }
        return currId;
    }

    @Override
    public int getItemType(int position, T item) {
        if(items.get(position) instanceof String){
         return TYPE_HISTORY;
        }else if(items.get(position) instanceof User){
            return TYPE_HOT;
        }else{
            return 0;
        }

    }
}
