/*
 * Uploads a list of local images one after another to cloud storage and reports their remote URLs.
 * upload resets the shared state, fetches an upload token, then starts uploadImage at index 0;
 * each successful completion rewrites that image's key to its URL, appends it to uploaded and
 * starts the next one, so index, uploaded and token are shared across the whole chain. cancel
 * flips a flag that both the completion handler and the SDK's cancellation signal read.
 */
package com.pelmebex.common.model.impl;

import android.text.TextUtils;
import android.util.Log;

import com.pelmebex.common.model.callback.ListCallback;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.AppConfig;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.domain.KeyValueBean;
import com.pelmebex.core.util.FileUtils;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ImageUploader implements ListCallback {
    private List<KeyValueBean> images;
    private int index = 0;
    private ValueCallback callback;
    private String token;
    private List<KeyValueBean> uploaded = new ArrayList<>();
    /**
     * volatile so a write in cancel() is seen by whichever thread runs the upload callbacks.
     */
    private volatile boolean cancelled = false;

    @Override
    public void upload(final ValueCallback callback, List<KeyValueBean> imageList) {
        this.callback = callback;
        this.images = imageList;
        // State is reset on every call, so a second upload on the same instance starts over and
        // discards earlier results.
        index = 0;
        cancelled = false;
        uploaded.clear();

        ApiRequester.getInstance().loadQiniuAuth(
                0,
                new ResponseListener() {
                    @Override
                    public void onSuccess(int HttpCode, Object o, Object o1) {
                        // Only code 0 starts the chain; any other code returns without calling the
                        // callback.
                        if (HttpCode == 0) {
                            JSONObject json = (JSONObject) o;

                            if (json == null) {
                                ImageUploader.this.callback.onFailure();
                                return;
                            }

                            // A missing token becomes the empty string, which uploadImage treats
                            // as failure before any upload starts.
                            token = json.optString("token", "").trim();
                            uploadImage(images.get(index).getKey());
                        }
                    }

                    @Override
                    public boolean onError(int HttpCode, Object sysCode, Object errorString) {
                        ImageUploader.this.callback.onFailure();
                        return false;
                    }
                }
        );
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    //  1）返回成功或者失败结果
    //  2）返回进度
    //  3) 是否取消上传
    private void uploadImage(String uploadPath) {
        Log.e("uploader", "position ===" + index);

        if (TextUtils.isEmpty(token)) {
            callback.onFailure();
            return;
        }

        // A fresh UploadManager with default configuration is built for every image.
        Configuration config = new Configuration.Builder().build();
        UploadManager uploadManager = new UploadManager(config);

        // key: date folder plus the file's md5
        String date = new SimpleDateFormat("yyyyMMdd").format(System.currentTimeMillis());
        String md5 = FileUtils.getFileMd5(new File(uploadPath));
        String key = date + "/" + md5 + ".jpg";

        uploadManager.put(
                uploadPath, key, token,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        // After cancel, a completion reports nothing, neither records nor failure.
                        if (cancelled) {
                            return;
                        }

                        if (info.isOK()) {
                            if (images.size() > index) {
                                KeyValueBean kv = images.get(index);
                                // The bean from the caller's list is changed in place: its
                                // local-path key is replaced by pushUrl plus the remote key, and
                                // that same object is added to uploaded.
                                kv.setKey(AppConfig.getInstance().pushUrl + key);
                                uploaded.add(kv);
                                // index is incremented before the check; with three images,
                                // finishing index 2 makes index 3, and 3 > 3 is false, so
                                // onRecords fires with all three.
                                if (images.size() > ++index) {
                                    uploadImage(images.get(index).getKey());
                                } else {
                                    callback.onRecords(uploaded);
                                }
                            }
                        } else {
                            // One failed image ends the chain; the images already uploaded are not
                            // reported.
                            callback.onFailure();
                        }
                    }
                },
                new UploadOptions(
                        null,
                        null,
                        false,
                        new UpProgressHandler() {
                            @Override
                            public void progress(String key, double percent) {
                                Log.e("uploader", "percent ===" + percent);
                                // percent runs from 0 to 1, so 0.25 is reported as 25.0 together
                                // with the index of the image in flight.
                                callback.onProgress(100 * percent, index);
                            }
                        },
                        new UpCancellationSignal() {
                            @Override
                            public boolean isCancelled() {
                                return cancelled;
                            }
                        }
                )
        );
    }

}
