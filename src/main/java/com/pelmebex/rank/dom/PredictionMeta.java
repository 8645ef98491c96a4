/*
 * Issue-level facts for a prediction: neighbouring issue labels, drawn result, price and bonus.
 */
package com.pelmebex.rank.dom;

public class PredictionMeta {
    public boolean isFree = false;
    public boolean finished;
    public String issue = "";
    public String leftLabel = "";
    public String rightLabel = "";
    public String lotteryResult = "";
    public double price = 0;
    public double bonus;
}
