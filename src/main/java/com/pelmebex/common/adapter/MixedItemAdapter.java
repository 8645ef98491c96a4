/*
 * Binds a mixed list whose elements can be favourites entries, notices, record entries, sessions
 * or award beans, and picks the layout and click behaviour from each element's runtime class.
 * getItemType maps an element to one of three type codes, getLayoutId maps the code to a layout,
 * and convert fills the row and wires its click. Favourites and award rows pass taps to the
 * optional listener, while the other kinds open a dialog, an activity or a fragment themselves.
 * convert reads most elements from items by position, and items is the same list reference handed
 * to the base constructor.
 */
package com.pelmebex.common.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelmebex.activity.SpecialistActivity;
import com.pelmebex.common.adapter.base.BaseRecyclerAdapter;
import com.pelmebex.common.adapter.base.BaseViewHolder;
import com.pelmebex.common.model.Notice;
import com.pelmebex.common.model.SendAwardBean;
import com.pelmebex.common.model.SessionInfo;
import com.pelmebex.common.model.Selection2;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.view.HeadPortraitView;
import com.pelmebex.login.LoginManager;
import com.pelmebex.login.api.RecordInfo;
import com.pelmebex.rank.PredictionInformationFragment;

import java.util.List;

import mango.common.navigation.TabHostActivity;

public class MixedItemAdapter<T > extends BaseRecyclerAdapter<T> {
        private Context context;
        private BaseRecyclerAdapter.OnItemClickListener itemClickListener;
        /**
         * The type codes are plain static ints. getLayoutId treats any code other than 1 and 3 as
         * the prediction layout.
         */
        private static int TYPE_COLLECTION = 1;
        private static int TYPE_PREDICTION = 2;
        private static int TYPE_LOTTERY = 3;
        /**
         * A raw list is kept so that convert can fetch the bound element by position and cast it
         * to the branch's type.
         */
        private List items;

        /**
         * Without a listener, taps on favourites and award rows do nothing, because both click
         * handlers check itemClickListener for null.
         */
        public MixedItemAdapter(Context context, List<T> data) {
            super(context, data);
            this.items = data;
            this.context = context;
        }

        public MixedItemAdapter(Context context, List<T> data, OnItemClickListener listener) {
            super(context, data);
            this.items = data;
            this.context = context;
            this.itemClickListener = listener;
        }

