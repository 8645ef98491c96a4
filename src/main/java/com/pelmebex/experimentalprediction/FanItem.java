package com.pelmebex.experimentalprediction;

import com.pelmebex.core.domain.UserInfo;

/**
 * An expert in a user's favourites, with the lottery he was followed for and his score.
 */
public class FanItem {
    public String lotteryKey;
    public int score;
    public UserInfo user;
}
