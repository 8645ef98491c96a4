package com.pelmebex.core.base;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.pelmebex.kotlin.broadcast.HomeKeyBroadcastReceiver;

/**
 * Watches the Home key through {@link HomeKeyBroadcastReceiver} (the close-system-dialogs broadcast)
 * and tells the listener.
 */
public class HomeWatcher {

    private Context mContext;
    private IntentFilter mFilter;
    private HomeKeyBroadcastReceiver mReceiver;
    private boolean watching;

    public interface HomePressListener {
        void onHomePressed();

        void onHomeLongPressed();
    }

    public HomeWatcher(Context context) {
        mContext = context;
        mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    public void setOnHomePressedListener(final HomePressListener listener) {
        mReceiver = new HomeKeyBroadcastReceiver();
        mReceiver.setListener(new HomeKeyBroadcastReceiver.OnHomeKeyListener() {
            @Override
            public void onHomeKey() {
                listener.onHomePressed();
            }
        });
    }

    public void startWatch() {
        if (mReceiver != null && !watching) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // The broadcast comes from the system only.
                mContext.registerReceiver(mReceiver, mFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mContext.registerReceiver(mReceiver, mFilter);
            }
            watching = true;
        }
    }

    public void stopWatch() {
        if (mReceiver != null && watching) {
            mContext.unregisterReceiver(mReceiver);
            watching = false;
        }
    }
}
