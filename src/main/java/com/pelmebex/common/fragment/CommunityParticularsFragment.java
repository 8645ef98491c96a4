/*
 * Shows one community post with its comments in a pull-to-refresh list, with likes, comments and
 * replies, following, reporting and profile links. The post passed in the arguments is shown first
 * as a preview. requestComments then loads the detail, and this fragment's onSuccess fills in the
 * counts and the paging cursor before it rebuilds the rows. The inner adapter loads further pages
 * of comments from lastCommentId. Like state and counts live in the shared PraiseState singleton
 * and are updated before the server request. Failed like requests are collected, stored per user
 * in CacheUtil when the fragment is destroyed, and retried by syncPending when the fragment is
 * next created.
 */
package com.pelmebex.common.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmebex.activity.SpecialistActivity;
import com.pelmebex.common.adapter.LiveRoomViewHolder;
import com.pelmebex.common.adapter.LoadMoreRecyclerAdapter;
import com.pelmebex.common.adapter.PostViewHolder;
import com.pelmebex.common.decoration.StickyHeaderDecoration;
import com.pelmebex.common.fragment.upload.ActivityView;
import com.pelmebex.common.live.LiveMsg;
import com.pelmebex.common.model.DetailResult;
import com.pelmebex.common.model.PraiseState;
import com.pelmebex.common.model.Ticket;
import com.pelmebex.common.presenter.community.ColorTextPresenter;
import com.pelmebex.common.util.DialogHelper;
import com.pelmebex.core.R;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.DataParser;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.domain.UserInfo;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.CacheUtil;
import com.pelmebex.core.util.DateUtil;
import com.pelmebex.core.view.EditView;
import com.pelmebex.core.view.HeadPortraitView;
import com.pelmebex.login.LoginActivity;
import com.pelmebex.login.LoginManager;

import java.util.ArrayList;
import java.util.HashSet;

import mango.common.navigation.TabHostActivity;

import org.json.JSONObject;

/**
 * Acts as the pull-to-refresh listener, as the view that ColorTextPresenter attaches to, and as
 * the ResponseListener for the detail request sent by requestComments.
 */
public class CommunityParticularsFragment extends FragmentBase implements SwipeRefreshLayout.OnRefreshListener, ActivityView, ResponseListener {
    private RecyclerView recyclerView;
    private View rootView;
    private Context context;
    private ParticularsAdapter adapter;
    private EditView editView;
    private LinearLayout btnCommentLayout;

    private ImageView praiseIcon;
    private TextView btnCommentText;
    private TextView btnPraiseText;
    private LinearLayout praiseLayout;

    /**
     * Cache key for post-like ids whose upvote request failed. initData appends the current user's
     * id, so user 42 reads and writes "ERROR_MESSAGE42". With no user logged in, the bare key is
     * used.
     */
    private String errorMessageKey = "ERROR_MESSAGE";
    /**
     * Cache key for comment-like ids whose request failed, suffixed with the user id in the same
     * way as errorMessageKey.
     */
    private String errorCommentKey = "ERROR_COMMENT_MESSAGE";
    /**
     * Post id, first read from the arguments and then replaced by the id in the detail response.
     * It is passed to Integer.parseInt when a comment is sent, so a non-numeric value throws
     * there.
     */
    private String msgId;
    /**
     * Count of top-level comments. It is set from the detail response, raised by one after each
     * successful top-level comment, and shown in the "最新评论" header.
     */
    private int commentCount;
    /**
     * Sentinel rows that the adapter, the view-type logic and the sticky-header callback recognise
     * by identity, not by content.
     */
    private final Object noDataItem = new Object();
    private final Object refreshItem = new Object();

    private ColorTextPresenter presenter;

