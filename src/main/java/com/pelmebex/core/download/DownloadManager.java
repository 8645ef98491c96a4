/*
 * Holds download tasks in a map and runs them on a fixed thread pool, keyed by each task's key. A
 * task added through addTask or submit is recorded in the map, set to waiting and handed to the
 * pool. When the task ends in error or completion it calls back removeFinishedTask, so a later add
 * with the same key starts afresh. nextId hands out increasing integers, which tasks use as
 * notification ids. A separate table maps short store labels to application package names.
 */
package com.pelmebex.core.download;

import com.pelmebex.core.util.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager {

    /**
     * Created on the first getInstance call and shared afterwards.
     */
    private static DownloadManager instance = null;
    /**
     * Source for nextId; starts at 0 and rises by one per call under the instance lock.
     */
    private int taskCounter = 0;
    private ExecutorService executor = null;
    private Map<String, DownloadTask> tasks = null;



    /**
     * Filled once in the constructor and only read afterwards.
     */
    private final HashMap<String, String> marketPackages;

    private DownloadManager(){
        initialize();

        marketPackages = new HashMap<>();
        marketPackages.put("baidu", "com.baidu.appsearch");
        marketPackages.put("sougou", "com.sougou.appmall");
        marketPackages.put("xiaomi", "com.xiaomi.market");
        marketPackages.put("anzhi", "cn.goapk.market");
        marketPackages.put("wandoujia", "com.wandoujia.phoenix2");
        marketPackages.put("tencent", "com.tencent.android.qqdownloader");
        marketPackages.put("appchina", "com.yingyonghui.market");
        marketPackages.put("mumayi", "com.mumayi.market.ui");
        marketPackages.put("lianxiang", "com.lenovo.leos.appstore");
        marketPackages.put("c360", "com.qihoo.appstore");
        marketPackages.put("jifeng", "com.mappn.gfan");
        marketPackages.put("huawei", "com.huawei.appmarket");
        marketPackages.put("zhongxing", "zte.com.market");
        marketPackages.put("oppo", "com.oppo.market");
        marketPackages.put("jili", "com.gionee.aora.market");
        marketPackages.put("vivo", "com.bbk.appstore");
        marketPackages.put("yingyonghui", "com.tencent.qqpimsecure");
        marketPackages.put("uc", "com.uc.appstore");
        marketPackages.put("leshi", "com.letv.tvos.appstore");
    }

    /**
     * Returns an empty string, never null, when the label is unknown or null; HashMap accepts a
     * null lookup key.
     */
    public String getMarketPackage(String mark){
        String packageName = marketPackages.get(mark);
        return packageName==null?"":packageName;
    }

    private void initialize() {
        // Pool size is twice the processor count plus one, so 4 cores give 9 threads; further
        // tasks wait in the executor's queue.
        executor = Executors.newFixedThreadPool(Runtime.getRuntime()
                .availableProcessors() * 2 + 1);
        tasks = new HashMap<String, DownloadTask>();
    }

    public static DownloadManager getInstance() {

        // The check is repeated inside the lock so that two threads racing on first access build
        // only one manager.
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null)
                    instance = new DownloadManager();
            }
        }

        return instance;
    }

    /**
     * 添加任务
     */
    public boolean addTask(DownloadTask job, DownloadListener2 listener) {
        // A task with the same key that is not cancelled counts as present: nothing is submitted
        // and true is returned, so true means "not started". A cancelled entry is replaced.
        DownloadTask exsitedJob = tasks.get(job.getKey());
        if (exsitedJob != null && exsitedJob.getState() != DownloadTask.STATE_CANCEL) {
            LogUtils.debug("DownloadManager", "task already exists！");
            return true;
        }

        // Gives the task the reference it needs to remove itself from the map when it ends.
        job.setManager(this);
        tasks.put(job.getKey(), job);

        // Overwrites any earlier state, so a stop set before adding is lost; run() skips work only
        // if stop is set after this, before a pool thread picks the task up.
        job.setState(DownloadTask.STATE_WAITING);

        // The listener is attached before submission so it receives every event, starting with
        // onPrepare.
        if (listener != null)
            job.addListener(listener);

        executor.submit(job);

        // False means the task was newly recorded and queued.
        return false;
    }

    /**
     * Same as addTask with no extra listener; the return value has the same meaning.
     */
    public boolean submit(DownloadTask job) {
        return addTask(job, null);
    }

    /**
     * Called by the task from its pool thread. Only finished or errored tasks leave the map;
     * stopped ones stay, so re-adding a stopped key returns true and does not run again.
     */
    public synchronized void removeFinishedTask(DownloadTask job) {
        String key = job.getKey();
        if (job.getState() == DownloadTask.STATE_FINISHED) {
            tasks.remove(key);
        } else if (job.getState() == DownloadTask.STATE_ERROR) {
            tasks.remove(key);
        }
    }

    /**
     * Returns 0, 1, 2, ... in call order; synchronized so concurrent callers never receive the
     * same value.
     */
    public synchronized int nextId() {
        return taskCounter++;
    }
}
