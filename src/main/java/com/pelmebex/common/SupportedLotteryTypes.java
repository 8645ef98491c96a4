/*
 * Holds the fixed list of lottery types the app supports, in declaration order, as one public
 * static array.
 */
package com.pelmebex.common;

import com.pelmebex.lottery.Lottery.LotteryType;

public final class SupportedLotteryTypes {
    public static final LotteryType[] lotteryTypes = {
            LotteryType.SHUANGSEQIU,//双色球
            LotteryType.DALETOU,//大乐透
            LotteryType.FUCAI3D,//3D
            LotteryType.QIXINGCAI,//七星彩
            LotteryType.QILECAI,//七乐彩
            LotteryType.PAILIE3,//排列三
            LotteryType.PAILIE5,//排列五
            LotteryType.FUCAI15XUAN5,//15选5
            LotteryType.DONGFANG6JIA1,//东方6+1
            LotteryType.BEIJINGKUAI3,//快三
    };
}
