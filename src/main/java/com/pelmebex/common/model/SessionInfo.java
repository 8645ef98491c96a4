package com.pelmebex.common.model;

import com.pelmebex.core.domain.UserInfo;

/**
 * A bought master prediction: token = master id, nickname = issue, mobile = play name, avatar = lottery key, email = result ("-1" = not open), level = id, user = the master.
 */
public class SessionInfo {
    private String token;
    private String nickname;
    private String mobile;
    private String avatar;
    private String email;
    private int level;
    private UserInfo user;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public UserInfo getUser() {
        return user;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }
}
