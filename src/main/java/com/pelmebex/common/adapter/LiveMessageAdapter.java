/*
 * Feeds a RecyclerView with a paged mix of live messages and ad entries, and wires each message
 * row to report, follow, praise, comment and profile actions. requestData asks ApiRequester for a
 * page, using lastMsgId as the cursor. The adapter is its own listener, so onSuccess hands the
 * JSON to parseResponse, which appends messages, passes them through PublishManager and AdManager,
 * moves the cursor and updates hasMore, then refreshes the list and empty view. setViews should
 * run before any request, because the response path uses the dialog and views it stores. loadMore
 * repeats requestData until a processed page holds no items.
 */
package com.pelmebex.common.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelmebex.activity.SpecialistActivity;
import com.pelmebex.common.adapter.base.BaseRecyclerAdapter;
import com.pelmebex.common.adapter.base.BaseViewHolder;
import com.pelmebex.common.ads.AdItem;
import com.pelmebex.common.ads.AdManager;
import com.pelmebex.common.fragment.CommunityParticularsFragment;
import com.pelmebex.common.fragment.ReportFragment;
import com.pelmebex.common.live.LiveMsg;
import com.pelmebex.common.model.PraiseState;
import com.pelmebex.common.util.DialogHelper;
import com.pelmebex.common.util.LoadingDialogHelper;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.R;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.view.ADMessageView;
import com.pelmebex.core.view.CommonDialog;
import com.pelmebex.core.view.EditView;
import com.pelmebex.core.view.LiveMessageView;
import com.pelmebex.doubleball.MainActivity;
import com.pelmebex.login.LoginActivity;
import com.pelmebex.login.LoginManager;
import com.pelmebex.publish.PublishManager;
import com.qq.e.ads.nativ.NativeMediaADData;

import java.util.ArrayList;

