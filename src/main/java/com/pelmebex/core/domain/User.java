/*
 * Session model for the signed-in user, plus the static slot current that marks whether anyone is
 * logged in. fromJson builds a User from a response object and sets the sid cookie for the host
 * URL. saveToPreferences stores part of the user in the "config" preferences, and
 * loadFromPreferences rebuilds a User from them and sets current and the cookie. clearSession
 * wipes the preferences, current and all cookies.
 */
package com.pelmebex.core.domain;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.pelmebex.core.datahandler.UrlBuilder;

import org.json.JSONObject;

public class User implements Parcelable {
    public String id = "";
    public String name = "";
    public String token = "";
    public String icon = "";
    public String sessionId = "";
    public boolean hasPassword = false;
    public boolean attend = false;

    private UserInfo userInfo;
    private UserProfile userProfile;
    private UserIdno userIdno;
    private UserVIP userVip;
    /**
     * Global login state read by isLoggedIn and getCurrent. Among the methods shown, only
     * loadFromPreferences sets it to a user and only clearSession resets it to null; fromJson
     * leaves it unchanged.
     */
    public static User current  = null;

    public static User getCurrent(){
        return current;
    }

    public static boolean isLoggedIn(){
        return current != null;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }

    public UserIdno getUserIdno() {
        return userIdno;
    }

    public User(){

    }

    public static User fromJson(JSONObject json){
        User user = new User();
        UserProfile userProfile = UserProfile.fromJson(json.optJSONObject("profile"));
        UserInfo userInfo = UserInfo.fromJson(json.optJSONObject("user"));
        UserIdno userIdno = UserIdno.fromJson(json.optJSONObject("id_no"));
        UserVIP userVip = UserVIP.fromJson(json.optJSONObject("vip"));
        user.userVip = userVip;
        user.userIdno = userIdno;
        user.userProfile = userProfile;
        user.userInfo = userInfo;
        // optString and optBoolean return empty text and false for missing keys, so sessionId and
        // token are never null after this method.
        user.sessionId = json.optString("sid");
        user.token = json.optString("token");
        user.hasPassword = json.optBoolean("has_password");
        // The top-level name, icon and id copy the nested user object. The id is the int turned
        // into text, for example 42 becomes "42".
        user.icon = userInfo.getIcon();
        user.name = userInfo.getName();
        user.id = String.valueOf(userInfo.getId());
        user.attend = json.optBoolean("attend", false);
        String cookie = "sid=" + user.sessionId;
        // Sets the sid cookie on the host URL built with an empty path, so web content from that
        // host sends the same session.
        CookieManager.getInstance().setCookie(UrlBuilder.getInstance().buildHostUrl(""), cookie);

        return user;
    }

    /**
     * Requires userInfo and userProfile to be non-null. It writes only name, icon, id, v_tag,
     * phone, sid, token and haspass, so the other keys that loadFromPreferences reads come back as
     * their defaults. commit() writes synchronously, so the values are saved when the method
     * returns.
     */
    public static void saveToPreferences(Context context, User user){
        SharedPreferences.Editor editor = context.getSharedPreferences("config", Context.MODE_PRIVATE)
                .edit();
        editor.putString("name", user.userInfo.getName());
        editor.putString("icon", user.userInfo.getIcon());
        editor.putString("id", String.valueOf(user.userInfo.getId()));
        editor.putInt("v_tag", user.userInfo.getVTag());
        editor.putString("phone", user.userProfile.getPhone());
        editor.putString("sid", user.sessionId);
        editor.putString("token", user.token);
        editor.putBoolean("haspass", user.hasPassword);

        editor.commit();
    }

    public static User loadFromPreferences(Context context){
        User user = null;
        SharedPreferences preferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        String id = preferences.getString("id", null);
        String sid = preferences.getString("sid", null);
        // A session is restored only when both id and sid are non-empty. Otherwise the method
        // returns null and leaves current as it was.
        if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(sid)) {
            user = new User();
            UserProfile userProfile = new UserProfile(preferences.getInt("fans_count", 0),
                    preferences.getInt("user_id", 0),
                    preferences.getString("description", ""),
                    preferences.getInt("follow_count", 0),
                    preferences.getString("label", ""),
                    preferences.getString("phone", ""),
                    preferences.getInt("ups", 0));
            // The id was saved as the text of an int, so parsing it gives back the same number,
            // for example "42" becomes 42.
            UserInfo userInfo = new UserInfo(preferences.getInt("v_tag", 0),
                    preferences.getLong("create_time", 0),
                    Integer.parseInt(preferences.getString("id", "0")),
                    preferences.getString("icon", ""),
                    preferences.getString("name", ""),
                    preferences.getBoolean("isFollowed", false),
                    preferences.getBoolean("isUpped", false));
            // userIdno and userVip are not restored, so they stay null on a User loaded this way.
            user.userProfile = userProfile;
            user.userInfo = userInfo;
            user.icon = userInfo.getIcon();
            user.name = userInfo.getName();
            user.id = String.valueOf(userInfo.getId());
            user.sessionId = preferences.getString("sid", "");
            user.token = preferences.getString("token", "");
            user.hasPassword = preferences.getBoolean("haspass", false);
            current = user;
            String cookie = "sid=" + user.sessionId;
            CookieManager.getInstance().setCookie(UrlBuilder.getInstance().buildHostUrl(""), cookie);
        }
        return user;
    }

    public static void clearSession(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("config", Context.MODE_PRIVATE).edit();
        // clear() empties the whole "config" file, not only the keys that saveToPreferences wrote.
        editor.clear();
        editor.commit();
        current = null;
        CookieManager.getInstance().removeAllCookie();
    }

    @Override
    public String toString() {
        return "User{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", token='" + token + '\'' +
                ", icon='" + icon + '\'' +
                ", sessionId='" + sessionId + '\'' +
                ", hasPassword=" + hasPassword +
                ", userInfo=" + userInfo +
                ", userProfile=" + userProfile +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.token);
        dest.writeString(this.icon);
        dest.writeString(this.sessionId);
        dest.writeByte(this.hasPassword ? (byte) 1 : (byte) 0);
        dest.writeByte(this.attend ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.userInfo, flags);
        dest.writeParcelable(this.userProfile, flags);
        dest.writeParcelable(this.userIdno, flags);
        dest.writeParcelable(this.userVip, flags);
    }

    /**
     * Reads must follow the exact order of writeToParcel: five strings, two flag bytes, then the
     * four nested parcelables.
     */
    protected User(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.token = in.readString();
        this.icon = in.readString();
        this.sessionId = in.readString();
        this.hasPassword = in.readByte() != 0;
        this.attend = in.readByte() != 0;
        this.userInfo = in.readParcelable(UserInfo.class.getClassLoader());
        this.userProfile = in.readParcelable(UserProfile.class.getClassLoader());
        this.userIdno = in.readParcelable(UserIdno.class.getClassLoader());
        this.userVip = in.readParcelable(UserVIP.class.getClassLoader());
    }

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
