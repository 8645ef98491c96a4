package com.pelmebex.common.model;

/**
 * The favourite experts of a user: each item holds the expert's nickname and avatar.
 */
public class CollectionInfo {

    public static class Item {
        private User user;

        public User getUser() {
            return user;
        }
    }

    public static class User {
        private String nickname;
        private String avatar;

        public String getNickname() {
            return nickname;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
