/*
 * Feeds a RecyclerView with community message posts for one of several list kinds chosen by
 * `type`, and acts as the ResponseListener for its own page requests. loadData picks a request by
 * type; onSuccess parses the JSON "data" array into LiveMsg items, advances the paging cursor
 * (page for "hot", lastId for the rest), runs the batch through PublishManager, optionally inserts
 * ads and passes the batch to setData. onError falls back to cached responses for the first page
 * of some list kinds and otherwise shows an empty message and defers to the fragment. Each bound
 * row wires praise, comment, report/follow and profile clicks, and clickedPosition remembers the
 * opened row so refreshLikeState can sync its counts later. Views passed to bindViews are
 * optional, since every use of them is null-checked.
 */
package com.pelmebex.common.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmebex.activity.SpecialistActivity;
import com.pelmebex.common.ads.AdItem;
import com.pelmebex.common.ads.AdManager;
import com.pelmebex.common.cache.CacheManager;
import com.pelmebex.common.fragment.CommunityParticularsFragment;
import com.pelmebex.common.fragment.ReportFragment;
import com.pelmebex.common.fragment.more.AdListener;
import com.pelmebex.common.live.LiveMsg;
import com.pelmebex.common.model.PraiseState;
import com.pelmebex.common.util.DialogHelper;
import com.pelmebex.core.R;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.ResponseError;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.datahandler.UrlBuilder;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.view.ADMessageView;
import com.pelmebex.core.view.CommonDialog;
import com.pelmebex.core.view.EditView;
import com.pelmebex.core.view.LiveMessageView;
import com.pelmebex.core.view.LoadingDialog;
import com.pelmebex.doubleball.MainActivity;
import com.pelmebex.login.LoginActivity;
import com.pelmebex.login.LoginManager;
import com.pelmebex.publish.PublishAction;
import com.pelmebex.publish.PublishManager;
import com.qq.e.ads.nativ.NativeMediaADData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import mango.common.navigation.TabHostActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 社区话题列表adapter
 */
public class LiveMessageListAdapter extends LoadMoreRecyclerAdapter implements AdListener, ResponseListener {

    /**
     * Context for dialogs, toasts, navigation, resources and cache reads.
     */
    private Activity activity = null;
    /**
     * Receives the errors that onError does not answer from cache; null means such errors are
     * simply reported as handled.
     */
    private FragmentBase fragment = null;

    /**
     * Page number sent only by the "hot" request; starts at 1, is incremented after every
     * successful response of any tag, and is reset by reload. onError uses cache for tag 0 only
     * while it is still 1.
     */
    private int page = 1;
    /**
     * Paging cursor: the msgId of the last entry in the most recent "data" array. "0" marks the
     * first page; parseResponse treats it as a refresh and onError allows cache fallback for tags
     * 1, 3 and 4 only while it is "0".
     */
    private String lastId = "0";
    /**
     * Sent with the user_list and userfollow requests and to the PublishManager filter; a
     * non-empty value also enables the empty text and stops paging when a page comes back empty.
     */
    private String userId = "";
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout = null;
    private LoadingDialog loadingDialog = null;
    private HashSet<String> seenKeys = new HashSet<>();
    private String errorMessageKey = "list_error_message";
    private boolean needRefresh;
    private boolean showAd = true;
    /**
     * Starts true, so bindViews builds its own LoadingDialog whenever none is passed in.
     */
    private boolean showLoading = true;

