package com.pelmebex.common.model.callback;

import com.pelmebex.common.model.LiveVideo;

import java.util.List;

public interface DataCallback {
    interface ListCallback2 {
        void onFailure() ;
        void onItems(List<LiveVideo> list) ;
    }
    interface SingleCallback {
        void onFailure() ;
        void onSingle(LiveVideo liveVideo) ;
    }
    interface ItemCallback {
        void onFailure() ;
        void onItem(LiveVideo liveVideo) ;
    }

    void loadVideo(ItemCallback callback, String lotteryKey, String issue);
    /**
     * Requests one page of videos for the lottery; page and page size come from the caller.
     */
    void loadVideos(ListCallback2 callback, String lotteryKey, int page, int pageSize);
    void loadNextIssueCountdown(SingleCallback callback);

}
