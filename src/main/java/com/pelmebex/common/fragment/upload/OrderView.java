package com.pelmebex.common.fragment.upload;

import com.pelmebex.common.model.LiveVideo;

import java.util.List;

/**
 * Callbacks for the live draw video screen: a page of videos and the end of the list, the next
 * issue and its countdown, the issue's video or its failure, and playing or pausing a video.
 */
public interface OrderView {
    void onVideoListFailed();

    void onNextIssueLoaded(LiveVideo video);

    void showCountdown(String days, String hours, String minutes, String seconds);

    void showVideos(List<LiveVideo> videos);

    void onNoMoreVideos();

    void onIssueVideoLoaded(LiveVideo video);

    void onIssueVideoFailed();

    void playVideo(LiveVideo video);

    void showProgress();

    void showVideoPaused(LiveVideo video);
}
