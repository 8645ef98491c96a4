package com.pelmebex.common.callback;

import android.content.Context;

import com.pelmebex.common.fragment.upload.OrderView;
import com.pelmebex.common.model.LiveVideo;
import com.pelmebex.presenter.Presenter;

/**
 * Presenter bound to an OrderView that loads the next issue, pages of videos and an issue's
 * video, and plays a video.
 */
public interface ContentView extends Presenter<OrderView> {
    public void loadNextIssue(String lotteryKey);

    public void requestPlay(LiveVideo video, Context context);

    public void loadVideos(String lotteryKey, int page, int pageSize);

    public void loadIssueVideo(String lotteryKey, String issue);
}
