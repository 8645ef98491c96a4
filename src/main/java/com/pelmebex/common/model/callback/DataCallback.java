package com.pelmebex.common.model.callback;

import com.pelmebex.common.model.LiveVideo;

import java.util.List;

public interface DataCallback {
    interface ListCallback2 {
        void onStart() ;
        void onItems(List<LiveVideo> list) ;
    }
    interface SingleCallback {
        void onStart() ;
        void onSingle(LiveVideo liveVideo) ;
    }
    interface ItemCallback {
        void onStart() ;
        void onItem(LiveVideo liveVideo) ;
    }

    void onSelect(ItemCallback callback, String name, String key);
    /**
     * Requests one page for the key; page and total come from the caller.
     */
    void onPage(ListCallback2 callback, String key, int page, int total);
    void onAction(SingleCallback callback);

}
