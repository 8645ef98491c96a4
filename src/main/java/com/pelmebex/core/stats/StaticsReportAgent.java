package com.pelmebex.core.stats;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelmebex.core.datahandler.OnlineSettings;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.DateUtil;
import com.pelmebex.core.util.LogUtils;
import com.pelmebex.core.util.RequestManager;
import com.pelmebex.core.util.SysInfo;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide collector that serializes all event storage, upload and cleanup onto one background
 * HandlerThread.
 */
public class StaticsReportAgent {
    @SuppressLint("StaticFieldLeak")
    private static StaticsReportAgent instance = null;
    @SuppressLint("StaticFieldLeak")
    private Context context = null;
    private Handler handler =null;
    private boolean reporting = false;
    private long lastReportTime = 0;

    private StaticsReportAgent() {

    }

    /**
     * Double-checked creation; callers must call init before report, reportNow or scheduleReport,
     * since handler is null until then.
     */
    public static StaticsReportAgent getInstance(){
        if(instance==null){
            synchronized (StaticsReportAgent.class){
                if(instance==null){
                    instance = new StaticsReportAgent();
                }
            }
        }
        return instance;
    }

    /**
     * Starting the clock here means the first interval-based upload waits a full reportInterval
     * after init.
     */
    public void init(Context context){
        this.context = context;
        lastReportTime = System.currentTimeMillis();

        HandlerThread thread = new HandlerThread("report-statics-thread");
        thread.start();

        // 0: store an event, 2: send stored events, 1: delete events that were sent
        handler = new Handler(thread.getLooper()){
            @Override
            public void handleMessage(Message msg) {
                if(msg.what==0){
                    EventWrapper wrapper = (EventWrapper) msg.obj;
                    saveEvent(wrapper.pageId, wrapper.eventType, wrapper.eventTarget, wrapper.eventParams);
                    reportIfDue();
                } else if(msg.what==2){
                    // The clock resets when an upload is attempted, even if sendStatics then
                    // returns without sending.
                    lastReportTime = System.currentTimeMillis();
                    sendStatics();
                } else if(msg.what==1){
                    // Runs on the same thread as saving and sending, so deleting sent rows cannot
                    // race with a new load.
                    StaticsDatabase.getInstance(StaticsReportAgent.this.context).deleteAll((List<StaticsModel>) msg.obj);
                }
            }
        };
    }

    /**
     * eventParams are alternating key, value pairs; an odd count makes saveEvent throw on the
     * report thread.
     */
    public void report(String pageId, String eventType, String eventTarget, String... eventParams){
        Message msg = Message.obtain();
        msg.what = 0;
        EventWrapper w = new EventWrapper();
        w.pageId = pageId;
        w.eventType = eventType;
        w.eventTarget = eventTarget;
        w.eventParams = eventParams;
        msg.obj = w;
        handler.sendMessage(msg);
    }

    private void reportIfDue(){
        long now = System.currentTimeMillis();

        // Example: with reportInterval 5, an upload is queued once at least 5 * ONE_MINUTE ms have
        // passed since the last attempt.
        if(now-lastReportTime >= (OnlineSettings.getInstance().reportInterval * DateUtil.ONE_MINUTE)){
            handler.sendEmptyMessage(2);
        }
    }

    public void reportNow(){
        handler.sendEmptyMessage(2);
    }

    public void scheduleReport(){
        // Random delay between 0 and one reportInterval, seeded from the clock.
        long delay = (long) (new Random(System.currentTimeMillis()).nextFloat() * OnlineSettings.getInstance().reportInterval * DateUtil.ONE_MINUTE);
        handler.sendEmptyMessageDelayed(2, delay);
    }

