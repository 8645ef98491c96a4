/*
 * Downloads a file from a URL on a background thread into the external storage root, showing a
 * dialog and progress bar while a partial wake lock is held. onPreExecute acquires the lock and
 * shows the dialog, doInBackground derives the file name and runs downloadFile, and
 * onProgressUpdate shows percentages. onPostExecute or onCancelled then releases the lock,
 * dismisses the dialog and clears the static flag. On success the file goes to a listener if one
 * is set, otherwise it is installed as an APK. The result is passed from the background step to
 * the UI step through the downloadedFile field.
 */
package com.pelmebex.core.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.PowerManager;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelmebex.core.base.EventLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloadTask extends AsyncTask<String, Integer, String> {
    private PowerManager.WakeLock wakeLock;
    private Dialog progressDialog;
    private Activity activity;
    private String adName;
    private ProgressBar progressBar;
    private TextView progressText;
    private File downloadedFile;
    private DownloadListener2 listener;

    public FileDownloadTask(Activity act, TextView progressText,Dialog progressDialog, ProgressBar progressBar, String adName) {
        this.progressDialog = progressDialog;
        this.activity = act;
        this.progressBar = progressBar;
        this.progressText = progressText;
        this.adName = adName;
    }
    /**
     * Static, so shared by every instance; this class only ever resets it to false, on finish or
     * cancel.
     */
    public static boolean isDownloading=false;

    @Override
    protected String doInBackground(String... arg0) {
        String downloadUrl = arg0[0];

        int i = downloadUrl.lastIndexOf("/");
        String fileName = downloadUrl;
        if(i>=0){
            fileName = downloadUrl.substring(i);
        }

        // Stored in the field rather than returned, because onDownloadFinished reads the field and
        // the returned string is always null.
        downloadedFile = downloadFile(downloadUrl, fileName);

        return null;
    }
    protected File downloadFile(String fileUrl,String name) {
        File downloadedFile = null;
        HttpURLConnection httpConn = null;

        // When storage is not mounted, no connection is made and null is returned.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            InputStream is = null;
            FileOutputStream fos = null;
            File targetFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), name);
            // Any existing file of that name is removed before connecting, so it is gone even if
            // the download later fails.
            if (targetFile.exists()) {
                targetFile.delete();
            }
            try {
                URL url = new URL(fileUrl);
                httpConn = (HttpURLConnection) url.openConnection();
                httpConn.setConnectTimeout(10000);
                httpConn.connect();
                int resCode = httpConn.getResponseCode();
                // Any response other than 200 leaves the result null.
                if (resCode == HttpURLConnection.HTTP_OK) {
                    is = httpConn.getInputStream();
                    fos = new FileOutputStream(targetFile);
                    byte[] buffer = new byte[10240];
                    int ch = 0;
                    int total = httpConn.getContentLength(); // 根据响应获取文件大小
                    progressBar.setMax(total);
                    long process = 0;
                    while ((ch = is.read(buffer)) != -1) {
                        if (isCancelled()) {
                            is.close();
                            // Nulling targetFile makes the assignment after the loop record null
                            // for a cancelled download.
                            targetFile = null;
                            break;
                        }
                        process += ch;
                        // getContentLength gives -1 when the size is unknown, so no progress is
                        // published then; process is a long and multiplied by 100L, so 2,500,000
                        // of 5,000,000 bytes gives 50 without int overflow.
                        if (total > 0) {
                            publishProgress((int) (process * 100L / total));
                        }
                        fos.write(buffer, 0, ch);
                    }

                    downloadedFile = targetFile;
                }
            } catch (Exception e) {
                // Any failure, such as a malformed URL or a read error, yields null.
                downloadedFile = null;
            } finally {
                if (is != null) {
                    try{
                        is.close();
                    }catch (IOException e2){
                        e2.printStackTrace();
                    }
                }
                if (fos != null) {
                    try{
                        fos.close();
                    }catch (IOException e2){
                        e2.printStackTrace();
                    }
                }
            }
        }
        return downloadedFile;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        wakeLock.acquire();
        progressDialog.show();
    }

    @Override
    protected void onPostExecute(String result) {
        onDownloadFinished(result);
    }

    @Override
    protected void onCancelled() {
        wakeLock.release();
        progressDialog.dismiss();
        isDownloading=false;
    }

    public void setListener(DownloadListener2 listener) {
        this.listener = listener;
    }

    /**
     * A set listener takes precedence and receives the file even when it is null; otherwise
     * install happens only for a non-null file, and the event is logged only when adName is
     * non-empty.
     */
    protected void onDownloadFinished(String result) {
        wakeLock.release();
        progressDialog.dismiss();
        isDownloading=false;
        if (listener != null){
            listener.onDownloaded(activity, downloadedFile);
        } else if (downloadedFile != null) {
            FileUtils.installApk(activity,downloadedFile);
            if(!TextUtils.isEmpty(adName)){
                EventLogger.logEvent("AD_CLICK", activity,"name",adName,"succeed",adName);
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        onDownloadProgress(values);
    }

    protected void onDownloadProgress(Integer... values) {
        // Published values are percentages, so the maximum is reset to 100 on each update.
        progressBar.setMax(100);
        progressBar.setProgress(values[0]);
        progressText.setText(values[0]+"");
    }

    /**
     * Called on the UI thread with the activity and the downloaded file, or null when the download
     * did not complete.
     */
    public static interface DownloadListener2 {
        public void onDownloaded(Context context, File file);
    }

}
