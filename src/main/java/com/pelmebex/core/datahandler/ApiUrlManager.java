package com.pelmebex.core.datahandler;

/**
 * URLs on the API host (https unless isSecure is false), as UrlBuilder.buildSecureUrl builds them.
 */
public class ApiUrlManager {
    private static final ApiUrlManager instance = new ApiUrlManager();

    private ApiUrlManager() {
    }

    public static ApiUrlManager getInstance() {
        return instance;
    }

    public static ApiUrlManager instance() {
        return instance;
    }

    public String buildUrl(String... path) {
        return UrlBuilder.getInstance().buildSecureUrl(path);
    }

    public String buildUrl(boolean isSecure, String... path) {
        return UrlBuilder.getInstance().buildSecureUrl(isSecure, path);
    }
}
