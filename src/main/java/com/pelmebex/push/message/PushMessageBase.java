package com.pelmebex.push.message;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 推送消息基类：{"v":1,"type":...} 中各类消息共有的字段；随通知的 PendingIntent 传给 DelegateActivity 用于上报
 */
public class PushMessageBase implements Parcelable {
    public int id;
    public int type;
    public long serverTime;
    // 消息的唯一 key，用来去重，拉取消息中为 mkey
    public String key;
    public String reportUrl;
    public String failReportUrl;
    public String statId;
    // 消息来源：push 或 pull
    public String extraData;
    public String source;

    public PushMessageBase() {
    }

    public void parse(JSONObject json) {
        id = json.optInt("id");
        type = json.optInt("type", -1);
        serverTime = json.optLong("server_time");
        key = json.optString("mkey", null);
        reportUrl = json.optString("report_url", null);
        failReportUrl = json.optString("fail_report_url", null);
        statId = json.optString("stat_id", null);
    }

    protected PushMessageBase(Parcel in) {
        id = in.readInt();
        type = in.readInt();
        serverTime = in.readLong();
        key = in.readString();
        reportUrl = in.readString();
        failReportUrl = in.readString();
        statId = in.readString();
        extraData = in.readString();
        source = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(type);
        dest.writeLong(serverTime);
        dest.writeString(key);
        dest.writeString(reportUrl);
        dest.writeString(failReportUrl);
        dest.writeString(statId);
        dest.writeString(extraData);
        dest.writeString(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PushMessageBase> CREATOR = new Creator<PushMessageBase>() {
        @Override
        public PushMessageBase createFromParcel(Parcel in) {
            return new PushMessageBase(in);
        }

        @Override
        public PushMessageBase[] newArray(int size) {
            return new PushMessageBase[size];
        }
    };
}
