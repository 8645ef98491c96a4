/*
 * Downloads an APK over HTTP into a tmp folder on external storage while a modal progress dialog
 * is shown, then opens the package installer on the file. startDownload builds the dialog and
 * starts the task. onPreExecute takes a wake lock and shows the dialog, doInBackground streams the
 * file and publishes percentages, and onPostExecute or onCancelled releases the lock. The result
 * is "ok" or "failed", and only "failed" is tested.
 */
package mango.common.campaign;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.PowerManager;

import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTaskWithModalDialog extends AsyncTask<String, Integer, String> {
    private Context context;
    private ProgressDialog progressDialog;
    private File apkFile;
    private File tmpDir;
    private PowerManager.WakeLock wakeLock;

    // Set when the user cancels from the progress dialog.
    private boolean cancelled;

    public DownloadTaskWithModalDialog(Context context) {
        cancelled = false;
        this.context = context;
    }

    /**
     * Call once from the UI thread; the dialog must exist before execute, because onPreExecute
     * shows it.
     */
    public void startDownload(String url) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("下载中，请稍候");
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Back presses and outside taps do not close the dialog, so the negative button is the
        // only way to cancel.
        progressDialog.setCancelable(false);

        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                progressDialog.cancel();
            }
        });
        execute(url);

        // Cancelling the dialog sets the flag the loop checks and cancels the task, so onCancelled
        // runs instead of onPostExecute.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                cancelled = true;
                cancel(true);
            }
        });
    }

    @Override
    protected String doInBackground(String... urls) {
        String apkName = urls[0].substring(urls[0].lastIndexOf('/') + 1);
        int n = apkName.lastIndexOf('?');
        if (n!=-1) {
            apkName = apkName.substring(0, n);
        }
        if (!apkName.endsWith(".apk")) {
            apkName = apkName.hashCode() + ".apk";
        }
        tmpDir = new File(Environment.getExternalStorageDirectory(), "tmp");
        apkFile = new File(tmpDir, apkName);
        if (!tmpDir.exists()) {
            tmpDir.mkdirs();
        }
        // An earlier file with the same name is removed, so each download starts from an empty
        // file.
        if (apkFile.exists()) {
            apkFile.delete();
        }
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urls[0]);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();
            // Any status other than 200 ends the task as failed before the output file is opened.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return "failed";

            // getContentLength returns -1 when the length is unknown; no progress is then
            // published and the bar stays indeterminate.
            int fileLength = connection.getContentLength();
            input = connection.getInputStream();
            output = new FileOutputStream(apkFile);

            byte data[] = new byte[4096];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                // A user cancel breaks out of the loop, so the file is deleted below, after the
                // streams close.
                if (cancelled) break;
                if (isCancelled()) {
                    input.close();
                    apkFile.delete();
                    return "failed";
                }
                total += count;
                if (fileLength > 0) {
                    // Percent of bytes read: 2048 of 8192 gives 25. The long total keeps total *
                    // 100 from overflowing an int.
                    publishProgress((int) (total * 100 / fileLength));
                }
                output.write(data, 0, count);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "failed";
        } finally {
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }
            if (connection != null)
                connection.disconnect();
        }

        if (cancelled) {
            LogUtils.debug("download", "Download cancelled");
            if (apkFile.exists()) {
                LogUtils.debug("download", "Download cancelled, deleted last download file.");
                apkFile.delete();

            }
            return "failed";
        }

        return "ok";
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // A partial wake lock keeps the CPU running during the download; onCancelled and
        // onPostExecute both release it.
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        wakeLock.acquire();
        progressDialog.show();
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        // The first update switches the bar from indeterminate to a scale of 0 to 100.
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(100);
        progressDialog.setProgress(progress[0]);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        wakeLock.release();
    }

    @Override
    protected void onPostExecute(String result) {
        wakeLock.release();
        progressDialog.dismiss();
        if ("failed".equals(result)) {
            AppUtil.showToast("出错了，请检查网络或稍后再试。", context);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
    }
}