        @Override
        public void convert(final BaseViewHolder holder, final int position, T item) {

            if (item instanceof Selection2.SelectionItem) {
                //我的收藏
                final Selection2.SelectionItem selection = (Selection2.SelectionItem) items.get(position);
                holder.setText2(AppResources.IdRes.tv_name, selection.getUser().getName());
                HeadPortraitView headPortraitView = (HeadPortraitView) holder.findView(AppResources.IdRes.avatar);
                headPortraitView.setPortrait(selection.getUser().getIcon(), false);
                holder.getRootView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(holder.getRootView(), position);
                        }
                    }
                });
            } else if (item instanceof Notice) {
                final Notice notice = (Notice) items.get(position);
                holder.setText2(AppResources.IdRes.tv_name, notice.getName());
                HeadPortraitView headPortraitView = (HeadPortraitView) holder.findView(AppResources.IdRes.avatar);
                headPortraitView.setPortrait(notice.getIcon(), false);
                // The sub text is a label derived from the notice's lottery key by
                // getSubTextByType. That key must not be null, because equals is called on it
                // there.
                holder.setText2(AppResources.IdRes.sub_text, getSubTextByType(notice.getLotteryKey()));
                holder.setVisible(AppResources.IdRes.tv_status, false);
                holder.getRootView().setOnClickListener((new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a notice passes its lottery key, its numeric id as a string and
                        // an empty last argument to the app's dialog helper.
                        AppUtil.showDialog(context,notice.getLotteryKey(),String.valueOf(notice.getId()),"");
                    }
                }));

            } else if (item instanceof RecordInfo) {
                final RecordInfo record = (RecordInfo) items.get(position);
                holder.setText2(AppResources.IdRes.tv_name, record.masterName);
                HeadPortraitView headPortraitView = (HeadPortraitView) holder.findView(AppResources.IdRes.avatar);
                headPortraitView.setPortrait(record.masterIcon, false);
                // The favourites and views counts are joined with no separator, so 12 and 340
                // display as "12340".
                holder.setText2(AppResources.IdRes.sub_text, record.favs + "" + record.views);
                holder.setTextColor2(AppResources.IdRes.sub_text, context.getResources().getColor(AppResources.ColorRes.gray3));
                holder.setVisible(AppResources.IdRes.tv_status, false);
                holder.getRootView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, SpecialistActivity.class);
                        // The master id is turned into a string and passed with the icon, the name
                        // and 0 to build the config extra. The intent is handed to the login
                        // manager's requireLoginForIntent and is not started here.
                        intent.putExtra("config", SpecialistActivity.createConfig(record.masterId+"", record.masterIcon, record.masterName, 0));
                        LoginManager.getInstance().requireLoginForIntent(context, intent);
                    }
                });
            } else if (item instanceof SessionInfo) {
                final SessionInfo session = (SessionInfo) items.get(position);
                holder.setText2(AppResources.IdRes.tv_name, session.getUser().getName());
                HeadPortraitView headPortraitView = (HeadPortraitView) holder.findView(AppResources.IdRes.avatar);
                headPortraitView.setPortrait(session.getUser().getIcon(), false);
                // The mobile and nickname values are joined with no separator, in the same way as
                // the record counts.
                holder.setText2(AppResources.IdRes.sub_text, session.getMobile() + "" + session.getNickname() + "");
                // Session rows show the text status and hide the icon status, which is the
                // opposite of notice and record rows, where the text status is hidden.
                holder.setVisible(AppResources.IdRes.tv_status, true);
                holder.setVisible(AppResources.IdRes.iv_status, false);
                // getEmail must not return null, because equals is called on its result.
                if (session.getEmail().equals("-1")) {
                    holder.setText2(AppResources.IdRes.tv_status, "");
                } else {
                    holder.setText2(AppResources.IdRes.tv_status, "");
                }
                holder.getRootView().setOnClickListener((new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The bundle stores session fields under other keys: the avatar under
                        // "lottery_key", the token under "master_id" and the nickname under
                        // "issue", with purchase_history set to false. The fragment opens inside
                        // TabHostActivity.
                        Bundle bundle = new Bundle();
                        bundle.putString("lottery_key", session.getAvatar());
                        bundle.putString("master_id", session.getToken());
                        bundle.putString("issue", session.getNickname());
                        bundle.putBoolean("purchase_history", false);
                        TabHostActivity.startWithFragment(context, PredictionInformationFragment.class, bundle);
                    }
                }));
            }else if(item instanceof SendAwardBean){
                // This branch casts item directly instead of reading items. Its click forwarding
                // works the same way as for favourites rows.
                SendAwardBean sendAwardBean = (SendAwardBean) item;
                holder.setText2(AppResources.IdRes.name,sendAwardBean.name);
                holder.getRootView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(holder.getRootView(), position);
                        }
                    }
                });

            }
        }

        @Override
        public int getLayoutId(int itemType) {
            // Code 1 maps to the collection layout and code 3 to the selected-lottery layout.
            // Every other code maps to the prediction layout, so notices, records and sessions all
            // share that one layout.
            if (itemType == TYPE_COLLECTION) {
                return AppResources.LayoutRes.item_mycollection;
            } else if(itemType == TYPE_LOTTERY){
                return AppResources.LayoutRes.item_selectedlottery;
            }else {
                return AppResources.LayoutRes.item_myprediction;
            }
        }

        @Override
        public int getItemType(int position, T item) {
            // SelectionItem maps to 1 and SendAwardBean to 3. Every other class, including
            // anything convert does not handle, maps to 2.
            if(item instanceof Selection2.SelectionItem){
                return TYPE_COLLECTION;
            }else if (item instanceof SendAwardBean){
                return TYPE_LOTTERY;
            }
            return TYPE_PREDICTION;
        }




    /**
     * Matches the lottery key by exact string comparison, and a key matching none of the branches
     * keeps the initial value. A null key throws NullPointerException at the first equals.
     */
    public String getSubTextByType(String type) {
        String typeName = "";
        if (type.equals("shuangseqiu")) {
            typeName = "";
        } else if (type.equals("daletou")) {
            typeName = "";
        } else if (type.equals("")) {
            typeName = "";
        } else if (type.equals("pailie3")) {
            typeName = "";
        } else if (type.equals("qilecai")) {
            typeName="";
        }
        return typeName;
    }
}
