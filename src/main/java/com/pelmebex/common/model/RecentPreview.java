package com.pelmebex.common.model;

/**
 * A recently viewed expert as the detail page records it, stored as a {@link Notice}; predictId is
 * the plan shown.
 */
public class RecentPreview extends Notice {
    private String predictId;

    public String getPredictId() {
        return predictId;
    }

    public void setPredictId(String predictId) {
        this.predictId = predictId;
    }
}
