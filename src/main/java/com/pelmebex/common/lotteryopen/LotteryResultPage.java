package com.pelmebex.common.lotteryopen;

import com.pelmebex.common.lotteryopen.lotteryresult.LotteryResult;

import java.util.ArrayList;

/**
 * One page of draw results together with its page number and total page count.
 */
public class LotteryResultPage {
	public int page;
	public int pageCount;

	public ArrayList<LotteryResult> results = new ArrayList<LotteryResult>();
}
