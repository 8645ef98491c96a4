package com.pelmebex.core.datahandler;

import com.pelmebex.core.util.AppUtil;

/**
 * Requests of the draw detail page: the analysis rows of a draw and its video.
 */
public class ApiClient extends RequestDispatcher {
    private static final ApiClient instance = new ApiClient();

    private ApiClient() {
    }

    public static ApiClient getInstance() {
        return instance;
    }

    /**
     * Analysis table of one draw; "data" is an array of rows, each an array of cell texts.
     */
    public void fetchPreviousDraws(int requestCode, String lotteryKey, String issue, ResponseListener l) {
        RequestSpec spec = new RequestSpec();
        spec.requestCode = requestCode;
        spec.url = UrlBuilder.getInstance().buildSecureUrl(false, "v6/lotterynums/analyse/" + lotteryKey + "/" + issue);
        spec.responseListener = l;
        dispatch(spec);
    }

    /**
     * Video of one draw; "data" holds its url.
     */
    public void fetchLiveVideo(int requestCode, String lotteryKey, String issue, ResponseListener l) {
        RequestSpec spec = new RequestSpec();
        spec.requestCode = requestCode;
        spec.url = UrlBuilder.getInstance().buildSecureUrl(false, "v6/live/livevideo");
        spec.parameter = AppUtil.mapOf("lottery", lotteryKey, "issue", issue);
        spec.responseListener = l;
        dispatch(spec);
    }
}
