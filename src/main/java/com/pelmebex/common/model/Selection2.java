package com.pelmebex.common.model;

import com.pelmebex.core.domain.UserInfo;
import java.util.List;

/**
 * Collected masters, the lottery keys to filter by and the current lottery key.
 */
public class Selection2 {
    private List<SelectionItem> items;
    private List<String> lotteryKeys;
    private String lotteryKey;

    public List<SelectionItem> getItems() {
        return items;
    }

    public void setItems(List<SelectionItem> items) {
        this.items = items;
    }

    public List<String> getLotteryKeys() {
        return lotteryKeys;
    }

    public void setLotteryKeys(List<String> lotteryKeys) {
        this.lotteryKeys = lotteryKeys;
    }

    public void setLotteryKey(String lotteryKey) {
        this.lotteryKey = lotteryKey;
    }

    public String getLotteryKey() {
        return lotteryKey;
    }

    /**
     * One collected master: the master, its user id, predicted flag, last hit and id.
     */
    public static class SelectionItem {
        private UserInfo user;
        private String userId;
        private String isPredicted;
        private String lastHit;
        private int id;

        public UserInfo getUser() {
            return user;
        }

        public void setUser(UserInfo user) {
            this.user = user;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getIsPredicted() {
            return isPredicted;
        }

        public void setIsPredicted(String isPredicted) {
            this.isPredicted = isPredicted;
        }

        public String getLastHit() {
            return lastHit;
        }

        public void setLastHit(String lastHit) {
            this.lastHit = lastHit;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }
    }
}
