/*
 * A screen that plays issue videos for the lottery passed in the intent, above a paged
 * three-column grid of entries and a day, hour, minute and second countdown. Startup runs in a
 * fixed order: the presenter first loads the next issue, which onNextIssueLoaded puts at the head
 * of the shared videos list, and only then is list page 0 requested. Later pages come from the
 * grid's load-more callback. The presenter reports back through the OrderView methods, and the
 * video view reports fullscreen and playback events through VideoViewCallback. The head entry at
 * index 0 gets special handling both when it is selected and when the first page arrives.
 */
package com.pelmebex.common.fragment.video;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmebex.common.adapter.RunLotteryVideoAdapter;
import com.pelmebex.common.callback.ContentView;
import com.pelmebex.common.fragment.upload.OrderView;
import com.pelmebex.common.model.LiveVideo;
import com.pelmebex.common.presenter.VideoPlayPresenter;
import com.pelmebex.common.util.StringUtils;
import com.pelmebex.common.widget.UniversalMediaController;
import com.pelmebex.common.widget.UniversalVideoView;
import com.pelmebex.common.widget.UniversalVideoView.VideoViewCallback;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.R;
import com.pelmebex.core.base.ActivityBase;
import com.pelmebex.core.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class VideoActivity extends ActivityBase
        implements OrderView, VideoViewCallback {
    /**
     * Holds the activity itself so inner listeners can pass it to requestPlay, where this would
     * mean the listener.
     */
    private Context context = this;
    private ContentView presenter;

    private String lottery;
    /**
     * Index 0 holds the entry from onNextIssueLoaded until a first page whose head has the same
     * issue replaces the whole list.
     */
    private List<LiveVideo> videos;
    /**
     * The last requested page. It starts at 0 for the initial load and is pre-incremented on each
     * load-more, so the first scroll asks for page 1.
     */
    private int page = 0;
    private int pageSize = 20;
    private RunLotteryVideoAdapter adapter;

    private XRecyclerView recyclerView;

    private UniversalVideoView videoView;
    private UniversalMediaController mediaController;
    private FrameLayout videoLayout;
    /**
     * Portrait height of the video container, computed in adjustVideoSize and restored when
     * leaving fullscreen.
     */
    private int videoHeight;
    private int savedPosition;
    /**
     * Last state reported through onFullscreenChanged, read by onBackPressed.
     */
    private boolean fullscreen;

    private LinearLayout noVideoLayout;

    private TextView dayView;
    private TextView hourView;
    private TextView minuteView;
    private TextView secondView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        setTitleVisible();
        setTitleText("开奖直播");
        setEnableGesture(false);

        // Passed unchanged to every presenter request.
        lottery = getIntent().getStringExtra("lottery");
        presenter = new VideoPlayPresenter();
        // Attached before any load call and paired with detachView in onDestroy.
        presenter.attachView(this);
        videos = new ArrayList<>();

        // Views must be bound first, because setupPlayer uses videoView, mediaController and
        // videoLayout.
        initViews();
        setupPlayer();

        presenter.loadNextIssue(lottery);
    }

    private void initViews() {
        videoView = (UniversalVideoView) findViewById(R.id.videoView);
        mediaController = (UniversalMediaController) findViewById(R.id.media_controller);
        videoLayout = (FrameLayout) findViewById(R.id.video_layout);
        recyclerView = (XRecyclerView) findViewById(R.id.xrecycle_list);
        noVideoLayout = (LinearLayout) findViewById(R.id.ll_no_video);

        dayView = (TextView) findViewById(R.id.tv_day);
        hourView = (TextView) findViewById(R.id.tv_hour);
        minuteView = (TextView) findViewById(R.id.tv_minute);
        secondView = (TextView) findViewById(R.id.tv_second);

        adapter = new RunLotteryVideoAdapter(this, videos);
        recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));

        int spacing = getResources().getDimensionPixelSize(R.dimen.recycle_margin);
        recyclerView.addItemDecoration(new GridSpacingDecoration(spacing));
        recyclerView.setPullRefreshEnabled(false);
        // Pull-to-refresh is off and only load-more paging is used, so the onRefresh below has
        // nothing to do.
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingMoreProgressStyle(-1);
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                presenter.loadVideos(lottery, ++page, pageSize);
            }
        });

        adapter.setOnVideoSelectListener(new RunLotteryVideoAdapter.OnVideoSelectListener() {
            @Override
            public void onVideoSelected(LiveVideo video, int position) {
                // Playback stops before any branch runs, so the empty-URL branch leaves the player
                // idle.
                videoView.stopPlayback();
                // Position 0 is the next-issue head entry. With no URL, the player is hidden in
                // favour of the no-video layout. A live entry first fetches its issue video, which
                // is answered in onIssueVideoLoaded. Any other entry is handed straight to the
                // presenter.
                if (position == 0) {
                    if (TextUtils.isEmpty(video.getUrl())) {
                        videoLayout.setVisibility(View.GONE);
                        noVideoLayout.setVisibility(View.VISIBLE);
                    } else if (video.getLive()) {
                        presenter.loadIssueVideo(lottery, video.getIssue());
                    } else {
                        presenter.requestPlay(video, context);
                    }
                } else {
                    presenter.requestPlay(video, context);
                }
            }
        });
    }

    private void setupPlayer() {
        // Locked to portrait; fullscreen is done by resizing the container in onFullscreenChanged,
        // not by rotating.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        videoView.setMediaController(mediaController);
        adjustVideoSize();
        videoView.setVideoViewCallback(this);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
            }
        });
    }


    // Adds left spacing to every item except the first one.
    public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public GridSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View itemView, RecyclerView parent, RecyclerView.State state) {
            // The adapter position is checked, not the column, so in the three-column grid only
            // the very first item lacks left spacing; items that start later rows still get it.
            int position = parent.getChildAdapterPosition(itemView);
            if (position != 0) {
                outRect.left = spacing;
            }
        }
    }

    @Override
    public void onNextIssueLoaded(LiveVideo item) {
        // The list is empty after onCreate, so this entry lands at index 0. The first page is
        // requested only after it exists, because showVideos reads index 0.
        videos.add(item);
        presenter.loadVideos(lottery, page, pageSize);
    }

    @Override
    public void onIssueVideoLoaded(LiveVideo item) {
        hideProgressDialog();
        // Index 0 is replaced, which assumes onNextIssueLoaded already put an entry at the head of
        // the list.
        videos.set(0, item);
        // The refreshed entry, not the tapped one, is handed to the presenter.
        presenter.requestPlay(item, context);
    }

    @Override
    public void onIssueVideoFailed() {
        hideProgressDialog();
        AppUtil.showToast("视频获取失败", this);
    }

    @Override
    public void showProgress() {
        showProgressDialog();
    }

    @Override
    public void showCountdown(String day, String hour, String minute, String second) {
        dayView.setText(day);
        hourView.setText(hour);
        minuteView.setText(minute);
        secondView.setText(second);
    }

    @Override
    public void playVideo(LiveVideo item) {
        videoLayout.setVisibility(View.VISIBLE);
        noVideoLayout.setVisibility(View.GONE);
        videoView.setVideoPath(item.getUrl());
        // The title is the issue wrapped in a fixed prefix and suffix; for example, issue 1001
        // gives 第1001期.
        mediaController.setTitle(StringUtils.concat("第", item.getIssue(), "期"));
        videoView.startPlayback();
    }

    @Override
    public void showVideoPaused(LiveVideo item) {
        videoLayout.setVisibility(View.VISIBLE);
        noVideoLayout.setVisibility(View.GONE);
        mediaController.setTitle(StringUtils.concat("第", item.getIssue(), "期"));
        // Shows the container and title but pauses instead of starting, and sets no new path.
        videoView.pausePlayback();
    }

    @Override
    public void showVideos(List<LiveVideo> items) {
        hideProgressDialog();
        // Ends the load-more spinner before the new page is merged.
        recyclerView.loadMoreComplete();
        // When the page's first issue matches the current head, the list is cleared first so that
        // issue is not listed twice. For example, head 1001 and a page starting 1001, 1000 leaves
        // just the page. This needs videos to hold at least the head entry, since get(0) runs
        // whenever items is non-empty.
        if (items != null && items.size() != 0 && videos.get(0).getIssue().equals(items.get(0).getIssue())) {
            videos.clear();
        }
        videos.addAll(items);
        adapter.notifyDataSetChanged();
        // Autoplay happens only on the first page and only when the head has a URL; later pages
        // never restart playback.
        if(page == 0 && !TextUtils.isEmpty(videos.get(0).getUrl())) {
            presenter.requestPlay(videos.get(0), context);
        }
    }

    @Override
    public void onVideoListFailed() {
        hideProgressDialog();
        AppUtil.showToast("视频获取失败", this);
    }

    @Override
    public void onNoMoreVideos() {
        // Marks the grid as having no further pages.
        recyclerView.setNoMore(true);
    }

    private void adjustVideoSize() {
        // Posted to the view's queue, so the measuring and resizing run after onCreate has
        // returned.
        videoLayout.post(new Runnable() {
            @Override
            public void run() {
                final DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                // Scales the width by the screen's width-to-height ratio. A 1080x1920 portrait
                // screen gives 1080/1920*1080 = 607.5, which is cast to 607 pixels.
                videoHeight = (int) ((metrics.widthPixels / (float) metrics.heightPixels) * metrics.widthPixels);
                final LinearLayout.LayoutParams videoLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, videoHeight);
                videoLayout.setLayoutParams(videoLayoutParams);
                videoView.requestFocus();
            }
        });
    }

    /*
     * Fullscreen doesn't finish this Activity; it only resizes the video container
     * and hides or shows the title bar.
     */
    @Override
    public void onFullscreenChanged(boolean fullscreen) {
        this.fullscreen = fullscreen;
        if (fullscreen) {
            // Reuses the existing params object, so other layout attributes stay as they were set.
            final ViewGroup.LayoutParams layoutParams = videoLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            videoLayout.setLayoutParams(layoutParams);

            setTitleGone();
        } else {
            final ViewGroup.LayoutParams layoutParams = videoLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Falls back to videoHeight, which is still 0 if the posted adjustVideoSize has not
            // run yet.
            layoutParams.height = videoHeight;
            videoLayout.setLayoutParams(layoutParams);

            setTitleVisible();
        }
    }

    @Override
    public void onStop(MediaPlayer mediaPlayer) {
        // The position is saved only while playing; a stop during a pause keeps the earlier value.
        if (videoView != null && videoView.isPlaying()) {
            savedPosition = videoView.getCurrentPosition();
        }
    }

    @Override
    public void onStart(MediaPlayer mediaPlayer) {
    }

    @Override
    public void onBufferingStart(MediaPlayer mediaPlayer) {
    }

    @Override
    public void onBufferingEnd(MediaPlayer mediaPlayer) {
    }

    @Override
    public void onBackPressed() {
        // Back while fullscreen asks the video view to leave fullscreen instead of closing the
        // screen.
        if (fullscreen) {
            videoView.setFullscreen(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }
}