    private void saveEvent(String pageId, String eventType, String eventTarget, String[] eventParams){
        // Events are dropped, not stored, while there is no device uuid or reporting is
        // disabled, so nothing queues up for later.
        if(TextUtils.isEmpty(SysInfo.deviceUuid)){
            return;
        }

        if(!canReport()){
            return;
        }

        try{
            StaticsModel m = new StaticsModel();
            JSONObject obj = new JSONObject();

            // Stored shape: {event_time, page_id, event:{type, target, params?}}; empty strings
            // become "none".
            obj.put("event_time", System.currentTimeMillis());
            obj.put("page_id", valueOrNone(pageId));

            JSONObject event = new JSONObject();
            obj.put("event", event);
            event.put("type", valueOrNone(eventType));
            event.put("target", valueOrNone((eventTarget)));

            if(eventParams!=null && eventParams.length>0){
                if(eventParams.length%2!=0){
                    throw new IllegalArgumentException("event params must be a valid key value pair");
                }
                JSONObject params = new JSONObject();
                event.put("params", params);
                // Both indexes advance inside the put: key at i, value at i+1, then i moves on by
                // 2.
                for(int i=0; i<eventParams.length;){
                    params.put(eventParams[i++], valueOrNone(eventParams[i++]));
                }
            }

            m.statics = obj.toString();
            StaticsDatabase.getInstance(context).saveStatic(m);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void sendStatics(){
        // The reporting flag keeps a second upload from starting while one is in flight; it is
        // cleared in every exit path below.
        if(context == null || reporting || TextUtils.isEmpty(SysInfo.deviceUuid) || !AppUtil.isNetworkAvailable(context) || !canReport()){
            LogUtils.debug("StaticsReportAgent","Does not meet the transmission conditions！");
            return;
        }

        reporting = true;

        // The loaded list is captured so that only these rows are deleted on success; rows saved
        // meanwhile stay for the next upload.
        final List<StaticsModel> models = StaticsDatabase.getInstance(context).loadAll();
        String report = "";

        // Any row whose text is not valid JSON aborts the whole batch, leaving report empty so
        // nothing is sent.
        if(models!=null && models.size()>0){
            try {
                JSONArray array = new JSONArray();
                for(int i=0; i<models.size();i++){
                    StaticsModel m = models.get(i);
                    JSONObject obj = new JSONObject(m.getStatics());
                    array.put(obj);
                }
                report = array.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if(TextUtils.isEmpty(report)){
            reporting = false;
            return;
        }

        LogUtils.debug("StaticsReportAgent", "start send reportStaticsData to server. \nreport_data:" + report);

        StaticsRequest request = new StaticsRequest(OnlineSettings.getInstance().reportUrl, report,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogUtils.debug("StaticsReportAgent", "report statics data to server success!");
                        LogUtils.debug("StaticsReportAgent", "server response:" + response);
                        // Deletion is posted back to the report thread instead of being done in
                        // this response callback.
                        Message message = Message.obtain();
                        message.what = 1;
                        message.obj = models;
                        handler.sendMessage(message);
                        reporting = false;
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtils.debug("StaticsReportAgent", "report statics data to server failed!");
                        // On failure the rows stay in the table and are sent again with the next
                        // batch.
                        reporting = false;
                    }
                }
        );

        RequestManager.getInstance().addToRequestQueue(request);
    }

    private String valueOrNone(String value){
        return TextUtils.isEmpty(value) ? "none":value;
    }

    /**
     * Reporting needs this exact package name, reportEnabled, a non-empty reportUrl, and a channel
     * list containing "all" or the current channel.
     */
    private boolean canReport(){
        boolean canReportChannel = false;
        for(int i=0; i<OnlineSettings.getInstance().reportChannels.size(); i++){
            String ch = OnlineSettings.getInstance().reportChannels.get(i);
            // SysInfo.channel must be non-null here or the comparison throws.
            if("all".equals(ch) || (SysInfo.channel).equals(ch)){
                canReportChannel = true;
                break;
            }
        }

        boolean result = false;
        if("com.pelmebex.doubleball".equals(SysInfo.packageName)){
            result = OnlineSettings.getInstance().reportEnabled
                    &&!TextUtils.isEmpty(OnlineSettings.getInstance().reportUrl)
                    && canReportChannel;
        }
        return result;
    }

    /**
     * Carries report arguments across the handler to the background thread.
     */
    private static class EventWrapper{
        String pageId;
        String eventType;
        String eventTarget;
        String[] eventParams;

        @Override
        public String toString() {
            return "EventWrapper{" +
                    "eventParams=" + Arrays.toString(eventParams) +
                    ", pageId='" + pageId + '\'' +
                    ", eventType='" + eventType + '\'' +
                    ", eventTarget='" + eventTarget + '\'' +
                    '}';
        }
    }
}
