/*
 * Downloads one URL over HTTP into a directory, writing first to a temporary file with an "_xz"
 * suffix and renaming it to the final name once the read loop ends. run() moves the task through
 * the waiting, connecting and downloading states and notifies every registered listener at each
 * step. After the streams are closed, it picks the outcome from the state and the byte counts. A
 * caller can end the loop early by setting STATE_CANCEL or STATE_STOP through setState. The URL,
 * directory, file name and manager must be set before run.
 */
package com.pelmebex.core.download;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载的任务
 */
public class DownloadTask implements Runnable {

    /**
     * State codes held in state. A normal run goes CREATE, WAITING, CONNECTTING, DOWNLOADING, then
     * FINISHED, or ends in ERROR, CANCEL or STOP.
     */
    public static final int STATE_CREATE = -1;
    public static final int STATE_WAITING = 0;
    public static final int STATE_CONNECTTING = 1;
    public static final int STATE_DOWNLOADING = 2;
    public static final int STATE_CANCEL = 3;
    public static final int STATE_ERROR = 4;
    public static final int STATE_FINISHED = 5;
    public static final int STATE_STOP = 6;


    private DownloadManager manager;
    private int state = STATE_CREATE;
    private String url;

    private long totalSize;
    private long downloadedBytes;

    /**
     * Listeners are called in the order they were added, on whichever thread runs run().
     */
    private List<DownloadListener2> listeners = new ArrayList<>();

    /**
     * Always equal to url, because setUrl assigns both; equals compares tasks by it.
     */
    private String key;

    private String dir = "",
            fileName = "";


    // 下载分割大小
    private final static int STEP = 5 * 1024;

    @Override
    public void run() {
        // A task stopped before it starts returns without firing any event.
        if (state == STATE_STOP) {
            return;
        }
        state = STATE_WAITING;
        fireOnPrepare();

        InputStream inputStream = null;
        BufferedInputStream bufferedInputStream = null;
        FileOutputStream fos = null;
        // For example, fileName "a.apk" writes to "a.apk_xz" in dir.
        File tmpFile = new File(dir, fileName + "_xz");

        state = STATE_CONNECTTING;
        fireOnConnect();

        HttpURLConnection connection = null;

        try {
            URL url = new URL(this.url);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(10000);
            connection.connect();

            // Any status other than 200 leaves inputStream null, so no file is opened or written.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                inputStream = null;
            } else {
                inputStream = connection.getInputStream();
            }
            if (inputStream != null) {
                state = STATE_DOWNLOADING;
                // getContentLength gives -1 when the server sends no length.
                totalSize = connection.getContentLength();

                // With 1,000,000 bytes the step is 10,000, so progress fires about every two 5 KB
                // chunks. With -1 the step is 0, so progress fires after every chunk.
                long progressStep = totalSize / 100;
                // 将新的文件保存到SD卡中
                bufferedInputStream = new BufferedInputStream(inputStream);
                fos = new FileOutputStream(tmpFile);
                byte[] buffer = new byte[STEP];
                int len;
                int currentBytes = 0;
                // The state is checked before each chunk, so a stop or cancel takes effect after
                // the current write.
                while ((len = bufferedInputStream.read(buffer)) > 0
                        && state != STATE_CANCEL && state != STATE_STOP) {
                    fos.write(buffer, 0, len);
                    downloadedBytes += len;
                    currentBytes += len;
                    if (currentBytes >= progressStep) {
                        currentBytes = 0;
                        fireOnProgress();
                    }
                }
                // Reports the bytes counted since the last progress event.
                fireOnProgress();
                tmpFile.renameTo(new File(dir, fileName));
            }
        } catch (Exception e) {
            // Any failure, such as a malformed URL or an I/O error, marks the task as errored.
            e.printStackTrace();
            state = STATE_ERROR;
        } finally {
            // Each stream is closed in its own try, so one failed close does not skip the others.
            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        // Finished when the byte count matches the content length, or when the length is unknown
        // (-1) and the loop ended with the state still DOWNLOADING.
        if (state != STATE_ERROR && (totalSize == downloadedBytes
                || (totalSize < 0 && state == STATE_DOWNLOADING))) {
            state = STATE_FINISHED;
        }

        // A task left in CONNECTTING or DOWNLOADING fires no final event.
        switch (state) {
            case STATE_CANCEL:
                File file = new File(dir, fileName);
                if (file.exists()) {
                    file.delete();
                }
                fireOnDelete();
                break;
            case STATE_ERROR:
                // remove from manager
                manager.removeFinishedTask(this);
                fireOnError();
                break;
            case STATE_FINISHED:
                // remove from manager
                manager.removeFinishedTask(this);
                fireOnComplete();
                break;
            case STATE_STOP:
                fireOnStop();
                break;
        }
    }

    /**
     * Checks only the final file name, not the temporary "_xz" file.
     */
    public boolean isDownloaded() {
        File file = getFile();
        return file.exists();
    }

    public File getFile() {
        return new File(dir, fileName);
    }

    /**
     * Setting STATE_CANCEL or STATE_STOP during run() ends the read loop at the next chunk.
     */
    public void setState(int state) {
        this.state = state;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setUrl(String url) {
        this.url = url;
        this.key = url;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    /**
     * The int state is widened to long.
     */
    public long getState() {
        return state;
    }

    public String getFileName() {
        return fileName;
    }

    public String getKey() {
        return key;
    }

    public String getDir() {
        return dir;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public long getProgress() {
        // Whole-number percentage. For example, 2,500 of 10,000 bytes gives 25, and a size of 0
        // gives 0.
        return (totalSize != 0) ? downloadedBytes * 100 / totalSize : 0L;
    }

    public void setManager(DownloadManager manager) {
        this.manager = manager;
    }

    private void fireOnPrepare() {
        for (DownloadListener2 listener : listeners) {
            listener.onPrepare(this);
        }
    }

    private void fireOnConnect() {
        for (DownloadListener2 listener : listeners) {
            listener.onConnect(this);
        }
    }

    private void fireOnProgress() {
        for (DownloadListener2 listener : listeners) {
            listener.onProgress(this);
        }
    }


    private void fireOnComplete() {
        for (DownloadListener2 listener : listeners) {
            listener.onComplete(this);
        }
    }

    private void fireOnStop() {
        for (DownloadListener2 listener : listeners) {
            listener.onStop(this);
        }
    }

    private void fireOnDelete() {
        for (DownloadListener2 listener : listeners) {
            listener.onDelete(this);
        }
    }

    private void fireOnError() {
        for (DownloadListener2 listener : listeners) {
            listener.onError(this);
        }
    }

    public void addListener(DownloadListener2 listener) {
        this.listeners.add(listener);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DownloadTask that = (DownloadTask) o;

        // When key is set, it alone decides equality. Otherwise, both keys must be null and the
        // urls must match.
        if(key != null){
            return key.equals(that.key);
        }

        return !(that.key != null || (url != null ? !url.equals(that.url) : that.url != null));

    }

    @Override
    public int hashCode() {
        // A constant is consistent with equals for any key, but it puts every task in the same
        // hash bucket.
        return 0;
    }
}
