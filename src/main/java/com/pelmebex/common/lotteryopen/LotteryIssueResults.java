/*
 * Holds one issue identifier together with the lottery results for that issue.
 */
package com.pelmebex.common.lotteryopen;

import com.pelmebex.common.lotteryopen.lotteryresult.LotteryResult;

import java.util.ArrayList;

public class LotteryIssueResults {
	public String issue;
	public ArrayList<LotteryResult> results;
}
