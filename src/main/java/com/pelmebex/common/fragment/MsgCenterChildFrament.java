/*
 * Shows one tab of a message center as a pull-to-refresh list. The `type` argument (1, 2 or 3)
 * picks the row layout, the cache key and page name, and how each row is bound. The first page
 * goes through requestPage and loadMessages: cached JSON for the tab is shown at once, then, when
 * the network is available, a request with task id 0–2 is sent, and onSuccess caches that response
 * and replaces the list. Load-more goes through requestMessages with task id 3, and onSuccess
 * appends that result, using lastMsgId as the cursor. dataLoaded keeps onCreateView,
 * onActivityResult and onResume from issuing the first page more than once.
 */
package com.pelmebex.common.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmebex.activity.SpecialistActivity;
import com.pelmebex.common.adapter.LoadMoreAdapter;
import com.pelmebex.common.model.LotteryResult2;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.DataParser;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.CacheUtil;
import com.pelmebex.core.util.DateUtil;
import com.pelmebex.core.util.PreferenceHelper;
import com.pelmebex.core.view.EditView;
import com.pelmebex.core.view.HeadPortraitView;
import com.pelmebex.core.view.webview.WebviewFragment;
import com.pelmebex.login.LoginActivity;
import com.pelmebex.login.LoginManager;

import java.util.ArrayList;

import mango.common.navigation.FragmentSpec;
import mango.common.navigation.TabHostActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is the ResponseListener for its own page requests, so onSuccess and onError tell
 * first-page and load-more responses apart by the method (task) id they were started with.
 */
public class MsgCenterChildFrament extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        ResponseListener {

    private Context context;
    private RelativeLayout rootView;
    private ListView listView;

    private MsgAdapter adapter;
    /**
     * Tab kind read from the arguments: 1 comments, 2 likes, 3 notices; any other value creates no
     * adapter and matches no branch below.
     */
    private int type;

    /**
     * Becomes true after markAllMessagesRead answers with status 0, or when set through
     * setTipSynced; while true, syncMsgTip sends nothing.
     */
    private boolean tipSynced;
    /**
     * Shared input box in this layout; the reply button of a comment row opens it with a prompt
     * naming the commenter.
     */
    private EditView commentInput;

    /**
     * Lives on the fragment instance rather than the view, so it stays true across view recreation
     * and stops a second automatic first-page load; onRefresh ignores it.
     */
    private boolean dataLoaded;
    /**
     * Paging cursor: getId() of the last item parsed in bindMessages, later passed to
     * requestMessages by the adapter's loadData.
     */
    private int lastMsgId;

    /**
     * The type goes into the argument bundle so getArguments() in onCreateView can read it; a
     * fragment created without this factory has no arguments there.
     */
    public static MsgCenterChildFrament newInstance(int type) {
        MsgCenterChildFrament fm = new MsgCenterChildFrament();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fm.setArguments(args);
        return fm;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // Inflated without a parent, so the container passed in is not used and the XML root's
        // layout params are not applied.
        rootView = (RelativeLayout) LayoutInflater.from(context)
                .inflate(AppResources.LayoutRes.msg_list_layout, null, false);
        type = getArguments().getInt("type");
        listView = (ListView) rootView.findViewById(AppResources.IdRes.list);

        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView
                .findViewById(AppResources.IdRes.refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(
                AppResources.ColorRes.red1,
                AppResources.ColorRes.green1,
                AppResources.ColorRes.blue1);
        swipeRefreshLayout.setOnRefreshListener(this);

        commentInput = (EditView) rootView.findViewById(AppResources.IdRes.edit);

        // Each tab type has its own row layout; getContentView binds only the views that fit the
        // type.
        if (type == 1) {
            adapter = new MsgAdapter(AppResources.LayoutRes.comment_item);
        } else if (type == 2) {
            adapter = new MsgAdapter(AppResources.LayoutRes.thumb_up_item);
        } else if (type == 3) {
            adapter = new MsgAdapter(AppResources.LayoutRes.notice_item);
        }
        listView.setAdapter(adapter);

        // On API 16 and above startActivityForResult is called, otherwise
        // LoginActivity.startWithFragmentSpec. The result comes back to this fragment with
        // request code 0.
        // MessageCenterFragment creates all three tabs at once (offscreen limit 3), so only the
        // first tab asks for login; the other tabs load in onResume once the user is logged in.
        if (!User.isLoggedIn()) {
            if (type == 1) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    startActivityForResult(new Intent(context, LoginActivity.class), 0);
                } else {
                    LoginActivity.startWithFragmentSpec(getActivity(), null);
                }
            }
        } else if (!dataLoaded) {
            requestPage(0);
            dataLoaded = true;
        }

