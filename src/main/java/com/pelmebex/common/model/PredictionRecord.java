package com.pelmebex.common.model;

/**
 * An expert's prediction in a list: the expert (id, name, avatar), its lottery and its predict id.
 */
public class PredictionRecord {
    private int id;
    private String name;
    private String avatar;
    private String lotteryKey;
    private String predictId;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getLotteryKey() {
        return lotteryKey;
    }

    public String getPredictId() {
        return predictId;
    }
}