    /**
     * Time cursor handed to PublishManager.filterMsgs; each parse stores its return value here for
     * the next call, and reload resets it to Long.MAX_VALUE.
     */
    public long lastTime = Long.MAX_VALUE;
    /**
     * Set while the login error dialog is up and cleared by its dismiss listener.
     */
    private Dialog errorDialog;
    private TextView emptyView;
    /**
     * Adapter position of the row last opened by a row or comment tap; refreshLikeState reads it
     * and starts at 0.
     */
    private int clickedPosition;
    /**
     * Selects the request in loadData and the dedupe, paging and follow-callback rules in
     * parseResponse; any value other than hot, new, user_list, userfollow, hitlist or notice makes
     * loadData send nothing.
     */
    public String type = "";
    private EditView editView;
    private LinearLayout inputLayout;
    private FollowListener followListener;
    private PublishAction errorClickListener;
    /**
     * Full form; showAd decides whether parseResponse inserts ads into each batch.
     */
    public LiveMessageListAdapter(Activity activity, String type, String userId, boolean showAd) {
        this.activity = activity;
        this.type = type;
        this.userId = userId;
        this.showAd = showAd;
    }


    /**
     * The fragment set here gets the last say on unhandled load errors.
     */
    public void setFragment(FragmentBase fragment) {
        this.fragment = fragment;
    }

    /**
     * Leaves userId as "", so an empty page keeps paging enabled and no empty text is set in
     * parseResponse.
     */
    public LiveMessageListAdapter(Activity activity, String type, boolean showAd) {
        this.activity = activity;
        this.type = type;
        this.showAd = showAd;
    }

    /**
     * Leaves showAd at its default of true and userId empty.
     */
    public LiveMessageListAdapter(Activity activity, String type) {
        this.activity = activity;
        this.type = type;
    }

