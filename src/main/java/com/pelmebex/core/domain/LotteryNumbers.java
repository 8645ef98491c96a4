/*
 * Holds one drawn numbers string for a game code and splits it into front and back parts. The
 * split uses counts from a TrendUtil spec built in each constructor, so changing code later leaves
 * the spec as it was built.
 */
package com.pelmebex.core.domain;

import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.core.util.AppUtil;

public class LotteryNumbers {
    public int id;
    public String issue;
    public String numbers;
    public String code;

    private TrendUtil.LotteryConfig2 trendSpec;

    public String getFront(){
        return frontOf(numbers, trendSpec);
    }

    public String getBack(){
        return backOf(numbers, trendSpec);
    }

    /**
     * Splits on commas and joins the first redCount tokens back with commas. For example,
     * "01,02,03,04,05,06,07" with redCount 6 gives "01,02,03,04,05,06". Fewer tokens than redCount
     * throws ArrayIndexOutOfBoundsException.
     */
    public static String frontOf(String numberStr, TrendUtil.LotteryConfig2 trendSpec){
        String[] numbers = numberStr.split(",");
        String numText = "";
        for(int i=0;i<trendSpec.redCount;++i)
        {
            numText += numbers[i];

            if(i<trendSpec.redCount-1){
                numText += ",";
            }
        }

        return numText;
    }

    /**
     * Takes the blueCount tokens that follow the first redCount. The same input with redCount 6
     * and blueCount 1 gives "07".
     */
    public static String backOf(String numberStr, TrendUtil.LotteryConfig2 trendSpec){
        String[] numbers = numberStr.split(",");
        String numText = "";
        for(int i=0;i<trendSpec.blueCount;++i)
        {
            numText += numbers[trendSpec.redCount + i];

            if(i<trendSpec.blueCount-1){
                numText += ",";
            }
        }

        return numText;
    }

    public LotteryNumbers(){
        // code is still null when this runs, so the spec is built from a null code.
        trendSpec = TrendUtil.getConfig(TrendUtil.fromCode(code));
    }

    public LotteryNumbers(String code, String issue, String numbers){
        this.id = id;
        this.issue = issue;
        this.numbers = numbers;
        this.code = code;
        trendSpec = TrendUtil.getConfig(TrendUtil.fromCode(code));
    }

    @Override
    public String toString() {
        return AppUtil.dumpObject(this);
    }
}
