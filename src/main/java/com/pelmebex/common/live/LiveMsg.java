/*
 * Holds one live-feed message with its author, images, prediction, location, counters and win
 * details, built from server JSON by fromJson or restored from a Parcel. fromJson fills fields
 * from snake_case keys. It takes the like and comment counts through the shared PraiseState
 * singleton and the liked flag from PraiseUtil, so those values depend on local state as well as
 * the JSON. writeToParcel and the Parcel constructor must handle the same fields in the same
 * order. Equality and hashing use only the content, author, type and win fields.
 */
package com.pelmebex.common.live;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelmebex.common.model.PraiseState;
import com.pelmebex.core.datahandler.DataParser;
import com.pelmebex.core.domain.UserInfo;
import com.pelmebex.core.util.PraiseUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveMsg implements Parcelable {

    /**
     * Required by Parcelable; rebuilds instances through the Parcel constructor.
     */
    public static final Creator<LiveMsg> CREATOR = new Creator<LiveMsg>() {
        @Override
        public LiveMsg createFromParcel(Parcel source) {
            return new LiveMsg(source);
        }

        @Override
        public LiveMsg[] newArray(int size) {
            return new LiveMsg[size];
        }
    };

    /**
     * Defaults to 101 in the no-argument constructor. fromJson never changes it, so parsed
     * messages keep 101 unless it is set later.
     */
    public int displayType;

    public String msgId;            // 消息ID
    public UserInfo user;           // 发表用户
    public String content;          // 文字内容
    public long publishTime;        // 发表时间
    public long upTime;             // 置顶时间
    public ArrayList<String> images;// 图片内容
    public LivePrediction prediction;
    public LivePosition position;   // 发表位置
    public int commentCount;        // 评论数
    public int thumbUpCount;        // 点赞数
    public int shareCount;          // 分享数
    public int sort;
    public int state;
    public String topicId;          // 消息主题ID
    public int type;                // 消息内容类型
    public boolean reported;
    public boolean pinned;
    public boolean praised;         // 用户点赞标识
    public boolean followed;
    public ArrayList<UserInfo> userList;
    public String deviceInfo;       // 发表设备信息
    public boolean vipUser;
    public boolean needRequest;     // 是否需要重新请求消息信息
    public String keyName;
    public String award;
    public String score;
    public String issue;
    public String winnerName;
    public int isCheck;
    public boolean checked;
    public String extra;
    /**
     * The raw source object kept by fromJson. Neither it nor extras is written to a Parcel, so
     * both are lost on a round trip.
     */
    public JSONObject json;
    public ArrayList<Object> extras;

    public String tip;
    public String notice;
    public boolean visible;
    public String predictData;      // 发帖附带的预测JSON
    public String winInfo;          // 发帖附带的中奖信息JSON
    public boolean isClientMessage; // 本地发出、尚未同步的消息（图片为本地路径）
    public boolean isAbnormality;   // 发送失败
    public String errorTip;         // 发送失败提示
    public int errorType;           // 发送失败类型 101-104

    /**
     * Strings start empty and lists start empty rather than null. user, prediction, position, the
     * win fields and the error fields stay null or zero.
     */
    public LiveMsg() {
        msgId = "";
        content = "";
        publishTime = 0;
        upTime = 0;
        images = new ArrayList<>();
        commentCount = 0;
        thumbUpCount = 0;
        shareCount =  0;
        sort = 0;
        state = 0;
        topicId = "";
        type = 0;
        reported = false;
        pinned = false;
        extras = new ArrayList<>();
        praised = false;
        followed = false;
        userList = new ArrayList<>();
        deviceInfo = "";
        vipUser = false;
        displayType = 101;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A field added to one must be
     * added at the same place in the other, or every later value is misread.
     */
    protected LiveMsg(Parcel in) {
        // extras is not in the Parcel, so it is recreated empty here; json stays null.
        extras = new ArrayList<>();
        msgId = in.readString();
        // Uses the class's own loader so the nested Parcelable can be instantiated.
        user = in.readParcelable(UserInfo.class.getClassLoader());
        content = in.readString();
        publishTime = in.readLong();
        upTime = in.readLong();
        // Yields null if a null list was written.
        images = in.createStringArrayList();
        prediction = in.readParcelable(LivePrediction.class.getClassLoader());
        commentCount = in.readInt();
        thumbUpCount = in.readInt();
        shareCount = in.readInt();
        sort = in.readInt();
        state = in.readInt();
        topicId = in.readString();
        type = in.readInt();
        reported = in.readByte() != 0;
        pinned = in.readByte() != 0;
        praised = in.readByte() != 0;
        followed = in.readByte() != 0;
        userList = in.createTypedArrayList(UserInfo.CREATOR);
        deviceInfo = in.readString();
        vipUser = in.readByte() != 0;
        position = in.readParcelable(LivePosition.class.getClassLoader());
        needRequest = in.readByte() != 0;
        keyName = in.readString();
        award = in.readString();
        score = in.readString();
        issue = in.readString();
        winnerName = in.readString();
        isCheck = in.readInt();
        checked = in.readByte() != 0;
        extra = in.readString();
        visible = in.readByte() != 0;
        notice = in.readString();
        tip = in.readString();
        displayType = in.readInt();
        predictData = in.readString();
        winInfo = in.readString();
        isClientMessage = in.readByte() != 0;
        isAbnormality = in.readByte() != 0;
        errorTip = in.readString();
        errorType = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msgId);
        dest.writeParcelable(user, flags);
        dest.writeString(content);
        dest.writeLong(publishTime);
        dest.writeLong(upTime);
        dest.writeStringList(images);
        dest.writeParcelable(prediction, flags);
        dest.writeInt(commentCount);
        dest.writeInt(thumbUpCount);
        dest.writeInt(shareCount);
        dest.writeInt(sort);
        dest.writeInt(state);
        dest.writeString(topicId);
        dest.writeInt(type);
        dest.writeByte((byte) (reported ? 1 : 0));
        dest.writeByte((byte) (pinned ? 1 : 0));
        dest.writeByte((byte) (praised ? 1 : 0));
        dest.writeByte((byte) (followed ? 1 : 0));
        dest.writeTypedList(userList);
        dest.writeString(deviceInfo);
        dest.writeByte((byte) (vipUser ? 1 : 0));
        dest.writeParcelable(position, flags);
        dest.writeByte((byte) (needRequest ? 1 : 0));
        dest.writeString(keyName);
        dest.writeString(award);
        dest.writeString(score);
        dest.writeString(issue);
        dest.writeString(winnerName);
        dest.writeInt(isCheck);
        dest.writeByte((byte) (checked ? 1 : 0));
        dest.writeString(extra);
        dest.writeByte((byte) (visible ? 1 : 0));
        dest.writeString(notice);
        dest.writeString(tip);
        dest.writeInt(displayType);
        dest.writeString(predictData);
        dest.writeString(winInfo);
        dest.writeByte((byte) (isClientMessage ? 1 : 0));
        dest.writeByte((byte) (isAbnormality ? 1 : 0));
        dest.writeString(errorTip);
        dest.writeInt(errorType);
    }

    /**
     * A null argument yields a default message with json left null.
     */
    public static LiveMsg fromJson(JSONObject json) {
        if (json == null) {
            return new LiveMsg();
        }

        LiveMsg msg = new LiveMsg();
        msg.json = json;

        msg.needRequest = json.optBoolean("needrequest", false);
        msg.msgId = json.optString("id", "");
        msg.type = json.optInt("type", 0);
        msg.position = DataParser.parseLivePosition(json.optJSONObject("position"));
        // optString without a default returns an empty string for a missing key, as it does for
        // key_name and the win_info fields.
        msg.deviceInfo = json.optString("device_info");
        msg.topicId = json.optString("topic_id", "");
        msg.user = UserInfo.fromJson(json.optJSONObject("user"));
        msg.publishTime = json.optLong("publish_time", 0);
        msg.content = json.optString("content", "");
        msg.upTime = json.optLong("up_time", 0);
        // The raw counts are passed with the message ID to PraiseState, and its return value is
        // stored rather than the JSON number.
        msg.thumbUpCount = PraiseState.getInstance().raiseCounter(msg.msgId, json.optInt("thumb_up_count", 0));
        msg.commentCount = PraiseState.getInstance().raiseMaxCounter(msg.msgId, json.optInt("comment_count", 0));
        msg.shareCount = json.optInt("share_count", 0);
        msg.sort = json.optInt("sort", 0);
        msg.state = json.optInt("state", 0);
        msg.isCheck = json.optInt("is_check", 0);

        // win_info is optional. Without it, award, issue, score and winnerName stay null, and
        // equals and hashCode treat them as matching other nulls.
        JSONObject object = json.optJSONObject("win_info");
        if (object != null) {
            msg.award = object.optString("award");
            msg.issue = object.optString("issue");
            msg.score = object.optString("score");
            msg.winnerName = object.optString("name");
        }
        msg.keyName = json.optString("key_name");
        // The liked state comes from PraiseUtil by message ID, not from the JSON.
        msg.praised = PraiseUtil.isPraised(msg.msgId);
        // Empty or whitespace-only content becomes "..."; for example, "   " trims to empty and is
        // replaced.
        if(TextUtils.isEmpty(msg.content.trim())) {
            msg.content = "...";
        }
        msg.prediction = LivePrediction.fromJson(json.optJSONObject("predict_data"));
        // vipUser is evaluated only when a user object was parsed; otherwise it keeps its false
        // default.
        if(msg.user != null) {
            msg.vipUser = msg.user.getId() == 1;
        }
        try {
            // Empty image strings are skipped. If reading fails partway, the exception is printed
            // and the images already added are kept.
            JSONArray array = json.optJSONArray("images");
            if(array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    String image = array.getString(i);
                    if(!TextUtils.isEmpty(image)) {
                        msg.images.add(image);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return msg;
    }

    /**
     * msgId and the counters are not compared, so two messages with different IDs but the same
     * type, author, content and win fields are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        LiveMsg msg = (LiveMsg) o;

        return type == msg.type
                && (user != null ? user.equals(msg.user) : msg.user == null)
                && (content != null ? content.equals(msg.content) : msg.content == null)
                && (award != null ? award.equals(msg.award) : msg.award == null)
                && (score != null ? score.equals(msg.score) : msg.score == null)
                && (issue != null ? issue.equals(msg.issue) : msg.issue == null)
                && (winnerName != null ? winnerName.equals(msg.winnerName) : msg.winnerName == null);
    }

    /**
     * Combines the same fields as equals, with each null counting as 0, so equal messages produce
     * equal hashes.
     */
    @Override
    public int hashCode() {
        int result = user != null ? user.hashCode() : 0;
        result = 31 * result + (content != null ? content.hashCode() : 0);
        result = 31 * result + type;
        result = 31 * result + (award != null ? award.hashCode() : 0);
        result = 31 * result + (score != null ? score.hashCode() : 0);
        result = 31 * result + (issue != null ? issue.hashCode() : 0);
        result = 31 * result + (winnerName != null ? winnerName.hashCode() : 0);
        return result;
    }
}