import mango.common.navigation.TabHostActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveMessageAdapter extends BaseRecyclerAdapter implements ResponseListener {
    private ArrayList<Object> items;
    private XRecyclerView recyclerView;
    private EditView editView;
    private TextView emptyView;
    /**
     * Cleared by parseResponse once a processed page is smaller than pageSize; loadMore then stops
     * requesting.
     */
    private boolean hasMore = true;
    /**
     * With a value of 1, a page counts as the last one only when the processed list is empty.
     */
    private int pageSize = 1;
    /**
     * Paging cursor sent with each request: "0" marks the first page, and parseResponse replaces
     * it with the msgId of the last element of each returned data array.
     */
    private String lastMsgId = "0";
    private String targetId = "";
    public String listType = "";

    private boolean showAds = true;
    private boolean showLoading = true;
    /**
     * Starts at Long.MAX_VALUE and is replaced by the value PublishManager.filterMsgs returns for
     * every parsed page.
     */
    private long nextCursor = Long.MAX_VALUE;
    private Dialog loadingDialog = null;

    private Activity activity = null;
    private FragmentBase fragment = null;

    private boolean showDivider;

    /**
     * Leaves showDivider false, so bindItem never touches the divider view.
     */
    public LiveMessageAdapter(Activity activity, ArrayList<Object> items, String listType, String targetId, boolean showAds, boolean loading) {
        super(activity, items);

        this.items = items;
        this.activity = activity;
        this.listType = listType;
        this.targetId = targetId;
        this.showLoading = loading;
        this.showAds = showAds;
    }

    /**
     * Same as the other constructor, plus dividerVisible, which lets bindItem hide the divider
     * above the first row and show it on later rows.
     */
    public LiveMessageAdapter(Activity activity, ArrayList<Object> items, String listType, String targetId, boolean showAds, boolean loading, boolean dividerVisible) {
        super(activity, items);

        this.items = items;
        this.activity = activity;
        this.listType = listType;
        this.targetId = targetId;
        this.showLoading = loading;
        this.showAds = showAds;
        this.showDivider = dividerVisible;
    }

    public void setViews(XRecyclerView listView, EditView editView, TextView emptyView) {
        this.recyclerView = listView;

        // The dialog is built once, and only when loading was requested at construction; with
        // loading false, loadingDialog stays null and every show/dismiss below is skipped.
        if (loadingDialog == null && showLoading) {
            loadingDialog = LoadingDialogHelper.getInstance().createLoadingDialog(activity);
            loadingDialog.setCanceledOnTouchOutside(false);
        }

        this.editView = editView;
        this.emptyView = emptyView;
    }

    @Override
    public void bindItem(BaseViewHolder holder, int position, Object item) {
        // Position 0 gets GONE so no divider appears above the first row.
        if (holder != null && holder.findView(R.id.view) != null && showDivider) {
            holder.findView(R.id.view).setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        }

        // The view type decides the cast: type 6 rows hold NativeMediaADData, type 8 rows hold
        // AdItem, and any other row is read from items as a LiveMsg.
        if (6 == getItemViewType(position)) {
            ((ADMessageView) holder.findView(R.id.item_id_message_layout)).setAdMessage((NativeMediaADData) item);
        } else if (8 == getItemViewType(position)) {
            ((ADMessageView) holder.findView(R.id.item_id_message_layout)).setSelfAaMessage((AdItem) item);
        } else {
            LiveMsg msg = (LiveMsg) items.get(position);
            bindLiveMessage(holder, msg);
        }
    }

    @Override
    public int getItemViewType(int position, Object o) {
        // Type 7 for messages, 8 for the app's own AdItem entries and 6 for anything else, which
        // bindItem treats as a native ad.
        if (items.get(position) instanceof LiveMsg)
            return 7;
        else if (items.get(position) instanceof AdItem)
            return 8;
        else
            return 6;
    }

    @Override
    public int getLayoutId(int viewTyp) {
        // Both ad types share item_ad; only the ADMessageView setter called in bindItem differs.
        if (viewTyp == 6)
            return R.layout.item_ad;
        else if (viewTyp == 8)
            return R.layout.item_ad;
        else
            return R.layout.item_live_message;
    }

    /**
     * Only the "user_list" list type issues a request, passing targetId and the current lastMsgId
     * cursor; results come back to this adapter's onSuccess or onError.
     */
    public void requestData() {
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        if (listType.equals("user_list")) {
            ApiRequester.getInstance().loadUserPredictList(2, this, targetId, lastMsgId, 10);
        }
    }

    @Override
    public void onSuccess(int requestId, Object object, Object userData) throws JSONException {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        // The response is cast to a JSONObject; parseResponse reads its "data" array.
        JSONObject obj = (JSONObject) object;
        parseResponse(obj);
    }

    @Override
    public boolean onError(int requestId, Object object, Object userData) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        // The text only appears while the list is still empty, since showEmptyMessage sets it just
        // when getItemCount is zero.
        showEmptyMessage("正在加载数据...\n( 点击可重新加载 )");

        // When fragment is set it decides whether the error counts as handled; otherwise the
        // adapter reports it handled.
        if (fragment != null)
            return fragment.onError(requestId, object, userData);

        return true;
    }

    /**
     * Rebinds every listener on each call, so a recycled holder always acts on the message it
     * currently shows; the closures capture msg and holder.
     */
    private void bindLiveMessage(final BaseViewHolder holder, final LiveMsg msg) {

        ((LiveMessageView) holder.findView(R.id.live_message)).bind(msg, null);
        ((LiveMessageView) holder.findView(R.id.live_message)).setOnReportClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Report and follow need a signed-in user; anyone else is sent to login and
                // nothing more happens.
                if (!User.isLoggedIn()) {
                    LoginActivity.startWithFragmentSpec(activity, null);
                    return;
                }

                if (loadingDialog != null && !loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
                if (view.getId() == R.id.btn_report) {
                    // Follow state is fetched first so the report dialog can label its follow
                    // button; the dialog opens only after this request succeeds.
                    ApiRequester.getInstance().checkIsFollowing(0, new ResponseListener() {
                        @Override
                        public void onSuccess(int requestId, Object object, Object userData) {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }

                            JSONObject result = (JSONObject) object;
                            // Counts as followed only when status is 0 and "followed" is true; a
                            // null result, another status or a missing flag all give false.
                            final boolean isFollowed = (result != null && result.optInt("status", -1) == 0) && result.optBoolean("followed", false);

                            DialogHelper.showReportDialog(activity, msg.reported, isFollowed, new View.OnClickListener() {
                                @Override
                                public void onClick(final View v) {
                                    if (v.getId() == R.id.report_btn) {                         // 举报
                                        // msg.reported marks a message already reported. The toast
                                        // reads roughly "reported, please wait for processing".
                                        if (msg.reported) {
                                            AppUtil.showToast("已举报，请等待处理", activity);
                                            return;
                                        }

                                        // Reporting needs both the author's id and a message id;
                                        // an empty msgId stops here with a toast.
                                        if (null == msg || TextUtils.isEmpty(String.valueOf(msg.user.getId())) || TextUtils.isEmpty(msg.msgId)) {
                                            AppUtil.showToast("您要举报的帖子已不存在～", activity);
                                            return;
                                        }

                                        if (!User.isLoggedIn()) {
                                            LoginActivity.startWithFragmentSpec(activity, null);
                                        } else {
                                            // Opens ReportFragment for a result with request code
                                            // 200, carrying the author id and message id.
                                            Bundle bundle = new Bundle();
                                            bundle.putString("userId", String.valueOf(msg.user.getId()));
                                            bundle.putString("msgId", msg.msgId);
                                            TabHostActivity.startForFragmentResult(activity, 200, ReportFragment.class, bundle);
                                        }
                                    } else if (v.getId() == R.id.attend_btn) {                  // 关注
                                        if (loadingDialog != null && !loadingDialog.isShowing()) {
                                            loadingDialog.show();
                                        }

                                        // Requests the opposite of the state read when the dialog
                                        // opened: a followed author is unfollowed, and an
                                        // unfollowed one is followed.
                                        ApiRequester.getInstance().setFollowUser(0, new ResponseListener() {
                                            @Override
                                            public void onSuccess(int requestId, Object object, Object userData) {
                                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                                    loadingDialog.dismiss();
                                                }

                                                JSONObject result = (JSONObject) object;
                                                boolean followed = false;
                                                // followed becomes !isFollowed only on status 0.
                                                // Example: isFollowed false with status 0 gives
                                                // followed true, so the button and toast take their
                                                // first text; any other status leaves followed false
                                                // and selects the second.
                                                if (result != null && result.optInt("status", -1) == 0) {
                                                    followed = !isFollowed;
                                                }

                                                ((TextView) v).setText(followed ? "已关注" : "关注");
                                                AppUtil.showToast(followed ? "已关注" : "已取消关注", activity);
                                            }

                                            @Override
                                            public boolean onError(int requestId, Object object, Object userData) {
                                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                                    loadingDialog.dismiss();
                                                }
                                                AppUtil.showToast("关注操作失败，请稍后重试", activity);
                                                return true;
                                            }
                                        }, String.valueOf(msg.user.getId()), !isFollowed);
                                    }
                                }
                            });
                        }

                        @Override
                        public boolean onError(int requestId, Object object, Object userData) {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            CommonDialog.showDialog(activity, "出错了", "请检查你的网络是否连接", "确定", true);
                            return true;
                        }
                    }, String.valueOf(msg.user.getId()));
                }
            }
        });
        ((LiveMessageView) holder.findView(R.id.live_message)).setOnHeaderClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfile(msg);
            }
        });

        // 列表整行点击
        holder.getRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows whose msg.checked is set ignore the tap.
                if(!msg.checked) {
                    Bundle bundle = new Bundle();
                    bundle.putString("ik_msgid", msg.msgId);
                    bundle.putParcelable("ik_live_message", msg);
                    // The detail fragment receives both the id and the whole parcelled message.
                    TabHostActivity.startWithFragment(activity, CommunityParticularsFragment.class, bundle);
                }
            }
        });

        // PraiseState.raiseCounter supplies the displayed count from msgId and the server's
        // thumbUpCount; the click handler below stores its new count there with setCounter.
        int counter = PraiseState.getInstance().raiseCounter(msg.msgId,msg.thumbUpCount);
        // Zero shows the praise label; a count whose integer division by 10000 is above 1 shows
        // that quotient with the 万 suffix. Example: 25000 gives "2万", while 15000 gives 1, which
        // is not above 1, so it shows "15000".
        holder.setText2(R.id.btn_praise_text, counter == 0 ? "赞" : counter / 10000 > 1 ? String.valueOf(counter / 10000) + "万" : String.valueOf(counter));
        boolean praised = PraiseState.getInstance().isPraised(msg.msgId);
        holder.findView(R.id.btn_praise_icon).setSelected(praised);
        holder.setTextColor2(R.id.btn_praise_text, praised ? activity.getResources().getColor(R.color.color_d91d36) : activity.getResources().getColor(R.color.color_444444));
        holder.findView(R.id.btn_praise_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A message is praised once; when PraiseState already marks it praised, the tap
                // does nothing.
                if (!PraiseState.getInstance().isPraised(msg.msgId)) {
                    if (!User.isLoggedIn()) {
                        LoginActivity.startWithFragmentSpec(activity, null);
                    }else {
                        // The count, icon, color and PraiseState all change before the request,
                        // and sendPraise ignores its result, so the raised count stays even if the
                        // server call fails.
                        int newCount = PraiseState.getInstance().raiseCounter(msg.msgId, msg.thumbUpCount) + 1;
                        PraiseState.getInstance().setCounter(msg.msgId, newCount);
                        msg.thumbUpCount = newCount;
                        holder.setText2(R.id.btn_praise_text, msg.thumbUpCount == 0 ? "赞" : msg.thumbUpCount / 10000 > 1 ? String.valueOf(msg.thumbUpCount / 10000) + "万" : String.valueOf(msg.thumbUpCount));
                        holder.findView(R.id.btn_praise_icon).setSelected(true);
                        holder.setTextColor2(R.id.btn_praise_text, activity.getResources().getColor(R.color.color_d91d36));//d91d36
                        PraiseState.getInstance().setPraised(msg.msgId, true);

                        // msgId goes through Integer.parseInt, so it has to be decimal digits
                        // within int range.
                        if (!TextUtils.isEmpty(msg.msgId)) {
                            sendPraise(Integer.parseInt(msg.msgId));
                        }
                    }
                }
            }
        });

        // Same formatting rule as the praise count, with the comment label shown at zero.
        holder.setText2(R.id.btn_comment_text, msg.commentCount == 0 ? "评论" : msg.commentCount / 10000 > 1 ? String.valueOf(msg.commentCount / 10000) + "万" : String.valueOf(msg.commentCount));


        // While the soft keyboard is up, MainActivity's tab bar is hidden; other activities are
        // left alone.
        if (editView != null) {
            editView.setOnSoftKeyScrollListener(new EditView.OnSoftKeyScrollListener() {
                @Override
                public void onKeyboardShow() {
                    if (activity == null || !(activity instanceof MainActivity)) return;
                    ((MainActivity) activity).getTabLayout().setVisibility(View.GONE);
                }

                @Override
                public void onKeyboardHide() {
                    // new Handler() binds to the looper of the thread calling onKeyboardHide; the
                    // tab bar comes back 100 ms later on the UI thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (activity == null || !(activity instanceof MainActivity)) return;
                                    ((MainActivity) activity).getTabLayout().setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }, 100);
                }
            });
        }

        // Messages with visible set get a disabled comment button.
        if(msg.visible) {
            holder.findView(R.id.btn_comment_layout).setEnabled(false);
        }else {
            holder.findView(R.id.btn_comment_layout).setEnabled(true);
        }
        holder.findView(R.id.btn_comment_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("ik_msgid", msg.msgId);
                bundle.putParcelable("ik_live_message", msg);
                // This extra key separates a comment-button launch from the row tap, which opens
                // the same fragment without it.
                bundle.putString("ik_live_message_COMMENT", "ik_live_message_COMMENT");
                TabHostActivity.startWithFragment(activity, CommunityParticularsFragment.class, bundle);
            }
        });

        if(msg.visible) {
            holder.setImageRes(R.id.img_community,R.drawable.ic_comment_nomal);
            holder.setTextColor2(R.id.btn_comment_text, activity.getResources().getColor(R.color.color_444444));
        }else {
            holder.setImageRes(R.id.img_community,R.drawable.ic_comment_nomal);
            holder.setTextColor2(R.id.btn_comment_text, activity.getResources().getColor(R.color.color_444444));
        }

    }

    /**
     * Does nothing until setViews has supplied both the list and the empty view.
     */
    private void showEmptyMessage(final String message) {
        if (recyclerView == null)
            return;

        if (emptyView == null)
            return;

        // Posted to the main looper so network callbacks can call it; the item count is read when
        // the runnable runs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                emptyView.setVisibility(getItemCount() > 0 ? View.GONE : View.VISIBLE);
                recyclerView.setVisibility(getItemCount() > 0 ? View.VISIBLE : View.GONE);

                if (getItemCount() <= 0)
                    emptyView.setText(message);
            }
        });
    }

    // 解析响应的数据
    private void parseResponse(JSONObject object) throws JSONException {
        // Must be read before the loop below moves lastMsgId off "0".
        boolean isLoadingFirstPage = lastMsgId.equals("0");
        // Without a "data" array nothing changes: no items are added, the cursor stays put, and
        // the empty view is not updated.
        JSONArray array = object.optJSONArray("data");
        if (array != null) {
            ArrayList<LiveMsg> list = new ArrayList<LiveMsg>();
            for (int i = 0; i < array.length(); i++) {
                // lastMsgId follows the last element of the raw array, before filtering or ads, so
                // the cursor reflects the server's data rather than the processed list.
                LiveMsg msg = LiveMsg.fromJson(array.getJSONObject(i));
                addMessage(array, list, i, msg);
                if (i == array.length() - 1)
                    lastMsgId = msg.msgId;
            }

            // The list goes to PublishManager together with the first-page flag; its return value
            // becomes the next nextCursor.
            nextCursor = PublishManager.getInstance().filterMsgs(targetId, nextCursor, listType, isLoadingFirstPage, list);

            // Native ads are inserted while AdManager reports loading; otherwise feed ads are
            // inserted only when it is enabled.
            if (showAds) {
                if (AdManager.getInstance().getLoading()) {
                    AdManager.getInstance().insertNativeAds(list);
                } else {
                    if(AdManager.getInstance().getEnabled())
                        AdManager.getInstance().insertFeedAds(list);
                }
            }
            // Counted after filtering and ad insertion; with pageSize 1, only an empty list ends
            // paging.
            if (list.size() < pageSize)
                hasMore = false;

            // The load-more footer is updated only for lists with a targetId, and this path needs
            // the recyclerView stored by setViews.
            if (!TextUtils.isEmpty(targetId)) {
                if (hasMore)
                    recyclerView.loadMoreComplete();
                else
                    recyclerView.noMoreLoading();
            }

            // Appends to the same items list the base adapter was given, so earlier rows keep
            // their positions.
            items.addAll(list);
            notifyDataSetChanged();

            showEmptyMessage("还没有动态哦!");
        }
    }

    // 打开用户中心
    private void openProfile(LiveMsg msg) {
        // Builds the profile config from the author's id, name and icon, then passes the intent to
        // LoginManager.requireLoginForIntent instead of starting it here.
        Intent intent = new Intent(activity, SpecialistActivity.class);
        intent.putExtra("config", SpecialistActivity.createConfig(String.valueOf(msg.user.getId()), msg.user.getName(), msg.user.getIcon(), 1));
        LoginManager.getInstance().requireLoginForIntent(activity, intent);
    }

    private void sendPraise(int msgId) {
        // The upvote runs without feedback: onSuccess does nothing, and onError only returns true.
        ApiRequester.getInstance().setMessageUpvote(0, new ResponseListener() {
            @Override
            public void onSuccess(int requestId, Object object, Object userData) {
            }

            @Override
            public boolean onError(int requestId, Object object, Object userData) {
                return true;
            }
        }, true, msgId + "");
    }

    /**
     * Adds msg to list and, on the last index, sets lastMsgId, which the parseResponse loop also
     * does.
     */
    private void addMessage(JSONArray array, ArrayList list, int i, LiveMsg msg) {
        list.add(msg);
        if (i == array.length() - 1)
            lastMsgId = msg.msgId;
    }

    /**
     * Stops for good once hasMore is false; nothing in this adapter sets it back to true.
     */
    public void loadMore() {
        if (hasMore)
            requestData();
    }
}