    /**
     * Stores views that later calls use only when non-null; a LoadingDialog is created here when
     * none is supplied.
     */
    public void bindViews(RecyclerView recyclerView, SwipeRefreshLayout refreshLayout, LoadingDialog loadingDialog, EditView
            editView, LinearLayout inputLayout, TextView emptyView) {
        this.recyclerView = recyclerView;
        this.refreshLayout = refreshLayout;
        this.loadingDialog = loadingDialog;
        // 如果调用bindViews时LoadingDialog对象为null并且showLoading为true，则本地创建一个LoadingDialog对象
        if (this.loadingDialog == null && showLoading) {
            this.loadingDialog = LoadingDialog.create(activity);
            // Touching outside cannot dismiss it; each response callback dismisses it instead.
            this.loadingDialog.setCanceledOnTouchOutside(false);
        }
        this.editView = editView;
        this.inputLayout = inputLayout;
        this.emptyView = emptyView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 6) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_ad, null);
            return new AdViewHolder(view);
        } else if (viewType == 7) {
            return new SelfAdViewHolder(LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.item_ad, parent, false));
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live_message, parent, false);
            return new LiveMessageViewHolder(view);
        }
    }

    @Override
    public void onBindItemViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The LiveMsg test comes before the view type test, so every message is bound the same way
        // whatever its own type field holds; ads are cast by their view type.
        if (getItem(position) instanceof LiveMsg) {
            bindLiveMessage(holder, (LiveMsg) getItem(position), position);
        } else if (6 == getItemViewType(position)) {
            ((AdViewHolder) holder).messageView.setAdMessage((NativeMediaADData) getItem(position));
        } else if (7 == getItemViewType(position)) {
            ((SelfAdViewHolder) holder).messageView.setSelfAaMessage((AdItem) getItem(position));
        }
    }

    @Override
    public void onAdLoaded(NativeMediaADData nativeMediaADData) {

    }

    /**
     * Flags the first LiveMsg whose msgId matches and stops; no row is redrawn, and the flag is
     * read when the report dialog next opens. With no match nothing changes.
     */
    public void setReported(String msgId, boolean reported) {
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                Object o = items.get(i);
                if (o instanceof LiveMsg) {
                    LiveMsg msg = (LiveMsg) o;
                    if (msg.msgId.equals(msgId)) {
                        msg.reported = reported;
                        return;
                    }
                }
            }
        }
    }

    /**
     * Invoked from each row's error click in bindLiveMessage; may be null.
     */
    public void setErrorClickListener(PublishAction errorClickListener) {
        this.errorClickListener = errorClickListener;
    }

    /**
     * Caches one message row's subviews so bindLiveMessage does no lookups.
     */
    private class LiveMessageViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        LiveMessageView liveMessageView;
        ImageView praiseIcon;
        TextView praiseText;
        LinearLayout praiseLayout;
        LinearLayout commentLayout;
        TextView commentText;
        ImageView communityImage;
        View divider;

        LiveMessageViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            liveMessageView = itemView.findViewById(R.id.live_message);
            praiseIcon = itemView.findViewById(R.id.btn_praise_icon);
            praiseText = itemView.findViewById(R.id.btn_praise_text);
            praiseLayout = itemView.findViewById(R.id.btn_praise_layout);
            commentLayout = itemView.findViewById(R.id.btn_comment_layout);
            commentText = itemView.findViewById(R.id.btn_comment_text);
            communityImage = itemView.findViewById(R.id.img_community);
            divider = itemView.findViewById(R.id.view);
        }
    }

    /**
     * Row for native ads; bound through setAdMessage with a NativeMediaADData.
     */
    class AdViewHolder extends RecyclerView.ViewHolder {
        public ADMessageView messageView;
        public View itemView;

        public AdViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            messageView = itemView.findViewById(R.id.item_id_message_layout);
        }
    }

    /**
     * Same layout as the native ad row but bound through setSelfAaMessage with an AdItem.
     */
    class SelfAdViewHolder extends RecyclerView.ViewHolder {
        public ADMessageView messageView;
        public View itemView;

        public SelfAdViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            messageView = itemView.findViewById(R.id.item_id_message_layout);
        }
    }

    /**
     * Shown for error status 60000; its confirm button opens login, and the dismiss listener
     * clears errorDialog so the field reflects only a visible dialog.
     */
    protected void showErrorDialog(Context context, String message) {
        errorDialog = CommonDialog.showDialogWithListener(context,
                "出错了", message, "确定", true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LoginActivity.startWithFragmentSpec(context, null);
                    }
                });
        if (errorDialog != null) {
            errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    errorDialog = null;
                }
            });
            errorDialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Sets every listener again on each bind because holders are recycled; the listeners capture
     * this msg and position, which is why they must be replaced rather than reused.
     */
    private void bindLiveMessage(RecyclerView.ViewHolder viewHolder, final LiveMsg msg, final int position) {

        LiveMessageViewHolder holder = (LiveMessageViewHolder) viewHolder;
        // The first row has no divider above it.
        holder.divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        holder.liveMessageView.bind(msg, null);
        // Forwards the message view's error click to errorClickListener when one is set.
        holder.liveMessageView.setOnErrorClickListner(new PublishAction() {
            @Override
            public void execute() {
                if (errorClickListener != null)
                    errorClickListener.execute();
            }
        });
        // A logged-out user goes to login; otherwise the follow state of the author is fetched
        // first, and the report dialog opens only after that request succeeds.
        holder.liveMessageView.setOnReportClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (!User.isLoggedIn()) {
                    LoginActivity.startWithFragmentSpec(activity, null);
                } else {
                    showLoadingDialog(true);
                    if (v.getId() == R.id.btn_report) {
                        ApiRequester.getInstance().checkIsFollowing(0, new ResponseListener() {
                            @Override
                            public void onSuccess(int tag, Object data, Object customTag) {
                                if(loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                                final JSONObject followJsonObject = (JSONObject) data;
                                // True only when status is 0 and "followed" is true; a null body
                                // or a missing field counts as not followed. The value is fixed
                                // for the life of this dialog.
                                final boolean followedAtOpen = followJsonObject != null && followJsonObject.optInt("status", -1) == 0 &&
                                        followJsonObject.optBoolean("followed", false);
                                DialogHelper.showReportDialog(activity, msg.reported,
                                        followedAtOpen, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // The report button refuses a second report, checks
                                                // login again and opens ReportFragment with request
                                                // code 200 for results.
                                                if (v.getId() == R.id.report_btn) {
                                                    if (msg.reported) {
                                                        AppUtil.showToast("已举报，请等待处理", activity);
                                                    } else {
                                                        // Both the author id string and msgId must be
                                                        // non-empty, otherwise the post is reported as gone.
                                                        if (msg != null && !TextUtils.isEmpty(String.valueOf(msg.user.getId())) && !TextUtils.isEmpty(msg.msgId)) {
                                                            if (!User.isLoggedIn()) {
                                                                LoginActivity.startWithFragmentSpec(activity, null);
                                                            } else {
                                                                Bundle bundle = new Bundle();
                                                                bundle.putString("userId", String.valueOf(msg.user.getId()));
                                                                bundle.putString("msgId", msg.msgId);
                                                                TabHostActivity.startForFragmentResult(activity, 200, ReportFragment.class, bundle);
                                                            }
                                                        } else {
                                                            AppUtil.showToast("您要举报的帖子已不存在～", activity);
                                                        }
                                                    }
                                                } else if (v.getId() == R.id.attend_btn) {
                                                    showLoadingDialog(true);
                                                    // Sends the opposite of followedAtOpen, so a
                                                    // followed author is unfollowed and vice versa.
                                                    ApiRequester.getInstance().setFollowUser(0, new ResponseListener() {
                                                        @Override
                                                        public void onSuccess(int tag, Object data, Object customTag) {
                                                            if(loadingDialog != null && loadingDialog.isShowing()) {
                                                                loadingDialog.dismiss();
                                                            }
                                                            JSONObject obj = (JSONObject) data;
                                                            // On status 0 the shown state becomes the opposite
                                                            // of followedAtOpen; any other reply shows "关注".
                                                            // Example: followedAtOpen false with status 0 gives
                                                            // true, so the button reads "已关注".
                                                            boolean resultFollow = obj != null && obj.optInt("status", -1) == 0 ? (!followedAtOpen) : false;
                                                            ((TextView) v).setText(resultFollow ? "已关注" : "关注");
                                                            AppUtil.showToast(resultFollow ? "已关注" : "已取消关注", activity);
                                                        }

                                                        @Override
                                                        public boolean onError(int tag, Object data, Object customTag) {
                                                            if(loadingDialog != null && loadingDialog.isShowing()) {
                                                                loadingDialog.dismiss();
                                                            }
                                                            AppUtil.showToast("关注操作失败，请稍后重试", activity);
                                                            return true;
                                                        }
                                                    }, String.valueOf(msg.user.getId()), followedAtOpen ? false : true);
                                                }

                                            }
                                        });
                            }

                            @Override
                            public boolean onError(int tag, Object data, Object customTag) {
                                if(loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                                // A ResponseError whose JSON carries status 60000 opens the login
                                // error dialog and returns at once; every other failure ends in a
                                // generic dialog showing data.toString().
                                if (data instanceof Throwable) {
                                    ((Throwable) data).printStackTrace();
                                    String error_message = ((Throwable) data).getMessage();
                                    error_message = error_message == null ? "" : error_message;
                                    if (data instanceof ResponseError) {
                                        ResponseError responseError = (ResponseError) data;
                                        if (responseError.responseJson != null) {
                                            int status = responseError.responseJson.optInt("status");
                                            if (status == 60000) {
                                                showErrorDialog(activity, error_message);
                                                return true;
                                            } else {
                                                CommonDialog.showDialog(activity, "出错了", data.toString(), "确定",
                                                        true);
                                            }
                                        }
                                        CommonDialog.showDialog(activity, "出错了", data.toString(), "确定",
                                                true);
                                    }
                                } else {
                                    CommonDialog.showDialog(activity, "出错了", data.toString(), "确定",
                                            true);
                                }
                                return true;
                            }
                        }, String.valueOf(msg.user.getId()));

                    }
                }
            }
        });
        // Tapping the header opens the author's page through openSpecialist.
        holder.liveMessageView.setOnHeaderClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSpecialist(msg);
            }
        });
        // Rows with msg.checked set ignore taps; otherwise the position is recorded before the
        // details screen opens so refreshLikeState can update this row later.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!msg.checked) {
                    Bundle bundle = new Bundle();
                    bundle.putString("ik_msgid", msg.msgId);
                    bundle.putParcelable("ik_live_message", msg);
                    clickedPosition = position;
                    TabHostActivity.startWithFragment(activity, CommunityParticularsFragment.class, bundle);
                }
            }
        });

        // The count shown comes from PraiseState.raiseCounter given the msgId and the server's
        // thumbUpCount, not from the server count alone.
        int praise = PraiseState.getInstance().raiseCounter(msg.msgId, msg.thumbUpCount);
        // Integer division decides the unit: 0 shows "赞", 15000 gives 1, which is not above 1, so
        // "15000", while 25000 gives 2 and shows "2万"; the remainder is dropped.
        holder.praiseText.setText(praise == 0 ? "赞" : (praise / 10000) > 1 ? (String.valueOf(praise / 10000) + "万") : String.valueOf(praise));
        boolean isPraised = PraiseState.getInstance().isPraised(msg.msgId);
        holder.praiseIcon.setSelected(isPraised);
        holder.praiseText.setTextColor(isPraised ? activity.getResources().getColor(R.color.color_d91d36) : activity.getResources().getColor(R.color.color_444444));
        // Works only until the post is praised. The count, icon, colour and praised flag all
        // change before the upvote is sent, and none are rolled back because likeMessage ignores
        // both outcomes.
        holder.praiseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PraiseState.getInstance().isPraised(msg.msgId)) {
                    if (!User.isLoggedIn()) {
                        LoginActivity.startWithFragmentSpec(activity, null);
                    } else {
                        int praise = PraiseState.getInstance().raiseCounter(msg.msgId, msg.thumbUpCount);
                        PraiseState.getInstance().setCounter(msg.msgId, ++praise);
                        msg.thumbUpCount = praise;
                        holder.praiseText.setText(msg.thumbUpCount == 0 ? "赞" : (msg.thumbUpCount / 10000) > 1 ? (String.valueOf(msg.thumbUpCount / 10000) + "万") : String.valueOf(msg.thumbUpCount));
                        holder.praiseIcon.setSelected(true);
                        holder.praiseText.setTextColor(activity.getResources().getColor(R.color.color_d91d36));
                        PraiseState.getInstance().setPraised(msg.msgId, true);
                        if (!TextUtils.isEmpty(msg.msgId)) {
                            // msgId must be numeric here; parseInt throws NumberFormatException
                            // otherwise.
                            likeMessage(Integer.parseInt(msg.msgId));
                        }
                    }
                }
            }
        });
        // Same count format as the praise text.
        holder.commentText.setText(msg.commentCount == 0 ? "评论" : (msg.commentCount / 10000) > 1 ? (String.valueOf(msg.commentCount / 10000) + "万") : String.valueOf(msg.commentCount));
        // Every bind installs a new keyboard listener on the shared editView; they all act alike,
        // and the most recent one is the one kept.
        if (editView != null) {
            editView.setOnSoftKeyScrollListener(new EditView.OnSoftKeyScrollListener() {
                @Override
                public void onKeyboardShow() {
                    // 键盘显示时隐藏 底部导航
                    if(activity != null && activity instanceof MainActivity) {
                        ((MainActivity) activity).getTabLayout().setVisibility(View.GONE);
                    }
                    // Hides the input bar while the keyboard is up; onKeyboardHide restores it.
                    if(inputLayout != null) {
                        inputLayout.setVisibility(View.GONE);
                    }

                }

                @Override
                public void onKeyboardHide() {
                    // 键盘隐藏时显示
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(activity != null && activity instanceof MainActivity) {
                                        ((MainActivity) activity).getTabLayout().setVisibility(View.VISIBLE);
                                    }
                                    if(inputLayout != null) {
                                        inputLayout.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        }
                    }, 100);

                }
            });
        }
        // A disabled layout does not react to taps even though the click listener is set below.
        if (msg.visible) {
            holder.commentLayout.setEnabled(false);
        } else {
            holder.commentLayout.setEnabled(true);
        }
        holder.commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("ik_msgid", msg.msgId);
                bundle.putParcelable("ik_live_message", msg);
                // The extra key is the only difference from the row tap bundle, and it marks this
                // opening as coming from the comment button.
                bundle.putString("ik_live_message_COMMENT", "ik_live_message_COMMENT");
                clickedPosition = position;
                TabHostActivity.startWithFragment(activity, CommunityParticularsFragment.class, bundle);
            }
        });
        if (msg.visible) {
            holder.communityImage.setImageResource(R.drawable.ic_comment_nomal);
            holder.commentText.setTextColor(activity.getResources().getColor(R.color.color_444444));
        } else {
            holder.communityImage.setImageResource(R.drawable.ic_comment_nomal);
            holder.commentText.setTextColor(activity.getResources().getColor(R.color.color_444444));
        }
    }

    /**
     * Sends an upvote with true for the message id; both callbacks do nothing and onError returns
     * true.
     */
    private void likeMessage(int messageId) {
        ApiRequester.getInstance().setMessageUpvote(0, new ResponseListener() {
            @Override
            public void onSuccess(int tag, Object data, Object customTag) {
            }

            @Override
            public boolean onError(int tag, Object data, Object customTag) {
                return true;
            }
        }, true, String.valueOf(messageId));
    }

    //reload
    public void reload() {
        // The cursors are reset before loadData, so the request asks for the first page and
        // parseResponse sees lastId "0" as a refresh.
        lastTime = Long.MAX_VALUE;
        showLoadingDialog(true);
        lastId = "0";
        page = 1;
        needRefresh = true;
        refresh();
        loadData();
    }

    /**
     * Shows the dialog when one exists, is not already showing, and either the caller forces it or
     * getItemCount is 0.
     */
    public void showLoadingDialog(boolean showLoadingDialog) {
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            boolean isEmpty = getItemCount() > 0 ? false : true;
            if (isEmpty || showLoadingDialog) {
                loadingDialog.show();
            }
        }
    }

    /**
     * Shows the dialog only when the adapter has no items.
     */
    public void showLoadingIfEmpty() {
        showLoadingDialog(false);
    }


    @Override
    public void loadData() {
        showLoadingIfEmpty();
        if (type.equals("hot")) {
            ApiRequester.getInstance().loadHotList(0, this, page, 10);
        } else if (type.equals("new")) {
            ApiRequester.getInstance().loadNewList(1, this, lastId, 10);
        } else if (type.equals("user_list")) {
            ApiRequester.getInstance().loadUserPredictList(2, this, userId, lastId, 10);
        } else if (type.equals("userfollow")) {
            ApiRequester.getInstance().loadUserFollowList(3, this, userId, lastId, 10);
        } else if (type.equals("hitlist")) {
            ApiRequester.getInstance().loadHitList(4, this, lastId, 10);
        } else if (type.equals("notice")) {
            ApiRequester.getInstance().loadTopAndNoticeList(5, this);
        }
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        if (item == loadMoreMarker) {
            return 1;
        } else if (item == headerMarker) {
            return 2;
        } else if (item instanceof LiveMsg && (((LiveMsg) item).type == 1 || ((LiveMsg) item).type == 2)) {
            return 3;
        } else if (item instanceof NativeMediaADData) {
            return 6;
        } else if (item instanceof AdItem) {
            return 7;
        }
        return 3;
    }

    //移除 visible 为 true 的消息并重新过滤列表
    public void persistList() {
        // Keeps only LiveMsg entries that are not visible, which also drops ads and marker
        // objects, then re-filters them as a refresh from Long.MAX_VALUE. The filter's return is
        // ignored, so lastTime is left unchanged.
        ArrayList<LiveMsg> mList = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof LiveMsg) {
                LiveMsg msg = (LiveMsg) items.get(i);
                if (!msg.visible) {
                    mList.add(msg);
                }
            }
        }
        PublishManager.getInstance().filterMsgs(userId, Long.MAX_VALUE, type, true, mList);
        items.clear();
        items.addAll(mList);
        notifyDataSetChanged();
    }

    public void setFollowListener(FollowListener followListener) {
        this.followListener = followListener;
    }

    /**
     * Called only for the first page of the "userfollow" list.
     */
    public interface FollowListener {
        void onFollowStatusLoaded(boolean status);
        void onFollowListChanged();
    }

    @Override
    public void onSuccess(int tag, Object data, Object customTag) throws JSONException {
        stopRefresh();
        if(loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        parseResponse((JSONObject) data, false);
        page++;
    }

    public void stopRefresh() {
        // Clears the pull-to-refresh spinner when one was running.
        if(refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public boolean onError(int tag, Object data, Object customTag) {
        stopRefresh();
        if(loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        boolean result = true;
        if (tag == 0 && page == 1) {
            loadFromCache(UrlBuilder.getInstance().buildSecureUrl(false, "v7/social/hotlist"));
        } else if (tag == 1 && ("0".equals(lastId))) {
            loadFromCache(UrlBuilder.getInstance().buildSecureUrl(false, "v7/social/newlist"));
        } else if (tag == 5) {
            loadFromCache(UrlBuilder.getInstance().buildSecureUrl(false, "/v7/social/topandnoticelist"));
        } else if (tag == 4 && ("0".equals(lastId))) {
            loadFromCache(UrlBuilder.getInstance().buildSecureUrl(false, "/v7/social/hitlist"));
        } else if (tag == 3 && ("0".equals(lastId))) {
            loadFromCache(UrlBuilder.getInstance().buildSecureUrl(false, "/v6/social/userfollowlist"));
        } else {
            showEmptyMessage("正在加载数据...\n( 点击可重新加载 )");
            // With no fragment, the error counts as handled.
            if (fragment == null || fragment.onError(tag, data, customTag)) {
                return true;
            }
            result = false;
        }
        return result;
    }

    /**
     * Parses the cached response as a cache hit; any exception is printed and swallowed, so the
     * list keeps its current contents.
     */
    private void loadFromCache(String endpoint) {
        Log.e("LiveMessageListAdapter", "LiveMessageListAdapter load data from cache!!");
        String data = CacheManager.readCache(endpoint,
                activity);
        try {
            parseResponse(new JSONObject(data), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseResponse(JSONObject o, boolean isCache) throws JSONException {
        // Must be read before the loop, because the loop overwrites lastId with this page's last
        // msgId.
        boolean isRefresh = lastId.equals("0") ? true : false;

        JSONArray data = o.optJSONArray("data");
        // A response without a "data" array changes nothing, not even the paging flags.
        if (data != null) {

            ArrayList<LiveMsg> list = new ArrayList<>();

            for (int i = 0; i < data.length(); i++) {

                JSONObject obj = data.getJSONObject(i);
                LiveMsg liveMsg = LiveMsg.fromJson(obj);
                // "hot" drops entries whose msgId is already in items; other lists take every
                // entry.
                if(type.equals("hot")) {
                    addIfNew(list, liveMsg);
                } else {
                    addMessage(data, list, i, liveMsg);
                }
                // The cursor takes the last raw entry's msgId even when that entry was dropped as
                // a duplicate.
                if (i == data.length() - 1) {
                    lastId = liveMsg.msgId;
                }

            }
            // The batch goes through PublishManager.filterMsgs before ads are added, and its
            // return value becomes the next lastTime.
            lastTime = PublishManager.getInstance().filterMsgs(userId, lastTime, type, isRefresh, list);
            // Native ads are inserted while AdManager reports loading; feed ads only when it is
            // not loading but enabled.
            if(showAd) {
                if (AdManager.getInstance().getLoading()) {
                    AdManager.getInstance().insertNativeAds(list);
                } else if (AdManager.getInstance().getEnabled()){
                    AdManager.getInstance().insertFeedAds(list);
                }
            }

            setData((List) list);
            //公告列表不显示加载更多
            if (type.equals("notice")) {
                setHasMore(false);
            } else {
                //关注列表为空时不显示缺省页
                if (!type.equals("userfollow") && list.size() == 0 && !TextUtils.isEmpty(userId)) {
                    // showEmptyMessage sets this text only if the adapter is still empty when its
                    // posted task runs.
                    showEmptyMessage("还没有动态！");
                }
                // Paging stops only when the batch is empty and userId is set; lists without a
                // userId keep asking for more even after an empty page.
                if (list.size() == 0 && !TextUtils.isEmpty(userId)) {
                    setHasMore(false);
                } else {
                    setHasMore(true);
                }
            }

            // Only network responses can trigger a follow-up load through reloadIfEmpty.
            if (!isCache) {
                reloadIfEmpty(data, list);
            }


            // On the first "userfollow" page, an empty batch reports the "isfollow" flag (false
            // when absent) and a non-empty batch reports a list change.
            if (type.equals("userfollow") && isRefresh && followListener != null) {
                if(list.size() == 0) {
                    followListener.onFollowStatusLoaded(o.optBoolean("isfollow"));
                } else {
                    followListener.onFollowListChanged();
                }
            }
        }
    }

    //热门列表本页数据全部重复时继续加载下一页
    private void reloadIfEmpty(JSONArray data, ArrayList<LiveMsg> list) {
        // The list checked here has already been deduplicated, filtered and given any ads, so it
        // counts what would actually be shown.
        if (type.equals("hot") && data.length() > 0 && list.size() == 0) {
            loadData();
        }
    }

    //添加显示消息
    private void addMessage(JSONArray data, ArrayList<LiveMsg> list, int i, LiveMsg liveMsg) {
        // Also moves lastId when this is the array's last entry.
        list.add(liveMsg);
        if (i == data.length() - 1) {
            lastId = liveMsg.msgId;
        }
    }

    //添加过滤重复数据
    private void addIfNew(ArrayList<LiveMsg> mList, LiveMsg liveMsg) {
        // Scans all current items for each incoming entry, so the cost grows with items times
        // batch size.
        boolean flag = false;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof LiveMsg && ((LiveMsg) items.get(i)).msgId.equals(liveMsg.msgId)) {
                flag = true;
                break;
            }
        }
        if (!flag) {
            mList.add(liveMsg);
        }
    }

    public void refreshLikeState() {
        // The bounds and type checks skip the update when the list has changed since the row was
        // opened. Both counts are then read back from PraiseState and the row is redrawn.
        if (clickedPosition >= 0 && clickedPosition < items.size() && items.get(clickedPosition) instanceof LiveMsg) {
            LiveMsg msg = (LiveMsg) items.get(clickedPosition);
            msg.thumbUpCount = PraiseState.getInstance().getCounter(msg.msgId);
            msg.commentCount = PraiseState.getInstance().getMaxCounter(msg.msgId);
            notifyItemChanged(clickedPosition);
        }
    }

    private void openSpecialist(LiveMsg msg) {
        // The config carries the author's id, icon and name plus the value 1. The intent goes
        // through LoginManager.requireLoginForIntent rather than being started directly.
        Intent intent = new Intent(activity, SpecialistActivity.class);
        intent.putExtra("config",
                SpecialistActivity.createConfig(String.valueOf(msg.user.getId()),
                        msg.user.getIcon(),
                        msg.user.getName(),
                        1));
        LoginManager.getInstance().requireLoginForIntent(activity, intent);
    }

    private void showEmptyMessage(final String message) {
        if (recyclerView != null && emptyView != null) {
            // Posted so the check runs after the current work has updated the items; the message
            // text is replaced only when the adapter is still empty.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    emptyView.setVisibility(getItemCount() > 0 ? View.GONE : View.VISIBLE);
                    recyclerView.setVisibility(getItemCount() > 0 ? View.VISIBLE : View.GONE);
                    if (getItemCount() <= 0) {
                        emptyView.setText(message);
                    }
                }
            });
        }
    }

}
