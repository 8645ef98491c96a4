package com.pelmebex.common.model;

/**
 * Id photo audit: position = response status, label/count = image message and state, config = the three photos.
 */
public class TabLayout2 {
    private int position;
    private String label;
    private int count;
    private TabGroup config;

    public void setPosition(int position) {
        this.position = position;
    }

    public int getStatus() {
        return position;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public TabGroup getConfig() {
        return config;
    }

    public void setConfig(TabGroup config) {
        this.config = config;
    }

    /**
     * One photo: icon = status text, title = reject reason, id = state code, name = image url.
     */
    public static class Tab {
        private String icon;
        private String title;
        private int id;
        private String name;

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getStatusText() {
            return icon;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getReason() {
            return title;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getCode() {
            return id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPath() {
            return name;
        }
    }

    /**
     * first = hand-held photo ("image"), second = front ("image_front"), third = reverse ("image_back").
     */
    public static class TabGroup {
        private Tab first;
        private Tab second;
        private Tab third;

        public void setFirst(Tab first) {
            this.first = first;
        }

        public Tab getHand() {
            return first;
        }

        public void setSecond(Tab second) {
            this.second = second;
        }

        public Tab getFront() {
            return second;
        }

        public void setThird(Tab third) {
            this.third = third;
        }

        public Tab getReverse() {
            return third;
        }
    }
}
