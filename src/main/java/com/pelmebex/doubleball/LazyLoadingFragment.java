/*
 * Calls lazyLoad(true) when the fragment becomes visible while a view is in place, and calls
 * lazyLoad(false) when it is hidden after a load. Two flags carry this state; onCreate resets
 * them, and onDestroyView resets them and drops the view.
 */
package com.pelmebex.doubleball;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * @Description 懒加载fragment, 如果需要在加载时操作, 重写 lazyLoad() 方法
 */
public class LazyLoadingFragment extends Fragment {

    protected View contentView;

    /**
     * Becomes true once a visibility callback has been handled while contentView was set, so
     * onViewCreated then skips its own load.
     */
    private boolean isViewPrepared; //标记View初始化后是否已收到可见性回调
    private boolean isDataLoaded; //标记数据是否加载完毕

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This class only ever clears contentView, so hint callbacks are ignored until it is
        // assigned elsewhere.
        if (this.contentView == null) return; //fragment的onCreateView还未调用

        isViewPrepared = true;

        if (isVisibleToUser) {
            lazyLoad(true);
            isDataLoaded = true;
        } else {
            // An unload is reported only after a matching load, so lazyLoad(false) never arrives
            // without a preceding lazyLoad(true).
            if (isDataLoaded) {
                lazyLoad(false);
                isDataLoaded = false;
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resetState();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Handles a fragment that was already visible before its view existed, where no hint
        // callback triggered the load.
        if (!isViewPrepared && getUserVisibleHint()) {
            lazyLoad(true);
            isDataLoaded = true;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.contentView = null;
        resetState();
    }

    protected void lazyLoad(boolean isVisibale) {
    }


    private void resetState() {
        isViewPrepared = false;
        isDataLoaded = false;
    }
}
