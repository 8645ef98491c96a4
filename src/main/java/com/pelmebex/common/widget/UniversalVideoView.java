package com.pelmebex.common.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView that reports start, stop, buffering and fullscreen changes to a callback and drives
 * a UniversalMediaController.
 */
public class UniversalVideoView extends VideoView {

    /** Playback events of the video view. */
    public interface VideoViewCallback {
        void onFullscreenChanged(boolean fullscreen);

        void onBufferingStart(MediaPlayer mediaPlayer);

        void onBufferingEnd(MediaPlayer mediaPlayer);

        void onStart(MediaPlayer mediaPlayer);

        void onStop(MediaPlayer mediaPlayer);
    }

    private VideoViewCallback callback;
    private UniversalMediaController mediaController;
    private MediaPlayer mediaPlayer;
    private MediaPlayer.OnCompletionListener completionListener;
    private boolean fullscreen;

    public UniversalVideoView(Context context) {
        this(context, null);
    }

    public UniversalVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer = mp;
                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        if (callback != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                            callback.onBufferingStart(mp);
                        } else if (callback != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                            callback.onBufferingEnd(mp);
                        }
                        return false;
                    }
                });
            }
        });
        super.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (callback != null) {
                    callback.onStop(mp);
                }
                if (completionListener != null) {
                    completionListener.onCompletion(mp);
                }
            }
        });
    }

    public void setVideoViewCallback(VideoViewCallback callback) {
        this.callback = callback;
    }

    public void setMediaController(UniversalMediaController controller) {
        mediaController = controller;
        if (controller != null) {
            controller.setVideoView(this);
        }
    }

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    public void startPlayback() {
        start();
        if (callback != null) {
            callback.onStart(mediaPlayer);
        }
    }

    public void pausePlayback() {
        pause();
        if (callback != null) {
            callback.onStop(mediaPlayer);
        }
    }

    @Override
    public void stopPlayback() {
        super.stopPlayback();
        if (callback != null) {
            callback.onStop(mediaPlayer);
        }
        mediaPlayer = null;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public void setFullscreen(boolean fullscreen) {
        if (this.fullscreen == fullscreen) {
            return;
        }
        this.fullscreen = fullscreen;
        if (mediaController != null) {
            mediaController.showFullscreenState(fullscreen);
        }
        if (callback != null) {
            callback.onFullscreenChanged(fullscreen);
        }
    }
}
