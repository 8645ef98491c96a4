package com.pelmebex.common.model;

import com.pelmebex.core.domain.UserInfo;
import java.util.List;

/**
 * Collected masters: items, options = lottery keys to filter by, title = the current lottery key.
 */
public class Selection2 {
    private List<SelectionItem> items;
    private List<String> options;
    private String title;

    public List<SelectionItem> getItems() {
        return items;
    }

    public void setItems(List<SelectionItem> items) {
        this.items = items;
    }

    public List<String> getOptions() {
        return options;
    }

    public void setOptions(List<String> options) {
        this.options = options;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /**
     * One collected master: user, name = user id, text = predicted flag, remark = last hit, count = id.
     */
    public static class SelectionItem {
        private UserInfo user;
        private String name;
        private String text;
        private String remark;
        private int count;

        public UserInfo getUser() {
            return user;
        }

        public void setUser(UserInfo user) {
            this.user = user;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }
}
