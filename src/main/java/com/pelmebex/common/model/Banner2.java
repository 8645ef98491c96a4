package com.pelmebex.common.model;

/**
 * Identity check state: code is the response status, detail the submitted id card record.
 */
public class Banner2 {
    private int code;
    private BannerItem detail;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public BannerItem getDetail() {
        return detail;
    }

    public void setDetail(BannerItem detail) {
        this.detail = detail;
    }

    /**
     * Parsed from "id_no": subtitle = id number, image = check message, title = real name, url = reject reason, id = state.
     */
    public static class BannerItem {
        private String subtitle;
        private String image;
        private String title;
        private String url;
        private int id;

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public String getIdNumber() {
            return subtitle;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getCheckStatus() {
            return image;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getRealName() {
            return title;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getReason() {
            return url;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getState() {
            return id;
        }
    }
}
