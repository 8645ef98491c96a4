/*
 * Keeps a local queue of user posts (LiveMsg) that are saved before being sent to the social API,
 * so they survive restarts and failures can be shown and retried. Each message is stored under the
 * decimal string of its hashCode, and a JSON key list records which keys exist; the in-memory map
 * mirrors that storage. Publishing runs retryMsg, then an optional image upload (token fetch, then
 * one upload per image), then an optional timestamp fetch, then publishSocialMessage, whose result
 * comes back to this singleton's onSuccess or onError. filterMsgs merges the surviving local posts
 * into server feed pages.
 */
package com.pelmebex.publish;

import android.text.TextUtils;
import android.util.Log;

import com.pelmebex.common.DoubleBallApplication;
import com.pelmebex.common.live.LiveMsg;
import com.pelmebex.common.live.LivePosition;
import com.pelmebex.common.live.LivePrediction;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.AppConfig;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.domain.UserInfo;
import com.pelmebex.core.stats.StaticsReportAgent;
import com.pelmebex.core.util.CacheUtil;
import com.pelmebex.core.util.FileUtils;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishManager implements ResponseListener {

    /**
     * Created eagerly when the class loads, so the constructor's storage read happens on first
     * access to the class.
     */
    private static PublishManager instance = new PublishManager();
    /**
     * Maps each storage key, the decimal string of the message's hashCode, to its message; every
     * write here is mirrored into CommunityMessageStore.
     */
    private HashMap<String, LiveMsg> msgMap = new HashMap<String, LiveMsg>();
    /**
     * Ordered list of stored keys and the only index of what is in storage; it is saved as a JSON
     * array under "community_key_list_key" after each add or removal.
     */
    private ArrayList<String> keyList = new ArrayList<>();
    /**
     * Single listener; setListener replaces any previous one, and a null listener turns
     * notifications off.
     */
    private PublishListener listener;

    public interface PublishListener {
        void onPublishSuccess();

        void onPublishFailed();
    }

    private PublishManager() {
        // Loads saved messages so that getAllMsgs and filterMsgs also see posts from earlier
        // sessions.
        loadFromStorage();
    }

    public static PublishManager getInstance() {
        return instance;
    }

    private void loadFromStorage() {
        // Reads the key list first, then each message under its key; keys whose stored text is
        // empty are skipped, and parse failures are dropped inside parseMsg.
        String keyListJson = CommunityMessageStore.getString("community_key_list_key");
        if (!TextUtils.isEmpty(keyListJson)) loadKeyList(keyListJson);
        for (int i = 0; i < keyList.size(); i++) {
            String key = keyList.get(i);
            String json = CommunityMessageStore.getString(key);
            if (!TextUtils.isEmpty(json)) {
                LiveMsg msg = parseMsg(key, json);
                if (msg != null) msgMap.put(key, msg);
            }
        }
    }

    /**
     * Saves the message before any network work, so a record remains even if publishing never
     * completes. SUCCESS_FLAG is set whether or not the JSON could be built; retryMsg later
     * ignores messages that never reached the map.
     */
    public void saveAndPublish(LiveMsg msg, boolean autoPublish) {
        saveMsg(msg);
        CacheUtil.putBoolean(DoubleBallApplication.getInstance().getApplicationContext(), "SUCCESS_FLAG", true);
        if (autoPublish) retryMsg(msg);
    }

    public void removeMsg(LiveMsg msg) {
        // The key is rebuilt from hashCode, so this finds the record only while the message's hash
        // equals the one it had when saved.
        String key = String.valueOf(msg.hashCode());
        removeKey(key);
    }

    /**
     * Removes the entry from memory and from its own storage slot, then rewrites the key list,
     * keeping storage and map in step.
     */
    public void removeKey(String key) {
        msgMap.remove(key);
        keyList.remove(key);
        CommunityMessageStore.removeString(key);
        CommunityMessageStore.saveString("community_key_list_key", buildKeyListJson());
    }

    /**
     * Used on publish success: stores the server id, clears the failure flag and rewrites the
     * stored JSON. Keys not in the map are ignored.
     */
    public void updateContent(String key, String id) {
        if (msgMap.get(key) != null) {
            msgMap.get(key).msgId = id;
            msgMap.get(key).isAbnormality = false;
            String json = toJson(msgMap.get(key));
            if (!TextUtils.isEmpty(json)) CommunityMessageStore.saveString(key, json);
        }
    }

    public void clearAbnormality(String key){
        if (msgMap.get(key) != null) {
            msgMap.get(key).isAbnormality = false;
            String json = toJson(msgMap.get(key));
            if (!TextUtils.isEmpty(json)) CommunityMessageStore.saveString(key, json);
        }
    }

    /**
     * Stores the failure state and tip, and saves them so a failed post keeps its error across
     * restarts; type takes the status values chosen in handleError (101 to 104).
     */
    public void markError(String key, String tip, int type) {
        if (msgMap.get(key) != null) {
            msgMap.get(key).isAbnormality = true;
            msgMap.get(key).errorTip = tip;
            msgMap.get(key).errorType = type;
            String json = toJson(msgMap.get(key));
            if (!TextUtils.isEmpty(json)) CommunityMessageStore.saveString(key, json);
        }
    }

    /**
     * Only messages held in msgMap are sent; containsValue compares with equals, so a message that
     * was never saved, or was removed after success, is ignored. Messages with images upload them
     * first; others publish with an empty image string.
     */
    public synchronized void retryMsg(LiveMsg msg) {
        if (msgMap.containsValue(msg)) dispatchRetry(msg, !msg.images.isEmpty());
    }

    private void dispatchRetry(LiveMsg msg, boolean haveImages) {
        if (haveImages) {
            uploadImages(msg);
        } else {
            sendMsg(msg, "");
        }
    }

    /**
     * With a position, the server timestamp is fetched first and sent with the landmark name and
     * coordinates as strings; without one, the location and timestamp fields go out empty.
     * msg.hashCode() is passed as the request id, and the publish result is routed to this
     * singleton's onSuccess and onError.
     */
    private void sendMsg(final LiveMsg msg, String images) {
        Log.e("lsy", "predict_data ====" + msg.predictData);
        if (msg.position != null) {
            ApiRequester.getInstance().loadSocialTimestamp(msg.hashCode(), new ResponseListener() {
                @Override
                public void onSuccess(int resultCode, Object data, Object extraData) {
                    // optInt yields 0 when the response has no timestamp, so "0" is sent in that
                    // case.
                    String timestamp = ((JSONObject) data).optInt("timestamp") + "";
                    String landmarker = msg.position.name;
                    String latitude = msg.position.latitude + "";
                    String longitude = msg.position.longitude + "";
                    ApiRequester.getInstance().publishSocialMessage(msg.hashCode(), instance, msg.content, msg.predictData, images, longitude, latitude, landmarker, timestamp, msg.type + "", msg.winInfo, msg.extra);
                }

                @Override
                public boolean onError(int errorCode, Object error, Object extraData) {
                    // errorCode is used directly as the storage key for markError, the same way
                    // onError below uses it.
                    handleError(errorCode + "", error.toString());
                    return false;
                }
            });
        } else {
            ApiRequester.getInstance().publishSocialMessage(msg.hashCode(), instance, msg.content, msg.predictData, images, "", "", "", "", msg.type + "", msg.winInfo, msg.extra);
        }
    }

    private void saveMsg(LiveMsg msg) {
        // The message is stored only when toJson succeeds; on an empty result nothing is written
        // and retryMsg will not find it. The key is appended to keyList without checking whether
        // it is already there.
        String key = String.valueOf(msg.hashCode());
        String json = toJson(msg);
        if (!TextUtils.isEmpty(json)) {
            msgMap.put(key, msg);
            keyList.add(key);
            CommunityMessageStore.saveString(key, json);
            CommunityMessageStore.saveString("community_key_list_key", buildKeyListJson());
        }
    }

    /**
     * Serialises keyList in order; for example, keys "12" and "-7" become ["12","-7"].
     */
    private String buildKeyListJson() {
        JSONArray array = new JSONArray();
        for (int i = 0; i < keyList.size(); i++) array.put(keyList.get(i));
        return array.toString();
    }

    /**
     * On malformed JSON the stack trace is printed and keyList keeps only the entries added before
     * the failure, so loading goes on with some keys or none.
     */
    private void loadKeyList(String json) {
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) keyList.add(array.optString(i));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the stored record; the field names, including "prestring" and "erro_tip", must match
     * those read in parseMsg. Returns an empty string on JSONException, and every caller treats
     * that as "do not persist".
     */
    private String toJson(LiveMsg msg) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", msg.type);
            //user
            JSONObject user = new JSONObject();
            user.put("icon", msg.user.getIcon());
            user.put("name", msg.user.getName());
            user.put("id", msg.user.getId());
            obj.put("user", user);
            //images
            JSONArray imageArr = new JSONArray();
            for (int i = 0; i < msg.images.size(); i++) {
                imageArr.put(msg.images.get(i));
            }
            obj.put("images", imageArr);
            //position
            JSONObject position = new JSONObject();
            // A null position is saved as an empty "location" object; parseMsg restores a position
            // only when both coordinates are present, so null comes back as null.
            LivePosition livePosition = msg.position;
            if (livePosition != null) {
                position.put("landmarker", livePosition.name);
                position.put("latitude", livePosition.latitude);
                position.put("longitude", livePosition.longitude);
            }
            obj.put("location", position);
            obj.put("publish_time", msg.publishTime);
            obj.put("content", msg.content);
            obj.put("score", msg.score);
            obj.put("issue", msg.issue);
            obj.put("award", msg.award);
            obj.put("name", msg.winnerName);
            obj.put("prestring", msg.predictData);
            obj.put("isclientmessage", msg.isClientMessage);
            obj.put("win_info", msg.winInfo);
            obj.put("extra", msg.extra);
            obj.put("id", msg.msgId);
            obj.put("isabnormality", msg.isAbnormality);
            obj.put("erro_tip", msg.errorTip);
            obj.put("error_type", msg.errorType);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return obj.toString();
    }

    /**
     * Any JSONException, including one from the nested prediction text, discards the whole record,
     * deletes its key from storage and returns null so the loader skips it. Missing fields fall
     * back to the opt defaults: 0, false or an empty string.
     */
    private LiveMsg parseMsg(String key, String json) {
        LiveMsg msg = new LiveMsg();
        try {
            JSONObject jsonObject = new JSONObject(json);
            msg.type = jsonObject.optInt("type");
            //user
            UserInfo userInfo = new UserInfo();
            JSONObject user = jsonObject.optJSONObject("user");
            if (user != null) {
                userInfo.setName(user.optString("name"));
                userInfo.setIcon(user.optString("icon"));
                userInfo.setId(user.optInt("id"));
            }
            msg.user = userInfo;
            //images
            ArrayList<String> imageArr = new ArrayList<>();
            JSONArray array = jsonObject.optJSONArray("images");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) imageArr.add(array.optString(i));
            }
            msg.images = imageArr;
            msg.publishTime = jsonObject.optLong("publish_time");
            msg.content = jsonObject.optString("content");
            msg.predictData = jsonObject.optString("prestring");
            // predictData is itself JSON text; it is turned into a LivePrediction only when it is
            // not empty.
            if (!TextUtils.isEmpty(msg.predictData)) {
                JSONObject obj = new JSONObject(msg.predictData);
                msg.prediction = LivePrediction.fromJson(obj);
            }
            //position
            LivePosition livePosition = new LivePosition();
            JSONObject position = jsonObject.optJSONObject("location");
            if (position != null && position.has("latitude") && position.has("longitude")) {
                livePosition.longitude = position.optDouble("longitude");
                livePosition.latitude = position.optDouble("latitude");
                livePosition.name = position.optString("landmarker");
                msg.position = livePosition;
            }
            //score
            msg.score = jsonObject.optString("score");
            //issue
            msg.issue = jsonObject.optString("issue");
            //award
            msg.award = jsonObject.optString("award");
            //name
            msg.winnerName = jsonObject.optString("name");
            msg.isClientMessage = jsonObject.optBoolean("isclientmessage");
            msg.msgId = jsonObject.optString("id");
            msg.winInfo = jsonObject.optString("win_info");
            msg.extra = jsonObject.optString("extra");
            msg.isAbnormality = jsonObject.optBoolean("isabnormality");
            msg.errorTip = jsonObject.optString("erro_tip");
            msg.errorType = jsonObject.optInt("error_type");
        } catch (JSONException e) {
            removeKey(key);
            return null;
        }
        return msg;
    }

    public ArrayList<LiveMsg> getAllMsgs() {
        // Returns a new list over the map's values, so callers can sort it or remove from it
        // without changing the map; the message objects themselves are shared.
        ArrayList<LiveMsg> allMsgs = new ArrayList<>(msgMap.values());
        return allMsgs;
    }

    /**
     * The newest local message (by publishTime), or null when none is stored.
     */
    public LiveMsg getLatestLiveMsg() {
        // Sorting newest first with TimeComparator puts the latest message at index 0.
        ArrayList<LiveMsg> allMsgs = getAllMsgs();
        Collections.sort(allMsgs, new TimeComparator());
        return allMsgs.isEmpty() ? null : allMsgs.get(0);
    }


    /**
     * Orders messages by publishTime, newest first: comparing 500 with 900 returns 1, which places
     * 900 first; equal times return 0.
     */
    class TimeComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareTime((LiveMsg) lhs, (LiveMsg) rhs);
        }

        public int compareTime(LiveMsg lhs, LiveMsg rhs) {
            if (lhs.publishTime < rhs.publishTime) {
                return 1;
            } else if (lhs.publishTime == rhs.publishTime) {
                return 0;
            } else {
                return -1;
            }
        }
    }

    /**
     * Merges local posts into one page of server results held in msgs, which is changed in place.
     * First, local posts older than 12 hours (43,200,000 ms) are deleted. For the "new",
     * "user_list" and "userfollow" feeds with local posts left, it returns the publishTime of the
     * last server item, or Long.MIN_VALUE when the page is empty; in every other case it returns
     * lastDate unchanged.
     */
    public long filterMsgs(String userId, long lastDate, String msgType, boolean first, ArrayList<LiveMsg> msgs) {
        ArrayList<LiveMsg> localMsgs = getAllMsgs();
        long now = System.currentTimeMillis();
        for (int i = 0; i < localMsgs.size(); i++) {
            LiveMsg localMsg = localMsgs.get(i);
            if (now - localMsg.publishTime > 12 * 60 * 60 * 1000) {
                // Removes the post from both the working copy and storage; i-- makes the loop
                // check the element that shifted into index i.
                localMsgs.remove(localMsg);
                removeMsg(localMsg);
                i--;
            }
        }
        if (msgType.equals("new") || msgType.equals("user_list") || msgType.equals("userfollow")) {
            if (localMsgs.size() > 0) {
                // Local posts whose msgId equals a server item's id are already published, so they
                // are dropped from the copy and from storage; the inner break stops after the
                // first match for each server item.
                for (int i = 0; i < msgs.size(); i++) {
                    LiveMsg netMsg = msgs.get(i);
                    for (int j = 0; j < localMsgs.size(); j++) {
                        LiveMsg localMsg = localMsgs.get(j);
                        if (netMsg.msgId.equals(localMsg.msgId)) {
                            localMsgs.remove(j);
                            removeMsg(localMsg);
                            break;
                        }
                    }
                }
                // Lower bound of the time window. For example, with lastDate 1000 and the page's
                // last server item at 600, a local post at 800 is inserted, while posts at 600,
                // 500 or 1000 are not, because both bounds are strict.
                long currentMin = msgs.size() > 0 ? msgs.get(msgs.size() - 1).publishTime : Long.MIN_VALUE;
                ArrayList<LiveMsg> filter = new ArrayList<>();
                for (int i = 0; i < localMsgs.size(); i++) {
                    LiveMsg localMsg = localMsgs.get(i);
                    // For user feeds a local post is kept only if its author id equals userId
                    // parsed as an int, so userId must be numeric for these feed types.
                    if (msgType.equals("user_list") || msgType.equals("userfollow")) {
                        if (localMsg.user == null || (localMsg.user != null && (localMsg.user == null || (localMsg.user.getId() != Integer.parseInt(userId))))) {
                            continue;
                        }
                    }
                    long time = localMsg.publishTime;
                    // Posts marked abnormal are left out here and handled by the first-page step
                    // below.
                    if (time < lastDate && time > currentMin && !localMsg.isAbnormality) {
                        filter.add(localMsg);
                    }
                }
                if (filter.size() > 0) {
                    msgs.addAll(filter);
                    // After merging, the whole page is sorted again, newest first, so local posts
                    // fall among the server items by time.
                    Collections.sort(msgs, new TimeComparator());
                }
                // On the first page every failed local post is put at the top regardless of its
                // time, so the user sees its error tip; because each one is inserted at index 0,
                // later ones end up above earlier ones.
                if (first) {
                    for (int i = 0; i < localMsgs.size(); i++) {
                        LiveMsg localMsg = localMsgs.get(i);
                        if (localMsg.isAbnormality) {
                            msgs.add(0, localMsg);
                        }
                    }
                }
                // Returned so that the caller can use it as the next lastDate.
                return currentMin;
            }
        }
        return lastDate;
    }

    //---------------- response -----------------//
    @Override
    public void onSuccess(int resultCode, Object data, Object extraData) {
        // Publish succeeded: the server id from "message" is recorded, the listener is notified
        // and then the local record is deleted. The listener runs before removal, so it can still
        // find the message through getAllMsgs. resultCode is treated as the storage key, the
        // request id given to publishSocialMessage.
        StaticsReportAgent.getInstance().report("none", "process_graph", "publish_success");
        JSONObject json = ((JSONObject) data).optJSONObject("message");
        updateContent(resultCode + "", json.optString("id"));
        if (listener != null) listener.onPublishSuccess();
        removeKey(resultCode + "");
    }

    @Override
    public boolean onError(int errorCode, Object error, Object extraData) {
        // The error code becomes the storage key of the failure record, and the error's text is
        // scanned for server codes.
        handleError(errorCode + "", error.toString());
        return true;
    }

    /**
     * Maps the first server code found in the error text to a tip and a status, testing in this
     * order: 40002 (muted, 102), 40003 (duplicate content, 103), 40004 (daily post limit, 102),
     * 40005 (too few characters, 103), 40007 (phone binding needed, 104), and anything else gives
     * 101 (generic failure, tap to republish). The 103 tips invite editing again. markError
     * ignores keys not in the map, but the listener is told in every case.
     */
    private void handleError(String key, String error) {
        String errorTip;
        int status;
        StaticsReportAgent.getInstance().report("none", "process_graph", "publish_fail");
        if (error.contains("40002")) {
            errorTip = "您已被禁言，请解禁之后再次尝试";
            status = 102;
        } else if (error.contains("40003")) {
            errorTip = "您已发布相同内容，点击此处再次编辑";
            status = 103;
        } else if (error.contains("40004")) {
            status = 102;
            errorTip = "今日发帖次数已达上限，明天再来发布";

        } else if (error.contains("40005")) {
            status = 103;
            errorTip = "该帖字数不足，点击此处再次编辑";
        } else if (error.contains("40007")) {
            status = 104;
            errorTip = "需绑定手机号才可发布";
        } else {
            status = 101;
            errorTip = "该帖发布失败，点击此处重新发布";
        }
        markError(key, errorTip, status);
        if (listener != null) listener.onPublishFailed();
    }

    public interface UrlCallback {
        void onUploaded(String url);
    }

    /**
     * Uploads a message's images through the Qiniu UploadManager and gives the comma-joined public
     * URLs to the callback once every image has succeeded. The first failed upload sets failed;
     * after that, further completions are ignored and handleError records the failure under msgId.
     */
    class ImageUploader implements Runnable {
        String token;
        ArrayList<String> images;
        ArrayList<String> remoteKeys = new ArrayList<>();
        Configuration config;
        UploadManager uploadManager;
        ArrayList<String> uploadedUrls = new ArrayList<>();
        private UrlCallback callback;
        int msgId;
        StringBuffer urlBuffer;
        boolean failed;

        public ImageUploader(String token, ArrayList<String> images, int msgId) {
            this.urlBuffer = new StringBuffer();
            this.config = new Configuration.Builder().build();
            this.uploadManager = new UploadManager(config);
            this.failed = false;
            this.msgId = msgId;
            this.token = token;
            this.images = images;
            // Remote keys are built up front in image order as a date folder plus the file's MD5
            // and ".jpg", so remoteKeys index i belongs to image i.
            for (int i = 0; i < images.size(); i++) {
                String imagePath = images.get(i);
                String date = new SimpleDateFormat("yyyyMMdd").format(System.currentTimeMillis());
                String suffix = date + "/" + FileUtils.getFileMd5(new File(imagePath)) + ".jpg";
                remoteKeys.add(suffix);
            }
        }

        public void setCallback(UrlCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            for (int i = 0; i < images.size(); i++) {
                // Each put reports through complete, and completions can arrive in any order,
                // which is why the URLs are matched back to remoteKeys below.
                uploadManager.put(images.get(i), remoteKeys.get(i), token, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        if (!failed) {
                            if (info.isOK()) {
                                uploadedUrls.add(AppConfig.getInstance().pushUrl + key);
                                // The result is built only when the number of successes reaches
                                // the number of images.
                                if (uploadedUrls.size() == images.size()) {
                                    ArrayList<String> urlList = new ArrayList<String>();
                                    // Restores the original image order by finding each remote key
                                    // inside a URL. For example, if image b finishes before image
                                    // a, uploadedUrls is [B, A] and urlList becomes [A, B], joined
                                    // as "A,B".
                                    for (int i = 0; i < remoteKeys.size(); i++) {
                                        String remoteKey = remoteKeys.get(i);
                                        for (int j = 0; j < uploadedUrls.size(); j++) {
                                            String url = uploadedUrls.get(j);
                                            if (url.contains(remoteKey)) {
                                                urlList.add(url);
                                                break;
                                            }
                                        }
                                    }
                                    for (int i = 0; i < urlList.size(); i++) {
                                        urlBuffer.append(urlList.get(i));
                                        if (i < urlList.size() - 1) {
                                            urlBuffer.append(",");
                                        }
                                    }
                                    String content = urlBuffer.toString();
                                    if (callback != null) callback.onUploaded(content);
                                }
                            } else {
                                failed = true;
                                // msgId is the message's hashCode, so this marks the stored
                                // record; the empty error text leads to the generic 101 tip.
                                handleError(msgId + "", "");
                            }
                        }
                    }
                }, null);
            }
        }
    }

    /**
     * Fetches an upload token first, then uploads; once all images succeed, the message is
     * published with the URL string. run() is called directly rather than on a new thread. A
     * failed token request is recorded through handleError with the error code as key.
     */
    private void uploadImages(final LiveMsg msg) {
        ApiRequester.getInstance().loadQiniuAuth(msg.hashCode(), new ResponseListener() {
            @Override
            public void onSuccess(int resultCode, Object data, Object extraData) {
                JSONObject json = (JSONObject) data;
                if (json != null) {
                    // A missing token becomes an empty string, and surrounding whitespace is
                    // trimmed.
                    String token = json.optString("token", "").trim();
                    ImageUploader imageUploader = new ImageUploader(token, msg.images, msg.hashCode());
                    imageUploader.setCallback(new UrlCallback() {
                        @Override
                        public void onUploaded(String url) {
                            sendMsg(msg, url);
                        }
                    });
                    imageUploader.run();
                }
            }

            @Override
            public boolean onError(int errorCode, Object error, Object extraData) {
                handleError(errorCode + "", error.toString());
                return false;
            }
        });
    }

    public interface CompressCallback {
        void onCompressed(String path);
    }

    /**
     * Delegates id generation to CommunityMessageStore.
     */
    public String nextCommunityId() {
        return CommunityMessageStore.nextCommunityId();
    }

    /**
     * Compresses on a new background thread and calls back on that same thread, only when
     * compression returned a file; an exception is printed and no callback is made.
     */
    public void compressImage(final String path, final CompressCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File result = null;
                try {
                    result = Compressor.getInstance(DoubleBallApplication.getInstance().getApplicationContext()).compressFile(new File(path));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (callback != null && result != null) callback.onCompressed(result.getAbsolutePath());
            }
        }).start();
    }

    /**
     * 判断是否存在无效消息
     */
    public boolean hasInvalidMsg(){
        boolean isInvalid = false;
        ArrayList<LiveMsg> localMsgs = getAllMsgs();
        for (int i = 0;i < localMsgs.size();i++) {
            LiveMsg localMsg = localMsgs.get(i);
            // Empty ids, for posts not yet published, are skipped; a stored id of "0" or a
            // negative number counts as invalid. A non-numeric msgId makes parseInt throw.
            if (!TextUtils.isEmpty(localMsg.msgId)){
                if (Integer.parseInt(localMsg.msgId) <= 0){//无效消息
                    isInvalid = true;
                    break;
                }
            }
        }
        return isInvalid;
    }

    public void setListener(PublishListener listener) {
        this.listener = listener;
    }
}
