/*
 * Mutable settings for one lottery page entry, filled in only through setters. Nothing reads the
 * fields back except toString, which prints every field except note.
 */
package com.pelmebex.core.datahandler.config;

import java.util.ArrayList;

public class LotteryPageConfig {
    private String title;
    private String description;
    private String image;
    private String url;
    private boolean enabled;
    private int position;
    /**
     * Holds the same list reference that setShow receives, so any later change the caller makes to
     * that list is visible here.
     */
    private ArrayList<String> show;
    private String note;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * No range check is applied, so any int is stored, including a negative one.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setShow(ArrayList<String> show) {
        this.show = show;
    }

    public void setNote(String note) {
        this.note = note;
    }

    @Override
    public String toString() {
        return "LotteryPageConfig{" +
                "title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", image='" + image + '\'' +
                ", url='" + url + '\'' +
                ", enabled=" + enabled +
                ", position=" + position +
                ", show=" + show +
                '}';
    }
}
