package com.pelmebex.experimentalprediction;

/**
 * Number formatting of the prediction lists.
 */
public class PredictUtils {

    /** A count for display: from 10000 on in 万 with one decimal, e.g. 12345 gives "1.2万". */
    public static String formatCount(int count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        return String.format(java.util.Locale.CHINA, "%.1f万", count / 10000f);
    }
}
