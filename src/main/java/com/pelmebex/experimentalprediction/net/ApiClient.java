package com.pelmebex.experimentalprediction.net;

import com.pelmebex.core.datahandler.ResponseError;
import com.pelmebex.core.datahandler.UrlBuilder;
import com.pelmebex.core.domain.User;
import com.pelmebex.experimentalprediction.module.Master;
import com.pelmebex.experimentalprediction.module.MasterDetail;
import com.pelmebex.experimentalprediction.module.MastersResult;
import com.pelmebex.experimentalprediction.module.MonthlyFocusResult;
import com.pelmebex.experimentalprediction.module.PredictionResponse;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.List;

import io.reactivex.Observable;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Retrofit client of the prediction module on the API host: hands out the services (create), each
 * request carrying the user's session; an answer's "data" is parsed with Gson, a status other than
 * 0 fails the request (IOException caused by the ResponseError).
 */
public class ApiClient {
    private static final ApiClient instance = new ApiClient();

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
     * A Retrofit service; its requests go to the API host the settings name now.
     */
    public <T> T create(Class<T> service) {
        OkHttpClient http = new OkHttpClient.Builder().addInterceptor(chain -> {
            Request request = chain.request();
            User user = User.getCurrent();
            if (user != null) {
                request = request.newBuilder().header("Cookie", "sid=" + user.sessionId).url(request.url().newBuilder()
                        .addQueryParameter("sid", user.sessionId).addQueryParameter("token", user.token).build()).build();
            }
            return chain.proceed(request);
        }).build();
        return new Retrofit.Builder().baseUrl(UrlBuilder.getInstance().buildSecureUrl("")).client(http)
                .addConverterFactory(new Converter.Factory() {
                    @Override
                    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
                        final Converter<ResponseBody, ?> data = retrofit.nextResponseBodyConverter(this, type, annotations);
                        return body -> {
                            try {
                                JSONObject json = new JSONObject(body.string());
                                if (json.optInt("status") != 0) {
                                    throw new IOException(json.optString("msg"), new ResponseError(json.optString("msg") + "(" + json.optInt("status") + ")", json));
                                }
                                return data.convert(ResponseBody.create(body.contentType(), json.isNull("data") && type == Object.class ? "{}" : String.valueOf(json.opt("data"))));
                            } catch (JSONException e) {
                                throw new IOException(e);
                            }
                        };
                    }
                })
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build().create(service);
    }

    /** The requests of the expert lists and pages. */
    public interface Service {
        @GET("v7/rank/userpredictdetail")
        Observable<MasterDetail> fetchDetail(@Query("lottery_key") String lotteryKey, @Query("pages") String pages, @Query("extra_key") String extraKey, @Query("master_id") String masterId);

        @GET("v7/rank/ranklist")
        Observable<List<Master>> getMasters(@Query("lottery_key") String lotteryKey, @Query("page") int page, @Query("count") int count, @Query("rank_type") int rankType,
                                            @Query("is_predict") int isPredict, @Query("predict_id") int predictId, @Query("master_type") String masterType);

        @GET("v7/rank/lastpredict")
        Observable<List<Master>> getLatestPredictions(@Query("lottery_key") String lotteryKey, @Query("max_id") String maxId, @Query("count") int count, @Query("master_type") String masterType);

        @GET("v7/rank/masterlist")
        Observable<List<Master>> getMasterList(@Query("lottery_key") String lotteryKey, @Query("page") int page, @Query("count") int count, @Query("list_type") int listType,
                                               @Query("is_predict") int published, @Query("predict_id") int tabId, @Query("master_type") String masterType);

        @GET("v7/rank/periodranklist")
        Observable<MastersResult> getRankList(@Query("lottery_key") String lotteryKey, @Query("predict_id") int tabId, @Query("type") int type, @Query("issue") String issue);

        @GET("v7/rank/periodranklist")
        Observable<MonthlyFocusResult> getMonthlyFocus(@Query("lottery_key") String lotteryKey, @Query("predict_id") int predictId, @Query("type") int index, @Query("issue") String issue);
    }

    public Service getService() {
        return create(Service.class);
    }

    /** The prediction detail page of an expert (his plans per lottery and the page state). */
    public Observable<MasterDetail> fetchDetail(String lotteryKey, String pages, String extraKey, String masterId) {
        return getService().fetchDetail(lotteryKey, pages, extraKey, masterId);
    }

    /** A page of the week (index 0) or month (index 1) ranking of one prediction plan and issue. */
    public Observable<MonthlyFocusResult> getMonthlyFocus(String lotteryKey, int predictId, int index, String issue) {
        return getService().getMonthlyFocus(lotteryKey, predictId, index, issue);
    }

    /** A page of the ranking of one type, filtered by plan, published-only and paid/free experts. */
    public Observable<List<Master>> getMasters(String lotteryKey, int page, int count, int rankType, int isPredict, int predictId, String masterType) {
        return getService().getMasters(lotteryKey, page, count, rankType, isPredict, predictId, masterType);
    }

    public Observable<List<Master>> getRankList(String lotteryKey, int page, int count, int rankType, int isPredict, int predictId, String masterType) {
        return getMasters(lotteryKey, page, count, rankType, isPredict, predictId, masterType);
    }

    /** The prediction filter groups of a lottery (code 0: the filter not bought). */
    public Observable<PredictionResponse> fetchPredictionIndex(String lotteryKey) {
        return create(FilterService.class).filter(lotteryKey);
    }

    /** The experts who published last, after the id of the last one loaded. */
    public Observable<List<Master>> getLatestPredictions(String lotteryKey, String maxId, int count, String masterType) {
        return getService().getLatestPredictions(lotteryKey, maxId, count, masterType);
    }
}
