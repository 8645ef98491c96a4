/*
 * Plain data holder for one banner entry, with public fields that callers read and write directly.
 * Its toString prints every field under the label "Banner" for logging.
 */
package com.pelmebex.core.datahandler.config;

public class Banner2 {
    public String url;
    public String image;
    public String title;
    public String target;
    public boolean apk;
    public boolean enabled;
    public String type;

    @Override
    public String toString() {
        return "Banner{" +
                "url='" + url + '\'' +
                ", image='" + image + '\'' +
                ", title='" + title + '\'' +
                ", target='" + target + '\'' +
                ", apk=" + apk +
                ", enabled=" + enabled +
                ", type='" + type + '\'' +
                '}';
    }
}
