package com.pelmebex.rank.dom;

import com.pelmebex.rank.User;

/**
 * One expert prediction for one issue: the predicted numbers, the draw and the hit.
 */
public class PredictItem {
    public String id;
    public CodedEntry category;
    public String issue;
    public String prediction;
    public String hit;
    public int result;
    public String open;
    public String tags;
    public User user;
    public com.pelmebex.core.domain.User owner;
    public String predictNums;
    public String hitNums;
    public String winningNums;
    public String openNums;
    public String drawResult;
    public String numbers;
    public String hitNumbers;
}
