package com.pelmebex.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Controls over a UniversalVideoView: a title bar and a bottom bar with play/pause and fullscreen;
 * tapping the video toggles them.
 */
public class UniversalMediaController extends FrameLayout {

    private final TextView titleView;
    private final TextView playButton;
    private final TextView fullscreenButton;
    private final LinearLayout bottomBar;
    private UniversalVideoView videoView;

    public UniversalMediaController(Context context) {
        this(context, null);
    }

    public UniversalMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setBackgroundColor(0x66000000);
        titleView.setPadding(16, 8, 16, 8);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        bottomBar = new LinearLayout(context);
        bottomBar.setBackgroundColor(0x66000000);
        bottomBar.setGravity(Gravity.CENTER_VERTICAL);
        playButton = new TextView(context);
        playButton.setTextColor(Color.WHITE);
        playButton.setPadding(16, 8, 16, 8);
        bottomBar.addView(playButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        fullscreenButton = new TextView(context);
        fullscreenButton.setTextColor(Color.WHITE);
        fullscreenButton.setPadding(16, 8, 16, 8);
        bottomBar.addView(fullscreenButton);
        addView(bottomBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        showStoppedState();
        showFullscreenState(false);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView == null) {
                    return;
                }
                if (videoView.isPlaying()) {
                    videoView.pausePlayback();
                } else {
                    videoView.startPlayback();
                }
            }
        });
        fullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView != null) {
                    videoView.setFullscreen(!videoView.isFullscreen());
                }
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int visibility = bottomBar.getVisibility() == VISIBLE ? GONE : VISIBLE;
                bottomBar.setVisibility(visibility);
                titleView.setVisibility(visibility);
            }
        });
    }

    void setVideoView(UniversalVideoView videoView) {
        this.videoView = videoView;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /** Hides the title and control bars. */
    public void hide() {
        bottomBar.setVisibility(GONE);
        titleView.setVisibility(GONE);
    }

    public void showPlayingState() {
        playButton.setText("暂停");
    }

    public void showStoppedState() {
        playButton.setText("播放");
    }

    void showFullscreenState(boolean fullscreen) {
        fullscreenButton.setText(fullscreen ? "退出全屏" : "全屏");
    }
}