        return rootView;
    }

    /**
     * Request code 0 is the login started from onCreateView: if the user is still not logged in,
     * the whole host activity is closed; otherwise the first page loads unless it already has.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                if (!User.isLoggedIn()) {
                    getActivity().finish();
                } else {
                    if (!dataLoaded) {
                        requestPage(0);
                        dataLoaded = true;
                    }
                }

                break;
        }
    }

    /**
     * 加载更多
     */
    private void requestMessages(int lastId) {
        // Load-more path: maps the tab type to its page name and always uses task id 3, so
        // onSuccess appends instead of replacing and nothing is cached; type 2 with lastId 57 asks
        // for the "thumb_up" page after 57.
        String pagename = "";
        if (type == 1) {
            pagename = "comment";
        } else if (type == 2) {
            pagename = "thumb_up";
        } else if (type == 3) {
            pagename = "notice";
        }
        ApiRequester.getInstance().loadMessageQueue(
                3,
                this, lastId, pagename);
    }

    /**
     * The cache key also serves as the page name in the request. Cached JSON is shown first
     * through onMessagesLoaded, which clears the list, so the later network reply replaces the
     * cached rows instead of adding to them. A cache that fails to parse is only logged.
     */
    private void loadMessages(int taskId, int lastId, String cacheKey) {
        String cachedJson = CacheUtil.getString2(context, cacheKey);
        try {
            if (!TextUtils.isEmpty(cachedJson)) {
                JSONObject obj = new JSONObject(cachedJson);
                onMessagesLoaded(obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With no network only the cached rows are shown and no request (and so no onSuccess or
        // onError) follows.
        if (AppUtil.isNetworkAvailable(context)) {
            ApiRequester.getInstance().loadMessageQueue(
                    taskId,
                    this, lastId, cacheKey);
        }


    }

    /**
     * Replace semantics: clearing first means a cached page followed by the network page never
     * shows duplicates.
     */
    private void onMessagesLoaded(JSONObject jsonObject) {
        adapter.clearData();
        bindMessages(jsonObject);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads the first page here when the user logged in after the view was created, which
        // covers tabs 2 and 3, since they never start the login themselves.
        if (!dataLoaded && User.isLoggedIn()) {
            requestPage(0);
            dataLoaded = true;
        }
    }

    /**
     * 获取消息队列
     */
    private void requestPage(int lastId) {
        // Task ids 0, 1 and 2 match types 1, 2 and 3; onSuccess treats all three the same way,
        // caching under the type's key.
        if (type == 1) {
            loadMessages(0, lastId, "comment");
        } else if (type == 2) {
            loadMessages(1, lastId, "thumb_up");
        } else if (type == 3) {
            loadMessages(2, lastId, "notice");
        }
    }

    @Override
    public void onRefresh() {
        // A pull always restarts from the first page, and the cache is read again before the
        // network reply arrives.
        requestPage(0);
    }

    @Override
    public void onSuccess(int method, Object result, Object param) throws JSONException {
        // A null result becomes an empty string, which the JSONObject constructor rejects with a
        // JSONException thrown to the caller.
        String json = result == null ? "" : (String) result;

        // The spinner stops and the empty view updates before parsing, so they do so even if
        // parsing then throws.
        finishRefresh();
        JSONObject jsonObject = new JSONObject(json);
        JSONArray jsonArray = jsonObject.optJSONArray("data");
        // A missing or empty "data" array marks the adapter as having no further pages and appends
        // an empty list; rows already shown stay.
        if (jsonArray != null && jsonArray.length() > 0) {
            // Ids 0–2 come from loadMessages: the raw response is cached under the tab's key and
            // the list is replaced. Id 3 comes from load-more and is appended.
            switch (method) {
                case 0:
                case 1:
                case 2:
                    if (type == 1) {
                        CacheUtil.putString(context, "comment", json);
                    } else if (type == 2) {
                        CacheUtil.putString(context, "thumb_up", json);
                    } else if (type == 3) {
                        CacheUtil.putString(context, "notice", json);
                    }
                    onMessagesLoaded(jsonObject);
                    break;

                case 3:
                    bindMessages(jsonObject);
                    break;
            }
        } else {
            adapter.setHasMore(false);
            adapter.appendData(new ArrayList());
        }
    }

    /**
     * Parses the response into items and appends them, then records the cursor and refreshes the
     * empty placeholder.
     */
    private void bindMessages(JSONObject jsonObject) {
        ArrayList<LotteryResult2> messages = DataParser.parseMessages(jsonObject);
        adapter.appendData(messages);

        // Applies only when these items are everything the adapter holds, i.e. the first page: 6
        // items gives 6 == 6 and 6 < 10, so load-more is turned off. A later short page leaves the
        // flag alone, and the next empty "data" reply ends paging instead.
        if (adapter.getData().size() == messages.size()) {
            if (messages.size() < 10) {
                adapter.setHasMore(false);
            }
        }
        // The next page is keyed by getId() of the last item. An empty parse throws here,
        // because get(-1) is out of range.
        lastMsgId = messages.get(messages.size() - 1).getId();

        updateEmptyView();
    }

    /**
     * The two views are looked up on each call. The placeholder shows type-specific text only
     * while the adapter holds no rows.
     */
    private void updateEmptyView() {
        RelativeLayout llSplash = (RelativeLayout) rootView.findViewById(AppResources.IdRes.rl_splash);
        TextView splashText = (TextView) rootView.findViewById(AppResources.IdRes.tv_no);

        if (adapter.getData().size() > 0) {
            llSplash.setVisibility(View.GONE);
        } else {
            llSplash.setVisibility(View.VISIBLE);

            if (type == 1) {
                splashText.setText("暂时没有您的评论消息");
            } else if (type == 2) {
                splashText.setText("暂时没有您的点赞消息");
            } else if (type == 3) {
                splashText.setText("暂时没有您的通知消息");
            }
        }
    }


    /**
     * Called from onSuccess and onError. The null check covers a layout without the refresh view,
     * and setRefreshing(false) is skipped when no refresh is running.
     */
    private void finishRefresh() {
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView
                .findViewById(AppResources.IdRes.refresh_layout);
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        updateEmptyView();
    }

    /**
     * Inner class that reads the fragment's context, type, commentInput and lastMsgId directly;
     * one instance is created per view in onCreateView.
     */
    class MsgAdapter extends LoadMoreAdapter {
        private LayoutInflater inflater;
        private int layoutId;

        public MsgAdapter(int layoutId) {
            this.layoutId = layoutId;
            // context must already be set, which is why onCreateView assigns it before creating
            // the adapter.
            inflater = LayoutInflater.from(context);
        }

        @Override
        public void loadData() {
            // Load-more hook: with no rows yet it does nothing, so paging never starts from the
            // default cursor 0.
            if (adapter.getData().size() != 0) {
                requestMessages(lastMsgId);
            }
        }

        /**
         * Rejects content that is empty after trimming with a toast. Otherwise it posts content on
         * the message id, with commentId as the reply target; commentId 0 is sent as null.
         */
        private void sendReply(int msgId, int commentId, int userId, String content) {
            if (TextUtils.isEmpty(content.trim())) {
                AppUtil.showToast("输入不能为空", context);
                return;
            }

            ResponseListener listener = new ResponseListener() {
                @Override
                public void onSuccess(int method, Object result, Object param) {
                    JSONObject jsonObject = (JSONObject) result;
                    JSONObject data = jsonObject.optJSONObject("comment");
                    // Success needs status 0 and a "comment" object in the reply; anything else
                    // shows the network error dialog instead of the success toast.
                    if (jsonObject != null && jsonObject.optInt("status", -1) == 0 && data != null) {
                        Toast.makeText(context, "回复成功", Toast.LENGTH_SHORT).show();
                    } else {
                        AppUtil.showNetworkErrorDialog(context);
                    }
                }

                @Override
                public boolean onError(int method, Object error, Object result) {
                    return AppUtil.handleError(context, error);
                }
            };

            // Uses its own listener, so the fragment's onSuccess, with its task-id switch, never
            // sees this reply.
            ApiRequester.getInstance().postComment(
                    0,
                    listener, content, "" + msgId, commentId == 0 ? null : "" + commentId);
        }

        @Override
        public View getContentView(int position, View convertView, ViewGroup parent) {
            // Standard holder reuse: all thirteen lookups run once per inflated row and are cached
            // in the tag. findViewById yields null for any id the chosen layout lacks.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(layoutId, parent, false);
                holder.tvMessage = (TextView) convertView.findViewById(AppResources.IdRes.tv_message);
                holder.tvMessageNotice = (TextView) convertView.findViewById(AppResources.IdRes.tv_message_notice);
                holder.tvReturn = (TextView) convertView.findViewById(AppResources.IdRes.tv_return);
                holder.tvUserName = (TextView) convertView.findViewById(AppResources.IdRes.tv_user_name);
                holder.tvPublishTime = (TextView) convertView.findViewById(AppResources.IdRes.tv_publish_time);
                holder.ivHeader = (HeadPortraitView) convertView.findViewById(AppResources.IdRes.iv_header);
                holder.tvComment = (TextView) convertView.findViewById(AppResources.IdRes.tv_comment);
                holder.tvCommentItem = (TextView) convertView.findViewById(AppResources.IdRes.comment_commentitem);
                holder.tvTitle = (TextView) convertView.findViewById(AppResources.IdRes.tv_title);
                holder.tvTime = (TextView) convertView.findViewById(AppResources.IdRes.tv_time);
                holder.tvContent = (TextView) convertView.findViewById(AppResources.IdRes.tv_content);
                holder.tvMore = (TextView) convertView.findViewById(AppResources.IdRes.tv_more);
                holder.divider = convertView.findViewById(AppResources.IdRes.diver);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // getItem is cast directly, so every data item must be a LotteryResult2.
            final LotteryResult2 logentry = (LotteryResult2) getItem(position);

            if (type == 1) {//评论消息
                final LotteryResult2.ResultPeriod comment = logentry.getComment();
                // Comment rows render only when the comment and its user exist. Otherwise the
                // recycled row keeps its previous contents.
                if (comment != null && comment.getUser() != null) {
                    // The post text and reply button appear only for a post whose state is above
                    // 0; otherwise the notice view takes the message's place and the reply button
                    // is hidden.
                    if (logentry.getPost() != null && logentry.getPost().getState() > 0) {
                        holder.tvMessage.setText(logentry.getPost().getContent());
                        holder.tvMessageNotice.setVisibility(View.GONE);
                        holder.tvMessage.setVisibility(View.VISIBLE);
                        holder.tvReturn.setVisibility(View.VISIBLE);
                    } else {
                        holder.tvMessage.setVisibility(View.GONE);
                        holder.tvReturn.setVisibility(View.GONE);
                        holder.tvMessageNotice.setVisibility(View.VISIBLE);
                    }
                    // Captured as final so the reply prompt built later in the click handler can
                    // use it.
                    final String userName = comment.getUser().getName();
                    holder.ivHeader.setPortrait(comment.getUser().getIcon(), comment.getUser().getVTag() == 1);
                    holder.tvUserName.setText(comment.getUser().getName());
                    holder.ivHeader.setOnClickListener(new UserClickListener(
                            comment.getUser().getId(), comment.getUser().getIcon(), comment.getUser().getName()));
                    holder.tvUserName.setOnClickListener(new UserClickListener(
                            comment.getUser().getId(), comment.getUser().getIcon(), comment.getUser().getName()));
                    // Comment rows show the comment's publish time, while like and notice rows use
                    // the entry's create time.
                    holder.tvPublishTime.setText(DateUtil.formatRelative(comment.getPublishTime()));

                    holder.tvReturn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            commentInput.showEdit("回复:" + userName, new EditView.OnEnterClickListener() {
                                @Override
                                public void onEnterClick(View v, String replyContent) {
                                    // The reply targets the message id of the post, which exists
                                    // here because the reply button is shown only when
                                    // getPost().getState() > 0. The user id argument is passed in
                                    // but never used by sendReply.
                                    sendReply(logentry.getPost().getMsgId(), comment == null ? 0 : comment.getId(), comment == null ? 0 : comment.getUser().getId(), replyContent);
                                }
                            });
                        }
                    });


                    // Without a replyTo, only the reply line is shown: "name : content" with the
                    // name and the following space highlighted, e.g. name "Ann" gives length 3 + 1
                    // = 4, so "Ann " in "Ann : hi" is coloured.
                    if (comment.getReplyTo() == null) {
                        SpannableString commitSpannableString = new SpannableString(comment.getUser().getName() + " : " + comment.getContent());
                        highlightName(commitSpannableString, comment.getUser().getName().length() + 1);
                        holder.tvComment.setVisibility(View.GONE);
                        holder.tvCommentItem.setText(commitSpannableString);

                    } else {
                        // When a replyTo is present, the quoted original comment is shown above the
                        // reply line. Without one, that view is hidden.
                        SpannableString commentSpannableString = new SpannableString(
                                comment.getReplyTo().getUser().getName() + " : " + comment.getReplyTo().getContent());
                        highlightName(commentSpannableString, comment.getReplyTo().getUser().getName().length() + 1);
                        SpannableString commitSpannableString = new SpannableString(comment.getUser().getName() + " : " + comment.getContent());
                        highlightName(commitSpannableString, comment.getUser().getName().length() + 1);
                        holder.tvComment.setVisibility(View.VISIBLE);
                        holder.tvComment.setText(commentSpannableString);
                        holder.tvCommentItem.setText(commitSpannableString);
                    }

                }
            } else if (type == 2) {//赞消息
                // Like rows are bound only when a sender is present; a null sender leaves the
                // recycled row's old contents.
                final LotteryResult2.ResultTip sender = logentry.getSender();
                if (sender != null) {
                    if (logentry.getPost() != null && logentry.getPost().getState() > 0) {
                        holder.tvMessage.setText(logentry.getPost().getContent());
                        holder.tvMessageNotice.setVisibility(View.GONE);
                        holder.tvMessage.setVisibility(View.VISIBLE);
                    } else {
                        holder.tvMessage.setVisibility(View.GONE);
                        holder.tvMessageNotice.setVisibility(View.VISIBLE);
                    }
                    holder.ivHeader.setPortrait(sender.getIcon(), sender.getVTag() == 1);
                    holder.tvUserName.setText(sender.getName());
                    holder.tvPublishTime.setText(DateUtil.formatRelative(
                            logentry.getCreateTime()));
                    holder.tvUserName.setOnClickListener(new UserClickListener(
                            sender.getId(), sender.getIcon(), sender.getName()));
                    holder.ivHeader.setOnClickListener(new UserClickListener(
                            sender.getId(), sender.getIcon(), sender.getName()));
                }
            } else if (type == 3) {//通知
                // Notice rows always set title, time and content; the "more" link and divider
                // appear only for a non-empty url.
                holder.tvTitle.setText(logentry.getTitle());
                holder.tvTime.setText(DateUtil.formatRelative(
                        logentry.getCreateTime()));
                holder.tvContent.setText(logentry.getContent());

                if (!TextUtils.isEmpty(logentry.getUrl())) {
                    final String link = logentry.getUrl();
                    final String title = logentry.getContent();

                    holder.tvMore.setVisibility(View.VISIBLE);
                    holder.divider.setVisibility(View.VISIBLE);
                    holder.tvMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only links starting with "http" open the web view. Any other
                            // non-empty url shows "more" but does nothing when clicked.
                            if (link.startsWith("http")) {
                                // The notice content is used as the web page title.
                                FragmentSpec spec = WebviewFragment.buildSpec(link, title, true, true, false, true)
                                        .putBoolean("ksenfp_c0032_", true);
                                TabHostActivity.startWithFragmentSpec(getContext(), spec);
                            }
                        }
                    });
                } else {
                    holder.tvMore.setVisibility(View.GONE);
                    holder.divider.setVisibility(View.GONE);
                }
            }


            // The row listener is set again on every bind; notice rows (type 3) get none here.
            if (type == 1 || type == 2) {//跳转到帖子详情
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Re-reads the item by the position captured at bind time instead of using
                        // the bound entry.
                        LotteryResult2 logentry = (LotteryResult2) getItem(position);
                        // Only entries whose post state is above 0 open the post details.
                        if (logentry.getPost() != null && logentry.getPost().getState() > 0) {
                            Bundle bundle = new Bundle();
                            // The post's message id is passed as a string under "ik_msgid".
                            bundle.putString("ik_msgid", "" + logentry.getPost().getMsgId());
                            TabHostActivity.startWithFragment(context,
                                    CommunityParticularsFragment.class, bundle);
                        }
                    }
                });
            }


            return convertView;
        }

        /**
         * Checks the network first and shows the error dialog when offline. A logged-out user is
         * sent to login; otherwise the intent carrying the config is handed to
         * requireLoginForIntent.
         */
        private void openSpecialist(int expertId, String expertImage, String expertName) {
            if (!AppUtil.isNetworkAvailable(getActivity())) {
                AppUtil.showNetworkErrorDialog(getActivity());
                return;
            }
            if (!User.isLoggedIn()) {
                LoginActivity.startWithFragmentSpec(getActivity(), null);
            } else {
                Intent intent = new Intent(getActivity(), SpecialistActivity.class);
                intent.putExtra("config",
                        SpecialistActivity.createConfig("" + expertId, expertImage, expertName, 0));
                LoginManager.getInstance().requireLoginForIntent(getContext(), intent);
            }
        }

        /**
         * Colours the first len characters with a fixed blue; SPAN_EXCLUSIVE_EXCLUSIVE keeps text
         * inserted at either edge uncoloured.
         */
        private void highlightName(SpannableString ss, int len) {
            int color = Color.rgb(17, 117, 211);
            ForegroundColorSpan fcs = new ForegroundColorSpan(color);
            ss.setSpan(fcs, 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        /**
         * Holds the user's id, icon and name captured at bind time, so a click on a recycled row
         * opens the user bound last.
         */
        class UserClickListener implements View.OnClickListener {
            private int expertId;
            private String headUrl;
            private String nickname;

            public UserClickListener(int expertId, String headUrl, String nickname) {
                this.expertId = expertId;
                this.headUrl = headUrl;
                this.nickname = nickname;
            }

            @Override
            public void onClick(View v) {
                openSpecialist(expertId, headUrl, nickname);
            }
        }
    }

    /**
     * Static so it holds no reference to the fragment; one holder serves every layout, which is
     * why it has fields for comments, likes and notices.
     */
    static class ViewHolder {
        // 评论、点赞
        public TextView tvMessage;
        public TextView tvMessageNotice;
        public TextView tvReturn;
        public TextView tvUserName;
        public TextView tvPublishTime;
        public HeadPortraitView ivHeader;
        public TextView tvComment;
        public TextView tvCommentItem;
        // 通知
        public TextView tvTitle;
        public TextView tvTime;
        public TextView tvContent;
        public TextView tvMore;
        public View divider;
    }

    /**
     * Returns true for every error after stopping the spinner and updating the placeholder.
     */
    @Override
    public boolean onError(int method, Object error, Object param) {
        finishRefresh();
        updateEmptyView();
        return true;
    }

    /**
     * 同步消息数
     */
    public void syncMsgTip() {
        // Sends at most one mark-read request per armed state. On status 0 the returned "data"
        // count is subtracted from the stored "key_msg_tip" and clamped at 0, e.g. stored 5 with
        // data 8 gives -3, stored as 0.
        if (!tipSynced) {
            ApiRequester.getInstance().markAllMessagesRead(
                    0,
                    new ResponseListener() {
                        @Override
                        public void onSuccess(int method, Object result, Object param) {
                            if (((JSONObject) result).optInt("status") == 0) {
                                tipSynced = true;
                                int tip = PreferenceHelper.getInstance().getInt("key_msg_tip")
                                        - ((JSONObject) result).optInt("data");
                                if (tip <= 0) {
                                    tip = 0;
                                }
                                PreferenceHelper.getInstance().putInt("key_msg_tip", tip);
                            }
                        }

                        @Override
                        public boolean onError(int method, Object error, Object param) {
                            // Failures leave tipSynced false, so a later call tries again.
                            return false;
                        }
                    }
            );
        }

    }

    /**
     * Setting false allows syncMsgTip to send again; setting true suppresses it.
     */
    public void setTipSynced(boolean synced) {
        this.tipSynced = synced;
    }
}
