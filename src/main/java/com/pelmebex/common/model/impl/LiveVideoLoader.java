/*
 * Loads live-video data over the API: a page of videos for a lottery, the countdown to the next
 * issue, and one video by lottery and issue. Each method builds a secure URL with its query
 * string, fills a RequestSpec with request code 0 and a listener, and dispatches it; the listener
 * parses the JSON with strict get calls and casts, so a missing key or a value of another type
 * throws instead of yielding a default. Request errors and a non-zero status both end in the
 * callback's onFailure.
 */
package com.pelmebex.common.model.impl;

import com.pelmebex.common.model.LiveVideo;
import com.pelmebex.common.model.callback.DataCallback;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.RequestSpec;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.datahandler.UrlBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveVideoLoader implements DataCallback {
    @Override
    public void loadVideos(final ListCallback2 callback, final String lotteryKey, int page, int pageSize) {
        // lotteryKey, page and pageSize are concatenated into the query string as given.
        String url = UrlBuilder.getInstance().buildSecureUrl(false, new String[]{"v6/live/livevideos?lottery=" + lotteryKey + "&page=" + page + "&count=" + pageSize});
        RequestSpec spec = new RequestSpec();
        spec.requestCode = 0;
        spec.url = url;
        spec.responseListener = new ResponseListener() {
            @Override
            public void onSuccess(int HttpCode, Object o, Object forward) throws JSONException {
                JSONObject root = (JSONObject) o;

                // The cast fails with ClassCastException, not JSONException, when "status" is
                // numeric; loadNextIssueCountdown below instead expects a numeric status.
                if ("0" .equals((String) root.get("status"))) {
                    List<LiveVideo> liveVideo = new ArrayList<>();
                    JSONArray jsonArray = root.getJSONArray("data");

                    // An empty data array still counts as success and reaches onItems with an
                    // empty list.
                    if (jsonArray != null && jsonArray.length() != 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            LiveVideo info = new LiveVideo();
                            JSONObject dataObj = jsonArray.getJSONObject(i);
                            // The (int) casts unbox an Integer; a number parsed as another type,
                            // such as a Long or Double, throws ClassCastException.
                            int id = (int) dataObj.get("id");
                            int openTime = (int) dataObj.get("open_time");
                            String issue = (String) dataObj.get("issue");
                            String lottery = (String) dataObj.get("lottery");
                            String url = (String) dataObj.get("url");

                            info.setId(id);
                            info.setOpenTime(openTime);
                            info.setIssue(issue);
                            info.setLottery(lottery);
                            // live is never set here, so every listed video reports false.
                            info.setUrl(url);
                            liveVideo.add(info);
                        }
                    }

                    callback.onItems(liveVideo);

                } else {
                    callback.onFailure();
                }
            }

            @Override
            public boolean onError(int HttpCode, Object sysCode, Object errorString) {
                callback.onFailure();
                return false;
            }
        };

        ApiRequester.getInstance().dispatch(spec);
    }

    @Override
    public void loadNextIssueCountdown(final SingleCallback callback) {
        String baseUrl = UrlBuilder.getInstance().buildSecureUrl(false, new String[]{"v6/chatroom/nextissuecountdown"});
        RequestSpec spec = new RequestSpec();
        spec.requestCode = 0;
        spec.url = baseUrl;
        spec.responseListener = new ResponseListener() {
            @Override
            public void onSuccess(int HttpCode, Object o, Object forward) throws JSONException {
                JSONObject root = (JSONObject) o;
                int status = (int) root.get("status");

                if (status == 0) {
                    LiveVideo nextBean = new LiveVideo();
                    // These fields sit at the top level rather than under data; the countdown goes
                    // into openTime, so here that field holds a countdown, not an open time.
                    int openTime = (int) root.get("opentime_count_down");
                    String issue = (String) root.get("video_issue");
                    nextBean.setOpenTime(openTime);
                    nextBean.setIssue(issue);
                    callback.onSingle(nextBean);
                } else {
                    callback.onFailure();
                }
            }

            @Override
            public boolean onError(int HttpCode, Object sysCode, Object errorString) {
                callback.onFailure();
                return false;
            }
        };

        ApiRequester.getInstance().dispatch(spec);
    }

    @Override
    public void loadVideo(final ItemCallback callback, String lotteryKey, String issue) {
        String url = UrlBuilder.getInstance().buildSecureUrl(false, new String[]{"v6/live/livevideo?lottery=" + lotteryKey + "&issue=" + issue});
        RequestSpec spec = new RequestSpec();
        spec.requestCode = 0;
        spec.url = url;
        spec.responseListener = new ResponseListener() {
            @Override
            public void onSuccess(int HttpCode, Object o, Object forward) throws JSONException {
                JSONObject root = (JSONObject) o;

                if ("0" .equals((String) root.get("status"))) {
                    JSONObject data = root.getJSONObject("data");

                    if (data != null) {
                        LiveVideo liveVideo = new LiveVideo();
                        boolean live = false;

                        // live is only set when the key exists; otherwise the video keeps its
                        // default false.
                        if (data.has("live")) {
                            live = data.getBoolean("live");
                            liveVideo.setLive(live);
                        }

                        // issue and url are required strings; id, lottery and openTime stay at
                        // their defaults.
                        String retIssue = data.getString("issue");
                        liveVideo.setUrl(data.getString("url"));
                        liveVideo.setIssue(retIssue);

                        callback.onItem(liveVideo);
                    } else {
                        callback.onFailure();
                    }
                } else {
                    callback.onFailure();
                }
            }

            @Override
            public boolean onError(int HttpCode, Object sysCode, Object errorString) {
                callback.onFailure();
                return false;
            }
        };

        ApiRequester.getInstance().dispatch(spec);
    }
}