    /**
     * Ids whose like request reported an error during this session. onDestroy joins each set into
     * one string for the cache and the retry.
     */
    private HashSet<String> failedPraiseIds = new HashSet<>();
    private HashSet<String> failedCommentIds = new HashSet<>();
    /**
     * Paging cursor passed to loadCommentList. It starts at "0", is taken from the detail
     * response, and then moves to the id of the last comment in each page.
     */
    private String lastCommentId = "0";
    /**
     * Starts true and is overwritten by the detail response. While true, the comment panel is
     * gone, the message row hides its two content views, and bindComments adds no no-data row.
     */
    private boolean commentsClosed = true;
    private LiveMsg liveMsg;
    /**
     * Copied from liveMsg.needRequest. When true, the message row is bound together with
     * topicTitle.
     */
    private boolean pinned;
    private String topicTitle = "";
    /**
     * Author id of the post, set each time the message row is bound. Comment rows whose owner has
     * this id show the louzhu label. Until the message row has been bound, the comparison is made
     * against 0.
     */
    private int ownerId;
    /**
     * Taken from liveMsg.visible. While true, the comment button is disabled. A failed detail
     * request then also shows the message with a no-data row. A successful detail request clears
     * it.
     */
    private boolean commentsLocked;
    private View commentPanel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        rootView = LayoutInflater.from(context).inflate(R.layout.communityparticulars, container, false);
        initData();
        bindViews(rootView);
        requestComments();
        // Order matters: initData reads the arguments and sets liveMsg and commentsLocked
        // before bindViews builds the first rows and the comment button state from them, and the
        // detail request is sent only after the views it fills exist.
        return rootView;
    }

    /**
     * Sets up in this order: attach the presenter, suffix the cache keys, read the arguments, and
     * retry leftover failures. msgId must be read before syncPending, because the post-like retry
     * is skipped when msgId is empty.
     */
    private void initData() {
        presenter = new ColorTextPresenter();
        presenter.attachView(this);

        if (User.getCurrent() != null) {
            errorMessageKey = errorMessageKey + User.getCurrent().id;
            errorCommentKey = errorCommentKey + User.getCurrent().id;
        }
        liveMsg = getArguments().getParcelable("ik_live_message");

        if (liveMsg != null) {
            commentsLocked = liveMsg.visible;
        }
        msgId = getArguments().getString("ik_msgid");

        // Lists left by an earlier session. A retry is started only if at least one of the two
        // lists is non-null, and syncPending also skips empty ones.
        String errorMessage = CacheUtil.getString2(context, errorMessageKey);
        String errorComments = CacheUtil.getString2(context, errorCommentKey);

        if (errorMessage != null || errorComments != null) {
            syncPending(errorComments, errorMessage);
        }
    }

    /**
     * Loads the post detail with this fragment as the listener, so the result arrives in the
     * fragment's own onSuccess or onError. It is called at creation, on pull-to-refresh and after
     * each successful comment.
     */
    private void requestComments() {
        ApiRequester.getInstance().loadSocialMessage(0, this, msgId);
    }

    /**
     * Looks up the refresh layout again on each call and clears the spinner only if it is
     * currently showing.
     */
    private void stopRefreshing() {
        SwipeRefreshLayout layout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        if (layout != null && layout.isRefreshing()) {
            layout.setRefreshing(false);
        }
    }


    /**
     * Finds the views and wires them up. The adapter must be created before initPraiseButton,
     * which appends the preview rows to it.
     */
    private void bindViews(View rootView) {
        setupTitle(rootView, "详情");
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        editView = (EditView) rootView.findViewById(R.id.edit);
        praiseLayout = (LinearLayout) rootView.findViewById(R.id.btn_praise_layout);
        praiseIcon = (ImageView) rootView.findViewById(R.id.btn_praise_icon);
        btnPraiseText = (TextView) rootView.findViewById(R.id.btn_praise_text);

        commentPanel = rootView.findViewById(R.id.con);
        btnCommentLayout = (LinearLayout) rootView.findViewById(R.id.btn_comment_layout);

        btnCommentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCommentInput();
            }
        });

        // When the caller passes this argument with a value equal to its own key, the comment
        // input opens at once.
        String hasCommentFocus = getArguments().getString("ik_live_message_COMMENT");
        if (hasCommentFocus != null) {
            if (hasCommentFocus.equals("ik_live_message_COMMENT")) {
                showCommentInput();
            }
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter is assigned to the field here because updateCommentButton,
        // setupStickyHeaders and initPraiseButton all use it or the list right after.
        recyclerView.setAdapter(adapter = new ParticularsAdapter());
        updateCommentButton();
        setupStickyHeaders();
        initPraiseButton();

        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.red1, R.color.green1, R.color.blue1);
        swipeRefreshLayout.setOnRefreshListener(this);
        btnCommentText = (TextView) rootView.findViewById(R.id.btn_comment_text);
    }

    /**
     * Opens the input for a top-level comment. parentId 0 means the comment is not a reply.
     */
    private void showCommentInput() {
        editView.showEdit("写下你想说的话吧", new EditView.OnEnterClickListener() {
            @Override
            public void onEnterClick(View v, String content) {
                sendComment(Integer.parseInt(msgId), 0, content);
            }
        });
    }

    /**
     * The button follows commentsLocked: it is disabled while the flag is true and enabled again
     * after onSuccess clears it.
     */
    private void updateCommentButton() {
        if (commentsLocked) {
            btnCommentLayout.setEnabled(false);
        } else {
            btnCommentLayout.setEnabled(true);
        }
    }

    @Override
    public String getPageName() {
        return "community_particulars";
    }

    /**
     * With a post in the arguments, shows it at once followed by the refreshing row, with paging
     * off until the detail arrives. Without one, only the loading view is shown. Both paths then
     * wire the bottom like button and set its first state from PraiseState.
     */
    private void initPraiseButton() {
        if (liveMsg != null) {
            pinned = liveMsg.needRequest;
            topicTitle = liveMsg.content;
            adapter.setHasMore(false);
            ArrayList<Object> preView = new ArrayList<>();
            preView.add(liveMsg);
            preView.add(refreshItem);
            adapter.appendData(preView);
        } else {
            showLoading();
        }

        // The view is disabled first. If the post is already liked, or the user is not logged in
        // (login opens), the view is enabled again and the handler returns. Otherwise it stays
        // disabled and the like is applied locally before the request: a count of 7 becomes 8, the
        // message row is refreshed, the post is marked liked, and then syncPraise is called.
        praiseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setEnabled(false);
                if (PraiseState.getInstance().isPraised(msgId)) {
                    v.setEnabled(true);
                    return;
                }
                if (!User.isLoggedIn()) {
                    v.setEnabled(true);
                    LoginActivity.startWithFragmentSpec(CommunityParticularsFragment.this.getActivity(), null);
                    return;
                }
                praiseIcon.setSelected(true);
                btnPraiseText.setText("已赞");
                btnPraiseText.setTextColor(getResources().getColor(R.color.color_d91d36));
                int newLikeCount = PraiseState.getInstance().getCounter(msgId) + 1;
                PraiseState.getInstance().setCounter(msgId, newLikeCount);
                adapter.refreshMsgLikeCount();
                PraiseState.getInstance().setPraised(msgId, true);
                syncPraise();
            }
        });
        // Sets the bottom bar from the stored liked state so it matches after the fragment is
        // recreated.
        praiseIcon.setSelected(PraiseState.getInstance().isPraised(msgId));
        btnPraiseText.setText(PraiseState.getInstance().isPraised(msgId) ? "已赞" : "赞");
        btnPraiseText.setTextColor(PraiseState.getInstance().isPraised(msgId) ? getResources().getColor(R.color.color_d91d36) : getResources().getColor(R.color.color_444444));
    }

    /**
     * Whitespace-only input is rejected with a toast and nothing is sent. Otherwise the comment is
     * posted with its own listener, so the result does not reach the fragment's onSuccess.
     */
    private void sendComment(final int messageId, final int parentId, final String content) {
        if (TextUtils.isEmpty(content.trim())) {
            AppUtil.showToast("输入不能为空", context);
        } else {
            ApiRequester.getInstance().postComment(0, new ResponseListener() {
                @Override
                public void onSuccess(int code, Object data, Object extra) {
                    JSONObject jsonObject = (JSONObject) data;
                    JSONObject comment = jsonObject.optJSONObject("comment");
                    // A reply counts as successful only when status is 0 and a "comment" object is
                    // present. Anything else shows the network error dialog.
                    if (jsonObject == null || jsonObject.optInt("status", -1) != 0 || comment == null) {
                        AppUtil.showNetworkErrorDialog(context);
                    } else {
                        // Reloads the whole detail so the new comment appears, and clears the rows
                        // and the cursor again.
                        requestComments();
                        Toast.makeText(context, "回复成功", Toast.LENGTH_SHORT).show();
                        // Only top-level comments change the count. For example, 3 becomes 4 and
                        // is stored with setMaxCounter under the message id. Replies leave the
                        // count unchanged.
                        if (parentId == 0) {
                            commentCount++;
                            PraiseState.getInstance().setMaxCounter(messageId + "", commentCount);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public boolean onError(int code, Object data, Object extra) {
                    // A mute notice takes precedence. Only when none is shown does the generic
                    // error handler run.
                    if (DialogHelper.showMuteNoticeIfBanned(context, data)) {
                        return true;
                    }
                    return AppUtil.handleError(context, data);
                }
            }, content, messageId + "", parentId == 0 ? null : parentId + "");
        }
    }

    /**
     * Holds a mixed list of the post, comments and sentinel rows. It is its own listener for the
     * paged comment request that the base class starts through loadData.
     */
    class ParticularsAdapter extends LoadMoreRecyclerAdapter implements ResponseListener {

        /**
         * Types are chosen by identity checks first, then by class, and any other item falls back
         * to the base class type.
         */
        @Override
        public int getItemViewType(int position) {
            Object item = getItem(position);
            if (item == errorMessageKey) {
                return 1;
            }
            if (item instanceof LiveMsg) {
                return 9;
            }
            if (item == noDataItem) {
                return 10;
            }
            if (item == refreshItem) {
                return 8;
            }
            return super.getItemViewType(position); // the loading row is type 1, comments 3
        }

        /**
         * Asks for 10 comments after lastCommentId. The response is handled by the adapter's own
         * onSuccess and onError.
         */
        @Override
        public void loadData() {
            ApiRequester.getInstance().loadCommentList(0, this, msgId, lastCommentId, 10);
        }

        /**
         * Any type other than 9, 10 and 8, including those from the base class, gets the comment
         * layout and a PostViewHolder.
         */
        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 9) {
                View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_livemessage, parent, false);
                return new LiveRoomViewHolder(root, getActivity());
            } else if (viewType == 10) {
                View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_no_data, parent, false);
                return new PlaceholderViewHolder(root);
            } else if (viewType == 8) {
                View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_on_refresh, parent, false);
                return new PlaceholderViewHolder(root);
            } else {
                View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_communityparticulars, parent, false);
                return new PostViewHolder(root);
            }
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // Only comment and message holders are bound. The two placeholder rows are static
            // layouts.
            if (viewHolder instanceof PostViewHolder) {
                bindCommentHolder((PostViewHolder) viewHolder, (Ticket) getItem(position));
            } else if (viewHolder instanceof LiveRoomViewHolder) {
                bindMessageHolder((LiveRoomViewHolder) viewHolder, (LiveMsg) getItem(position));
            }
        }

        /**
         * Binds the post row: the text with or without the topic title, the author id used for the
         * louzhu label, follow state, like state and the gallery of likers.
         */
        private void bindMessageHolder(final LiveRoomViewHolder holder, final LiveMsg msg) {
            if (pinned) {
                holder.liveMessageView.bind(msg, topicTitle);
            } else {
                holder.liveMessageView.bind(msg, null);
            }
            if (msg != null) {
                if (msg.user != null) {
                    ownerId = msg.user.getId();
                }
            }
            if (commentsClosed) {
                holder.contentView1.setVisibility(View.GONE);
                holder.contentView2.setVisibility(View.GONE);
            } else {
                holder.contentView1.setVisibility(View.VISIBLE);
                holder.contentView2.setVisibility(View.VISIBLE);
            }
            holder.liveMessageView.setFollowText(msg.followed);

            // The id is parsed and printed back, so a value such as "007" is looked up as "7". An
            // empty id gives 0 likes and not liked.
            int likeCount = TextUtils.isEmpty(msg.msgId) ? 0 : PraiseState.getInstance().getCounter(Integer.parseInt(msg.msgId) + "");
            boolean isLiked = TextUtils.isEmpty(msg.msgId) ? false : PraiseState.getInstance().isPraised(Integer.parseInt(msg.msgId) + "");
            holder.praiseIcon.setSelected(isLiked);
            holder.praiseLabel.setText(isLiked ? "已赞" : "赞");
            if (isLiked) {
                holder.praiseLabel.setTextColor(isLiked ? getResources().getColor(R.color.color_d91d36) : getResources().getColor(R.color.color_444444));
            }

            ArrayList<UserInfo> userList = msg.userList;
            // A count from 1 to 5 uses the plain row of portraits, and a larger count uses the
            // gallery with a "more" icon. A count of 0 shows a prompt and makes the row INVISIBLE,
            // so it keeps its space. A negative count changes none of these views.
            if (likeCount > 0) {
                holder.praiseText.setText(likeCount + "");
                if (likeCount <= 5) {
                    holder.horizontalLiveView.setVisibility(View.VISIBLE);
                    holder.avatarGalleryLayout.setVisibility(View.GONE);
                } else {
                    holder.avatarGalleryLayout.setVisibility(View.VISIBLE);
                    holder.horizontalLiveView.setVisibility(View.GONE);

                }
                bindAvatars(holder, userList, isLiked, likeCount);
            } else if (likeCount == 0) {
                holder.praiseText.setText("  赞同就点赞一下吧！");
                holder.horizontalLiveView.setVisibility(View.INVISIBLE);
            }
            bindMessageListeners(holder, msg);
        }

        /**
         * Rebuilds both avatar containers from a copy of the likers list. The current user is
         * moved to the front when the post is liked.
         */
        private void bindAvatars(LiveRoomViewHolder holder, ArrayList<UserInfo> userList, boolean isLiked, int likeCount) {
            holder.galleryLayout.removeAllViews();
            holder.avatarGallery.removeAllViews();
            // Works on a shallow copy so that removing and inserting the current user leaves
            // msg.userList unchanged.
            ArrayList<UserInfo> cloneList = (ArrayList<UserInfo>) userList.clone();
            for (int i = 0; i < cloneList.size(); i++) {
                // Stops at the first entry that matches the current user. Finding the user in the
                // list also marks the post as liked in PraiseState.
                if (cloneList.get(i) != null && User.getCurrent() != null && User.getCurrent().getUserInfo() != null && (userList.get(i).getId() == User.getCurrent().getUserInfo().getId())) {
                    cloneList.remove(i);
                    PraiseState.getInstance().setPraised(msgId, true);
                    break;
                }
            }

            if (isLiked && User.getCurrent() != null && User.getCurrent().getUserInfo() != null) {
                cloneList.add(0, User.getCurrent().getUserInfo());
            }
            // The plain row shows at most min(likeCount, 5) portraits, and fewer if the list is
            // shorter.
            int count = Math.min(likeCount, 5);
            if (likeCount <= 5) {
                for (int i = 0; i < count && i < cloneList.size(); i++) {
                    if (cloneList.get(i) != null) {
                        HeadPortraitView portrait = createHeadPortrait(cloneList.get(i).getIcon(), cloneList.get(i).getVTag() == 1);
                        holder.galleryLayout.addView(portrait);
                        holder.headPortraits.add(portrait);
                    }
                }
            } else {
                // The "more" icon comes first, followed by portraits taken from the end backwards.
                // With 8 entries, realCount is 3 and index is 4, so entries 4 down to 0 are added,
                // giving five portraits. With 3 entries, realCount is -2 and index is 2, so all
                // three are added. The loop ends when i drops below 0.
                View view = createAvatarView(0, null, false);
                holder.avatarGallery.addView(view);
                int index = 0;
                int realCount = cloneList.size() - 5;
                if (realCount > 0) {
                    index = cloneList.size() - 1 - realCount;
                } else {
                    index = cloneList.size() - 1;
                }
                for (int i = index; i < cloneList.size() && i >= 0; i--) {
                    if (cloneList.get(i) != null) {
                        HeadPortraitView portrait = (HeadPortraitView) createAvatarView(i + 1, cloneList.get(i).getIcon(), cloneList.get(i).getVTag() == 1);
                        holder.avatarGallery.addView(portrait);
                        holder.headPortraits.add(portrait);
                        realCount++;
                    }
                }
            }

        }

        /**
         * A 30dp square portrait with a 5dp left margin, used in the plain row.
         */
        private HeadPortraitView createHeadPortrait(String icon, boolean isVip) {
            HeadPortraitView portrait = new HeadPortraitView(context);
            portrait.setPortrait(icon, isVip);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppUtil.dpToPx(context, 30.0F), AppUtil.dpToPx(context, 30.0F));
            params.leftMargin = AppUtil.dpToPx(context, 5.0F);
            portrait.setLayoutParams(params);
            return portrait;
        }

        /**
         * Index 0 gives the "more" icon as an ImageView. Any other index gives a 30dp portrait
         * with no margin, which callers cast to HeadPortraitView.
         */
        private View createAvatarView(int index, String Icon, boolean isVip) {
            View result;
            if (index != 0) {
                HeadPortraitView portrait = new HeadPortraitView(context);
                portrait.setPortrait(Icon, isVip);
                portrait.setLayoutParams(new LinearLayout.LayoutParams(AppUtil.dpToPx(context, 30.0F), AppUtil.dpToPx(context, 30.0F)));
                result = portrait;
            } else {
                ImageView imageView = new ImageView(context);
                imageView.setImageResource(R.drawable.ic_avatar_more);
                imageView.setLayoutParams(new LinearLayout.LayoutParams(AppUtil.dpToPx(context, 30.0F), AppUtil.dpToPx(context, 30.0F)));
                result = imageView;
            }
            return result;
        }

        /**
         * Wires the post row's controls: profile, report, follow, user actions and like.
         */
        private void bindMessageListeners(final LiveRoomViewHolder holder, final LiveMsg msg) {
            holder.liveMessageView.setOnHeaderClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openProfile(msg);
                }
            });

            holder.reportText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the post itself, so the comment id passed is 0.
                    reportPost(msg.user.getId(), msgId, 0);
                }
            });

            holder.liveMessageView.setOnAttendClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logged-out users are sent to login. Otherwise the request asks for the
                    // opposite of msg.followed. The toast depends on the state before the request,
                    // the flag flips only on status 0, and the label is always reset from the
                    // resulting value.
                    if (msg != null) {
                        if (TextUtils.isEmpty(String.valueOf(msg.user.getId())))
                            return;
                        if (!User.isLoggedIn()) {
                            LoginActivity.startWithFragmentSpec(CommunityParticularsFragment.this.context, null);
                        } else {
                            ApiRequester.getInstance().setFollowUser(0, new ResponseListener() {
                                @Override
                                public void onSuccess(int code, Object data, Object extra) {
                                    boolean isFollowed = msg.followed;
                                    JSONObject jsonObject = (JSONObject) data;
                                    if (jsonObject != null && jsonObject.optInt("status", -1) == 0) {
                                        AppUtil.showToast(true == isFollowed ? "已取消关注" : "关注成功", getActivity());
                                        isFollowed = !isFollowed;
                                        msg.followed = isFollowed;
                                    } else {
                                        AppUtil.showToast(true == isFollowed ? "未取消关注" : "关注失败", getActivity());
                                    }
                                    holder.liveMessageView.setFollowText(isFollowed);
                                }

                                @Override
                                public boolean onError(int code, Object data, Object extra) {
                                    return false;
                                }
                            }, String.valueOf(msg.user.getId()), !msg.followed);
                        }
                    }
                }
            });

            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogHelper.showUserActions(getActivity(), String.valueOf(msg.user.getId()));
                }
            });

            // Guards the same way as the bottom like button and is keyed on the fragment's msgId,
            // while the counter is keyed on msg.msgId. A count of 4 becomes 5 and the label shows
            // "5". Both this row and the bottom bar switch to the liked look before syncPraise.
            holder.praiseButtonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setEnabled(false);
                    if (PraiseState.getInstance().isPraised(msgId)) {
                        v.setEnabled(true);
                        return;
                    }
                    if (!User.isLoggedIn()) {
                        v.setEnabled(true);
                        LoginActivity.startWithFragmentSpec(CommunityParticularsFragment.this.getActivity(), null);
                        return;
                    }
                    int likeCount = PraiseState.getInstance().getCounter(msg.msgId) + 1;
                    PraiseState.getInstance().setCounter(msg.msgId, likeCount);
                    msg.thumbUpCount = likeCount;
                    holder.praiseLabel.setText(msg.thumbUpCount == 0 ? "赞" : msg.thumbUpCount + "");
                    holder.praiseIcon.setSelected(true);
                    holder.praiseLabel.setTextColor(getResources().getColor(R.color.color_d91d36));

                    praiseIcon.setSelected(true);
                    btnPraiseText.setText("已赞");
                    btnPraiseText.setTextColor(getResources().getColor(R.color.color_d91d36));

                    ArrayList<UserInfo> userList = msg.userList;
                    // Rebuilds the plain row with holder.headPortrait first, followed by one
                    // portrait for each liker other than the current user.
                    holder.galleryLayout.removeAllViews();
                    holder.galleryLayout.addView(holder.headPortrait);

                    boolean matched = false;
                    for (int i = 0; i < userList.size(); i++) {
                        if (userList.get(i) != null) {
                            HeadPortraitView portrait = createHeadPortrait(userList.get(i).getIcon(), msg.user.getVTag() == 1);
                            if (User.getCurrent() != null && User.getCurrent().getUserInfo() != null && userList.get(i).getId() == User.getCurrent().getUserInfo().getId())
                                matched = true;
                            else {
                                holder.galleryLayout.addView(portrait);
                                holder.headPortraits.add(portrait);
                            }
                            if (i == userList.size() - 1 && !matched) {
                            }
                        }
                    }
                    PraiseState.getInstance().setPraised(msgId, true);
                    refreshMsgLikeCount();
                    syncPraise();
                }
            });
        }

        /**
         * Logged-out users go to login first. String.valueOf of an int is never empty, so only an
         * empty msgId leads to the "no longer exists" toast.
         */
        private void reportPost(int userId, String msgId, int parentId) {
            if (!User.isLoggedIn()) {
                LoginActivity.startWithFragmentSpec(context, null);
            } else {
                if (!TextUtils.isEmpty(String.valueOf(userId)) && !TextUtils.isEmpty(msgId)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("userId", String.valueOf(userId));
                    bundle.putString("msgId", msgId);
                    bundle.putString("cId", String.valueOf(parentId));
                    TabHostActivity.startWithFragment(context, ReportFragment.class, bundle);
                } else {
                    AppUtil.showToast("您要举报的帖子已不存在～", getContext());
                }
            }
        }

        /**
         * Opens the author's profile through requireLoginForIntent.
         */
        private void openProfile(LiveMsg msg) {
            Intent intent = new Intent(getActivity(), SpecialistActivity.class);
            intent.putExtra("config", SpecialistActivity.createConfig(String.valueOf(msg.user.getId()), msg.user.getIcon(), msg.user.getName(), 1));
            LoginManager.getInstance().requireLoginForIntent(context, intent);
        }

        /**
         * Binds one comment row: owner label, author, relative time, like state and an optional
         * quoted reply target.
         */
        private void bindCommentHolder(PostViewHolder holder, Ticket ticket) {
            if (ticket.getOwner().getId() == ownerId) {
                holder.louzhuText.setVisibility(View.VISIBLE);
            } else {
                holder.louzhuText.setVisibility(View.GONE);
            }
            holder.avatar.setPortrait(ticket.getOwner().getIcon(), ticket.getOwner().getVTag() == 1 ? true : false);
            holder.nameText.setText(ticket.getOwner().getName());
            holder.timeText.setText(DateUtil.formatRelative(ticket.getPublishTime()));

            // Comment ids come from getId(). Like counts for comments use the "max counter"
            // store, which is separate from the message counters.
            int likeCount = PraiseState.getInstance().getMaxCounter(ticket.getId() + "");
            holder.praiseText.setText(likeCount == 0 ? "赞" : likeCount + "");

            boolean isLiked = PraiseState.getInstance().isCommentPraised(ticket.getId() + "");

            holder.praiseIcon.setSelected(isLiked);

            holder.praiseText.setTextColor(isLiked ? getResources().getColor(R.color.color_d91d36) : getResources().getColor(R.color.color_999999));

            holder.commentText.setText(ticket.getContent());
            if (ticket.getReplyTo() != null) {
                holder.repText.setVisibility(View.VISIBLE);
                // The highlight covers the replied user's name plus the two characters of " :".
                // For example, the name "Ann" gives 5 highlighted characters. A replied comment
                // with id 0 shows a deleted notice instead.
                holder.repText.setText(ticket.getReplyTo().getId() == 0 ? "该评论已被删除" : buildReplyText(ticket.getReplyTo().getUser().getName() + " : " + ticket.getReplyTo().getContent(), ticket.getReplyTo().getUser().getName().length() + 2));
            } else {
                holder.repText.setVisibility(View.GONE);
            }
            bindCommentListeners(holder, ticket);
        }

        /**
         * Same as openProfile, but for the comment's author.
         */
        private void openCommentProfile(Ticket ticket) {
            Intent intent = new Intent(getActivity(), SpecialistActivity.class);
            intent.putExtra("config", SpecialistActivity.createConfig(String.valueOf(ticket.getOwner().getId()), ticket.getOwner().getIcon(), ticket.getOwner().getName(), 1));
            LoginManager.getInstance().requireLoginForIntent(context, intent);
        }

        /**
         * Wires one comment row. Tapping the row opens a dialog whose buttons either open a reply
         * editor or copy the comment text.
         */
        private void bindCommentListeners(final PostViewHolder holder, final Ticket ticket) {
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogHelper.showCommunityDialog(context, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int id = v.getId();
                            if (id == R.id.btn_return) {
                                // The reply editor opens 100 ms after the dialog button is tapped.
                                // The same delay is used for the row's comment button further
                                // down.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        editView.showEdit("回复 " + ticket.getOwner().getName(), new EditView.OnEnterClickListener() {
                                            @Override
                                            public void onEnterClick(View v, String content) {
                                                // A reply sends the target comment's id (getId) as
                                                // parentId, so it does not raise commentCount.
                                                sendComment(Integer.parseInt(msgId), ticket.getId(), content);
                                            }
                                        });
                                    }
                                }, 100);

                            } else if (id == R.id.btn_copy) {
                                AppUtil.copyToClipboard(ticket.getContent(), getContext());
                                AppUtil.showToast("已成功复制评论内容到剪切板", getContext());
                            }

                        }
                    });

                }
            });
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCommentProfile(ticket);
                }
            });

            holder.nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCommentProfile(ticket);
                }
            });

            // Returns if the comment is already liked, and sends logged-out users to login.
            // Otherwise a count of 2 becomes 3 in the max-counter store and on the ticket, the row
            // is updated, any copy of the comment in the other section is refreshed, the comment
            // is marked liked, and the request is sent.
            holder.praiseLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    praise();
                }

                private void praise() {
                    boolean isLiked = PraiseState.getInstance().isCommentPraised(ticket.getId() + "");
                    if (isLiked)
                        return;
                    if (!User.isLoggedIn()) {
                        LoginActivity.startWithFragmentSpec(CommunityParticularsFragment.this.getActivity(), null);
                        return;
                    }
                    int likeCount = PraiseState.getInstance().getMaxCounter(ticket.getId() + "") + 1;
                    PraiseState.getInstance().setMaxCounter(ticket.getId() + "", likeCount);
                    ticket.setLikeCount(likeCount);


                    holder.praiseText.setText(likeCount == 0 ? "赞" : likeCount + "");

                    holder.praiseIcon.setSelected(true);

                    holder.praiseText.setTextColor(getResources().getColor(R.color.color_d91d36));

                    refreshCommentLike(ticket.getId(), ticket.getSection());

                    PraiseState.getInstance().setCommentPraised(ticket.getId() + "", true);
                    upComment(ticket.getId());
                }
            });
            // Opens a reply to this comment directly, without the dialog.
            holder.commentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            editView.showEdit("回复 " + ticket.getOwner().getName(), new EditView.OnEnterClickListener() {
                                @Override
                                public void onEnterClick(View v, String content) {
                                    sendComment(Integer.parseInt(msgId), ticket.getId(), content);
                                }
                            });
                        }
                    }, 100);

                }
            });
        }

        /**
         * Updates only the first ticket with the same id in a different section, for example the
         * same comment listed under both "精彩评论" and "最新评论". Its count is copied from getCounter
         * for that id.
         */
        public void refreshCommentLike(int commentId, int section) {
            for (int i = 0; i < getItemCount(); i++) {
                if (getItem(i) instanceof Ticket) {
                    Ticket t = (Ticket) getItem(i);
                    if (t.getSection() != section && t.getId() == commentId) {
                        t.setLikeCount(PraiseState.getInstance().getCounter(commentId + ""));
                        notifyItemChanged(i);
                        return;
                    }
                }
            }
        }

        /**
         * Copies the stored count for msgId into the first message row and redraws the whole list.
         * Nothing changes if there is no message row.
         */
        public void refreshMsgLikeCount() {
            for (int i = 0; i < getItemCount(); i++) {
                if (getItem(i) instanceof LiveMsg) {
                    LiveMsg msg = (LiveMsg) getItem(i);
                    msg.thumbUpCount = PraiseState.getInstance().getCounter(msgId);
                    notifyDataSetChanged();
                    return;
                }
            }
        }

        /**
         * The presenter highlights the first accentChars characters. Without a presenter, the text
         * is returned unstyled.
         */
        private SpannableString buildReplyText(String replyText, int accentChars) {
            if (presenter != null)
                return presenter.highlightText(replyText, accentChars);
            return new SpannableString(replyText);
        }

        /**
         * Handles one page of comments. A non-empty page moves the cursor to its last comment id,
         * and an empty page stops paging. The page is then handed to setData.
         */
        @Override
        public void onSuccess(int code, Object data, Object extra) {
            JSONObject res = (JSONObject) data;
            ArrayList<Ticket> commentTickets = DataParser.parseComments(res.optJSONArray("data"));
            if (commentTickets.size() > 0) {
                lastCommentId = commentTickets.get(commentTickets.size() - 1).getId() + "";
            } else {
                setHasMore(false);
            }
            setData(commentTickets);
        }

        /**
         * Stops the spinner and hides the loading footer before the generic error handler runs.
         */
        @Override
        public boolean onError(int code, Object data, Object extra) {
            stopRefreshing();
            adapter.setLoadingFooter(false);
            return AppUtil.handleError(context, data);
        }

        class PlaceholderViewHolder extends RecyclerView.ViewHolder {

            public PlaceholderViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * Empties the base list without notifying. The fragment's onError calls appendData right
         * after it.
         */
        public void clearItems() {
            items.clear();
        }
    }

    /**
     * Adds sticky section headers. Each row's header id comes from getHeaderId, and the title text
     * from getHeaderText.
     */
    private void setupStickyHeaders() {
        recyclerView.addItemDecoration(new StickyHeaderDecoration(context, new StickyHeaderDecoration.SectionCallback() {
            @Override
            public long getHeaderId(int pos) {
                Object item = adapter.getItem(pos);
                if (item instanceof Ticket) {
                    // Comments are grouped into sticky sections by getSection(): 0 is "精彩评论" and 1
                    // is "最新评论". The no-data row uses id 10, and every other row uses -1, which
                    // has no header.
                    return ((Ticket) item).getSection();
                }
                if (item == noDataItem) {
                    return 10;
                }
                return -1;
            }

            @Override
            public String getHeaderText(int pos) {
                long headerId = getHeaderId(pos);
                if (headerId == 10) {
                    // The no-data section always shows a count of 0.
                    return "最新评论(" + 0 + ")";
                }
                if (headerId == 0) {
                    return "精彩评论";
                } else if (headerId == 1) {
                    // The count is left out when it is 0, so a count of 12 shows "最新评论(12)" and a
                    // count of 0 shows "最新评论".
                    return "最新评论" + (commentCount == 0 ? "" : "(" + commentCount + ")");
                }
                return "";
            }
        }).setTextSize(AppUtil.dpToPx(context, 15.0F), AppUtil.dpToPx(context, 16.0F)));
    }


    /**
     * Shows the loading view and reloads the detail. The success path then replaces every row and
     * resets the cursor.
     */
    @Override
    public void onRefresh() {
        showLoading();
        requestComments();
    }

    /**
     * Sends the like for one comment. Only a failure leaves a trace: the id is kept in
     * failedCommentIds for the retry at destroy time.
     */
    public void upComment(final int commentId) {
        ApiRequester.getInstance().requestCommentAction(0, new ResponseListener() {
            @Override
            public void onSuccess(int code, Object data, Object extra) {
                Log.e("TAG", "msgsuccess");
            }

            @Override
            public boolean onError(int code, Object data, Object extra) {
                Log.e("TAG", "msgerror");
                failedCommentIds.add(commentId + "");
                return false;
            }
        }, "upcomment", commentId + "");
    }


    /**
     * Joins each failure set into one string and writes both keys whenever either list is
     * non-empty, so an empty list overwrites its key with an empty string. A retry is then started
     * with the same strings.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        String commentString = AppUtil.joinStrings(failedCommentIds);
        String praiseString = AppUtil.joinStrings(failedPraiseIds);

        if (!TextUtils.isEmpty(commentString) || !TextUtils.isEmpty(praiseString)) {
            CacheUtil.putString(context, errorMessageKey, praiseString);
            CacheUtil.putString(context, errorCommentKey, commentString);
            syncPending(commentString, praiseString);
        }
    }

    /**
     * Sends each non-empty pending list. The post-like list also needs a non-empty msgId and is
     * sent with liked set to true. A success clears that list's cache key, and a failure leaves it
     * stored for the next creation.
     */
    private void syncPending(final String errorComments, final String errorMessages) {
        if (!TextUtils.isEmpty(errorMessages)) {
            if (!TextUtils.isEmpty(msgId)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ApiRequester.getInstance().setMessageUpvote(0, new ResponseListener() {
                            @Override
                            public void onSuccess(int code, Object data, Object extra) {
                                CacheUtil.putString(context, errorMessageKey, "");
                            }

                            @Override
                            public boolean onError(int code, Object data, Object extra) {
                                return false;
                            }
                        }, true, errorMessages);
                    }
                }).run();

            }
        }

        if (!TextUtils.isEmpty(errorComments)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ApiRequester.getInstance().requestCommentAction(0, new ResponseListener() {
                        @Override
                        public void onSuccess(int code, Object data, Object extra) {
                            CacheUtil.putString(context, errorCommentKey, "");
                        }

                        @Override
                        public boolean onError(int code, Object data, Object extra) {
                            return false;
                        }
                    }, "upcomment", errorComments);
                }
            }).run();
        }
    }

    /**
     * Sends the current liked state of msgId. On failure, msgId is added to failedPraiseIds for
     * the retry at destroy time.
     */
    private void syncPraise() {
        ApiRequester.getInstance().setMessageUpvote(0,
                new ResponseListener() {
                    @Override
                    public void onSuccess(int code, Object data, Object extra) {
                    }

                    @Override
                    public boolean onError(int code, Object data, Object extra) {
                        failedPraiseIds.add(msgId);
                        return false;
                    }
                }, PraiseState.getInstance().isPraised(msgId), msgId);
    }

    /**
     * Gives the attached presenter the hosting activity as its context.
     */
    @Override
    public Context getHostContext() {
        return getActivity();
    }

    @Override
    public void onStart(int code, Object data, Object extra) {
    }

    /**
     * Handles the detail response: the comment button is unlocked, the loading view hidden, the
     * detail fields applied, and the rows rebuilt.
     */
    @Override
    public void onSuccess(int code, Object data, Object extra) {
        commentsLocked = false;
        updateCommentButton();
        hideLoading2();
        applyDetailInfo((JSONObject) data);
        // applyDetailInfo must run first: bindComments reads the commentsClosed value it sets.
        bindComments((JSONObject) data);
        stopRefreshing();
    }

    /**
     * If parsing returns null, the count, id, cursor and closed flag keep their previous values.
     * The comment panel is always set from commentsClosed.
     */
    private void applyDetailInfo(JSONObject data) {
        DetailResult detailResult = DataParser.parseCommentInfo(data);
        if (detailResult != null) {
            commentCount = detailResult.getCommentCount();
            msgId = detailResult.getMsgId();
            lastCommentId = detailResult.getLastCommentId();
            commentsClosed = detailResult.isCommentsClosed();
        }

        if (commentsClosed) {
            commentPanel.setVisibility(View.GONE);
        } else {
            commentPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Paging stops in every case. Only while comments are locked are the rows replaced with the
     * post and a no-data row, and commentsClosed is set to false. Returns true, while the
     * adapter's handler returns whatever handleError gives.
     */
    @Override
    public boolean onError(int code, Object data, Object extra) {
        stopRefreshing();
        hideLoading2();
        adapter.setHasMore(false);
        if (commentsLocked) {
            adapter.clearItems();
            ArrayList<Object> placeholders = new ArrayList<>();
            placeholders.add(liveMsg);
            placeholders.add(noDataItem);
            commentsClosed = false;
            adapter.appendData(placeholders);
        }
        return true;
    }

    /**
     * Replaces all rows with the parsed list. Any size other than 1, including an empty list,
     * turns paging on, so loadData continues from lastCommentId.
     */
    private void bindComments(JSONObject data) {
        adapter.clearData();
        ArrayList commentTickets = DataParser.parseLiveComments(data);
        // A single parsed item means only the message, with no comments. A no-data row is added
        // only when commentsClosed is false, and paging is stopped in either case.
        if (commentTickets.size() == 1) {
            if (!commentsClosed) {
                commentTickets.add(noDataItem);
            }
            adapter.setHasMore(false);
        } else {
            adapter.setHasMore(true);
        }

        adapter.appendData(commentTickets);

    }

    @Override
    public void onFinish(int code, Object data, Object extra) {

    }
}
