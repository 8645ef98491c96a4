package com.pelmebex.experimentalprediction.net;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelmebex.core.datahandler.RequestDispatcher;
import com.pelmebex.core.datahandler.RequestSpec;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.datahandler.ResponseParser;
import com.pelmebex.core.datahandler.UrlBuilder;
import com.pelmebex.core.domain.User;
import com.pelmebex.experimentalprediction.module.Master;
import com.pelmebex.experimentalprediction.module.MasterDetail;
import com.pelmebex.experimentalprediction.module.MastersResult;
import com.pelmebex.experimentalprediction.module.MonthlyFocusResult;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import org.json.JSONObject;

/**
 * Request client of the prediction module: hands out the services (create) and turns one API
 * request into an Observable of its "data", parsed with Gson.
 */
public class ApiClient extends RequestDispatcher {
    private static final ApiClient instance = new ApiClient();
    private static final Gson gson = new Gson();

    /** The client as the service of the expert lists. */
    public static final ApiClient holder = instance;

    public static ApiClient get() {
        return instance;
    }

    public static ApiClient getInstance() {
        return instance;
    }

    public static ApiClient client() {
        return instance;
    }

    public static class ClientHolder {
        public static ApiClient get() {
            return instance;
        }

        public static ApiClient getInstance() {
            return instance;
        }
    }

    /**
     * A new service object; its methods send their requests through this client.
     */
    public <T> T create(Class<T> service) {
        try {
            return service.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException(service.getName(), e);
        }
    }

    /**
     * GET (post false) or POST of the API path with the given parameters, signed with the current
     * user. Emits the "data" of a status-0 answer as type, then completes; a missing "data" only
     * completes.
     */
    public <T> Observable<T> request(final boolean post, final String path, final HashMap<String, String> params, final Type type) {
        return Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(final ObservableEmitter<T> emitter) {
                RequestSpec spec = new RequestSpec();
                spec.url = UrlBuilder.getInstance().buildSecureUrl(path);
                spec.requestMethod = post ? 1 : 0;
                spec.parameter = params;
                spec.user = User.getCurrent();
                spec.urlEncryptionMethod = spec.user != null ? 1 : 0;
                spec.responseParser = new ResponseParser() {
                    @Override
                    public Object parse(Object response) {
                        Object data = ((JSONObject) response).opt("data");
                        return data == null || data == JSONObject.NULL ? null : gson.fromJson(data.toString(), type);
                    }
                };
                spec.responseListener = new ResponseListener() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void onSuccess(int requestCode, Object result, Object bypass) {
                        if (result != null) {
                            emitter.onNext((T) result);
                        }
                        emitter.onComplete();
                    }

                    @Override
                    public boolean onError(int requestCode, Object result, Object bypass) {
                        emitter.onError(result instanceof Throwable ? (Throwable) result : new Exception(String.valueOf(result)));
                        return true;
                    }
                };
                dispatch(spec);
            }
        });
    }

    private static HashMap<String, String> params(Object... keyValues) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put(String.valueOf(keyValues[i]), keyValues[i + 1] == null ? "" : String.valueOf(keyValues[i + 1]));
        }
        return map;
    }

    /** The prediction detail page of an expert (his plans per lottery and the page state). */
    public Observable<MasterDetail> fetchDetail(String lotteryKey, String pages, String extraKey, String masterId) {
        return request(false, "/v7/rank/userpredictdetail", params("lottery_key", lotteryKey, "pages", pages, "extra_key", extraKey, "master_id", masterId), MasterDetail.class);
    }

    /** A page of the week (index 0) or month (index 1) ranking of one prediction plan and issue. */
    public Observable<MonthlyFocusResult> getMonthlyFocus(String lotteryKey, int predictId, int index, String issue) {
        return request(false, "/v7/rank/periodranklist", params("lottery_key", lotteryKey, "predict_id", predictId, "type", index, "issue", issue), MonthlyFocusResult.class);
    }

    /** A page of the ranking of one type, filtered by plan, published-only and paid/free experts. */
    public Observable<List<Master>> getMasters(String lotteryKey, int page, int count, int rankType, int isPredict, int predictId, String masterType) {
        return request(false, "/v7/rank/ranklist", params("lottery_key", lotteryKey, "page", page, "count", count, "rank_type", rankType,
                "is_predict", isPredict, "predict_id", predictId, "master_type", masterType), new TypeToken<List<Master>>() {}.getType());
    }

    public Observable<List<Master>> getRankList(String lotteryKey, int page, int count, int rankType, int isPredict, int predictId, String masterType) {
        return getMasters(lotteryKey, page, count, rankType, isPredict, predictId, masterType);
    }

    /** The experts who published last, after the id of the last one loaded. */
    public Observable<List<Master>> getLatestPredictions(String lotteryKey, String maxId, int count, String masterType) {
        return request(false, "/v7/rank/lastpredict", params("lottery_key", lotteryKey, "max_id", maxId, "count", count, "master_type", masterType),
                new TypeToken<List<Master>>() {}.getType());
    }

    public ApiClient getService() {
        return this;
    }

    /** A page of the recommended (listType 0) or latest (1) experts of a tab; published 1: only who published. */
    public Observable<List<Master>> getMasterList(String lotteryKey, int page, int count, int listType, int published, int tabId, String masterType) {
        return request(false, "/v7/rank/masterlist", params("lottery_key", lotteryKey, "page", page, "count", count, "list_type", listType,
                "is_predict", published, "predict_id", tabId, "master_type", masterType), new TypeToken<List<Master>>() {}.getType());
    }

    /** The week (type 1) or month (2) ranking of a tab for an issue ("" the latest), with the issues to choose from. */
    public Observable<MastersResult> getRankList(String lotteryKey, int tabId, int type, String issue) {
        return request(false, "/v7/rank/periodranklist", params("lottery_key", lotteryKey, "predict_id", tabId, "type", type, "issue", issue), MastersResult.class);
    }
}
