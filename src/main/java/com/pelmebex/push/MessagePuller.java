/*
 * Polls a pull URL on a dedicated thread until the server says to stop, errors pile up, or a
 * response carries a message. start() spawns the thread that runs pullLoop through run(), and
 * stop() clears the running flag and interrupts that thread from outside. The "wait" field of each
 * JSON response picks the branch: a positive value sleeps that many seconds and polls again, -1
 * ends the loop, and 0 carries a message. Results go back through the Handler: what 1 carries the
 * parsed push paired with the context, and what 2 carries the expected key when the loop ends.
 */
package com.pelmebex.push;

import android.content.Context;
import android.os.Handler;
import android.util.Pair;

import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.LogUtils;
import com.pelmebex.push.message.PullMessage;
import com.pelmebex.push.message.PushMessageBase;

import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

public class MessagePuller implements Runnable {

    /**
     * The loop checks this on each pass; stop(), a wait of -1 or too many errors clear it.
     */
    private boolean running = true;
    private PullMessage pullMessage;
    private Context context;
    private Handler handler;
    private Thread thread;
    private int pullCount = 0;
    /**
     * Holds the duration in milliseconds of the latest fetch, set only after the HTTP call
     * returns.
     */
    private long lastRequestTime = 0;
    /**
     * This is never reset, so it counts failures over the whole run, not consecutive ones.
     */
    private int errorCount = 0;
    private String label;

    public MessagePuller(PullMessage pullMessage, Context context, Handler handler) {
        this.label = pullMessage.expectedKey;
        this.pullMessage = pullMessage;
        this.context = context;
        this.handler = handler;
    }

    public void stop() {
        if (thread != null) {
            LogUtils.debug("puller", label + ": Stop message puller");
            running = false;
            // Interrupting wakes a pending sleep early; the exception is swallowed and the loop
            // then sees running as false.
            thread.interrupt();
            thread = null;
        }
    }

    public void start() {
        LogUtils.debug("puller", label + ": Puller starting");
        thread = new Thread(this);
        thread.start();
    }

    private void pullLoop() {
        int wait;
        String pullUrl = pullMessage.url2;
        String expectedValue = pullMessage.expectedKey;
        String s;
        String messageKey;
        long start;
        while (running) {
            try {
                start = System.currentTimeMillis();
                s = AppUtil.httpGetText(pullUrl);
                lastRequestTime = System.currentTimeMillis() - start;
                pullCount++;
                JSONObject jsonObject = new JSONObject(s);
                wait = jsonObject.optInt("wait", 0);
                if (wait > 0) {
                    LogUtils.debug("puller", label + ": Sleeping " + wait);
                    try {
                        // Converts seconds to milliseconds, so a wait of 5 sleeps 5000 ms.
                        Thread.sleep(wait * 1000);
                    } catch (InterruptedException ignored) {
                    }
                } else if (wait == -1) {
                    LogUtils.debug("puller", label + ": Puller stopping");
                    running = false;
                } else if (wait == 0) {
                    messageKey = jsonObject.optString("mkey");
                    // On a mismatched key nothing is posted, but the method still returns below.
                    if (!expectedValue.equals(messageKey)) {
                        LogUtils.debug("puller", label + ": Error, got different message key");
                    } else {
                        LogUtils.debug("puller", label + ": Got message with key " + messageKey);
                        PushMessageBase push = PushCenter.parseMessage(s);
                        push.extraData = "pull";
                        handler.obtainMessage(1, new Pair<PushMessageBase, Context>(push, context)).sendToTarget();
                    }
                    // A response carrying a message key ends the pulling
                    return;
                }
            } catch (Throwable e) {
                e.printStackTrace();
                errorCount++;
                // Errors 1 through 10 each back off for 10 seconds, and the 11th ends the loop.
                if (errorCount > 10) {
                    LogUtils.debug("puller", label + ": Too much error, I'm quitting");
                    running = false;
                } else {
                    LogUtils.debug("puller", label + ": Error, I'm going to wait " + TimeUnit.SECONDS
                            .toMillis(10));
                    try {
                        Thread.sleep(TimeUnit.SECONDS.toMillis(10));
                    } catch (InterruptedException ignored) {
                    }
                }
            }
        }
        LogUtils.debug("puller", label + ": Puller stopped");
        // Reached after a -1 wait, too many errors or stop(); a wait of 0 returns earlier, so this
        // is not sent then.
        handler.obtainMessage(2, expectedValue).sendToTarget();
    }

    @Override
    public void run() {
        try {
            // The catch keeps any throwable from escaping the worker thread.
            pullLoop();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
