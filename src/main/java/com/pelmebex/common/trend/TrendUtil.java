/*
 * Maps each lottery type to a layout record, which holds the lottery's code string, display name,
 * ball counts and ranges and the ordered trend charts it offers, and supplies the help text for
 * every chart kind. getConfig is the one table behind nearly everything: for a LotteryType it
 * builds a fresh LotteryConfig2 with its TrendRule list, or returns null when no branch matches.
 * fromCode, getDisplayName, getCode and each is* predicate go back through getConfig on every
 * call, so a lookup by code string walks LotteryType.values() and rebuilds configs until one
 * matches. isInGroupA and isInGroupB test membership in the two public static code arrays without
 * touching getConfig. Nothing is cached between calls, so each result reflects only the current
 * call's arguments and those arrays.
 */
package com.pelmebex.common.trend;

import android.content.Context;

import com.pelmebex.lottery.Lottery.LotteryType;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Every member except the constructor and the context field is static, so all lookups work without
 * an instance.
 */
public class TrendUtil {
	/**
	 * Code strings searched by isInGroupA. The trailing empty entry means isInGroupA("") returns
	 * true. Several codes here, such as "pailie3", "fucai3d", "n7xingcai" and
	 * "shanghai_fucaitiantiancaixuan4", are also in dltCodes, so one lottery can belong to both
	 * groups. The array is public and mutable, so any code that writes into it changes later
	 * membership results.
	 */
	public static String[] pailieCodes = new String[]{"fucai3d", "pailie3", "pailie5", "n7xingcai", "huadong_dongfang6jia1", "hebei_yanzhaofengcaipailie5", "hebei_yanzhaofengcaipailie7", "heilongjiang_ticai6jia1", "heilongjiang_fucaip62", "jiangsu_ticai7weishu", "shanghai_fucaitiantiancaixuan4", "zhejiang_ticai6jia1", ""};
	/**
	 * Code strings searched by isInGroupB; it mixes the two-colour games ("shuangseqiu",
	 * "daletou") with digit games that also sit in pailieCodes. Like pailieCodes it is public and
	 * mutable, and membership is by exact, case-sensitive string equality.
	 */
	public static String[] dltCodes = new String[]{"shuangseqiu", "daletou", "huadong_fucai15x5", "anhui_fucai25x5", "fujian_ticai22x5", "hebei_yanzhaofengcaihaoyuncai2", "hebei_yanzhaofengcaihaoyuncai3", "hebei_yanzhaofengcai20x5", "heilongjiang_fucai22x5", "henan_zhongyuanfengcai22x5", "hubei_fucai30xuan5", "xinjiang_xinjiangfengcai18x7", "zhejiang_ticai20x5", "shanghai_fucaitiantiancaixuan4", "pailie3", "pailie5", "fucai3d", "n7xingcai", "qilecai", "guangdong_fucai26x5"};
	/**
	 * Assigned only by the constructor; the static methods cannot reach it.
	 */
	private Context context;
	private static Lock lock = new ReentrantLock();

	/**
	 * Pairs a chart kind with the short tab label getConfig gives it, such as NUM012 with "012路";
	 * the longer help text for the same kind comes from describe(type), not from this object.
	 */
	public static class TrendRule {
		/**
		 * Defaults to UNKNOW, for which describe returns the empty string, so a rule built with
		 * the no-argument constructor has neither label nor help text.
		 */
		public TrendType type = TrendType.UNKNOW;
		public String text = "";

		public TrendRule() {
		}

		/**
		 * Stores both arguments as given, with no null check; a null type would later make
		 * describe fall through to the empty string.
		 */
		public TrendRule(TrendType type, String text) {
			this.type = type;
			this.text = text;
		}
	}

	/**
	 * Finds the help text by comparing the argument with each constant in turn using ==, so the
	 * first matching branch returns. Every constant other than UNKNOW has its own branch, UNKNOW
	 * returns "" at once, and a null argument passes every == test without throwing and ends with
	 * "" at the final ternary. Each text explains what the chart shows, then defines the terms it
	 * uses (odd, even, prime, composite, span and so on) in blank-line separated blocks.
	 */
	public static String describe(TrendType type) {
		// Checked first so a default TrendRule gets no help text; it is the only constant mapped
		// to "".
		if (type == TrendType.UNKNOW) {
			return "";
		}
		if (type == TrendType.WINNUMDISTRIBUTION) {
			// The distribution text also names the colour coding the chart uses: red balls, blue
			// balls and consecutive numbers each in their own colour.
			return "指的是期号和相应的开奖号码处在可选号码中的基本位置。\n\n红球显示红色, 蓝球显示蓝色, 连号显示棕红色";
		}
		if (type == TrendType.ODDEVEN) {
			return "指的是开奖号码、红球和值、红球均值等等数值的奇偶分布。\n\n奇数:\n不能被2整除的数字, 如: 1、3、5、7等等\n\n偶数:\n能被2整除的数字, 如: 0、2、4、6等等";
		}
		if (type == TrendType.PRIMEPAY) {
			// This text, and each later one that defines prime numbers, states that the number 0
			// is treated as prime, so a chart that classifies 0 must match that wording to stay
			// consistent with its help.
			return "指的是开奖号码、红球和值、红球均值等等数值的质合分布。\n\n质数:\n只能被1和该数字自身整除的数字, 如: 2、3、5、7、11、13等等。 注：我们把号码0作为质数处理。\n\n合数:\n除了质数的数字, 如: 4、6、8、9、10等等";
		}
		if (type == TrendType.NUM_N_SYNTHESIZE) {
			// Small and big are defined against half of the largest selectable number, with
			// exactly half counted as big; the same definitions recur in the BLUE_SYNTHESIZE and
			// RED_HEAD_TAIL texts.
			return "指的是开奖号码的各个号码的大小、奇偶、质合的分布。\n\n小号:\n小于最大可选号码的一半的号码\n\n大号:\n大于等于最大可选号码的一半的号码\n\n奇数:\n不能被2整除的数字, 如: 1、3、5、7等等\n\n偶数:\n能被2整除的数字, 如: 0、2、4、6等等\n\n质数:\n只能被1和该数字自身整除的数字, 如: 2、3、5、7、11、13等等\n\n合数:\n除了质数的数字, 如: 4、6、8、9、10等等。 注：我们把号码0作为质数处理。";
		}
		if (type == TrendType.RED_AC) {
			return "指的是开奖号码的红球的AC值的奇偶、质合分布。\n\nAC值:\n将开奖号码的各个红球两两想减,得到n个不同的数值,用此数值减去红球的个数, 再减去1, 就得到AC值\n\nAC值在一定程度上反映了号码的离散性, 是世界著名彩票专家和数学家诺伯特·海奇和汉斯·里德威尔所提出的\n\n奇数:\n不能被2整除的数字, 如: 1、3、5、7等等\n\n偶数:\n能被2整除的数字, 如: 0、2、4、6等等\n\n质数:\n只能被1和该数字自身整除的数字, 如: 2、3、5、7、11、13等等\n\n合数:\n除了质数的数字, 如: 4、6、8、9、10等等。 注：我们把号码0作为质数处理。";
		}
		if (type == TrendType.RED_AND_SYNTHESIZE) {
			return "指的是开奖号码的所有红球的和值分布。\n\n和值:\n将开奖号码的各个红球相加的数值\n\n奇数:\n不能被2整除的数字, 如: 1、3、5、7等等\n\n偶数:\n能被2整除的数字, 如: 0、2、4、6等等\n\n质数:\n只能被1和该数字自身整除的数字, 如: 2、3、5、7、11、13等等\n\n合数:\n除了质数的数字, 如: 4、6、8、9、10等等。 注：我们把号码0作为质数处理。";
		}
		if (type == TrendType.BLUE_AND_SYNTHESIZE) {
			return "指的是开奖号码的所有蓝球的和值分布。\n\n和值:\n将开奖号码的各个蓝球相加的数值\n\n奇数:\n不能被2整除的数字, 如: 1、3、5、7等等\n\n偶数:\n能被2整除的数字, 如: 0、2、4、6等等\n\n质数:\n只能被1和该数字自身整除的数字, 如: 2、3、5、7、11、13等等\n\n合数:\n除了质数的数字, 如: 4、6、8、9、10等等。 注：我们把号码0作为质数处理。";
		}
		if (type == TrendType.NUM012) {
			// The 012 route is each drawn number's remainder after division by 3, so a 7 falls on
			// route 1 and a 9 on route 0.
			return "指的是各个开奖号码取余3得到余0、余1、余2三个路径的走势。\n\n红球显示红色, 蓝球显示蓝色";
		}
		if (type == TrendType.BLUE_SYNTHESIZE) {
			// The longest text: on top of the size, parity and prime blocks it defines red/blue
			// repeats, blue matching the previous draw's reds, and four ranges made by dividing
			// the largest selectable number by 4.
			return "指的是开奖号码的蓝色号码的大小、奇偶、质合的分布。\n\n小号:\n小于最大可选号码的一半的号码\n\n大号:\n大于等于最大可选号码的一半的号码\n\n奇数:\n不能被2整除的数字, 如: 1、3、5、7等等\n\n偶数:\n能被2整除的数字, 如: 0、2、4、6等等\n\n质数:\n只能被1和该数字自身整除的数字, 如: 2、3、5、7、11、13等等\n\n合数:\n除了质数的数字, 如: 4、6、8、9、10等等。 注：我们把号码0作为质数处理。\n\n红蓝冷热:\n本期的开奖号码中, 红球与蓝球是否重号, 重号则代表热, 不重号则代表冷\n\n蓝中上红:\n上一期开奖号码的红球在本期开奖号码的蓝球中出现, 则代表热\n\n四区间:\n最大可选号码除以4得到的一、二、三、四个区间";
		}
		if (type == TrendType.SPAN_SYNTHESIZE) {
			return "指的是开奖号码的红球号码的跨度的奇偶、质合分布。\n\n跨度:\n最大号码减去最小号码的差值\n\n奇数:\n不能被2整除的数字, 如: 1、3、5、7等等\n\n偶数:\n能被2整除的数字, 如: 0、2、4、6等等\n\n质数:\n只能被1和该数字自身整除的数字, 如: 2、3、5、7、11、13等等\n\n合数:\n除了质数的数字, 如: 4、6、8、9、10等等。 注：我们把号码0作为质数处理。";
		}
		if (type == TrendType.RED_THREE_REGION) {
			// The three, five and seven region texts split the span from smallest to largest
			// number into equal ranges and describe the ratio of drawn numbers per range.
			return "指的是红球各个号码分别分布在第一、二、三区间的走势。\n\n三分区:\n从最小号码到最大号码平均分成小、中、大三个区间\n\n三区比:\n三个区间的各个区间所含有的中奖号码的个数的比值";
		}
		if (type == TrendType.RED_FIVE_REGION) {
			return "指的是红球各个号码分别分布在第一、二、三、四、五区间的走势。\n\n五分区:\n从最小号码到最大号码平均分成一、二、三、四、五共五个区间\n\n五区比:\n五个区间的各个区间所含有的中奖号码的个数的比值";
		}
		if (type == TrendType.RED_SEVEN_REGION) {
			return "指的是红球各个号码分别分布在第一、二、三、四、五、六、七区间的走势。\n\n七分区:\n从最小号码到最大号码平均分成一、二、三、四、五、六、七共七个区间\n\n七区比:\n七个区间的各个区间所含有的中奖号码的个数的比值";
		}
		if (type == TrendType.RED_JMSHT) {
			// Lists the numbers assigned to each of the five element groups as two-digit values,
			// up to 35.
			return "指的是开奖号码的金木水火土的分布。\n\n金:\n09 10 21 22 33 34\n\n木:\n03 04 15 16 27 28\n\n水:\n01 12 13 24 25\n\n火:\n06 07 18 19 30 31\n\n土:\n02 05 08 11 14 17 20 23 26 29 32 35";
		}
		if (type == TrendType.BLUE_MOD4) {
			// The only text with a single sentence: remainders 0 to 3 of the blue ball after
			// division by 4.
			return "指的是开奖号码的蓝球取余4得到余0、余1、余2、余3的分布。";
		}
		if (type == TrendType.RED_HEAD_TAIL) {
			return "指的是开奖号码的第一个红球和最后一个红球的奇偶、质合、大小的分布。\n\n红首:\n第一个红球\n\n红尾:\n最后一个红球\n\n小号:\n小于最大可选号码的一半的号码\n\n大号:\n大于等于最大可选号码的一半的号码\n\n奇数:\n不能被2整除的数字, 如: 1、3、5、7等等\n\n偶数:\n能被2整除的数字, 如: 0、2、4、6等等\n\n质数:\n只能被1和该数字自身整除的数字, 如: 2、3、5、7、11、13等等\n\n合数:\n除了质数的数字, 如: 4、6、8、9、10等等。 注：我们把号码0作为质数处理。";
		}
		if (type == TrendType.RED_N_MISS) {
			// The miss texts explain hot and cold: a previous draw's largest-miss number is hot if
			// it is drawn again and cold if not, and the top six count as hot when at least one of
			// them is drawn.
			return "红球第一大遗漏：指的是上一期开奖号码中，遗漏值最大的红球号码, 在本期开奖号码的红球中是否开出。如果没有开出则为“冷”，如开出则为“热”。\n\n如：双色球第2015058期红球号码06的遗漏值是20，是最大遗漏（即：第一大遗漏），然后在下期第2015059期开出了号码06，则认为第一大遗漏为“热”，若没有开出，则认为“冷”。\n\n前六大遗漏：指的是从第一大遗漏到第六大遗漏。 若都没有开出，则认为前六大遗漏为“冷”，若至少有一个开出，则认为“热”。";
		}
		if (type == TrendType.BLUE_N_MISS) {
			return "蓝球第一大遗漏：指的是上一期开奖号码中，遗漏值最大的蓝球号码, 在本期开奖号码的蓝球中是否开出。如果没有开出则为“冷”，如开出则为“热”。\n\n如：双色球第2015058期蓝球号码11的遗漏值是27，是最大遗漏（即：第一大遗漏），然后在下期第2015059期开出了号码13，则认为第一大遗漏为“冷”，若开出的是号码11的话，则认为“热”。\n\n前六大遗漏：指的是从第一大遗漏到第六大遗漏。 若都没有开出，则认为前六大遗漏为“冷”，若至少有一个开出，则认为“热”。";
		}
		// Since UNKNOW and every other constant return earlier, only REDS_NEXT_BLUE or a null
		// argument reach this line, and null yields "".
		return type == TrendType.REDS_NEXT_BLUE ? "指的是上一期开奖号码的红球在本期开奖号码的蓝球中出现的分布。" : "";
	}

	/**
	 * Keeps the given Context on the instance; no other member needs an instance.
	 */
	public TrendUtil(Context context) {
		this.context = context;
	}

	/**
	 * Mutable record of one lottery's layout: identity strings, ball counts and ranges, flags read
	 * by isEnabled, and the ordered chart list. getConfig builds a new one per call, so a caller
	 * that changes fields or lists affects only its own copy.
	 */
	public static class LotteryConfig2 {
		/**
		 * Key string that fromCode and each is* predicate compare with exact, case-sensitive
		 * equals.
		 */
		public String code;
		/**
		 * Display name that getDisplayName returns.
		 */
		public String name;
		public int sequence;
		/**
		 * Count of main-number positions, e.g. 6 for "shuangseqiu", 3 for "fucai3d" and 0 for the
		 * football pools.
		 */
		public int redCount;
		/**
		 * Count of extra-number positions; isEnabled requires it to be above 0, e.g. 1 for
		 * "shuangseqiu" and 2 for "daletou".
		 */
		public int blueCount;
		/**
		 * Set to 1 by the five- and six-argument constructors; the seven-argument one takes it
		 * from the caller, e.g. 0 for "pailie3" and 1 for the kuai3 games.
		 */
		public int redPick;
		/**
		 * Upper bound of the main numbers, e.g. 33 for "shuangseqiu", 35 for "daletou" and 9 for
		 * the digit games.
		 */
		public int redRange;
		/**
		 * 0 from the five-argument constructor, 1 from the six-argument one, and a copy of redPick
		 * in the seven-argument one.
		 */
		public int blueFlag;
		/**
		 * Not part of the constructors' shared reset block, so the no-argument constructor leaves
		 * the Java default 0; the others set it to 0, to the given blue range, or to a copy of
		 * redRange.
		 */
		public int blueRange;
		/**
		 * isEnabled rejects any value above 0; in getConfig only "qilecai" raises it to 1.
		 */
		public int singleFlag;
		/**
		 * isEnabled rejects any value above 0; only the seven-argument constructor sets it from
		 * the caller, e.g. 3 for "fucai3d", which keeps such configs disabled.
		 */
		public int hidden;
		/**
		 * Every constructor sets this to false and getConfig never changes it.
		 */
		public boolean fixed;
		/**
		 * Chart list in the order addRules received it; the same order holds for every caller
		 * since getConfig passes a fixed argument list per lottery.
		 */
		public ArrayList<TrendRule> rules;
		/**
		 * Starts as an empty list in every constructor.
		 */
		public ArrayList<Object> extras;

		/**
		 * Empty strings, zero counts and empty lists; blueRange is not assigned and keeps its
		 * default 0.
		 */
		public LotteryConfig2() {
			this.code = "";
			this.name = "";
			this.sequence = 0;
			this.redCount = 0;
			this.blueCount = 0;
			this.redPick = 0;
			this.redRange = 0;
			this.blueFlag = 0;
			this.singleFlag = 0;
			this.hidden = 0;
			this.fixed = false;
			this.rules = new ArrayList<>();
			this.extras = new ArrayList<>();
		}

		/**
		 * First runs the same reset block as the no-argument constructor, then overwrites it with
		 * the arguments. Result for ("qilecai", "七乐彩", 7, 0, 30): redCount 7, blueCount 0,
		 * redRange 30, redPick 1, blueFlag 0, blueRange 0, hidden 0.
		 */
		public LotteryConfig2(String code, String name, int redCount, int blueCount, int redRange) {
			this.code = "";
			this.name = "";
			this.sequence = 0;
			this.redCount = 0;
			this.blueCount = 0;
			this.redPick = 0;
			this.redRange = 0;
			this.blueFlag = 0;
			this.singleFlag = 0;
			this.hidden = 0;
			this.fixed = false;
			this.rules = new ArrayList<>();
			this.extras = new ArrayList<>();
			this.code = code;
			this.name = name;
			this.redCount = redCount;
			this.blueCount = blueCount;
			this.redRange = redRange;
			// redPick is fixed at 1 here, whatever game is passed in.
			this.redPick = 1;
			this.blueFlag = 0;
			this.blueRange = 0;
			this.hidden = 0;
		}

		/**
		 * Same reset-then-overwrite shape, with a separate blue range and blueFlag fixed at 1. For
		 * ("shuangseqiu", "双色球", 6, 1, 33, 16): redCount 6, blueCount 1, redPick 1, redRange 33,
		 * blueFlag 1, blueRange 16, hidden 0.
		 */
		public LotteryConfig2(String code, String name, int redCount, int blueCount, int redRange, int blueRange) {
			this.code = "";
			this.name = "";
			this.sequence = 0;
			this.redCount = 0;
			this.blueCount = 0;
			this.redPick = 0;
			this.redRange = 0;
			this.blueFlag = 0;
			this.singleFlag = 0;
			this.hidden = 0;
			this.fixed = false;
			this.rules = new ArrayList<>();
			this.extras = new ArrayList<>();
			this.code = code;
			this.name = name;
			this.redCount = redCount;
			this.blueCount = blueCount;
			this.redPick = 1;
			this.redRange = redRange;
			this.blueFlag = 1;
			this.blueRange = blueRange;
			this.hidden = 0;
		}

		/**
		 * The argument order differs from the other constructors: redPick comes before redRange,
		 * and hidden comes last. For ("fucai3d", "福彩3D", 3, 0, 0, 9, 3): redCount 3, blueCount 0,
		 * redPick 0, redRange 9, blueFlag 0, blueRange 9, hidden 3.
		 */
		public LotteryConfig2(String code, String name, int redCount, int blueCount, int redPick, int redRange, int hidden) {
			this.code = "";
			this.name = "";
			this.sequence = 0;
			this.redCount = 0;
			this.blueCount = 0;
			this.redPick = 0;
			this.redRange = 0;
			this.blueFlag = 0;
			this.singleFlag = 0;
			this.hidden = 0;
			this.fixed = false;
			this.rules = new ArrayList<>();
			this.extras = new ArrayList<>();
			this.code = code;
			this.name = name;
			this.redCount = redCount;
			this.blueCount = blueCount;
			this.redPick = redPick;
			this.redRange = redRange;
			// The blue values mirror the red ones rather than having their own parameters, e.g.
			// the kuai3 call (3, 0, 1, 6, 3) gives blueFlag 1 and blueRange 6; callers that need
			// other blue values overwrite them afterwards, as getConfig does for
			// "heilongjiang_fucaip62".
			this.blueFlag = this.redPick;
			this.blueRange = this.redRange;
			this.hidden = hidden;
		}

		/**
		 * Appends the given rules in argument order, skipping null entries; duplicates are kept.
		 * Passing a null array instead of elements throws a NullPointerException when its length
		 * is read.
		 */
		public void addRules(TrendRule... rules) {
			for (int i = 0; i < rules.length; i++) {
				if (rules[i] != null) {
					this.rules.add(rules[i]);
				}
			}
		}

		/**
		 * True only when the config is not hidden, has at least one extra number, and is not
		 * single-flagged. "shuangseqiu" (hidden 0, blueCount 1, singleFlag 0) gives true,
		 * "fucai3d" gives false from hidden 3, and "qilecai" gives false from both blueCount 0 and
		 * singleFlag 1. A null argument throws a NullPointerException.
		 */
		public static boolean isEnabled(LotteryConfig2 lc) {
			return lc.hidden <= 0 && lc.blueCount > 0 && lc.singleFlag <= 0;
		}
	}

	/**
	 * Resolves the code through fromCode and then builds the config again to read its name;
	 * "daletou" yields "大乐透". An unknown code resolves to UNKNOW, whose config is null, so reading
	 * the name throws a NullPointerException.
	 */
	public static String getDisplayName(String lottery) {
		LotteryConfig2 config = getConfig(fromCode(lottery));
		return config.name;
	}

	/**
	 * Builds the whole config just to read its code; UNKNOW has a null config, so it throws a
	 * NullPointerException.
	 */
	public static String getCode(LotteryType lottery) {
		LotteryConfig2 config = getConfig(lottery);
		return config.code;
	}

	/**
	 * True only for exactly "qilecai". Like each is* predicate below, it rebuilds the config on
	 * every call and calls equals on the argument, so a null argument throws a
	 * NullPointerException.
	 */
	public static boolean isQilecai(String lottery) {
		return lottery.equals(getCode(LotteryType.QILECAI));
	}

	/**
	 * Matches "n7xingcai", the code given to QIXINGCAI.
	 */
	public static boolean isQixingcai(String lottery) {
		return lottery.equals(getCode(LotteryType.QIXINGCAI));
	}

	/**
	 * Matches "beijing_kuai3" only; the other kuai3 codes carry their own region prefix and return
	 * false.
	 */
	public static boolean isBeijingKuai3(String lottery) {
		return lottery.equals(getCode(LotteryType.BEIJINGKUAI3));
	}

	/**
	 * Matches "daletou".
	 */
	public static boolean isDaletou(String lottery) {
		return lottery.equals(getCode(LotteryType.DALETOU));
	}

	public static boolean isPailie3(String lottery) {
		return lottery.equals(getCode(LotteryType.PAILIE3));
	}

	public static boolean isPailie5(String lottery) {
		return lottery.equals(getCode(LotteryType.PAILIE5));
	}

	/**
	 * Matches "zhejiang_ticai6jia1".
	 */
	public static boolean isZhejiangTicai6jia1(String lottery) {
		return lottery.equals(getCode(LotteryType.ZHEJIANGTICAI6JIA1));
	}

	/**
	 * Matches "zhejiang_ticai20x5".
	 */
	public static boolean isZhejiang20xuan5(String lottery) {
		return lottery.equals(getCode(LotteryType.ZHEJIANG20XUAN5));
	}

	/**
	 * Matches "hebei_yanzhaofengcaihaoyuncai2"; the "...haoyuncai3" code is a different string and
	 * returns false.
	 */
	public static boolean isYanzhaofengHaoyuncai2(String lottery) {
		return lottery.equals(getCode(LotteryType.YANZHAOFENGHAOYUNCAI2));
	}

	public static boolean isYanzhaofengHaoyuncai3(String lottery) {
		return lottery.equals(getCode(LotteryType.YANZHAOFENGHAOYUNCAI3));
	}

	/**
	 * Matches "huadong_fucai15x5".
	 */
	public static boolean isFucai15xuan5(String lottery) {
		return lottery.equals(getCode(LotteryType.FUCAI15XUAN5));
	}

	/**
	 * Matches "anhui_fucai25x5".
	 */
	public static boolean isAnhui25xuan5(String lottery) {
		return lottery.equals(getCode(LotteryType.ANHUI25XUAN5));
	}

	/**
	 * Matches "fujian_ticai22x5".
	 */
	public static boolean isFujian22xuan5(String lottery) {
		return lottery.equals(getCode(LotteryType.FUJIAN22XUAN5));
	}

	/**
	 * Matches "huadong_dongfang6jia1".
	 */
	public static boolean isDongfang6jia1(String lottery) {
		return lottery.equals(getCode(LotteryType.DONGFANG6JIA1));
	}

	/**
	 * Matches "heilongjiang_fucai22x5".
	 */
	public static boolean isHeilongjiang22xuan5(String lottery) {
		return lottery.equals(getCode(LotteryType.HEILONGJIANG22XUAN5));
	}

	/**
	 * Matches "shuangseqiu".
	 */
	public static boolean isShuangseqiu(String lottery) {
		return lottery.equals(getCode(LotteryType.SHUANGSEQIU));
	}

	/**
	 * Matches only "fucai3d"; "fucai3dshijihao" and "xin3d" use the same layout but have different
	 * codes and return false.
	 */
	public static boolean isFucai3d(String lottery) {
		return lottery.equals(getCode(LotteryType.FUCAI3D));
	}

	/**
	 * Matches "fujian_ticai31x7".
	 */
	public static boolean isFujian31xuan7(String lottery) {
		return lottery.equals(getCode(LotteryType.FUJIAN31XUAN7));
	}

	/**
	 * Matches "fujian_fujian36x7".
	 */
	public static boolean isFujian36xuan7(String lottery) {
		return lottery.equals(getCode(LotteryType.FUJIAN36XUAN7));
	}

	/**
	 * Matches "heilongjiang_fucai36x7".
	 */
	public static boolean isHeilongjiang36xuan7(String lottery) {
		return lottery.equals(getCode(LotteryType.HEILONGJIANG36XUAN7));
	}

	/**
	 * Matches "henan_zhongyuanfengcai22x5".
	 */
	public static boolean isZhongyuanfeng22xuan5(String lottery) {
		return lottery.equals(getCode(LotteryType.ZHONGYUANFENG22XUAN5));
	}

	/**
	 * Matches "heilongjiang_fucaip62", which differs from the "heilongjiang_ticai6jia1" code
	 * tested by isHeilongjiang6jia1.
	 */
	public static boolean isHeilongjiangP62(String lottery) {
		return lottery.equals(getCode(LotteryType.HEILONGJIANGP62));
	}

	/**
	 * Matches "jiangsu_ticai7weishu".
	 */
	public static boolean isJiangsuTicai7weishu(String lottery) {
		return lottery.equals(getCode(LotteryType.JIANGSUTICAI7WEISHU));
	}

	/**
	 * Goes through the constant GUNAGDONG26XUAN5 and so matches "guangdong_fucai26x5".
	 */
	public static boolean isGuangdong26xuan5(String lottery) {
		return lottery.equals(getCode(LotteryType.GUNAGDONG26XUAN5));
	}

	/**
	 * Matches "shanghai_fucaitiantiancaixuan4".
	 */
	public static boolean isShanghaiTiantiancaixuan4(String lottery) {
		return lottery.equals(getCode(LotteryType.SHANGHAITIANTIANCAIXUAN4));
	}

	/**
	 * Matches "heilongjiang_ticai6jia1".
	 */
	public static boolean isHeilongjiang6jia1(String lottery) {
		return lottery.equals(getCode(LotteryType.HEILONGJIANG6JIA1));
	}

	/**
	 * Matches "shenzhen_shenzhenfengcai".
	 */
	public static boolean isShenzhenFengcai(String lottery) {
		return lottery.equals(getCode(LotteryType.SHENZHENFENGCAI));
	}

	/**
	 * Matches "liaoning_fucai35x7".
	 */
	public static boolean isLiaoning35xuan7(String lottery) {
		return lottery.equals(getCode(LotteryType.LIAONING35XUAN7));
	}

	/**
	 * Matches "xinjiang_xinjiangfengcai35x7"; the 25x7 and 18x7 codes differ only in that number.
	 */
	public static boolean isXinjiang35xuan7(String lottery) {
		return lottery.equals(getCode(LotteryType.XINJIANG35XUAN7));
	}

	public static boolean isXinjiang25xuan7(String lottery) {
		return lottery.equals(getCode(LotteryType.XINJIANG25XUAN7));
	}

	public static boolean isXinjiang18xuan7(String lottery) {
		return lottery.equals(getCode(LotteryType.XINJIANG18XUAN7));
	}

	/**
	 * Matches "guangdong_fucai36x7".
	 */
	public static boolean isGuangdong36xuan7(String lottery) {
		return lottery.equals(getCode(LotteryType.GUANGDONG36XUAN7));
	}

	/**
	 * Matches "hebei_yanzhaofengcaipailie5".
	 */
	public static boolean isYanzhaofengPailie5(String lottery) {
		return lottery.equals(getCode(LotteryType.YANZHAOFENGPAILIE5));
	}

	public static boolean isYanzhaofengPailie7(String lottery) {
		return lottery.equals(getCode(LotteryType.YANZHAOFENGPAILIE7));
	}

	/**
	 * Matches "hebei_yanzhaofengcai20x5".
	 */
	public static boolean isYanzhaofeng20xuan5(String lottery) {
		return lottery.equals(getCode(LotteryType.YANZHAOFENG20XUAN5));
	}

	/**
	 * Matches "hubei_fucai30xuan5".
	 */
	public static boolean isHubeiFucai30xuan5(String lottery) {
		return lottery.equals(getCode(LotteryType.HUBEI_FUCAI30XUAN5));
	}

	/**
	 * Linear scan of dltCodes that stops at the first equal entry. A null argument never matches,
	 * since each entry's equals(null) is false, so it returns false instead of throwing. "pailie3"
	 * returns true even though it is also in pailieCodes.
	 */
	public static boolean isInGroupB(String lottery) {
		boolean result = false;
		String[] codes = dltCodes;
		int length = codes.length;

		for (int i = 0; i < length; i++) {
			String p = codes[i];
			if (p.equals(lottery)) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Same scan over pailieCodes; null gives false, and "" gives true because of the array's last
	 * entry.
	 */
	public static boolean isInGroupA(String lottery) {
		boolean result = false;
		String[] codes = pailieCodes;
		int length = codes.length;

		for (int i = 0; i < length; i++) {
			String p = codes[i];
			if (p.equals(lottery)) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Walks LotteryType.values() in declaration order, building each type's config and returning
	 * the first whose code equals the argument, so if two types ever shared a code the earlier
	 * constant would win. Each probe builds a full config with its rule list, so the cost grows
	 * with the number of types tried. A null or unknown code matches nothing and yields UNKNOW.
	 */
	public static LotteryType fromCode(String code) {
		LotteryType[] types = LotteryType.values();
		int length = types.length;

		for (int i = 0; i < length; i++) {
			LotteryType value = types[i];
			LotteryConfig2 config = getConfig(value);
			// The null check skips UNKNOW and any type with no branch in getConfig, which would
			// otherwise throw here.
			if (config != null && config.code.equals(code)) {
				return value;
			}
		}
		return LotteryType.UNKNOW;
	}

	/**
	 * Builds a new config on each call from one if-else chain over the type, returning null for
	 * UNKNOW or for any type no branch names. The rule objects are created before the branch is
	 * chosen, so every call allocates all of them, even when the result is null. Since nothing is
	 * shared across calls, a caller may change the returned record and its lists without affecting
	 * later results.
	 */
	public static LotteryConfig2 getConfig(LotteryType lottery) {
		LotteryConfig2 lc = null;
		// Each label here becomes TrendRule.text, the tab title; describe supplies the long help
		// text for the same type.
		TrendRule ruleWinNumDistribution = new TrendRule(TrendType.WINNUMDISTRIBUTION, "基本分布");
		TrendRule ruleOddEven = new TrendRule(TrendType.ODDEVEN, "奇偶分布");
		TrendRule rulePrimePay = new TrendRule(TrendType.PRIMEPAY, "质合分布");
		TrendRule ruleNumNSynthesize = new TrendRule(TrendType.NUM_N_SYNTHESIZE, "第N位");
		TrendRule ruleRedAc = new TrendRule(TrendType.RED_AC, "红球AC值");
		TrendRule ruleRedAndSynthesize = new TrendRule(TrendType.RED_AND_SYNTHESIZE, "和值综合");
		TrendRule rule012 = new TrendRule(TrendType.NUM012, "012路");
		TrendRule ruleBlueSynthesize = new TrendRule(TrendType.BLUE_SYNTHESIZE, "蓝号综合");
		TrendRule ruleSpanSynthesize = new TrendRule(TrendType.SPAN_SYNTHESIZE, "跨度综合");
		TrendRule ruleRedThreeRegion = new TrendRule(TrendType.RED_THREE_REGION, "三区分布");
		TrendRule ruleRedJmsht = new TrendRule(TrendType.RED_JMSHT, "五行分布");
		TrendRule ruleRedHeadTail = new TrendRule(TrendType.RED_HEAD_TAIL, "红球首尾");
		TrendRule ruleRedFiveRegion = new TrendRule(TrendType.RED_FIVE_REGION, "五区分布");
		TrendRule ruleRedSevenRegion = new TrendRule(TrendType.RED_SEVEN_REGION, "七区分布");
		TrendRule ruleRedNMiss = new TrendRule(TrendType.RED_N_MISS, "红球遗漏");
		TrendRule ruleBlueNMiss = new TrendRule(TrendType.BLUE_N_MISS, "蓝球遗漏");
		TrendRule ruleRedsNextBlue = new TrendRule(TrendType.REDS_NEXT_BLUE, "蓝中上红");
		TrendRule ruleBlueAndSynthesize = new TrendRule(TrendType.BLUE_AND_SYNTHESIZE, "蓝球和值");
		// Explicit null for UNKNOW, the value fromCode returns for unknown codes.
		if (lottery == LotteryType.UNKNOW) {
			lc = null;
		} else if (lottery == LotteryType.SHUANGSEQIU) {
			// Six main numbers up to 33 and one extra number up to 16, with 15 charts; with
			// "daletou" it is one of only two configs that get the miss, blue-in-previous-red and
			// blue composite charts.
			lc = new LotteryConfig2("shuangseqiu", "双色球", 6, 1, 33, 16);
			lc.addRules(ruleWinNumDistribution, ruleOddEven, rulePrimePay, ruleNumNSynthesize, ruleRedAc, ruleRedAndSynthesize, rule012, ruleSpanSynthesize, ruleRedJmsht, ruleRedThreeRegion, ruleRedHeadTail, ruleRedNMiss, ruleBlueNMiss, ruleRedsNextBlue, ruleBlueSynthesize);
		} else if (lottery == LotteryType.FUCAI3D) {
			// Digit game through the seven-argument constructor: redRange 9, redPick 0, hidden 3,
			// so isEnabled is false. The same values are reused below for "fucai3dshijihao" and
			// "xin3d".
			lc = new LotteryConfig2("fucai3d", "福彩3D", 3, 0, 0, 9, 3);
			lc.addRules(ruleWinNumDistribution, ruleOddEven, rulePrimePay, ruleNumNSynthesize, ruleRedAc, ruleRedAndSynthesize, rule012, ruleSpanSynthesize);
		} else if (lottery == LotteryType.FUCAI3DSHIJIHAO) {
			lc = new LotteryConfig2("fucai3dshijihao", "福彩3D试机号", 3, 0, 0, 9, 3);
			lc.addRules(ruleWinNumDistribution, ruleOddEven, rulePrimePay, ruleNumNSynthesize, ruleRedAc, ruleRedAndSynthesize, rule012, ruleSpanSynthesize);
		} else if (lottery == LotteryType.XIN3D) {
			lc = new LotteryConfig2("xin3d", "新3D", 3, 0, 0, 9, 3);
			lc.addRules(ruleWinNumDistribution, ruleOddEven, rulePrimePay, ruleNumNSynthesize, ruleRedAc, ruleRedAndSynthesize, rule012, ruleSpanSynthesize);
		} else if (lottery == LotteryType.QILECAI) {
			lc = new LotteryConfig2("qilecai", "七乐彩", 7, 0, 30);
			// Raising singleFlag makes isEnabled false, on top of blueCount already being 0.
			lc.singleFlag = 1;
			lc.addRules(ruleWinNumDistribution, ruleOddEven, rulePrimePay, ruleNumNSynthesize, ruleRedAc, ruleRedAndSynthesize, rule012, ruleSpanSynthesize, ruleRedThreeRegion, ruleRedHeadTail);
		} else if (lottery == LotteryType.DALETOU) {
			// Five main numbers up to 35 and two extra numbers up to 12, with 17 charts, the
			// longest list; it adds the five and seven region charts and the blue sum chart.
			lc = new LotteryConfig2("daletou", "大乐透", 5, 2, 35, 12);
			lc.addRules(ruleWinNumDistribution, ruleOddEven, rulePrimePay, ruleNumNSynthesize, ruleRedAc, ruleRedAndSynthesize, rule012, ruleSpanSynthesize, ruleRedFiveRegion, ruleRedSevenRegion, ruleRedJmsht, ruleRedHeadTail, ruleRedNMiss, ruleBlueNMiss, ruleRedsNextBlue, ruleBlueAndSynthesize, ruleBlueSynthesize);
		} else if (lottery == LotteryType.QIXINGCAI) {
			lc = new LotteryConfig2("n7xingcai", "七星彩", 7, 0, 0, 9, 7);
			lc.addRules(ruleWinNumDistribution, ruleOddEven, rulePrimePay, ruleNumNSynthesize, ruleRedAc, ruleRedAndSynthesize, rule012, ruleSpanSynthesize);
		} else if (lottery == LotteryType.PAILIE3) {
			lc = new LotteryConfig2("pailie3", "排列三", 3, 0, 0, 9, 3);
			lc.addRules(ruleWinNumDistribution, ruleOddEven, rulePrimePay, ruleNumNSynthesize, ruleRedAc, ruleRedAndSynthesize, rule012, ruleSpanSynthesize);
		} else if (lottery == LotteryType.PAILIE5) {
			lc = new LotteryConfig2("pailie5", "排列五", 5, 0, 0, 9, 5);
			lc.addRules(ruleWinNumDistribution, ruleOddEven, rulePrimePay, ruleNumNSynthesize, ruleRedAc, ruleRedAndSynthesize, rule012, ruleSpanSynthesize);
		} else if (lottery == LotteryType.SHENGFUCAI) {
			// The football pools get all-zero counts and ranges but still the eight standard
			// charts; blueCount 0 keeps isEnabled false.
			lc = new LotteryConfig2("n14changshengfucai", "14场胜负彩", 0, 0, 0, 0, 0);
			lc.addRules(ruleWinNumDistribution, ruleOddEven, rulePrimePay, ruleNumNSynthesize, ruleRedAc, ruleRedAndSynthesize, rule012, ruleSpanSynthesize);
		} else if (lottery == LotteryType.RENXUANJIU) {
			lc = new LotteryConfig2("renxuan9chang", "任选9场", 0, 0, 0, 0, 0);
			lc.addRules(ruleWinNumDistribution, ruleOddEven, rulePrimePay, ruleNumNSynthesize, ruleRedAc, ruleRedAndSynthesize, rule012, ruleSpanSynthesize);
		} else if (lottery == LotteryType.SICHANGJINQIU) {
			lc = new LotteryConfig2("n4changjinqiucai", "四场进球", 0, 0, 0, 0, 0);
			lc.addRules(ruleWinNumDistribution, ruleOddEven, rulePrimePay, ruleNumNSynthesize, ruleRedAc, ruleRedAndSynthesize, rule012, ruleSpanSynthesize);
		} else if (lottery == LotteryType.LIUCHANGBAN) {
			lc = new LotteryConfig2("n6changbanquanchang", "6场半全场", 0, 0, 0, 0, 0);
			lc.addRules(ruleWinNumDistribution, ruleOddEven, rulePrimePay, ruleNumNSynthesize, ruleRedAc, ruleRedAndSynthesize, rule012, ruleSpanSynthesize);
		} else if (lottery == LotteryType.FUCAI15XUAN5) {
			lc = new LotteryConfig2("huadong_fucai15x5", "华东福彩15选5", 5, 0, 15);
			lc.addRules(ruleWinNumDistribution, ruleOddEven, rulePrimePay, ruleNumNSynthesize, ruleRedAc, ruleRedAndSynthesize, rule012, ruleSpanSynthesize);
		} else if (lottery == LotteryType.DONGFANG6JIA1) {
			// Has one extra number, but the seven-argument constructor sets hidden to 6, so
			// isEnabled is false.
			lc = new LotteryConfig2("huadong_dongfang6jia1", "东方6+1", 6, 1, 0, 9, 6);
			lc.addRules(ruleWinNumDistribution, ruleOddEven, rulePrimePay, ruleNumNSynthesize, ruleRedAc, ruleRedAndSynthesize, rule012, ruleSpanSynthesize);
		} else if (lottery == LotteryType.BEIJINGTICAI33XUAN7) {
			lc = new LotteryConfig2("beijing_ticai33x7", "北京体彩33选7", 7, 0, 33);
			lc.addRules(ruleWinNumDistribution, ruleOddEven, rulePrimePay, ruleNumNSynthesize, ruleRedAc, ruleRedAndSynthesize, rule012, ruleSpanSynthesize);
		} else if (lottery == LotteryType.SHANGHAITIANTIANCAIXUAN4) {
			lc = new LotteryConfig2("shanghai_fucaitiantiancaixuan4", "福彩天天彩选4", 4, 0, 0, 9, 4);
			lc.addRules(ruleWinNumDistribution, ruleOddEven, rulePrimePay, ruleNumNSynthesize, ruleRedAc, ruleRedAndSynthesize, rule012, ruleSpanSynthesize);
		} else if (lottery == LotteryType.JIANGSUTICAI7WEISHU) {
			lc = new LotteryConfig2("jiangsu_ticai7weishu", "江苏体彩7位数", 7, 0, 0, 9, 7);
			lc.addRules(ruleWinNumDistribution, ruleOddEven, rulePrimePay, ruleNumNSynthesize, ruleRedAc, ruleRedAndSynthesize, rule012, ruleSpanSynthesize);
		} else if (lottery == LotteryType.ZHEJIANGTICAI6JIA1) {
			lc = new LotteryConfig2("zhejiang_ticai6jia1", "浙江体彩6加1", 6, 1, 0, 9, 6);
			lc.addRules(ruleWinNumDistribution, ruleOddEven, rulePrimePay, ruleNumNSynthesize, ruleRedAc, ruleRedAndSynthesize, rule012, ruleSpanSynthesize);
		} else if (lottery == LotteryType.ZHEJIANG20XUAN5) {
			lc = new LotteryConfig2("zhejiang_ticai20x5", "浙江体彩20选5", 5, 0, 20);
			lc.addRules(ruleWinNumDistribution, ruleOddEven, rulePrimePay, ruleNumNSynthesize, ruleRedAc, ruleRedAndSynthesize, rule012, ruleSpanSynthesize);
		} else if (lottery == LotteryType.FUJIAN36XUAN7) {
			lc = new LotteryConfig2("fujian_fujian36x7", "福建36选7", 7, 0, 36);
			lc.addRules(ruleWinNumDistribution, ruleOddEven, rulePrimePay, ruleNumNSynthesize, ruleRedAc, ruleRedAndSynthesize, rule012, ruleSpanSynthesize);
		} else if (lottery == LotteryType.FUJIAN22XUAN5) {
			lc = new LotteryConfig2("fujian_ticai22x5", "福建体彩22选5", 5, 0, 22);
			lc.addRules(ruleWinNumDistribution, ruleOddEven, rulePrimePay, ruleNumNSynthesize, ruleRedAc, ruleRedAndSynthesize, rule012, ruleSpanSynthesize);
		} else if (lottery == LotteryType.FUJIAN31XUAN7) {
			lc = new LotteryConfig2("fujian_ticai31x7", "福建体彩31选7", 7, 0, 31);
			lc.addRules(ruleWinNumDistribution, ruleOddEven, rulePrimePay, ruleNumNSynthesize, ruleRedAc, ruleRedAndSynthesize, rule012, ruleSpanSynthesize);
		} else if (lottery == LotteryType.GUANGDONG36XUAN7) {
			// Six main plus one extra number, both up to 36, through the six-argument constructor,
			// so isEnabled is true; "guangxifucaikuaileshuangcai" below follows the same pattern
			// with 24.
			lc = new LotteryConfig2("guangdong_fucai36x7", "广东福彩36选7", 6, 1, 36, 36);
			lc.addRules(ruleWinNumDistribution, ruleOddEven, rulePrimePay, ruleNumNSynthesize, ruleRedAc, ruleRedAndSynthesize, rule012, ruleSpanSynthesize);
		} else if (lottery == LotteryType.GUNAGDONG26XUAN5) {
			lc = new LotteryConfig2("guangdong_fucai26x5", "广东福彩26选5", 5, 0, 26);
			lc.addRules(ruleWinNumDistribution, ruleOddEven, rulePrimePay, ruleNumNSynthesize, ruleRedAc, ruleRedAndSynthesize, rule012, ruleSpanSynthesize);
		} else if (lottery == LotteryType.GUANGDONGHAOCAI1) {
			lc = new LotteryConfig2("guangdong_nanyuefengcaihaocai1", "南粤风采好彩1", 4, 0, 36);
			// Gets seven charts: the eight-chart default without the span chart.
			lc.addRules(ruleWinNumDistribution, ruleOddEven, rulePrimePay, ruleNumNSynthesize, ruleRedAc, ruleRedAndSynthesize, rule012);
		} else if (lottery == LotteryType.SHENZHENFENGCAI) {
			lc = new LotteryConfig2("shenzhen_shenzhenfengcai", "深圳风采", 7, 0, 35);
			lc.addRules(ruleWinNumDistribution, ruleOddEven, rulePrimePay, ruleNumNSynthesize, ruleRedAc, ruleRedAndSynthesize, rule012, ruleSpanSynthesize);
		} else if (lottery == LotteryType.GUANGXISHUANGCAI) {
			lc = new LotteryConfig2("guangxifucaikuaileshuangcai", "广西福彩快乐双彩", 6, 1, 24, 24);
			lc.addRules(ruleWinNumDistribution, ruleOddEven, rulePrimePay, ruleNumNSynthesize, ruleRedAc, ruleRedAndSynthesize, rule012, ruleSpanSynthesize);
		} else if (lottery == LotteryType.HEILONGJIANG6JIA1) {
			lc = new LotteryConfig2("heilongjiang_ticai6jia1", "黑龙江体彩6+1", 6, 1, 0, 9, 6);
			lc.addRules(ruleWinNumDistribution, ruleOddEven, rulePrimePay, ruleNumNSynthesize, ruleRedAc, ruleRedAndSynthesize, rule012, ruleSpanSynthesize);
		} else if (lottery == LotteryType.HEILONGJIANG22XUAN5) {
			lc = new LotteryConfig2("heilongjiang_fucai22x5", "福彩22选5", 5, 0, 22);
			lc.addRules(ruleWinNumDistribution, ruleOddEven, rulePrimePay, ruleNumNSynthesize, ruleRedAc, ruleRedAndSynthesize, rule012, ruleSpanSynthesize);
		} else if (lottery == LotteryType.HEILONGJIANGP62) {
			lc = new LotteryConfig2("heilongjiang_fucaip62", "黑龙江P62", 6, 1, 0, 9, 6);
			// Overrides the mirrored blue values from the seven-argument constructor: blueFlag
			// stays 0, and blueRange changes from 9 to 1.
			lc.blueFlag = 0;
			lc.blueRange = 1;
			lc.addRules(ruleWinNumDistribution, ruleOddEven, rulePrimePay, ruleNumNSynthesize, ruleRedAc, ruleRedAndSynthesize, rule012, ruleSpanSynthesize);
		} else if (lottery == LotteryType.HEILONGJIANG36XUAN7) {
			lc = new LotteryConfig2("heilongjiang_fucai36x7", "黑龙江36选7", 7, 0, 36);
			lc.addRules(ruleWinNumDistribution, ruleOddEven, rulePrimePay, ruleNumNSynthesize, ruleRedAc, ruleRedAndSynthesize, rule012, ruleSpanSynthesize);
		} else if (lottery == LotteryType.LIAONING35XUAN7) {
			lc = new LotteryConfig2("liaoning_fucai35x7", "辽宁35选7", 7, 0, 35);
			lc.addRules(ruleWinNumDistribution, ruleOddEven, rulePrimePay, ruleNumNSynthesize, ruleRedAc, ruleRedAndSynthesize, rule012, ruleSpanSynthesize);
		} else if (lottery == LotteryType.YANZHAOFENG20XUAN5) {
			lc = new LotteryConfig2("hebei_yanzhaofengcai20x5", "燕赵风采20选5", 5, 0, 20);
			lc.addRules(ruleWinNumDistribution, ruleOddEven, rulePrimePay, ruleNumNSynthesize, ruleRedAc, ruleRedAndSynthesize, rule012, ruleSpanSynthesize);
		} else if (lottery == LotteryType.YANZHAOFENGPAILIE7) {
			lc = new LotteryConfig2("hebei_yanzhaofengcaipailie7", "燕赵风采排列7", 7, 0, 0, 9, 7);
			lc.addRules(ruleWinNumDistribution, ruleOddEven, rulePrimePay, ruleNumNSynthesize, ruleRedAc, ruleRedAndSynthesize, rule012, ruleSpanSynthesize);
		} else if (lottery == LotteryType.YANZHAOFENGPAILIE5) {
			// Five digits with hidden 7 through the seven-argument constructor, giving blueFlag 0
			// and blueRange 9.
			lc = new LotteryConfig2("hebei_yanzhaofengcaipailie5", "燕赵风采排列5", 5, 0, 0, 9, 7);
			lc.addRules(ruleWinNumDistribution, ruleOddEven, rulePrimePay, ruleNumNSynthesize, ruleRedAc, ruleRedAndSynthesize, rule012, ruleSpanSynthesize);
		} else if (lottery == LotteryType.YANZHAOFENGHAOYUNCAI2) {
			lc = new LotteryConfig2("hebei_yanzhaofengcaihaoyuncai2", "燕赵风采好运彩2", 0, 0, 0, 0, 0);
			lc.addRules(ruleWinNumDistribution, ruleOddEven, rulePrimePay, ruleNumNSynthesize, ruleRedAc, ruleRedAndSynthesize, rule012, ruleSpanSynthesize);
		} else if (lottery == LotteryType.YANZHAOFENGHAOYUNCAI3) {
			lc = new LotteryConfig2("hebei_yanzhaofengcaihaoyuncai3", "燕赵风采好运彩3", 0, 0, 0, 0, 0);
			lc.addRules(ruleWinNumDistribution, ruleOddEven, rulePrimePay, ruleNumNSynthesize, ruleRedAc, ruleRedAndSynthesize, rule012, ruleSpanSynthesize);
		} else if (lottery == LotteryType.ZHONGYUANFENG22XUAN5) {
			lc = new LotteryConfig2("henan_zhongyuanfengcai22x5", "中原风采22选5", 5, 0, 22);
			lc.addRules(ruleWinNumDistribution, ruleOddEven, rulePrimePay, ruleNumNSynthesize, ruleRedAc, ruleRedAndSynthesize, rule012, ruleSpanSynthesize);
		} else if (lottery == LotteryType.CHUTIANFENG22XUAN5) {
			lc = new LotteryConfig2("hubei_chutianfengcai22x5", "楚天风采22选5", 5, 0, 22);
			lc.addRules(ruleWinNumDistribution, ruleOddEven, rulePrimePay, ruleNumNSynthesize, ruleRedAc, ruleRedAndSynthesize, rule012, ruleSpanSynthesize);
		} else if (lottery == LotteryType.QILUFENG23XUAN5) {
			lc = new LotteryConfig2("shandong_qilufengcai23x5", "齐鲁风采23选5", 5, 0, 23);
			lc.addRules(ruleWinNumDistribution, ruleOddEven, rulePrimePay, ruleNumNSynthesize, ruleRedAc, ruleRedAndSynthesize, rule012, ruleSpanSynthesize);
		} else if (lottery == LotteryType.YUNNANTIANTIANLE) {
			lc = new LotteryConfig2("yunguichuantiantianle", "云贵川天天乐", 5, 0, 22);
			lc.addRules(ruleWinNumDistribution, ruleOddEven, rulePrimePay, ruleNumNSynthesize, ruleRedAc, ruleRedAndSynthesize, rule012, ruleSpanSynthesize);
		} else if (lottery == LotteryType.XINJIANG25XUAN7) {
			lc = new LotteryConfig2("xinjiang_xinjiangfengcai25x7", "新疆风采25选7", 7, 0, 25);
			lc.addRules(ruleWinNumDistribution, ruleOddEven, rulePrimePay, ruleNumNSynthesize, ruleRedAc, ruleRedAndSynthesize, rule012, ruleSpanSynthesize);
		} else if (lottery == LotteryType.XINJIANG35XUAN7) {
			lc = new LotteryConfig2("xinjiang_xinjiangfengcai35x7", "新疆风采35选7", 7, 0, 35);
			lc.addRules(ruleWinNumDistribution, ruleOddEven, rulePrimePay, ruleNumNSynthesize, ruleRedAc, ruleRedAndSynthesize, rule012, ruleSpanSynthesize);
		} else if (lottery == LotteryType.XINJIANG18XUAN7) {
			lc = new LotteryConfig2("xinjiang_xinjiangfengcai18x7", "新疆风采18选7", 7, 0, 18);
			lc.addRules(ruleWinNumDistribution, ruleOddEven, rulePrimePay, ruleNumNSynthesize, ruleRedAc, ruleRedAndSynthesize, rule012, ruleSpanSynthesize);
		} else if (lottery == LotteryType.ANHUI25XUAN5) {
			lc = new LotteryConfig2("anhui_fucai25x5", "安徽福彩25选5", 5, 0, 25);
			lc.addRules(ruleWinNumDistribution, ruleOddEven, rulePrimePay, ruleNumNSynthesize, ruleRedAc, ruleRedAndSynthesize, rule012, ruleSpanSynthesize);
		} else if (lottery == LotteryType.HAINAN4JIA1) {
			lc = new LotteryConfig2("hainan_hainan4jia1", "海南4+1", 4, 1, 0, 9, 4);
			lc.addRules(ruleWinNumDistribution, ruleOddEven, rulePrimePay, ruleNumNSynthesize, ruleRedAc, ruleRedAndSynthesize, rule012, ruleSpanSynthesize);
		} else if (lottery == LotteryType.CHONGQINGSHISHICAI) {
			lc = new LotteryConfig2("chongqing_shishicai", "重庆时时彩", 5, 0, 0, 9, 5);
			lc.addRules(ruleWinNumDistribution, ruleOddEven, rulePrimePay, ruleNumNSynthesize, ruleRedAc, ruleRedAndSynthesize, rule012, ruleSpanSynthesize);
		} else if (lottery == LotteryType.CHONGQING11XUAN5) {
			lc = new LotteryConfig2("chongqing_chongqing11x5", "重庆11选5", 5, 0, 11);
			lc.addRules(ruleWinNumDistribution, ruleOddEven, rulePrimePay, ruleNumNSynthesize, ruleRedAc, ruleRedAndSynthesize, rule012, ruleSpanSynthesize);
		} else if (lottery == LotteryType.CHONGQINGNONGCHANG) {
			lc = new LotteryConfig2("chongqing_xingyunnongchang", "重庆幸运农场", 5, 0, 20);
			lc.addRules(ruleWinNumDistribution, ruleOddEven, rulePrimePay, ruleNumNSynthesize, ruleRedAc, ruleRedAndSynthesize, rule012, ruleSpanSynthesize);
		} else if (lottery == LotteryType.SHANGHAISHISHILE) {
			lc = new LotteryConfig2("shanghai_shishile", "上海时时乐", 0, 0, 0, 0, 0);
			lc.addRules(ruleWinNumDistribution, ruleOddEven, rulePrimePay, ruleNumNSynthesize, ruleRedAc, ruleRedAndSynthesize, rule012, ruleSpanSynthesize);
		} else if (lottery == LotteryType.SHANGHAI11XUAN5) {
			lc = new LotteryConfig2("shanghai_n11x5", "上海11选5", 5, 0, 11);
			lc.addRules(ruleWinNumDistribution, ruleOddEven, rulePrimePay, ruleNumNSynthesize, ruleRedAc, ruleRedAndSynthesize, rule012, ruleSpanSynthesize);
		} else if (lottery == LotteryType.JIANGXI11XUAN5) {
			lc = new LotteryConfig2("jiangxi_n11x5", "江西11选5", 5, 0, 11);
			lc.addRules(ruleWinNumDistribution, ruleOddEven, rulePrimePay, ruleNumNSynthesize, ruleRedAc, ruleRedAndSynthesize, rule012, ruleSpanSynthesize);
		} else if (lottery == LotteryType.JIANGXISHISHILE) {
			lc = new LotteryConfig2("jiangxi_shishicai", "江西时时彩", 5, 0, 0, 9, 5);
			lc.addRules(ruleWinNumDistribution, ruleOddEven, rulePrimePay, ruleNumNSynthesize, ruleRedAc, ruleRedAndSynthesize, rule012, ruleSpanSynthesize);
		} else if (lottery == LotteryType.CAI11YUNDUOJIN) {
			lc = new LotteryConfig2("shandong_11yunduojin", "十一运夺金", 5, 0, 11);
			lc.addRules(ruleWinNumDistribution, ruleOddEven, rulePrimePay, ruleNumNSynthesize, ruleRedAc, ruleRedAndSynthesize, rule012, ruleSpanSynthesize);
		} else if (lottery == LotteryType.SHANDONGQUNYINGHUI) {
			lc = new LotteryConfig2("shandong_shandongqunyinghui", "山东群英会", 5, 0, 20);
			lc.addRules(ruleWinNumDistribution, ruleOddEven, rulePrimePay, ruleNumNSynthesize, ruleRedAc, ruleRedAndSynthesize, rule012, ruleSpanSynthesize);
		} else if (lottery == LotteryType.KUAILEPUKE3) {
			lc = new LotteryConfig2("shandong_kuailepuke3", "快乐扑克3", 0, 0, 0, 0, 0);
			lc.addRules(ruleWinNumDistribution, ruleOddEven, rulePrimePay, ruleNumNSynthesize, ruleRedAc, ruleRedAndSynthesize, rule012, ruleSpanSynthesize);
		} else if (lottery == LotteryType.KUAILE8) {
			lc = new LotteryConfig2("beijing_kuaile8", "快乐8", 0, 0, 0, 0, 0);
			lc.addRules(ruleWinNumDistribution, ruleOddEven, rulePrimePay, ruleNumNSynthesize, ruleRedAc, ruleRedAndSynthesize, rule012, ruleSpanSynthesize);
		} else if (lottery == LotteryType.PK10) {
			lc = new LotteryConfig2("beijing_pkshi", "PK拾", 0, 0, 0, 0, 0);
			lc.addRules(ruleWinNumDistribution, ruleOddEven, rulePrimePay, ruleNumNSynthesize, ruleRedAc, ruleRedAndSynthesize, rule012, ruleSpanSynthesize);
		} else if (lottery == LotteryType.YONGTANDUOJIN) {
			// redPick 1 and redRange 8 are mirrored into blueFlag 1 and blueRange 8, with hidden
			// 4.
			lc = new LotteryConfig2("shanxi_yongtanduojin", "泳坛夺金", 4, 0, 1, 8, 4);
			lc.addRules(ruleWinNumDistribution, ruleOddEven, rulePrimePay, ruleNumNSynthesize, ruleRedAc, ruleRedAndSynthesize, rule012, ruleSpanSynthesize);
		} else if (lottery == LotteryType.GUANGDONG11XUAN5) {
			lc = new LotteryConfig2("guangdong_n11x5", "广东11选5", 5, 0, 11);
			lc.addRules(ruleWinNumDistribution, ruleOddEven, rulePrimePay, ruleNumNSynthesize, ruleRedAc, ruleRedAndSynthesize, rule012, ruleSpanSynthesize);
		} else if (lottery == LotteryType.GUANGDONGKUAILESHIFEN) {
			lc = new LotteryConfig2("guangdong_kuaileshifen", "广东快乐十分", 8, 0, 20);
			lc.addRules(ruleWinNumDistribution, ruleOddEven, rulePrimePay, ruleNumNSynthesize, ruleRedAc, ruleRedAndSynthesize, rule012, ruleSpanSynthesize);
		} else if (lottery == LotteryType.GUANGXIKUAILESHIFEN) {
			lc = new LotteryConfig2("guangxi_kuaileshifen", "广西快乐十分", 5, 0, 21);
			lc.addRules(ruleWinNumDistribution, ruleOddEven, rulePrimePay, ruleNumNSynthesize, ruleRedAc, ruleRedAndSynthesize, rule012, ruleSpanSynthesize);
		} else if (lottery == LotteryType.HUNANKUAILESHIFEN) {
			lc = new LotteryConfig2("hunan_kuaileshifen", "湖南快乐十分", 8, 0, 20);
			lc.addRules(ruleWinNumDistribution, ruleOddEven, rulePrimePay, ruleNumNSynthesize, ruleRedAc, ruleRedAndSynthesize, rule012, ruleSpanSynthesize);
		} else if (lottery == LotteryType.HUNANXINGYUNSAICHE) {
			// All-zero counts through the five-argument constructor, which still sets redPick to
			// 1.
			lc = new LotteryConfig2("hunan_xingyunsaiche", "湖南幸运赛车", 0, 0, 0);
			lc.addRules(ruleWinNumDistribution, ruleOddEven, rulePrimePay, ruleNumNSynthesize, ruleRedAc, ruleRedAndSynthesize, rule012, ruleSpanSynthesize);
		} else if (lottery == LotteryType.HAINAN8XUAN3) {
			lc = new LotteryConfig2("hunan_n8x3", "海南8选3", 3, 0, 8);
			lc.addRules(ruleWinNumDistribution, ruleOddEven, rulePrimePay, ruleNumNSynthesize, ruleRedAc, ruleRedAndSynthesize, rule012, ruleSpanSynthesize);
		} else if (lottery == LotteryType.GUANGXIKUAI3) {
			// Each kuai3 branch from here on uses the same values (3, 0, 1, 6, 3): redPick 1,
			// redRange 6, the same mirrored into blueFlag and blueRange, hidden 3, and the eight
			// standard charts; they differ only in code and name.
			lc = new LotteryConfig2("guangxi_kuai3", "广西快3", 3, 0, 1, 6, 3);
			lc.addRules(ruleWinNumDistribution, ruleOddEven, rulePrimePay, ruleNumNSynthesize, ruleRedAc, ruleRedAndSynthesize, rule012, ruleSpanSynthesize);
		} else if (lottery == LotteryType.JILINXINKUAI3) {
			lc = new LotteryConfig2("jilin_xinkuai3", "吉林新快3", 3, 0, 1, 6, 3);
			lc.addRules(ruleWinNumDistribution, ruleOddEven, rulePrimePay, ruleNumNSynthesize, ruleRedAc, ruleRedAndSynthesize, rule012, ruleSpanSynthesize);
		} else if (lottery == LotteryType.JIANGSULAOKUAI3) {
			lc = new LotteryConfig2("jiangsu_laokuai3", "江苏老快3", 3, 0, 1, 6, 3);
			lc.addRules(ruleWinNumDistribution, ruleOddEven, rulePrimePay, ruleNumNSynthesize, ruleRedAc, ruleRedAndSynthesize, rule012, ruleSpanSynthesize);
		} else if (lottery == LotteryType.ANHUILEKUAI3) {
			lc = new LotteryConfig2("anhui_lekuai3", "安徽乐快3", 3, 0, 1, 6, 3);
			lc.addRules(ruleWinNumDistribution, ruleOddEven, rulePrimePay, ruleNumNSynthesize, ruleRedAc, ruleRedAndSynthesize, rule012, ruleSpanSynthesize);
		} else if (lottery == LotteryType.NEIMENGGUKUAI3) {
			lc = new LotteryConfig2("neimenggu_kuai3", "内蒙古快3", 3, 0, 1, 6, 3);
			lc.addRules(ruleWinNumDistribution, ruleOddEven, rulePrimePay, ruleNumNSynthesize, ruleRedAc, ruleRedAndSynthesize, rule012, ruleSpanSynthesize);
		} else if (lottery == LotteryType.BEIJINGKUAI3) {
			lc = new LotteryConfig2("beijing_kuai3", "北京快3", 3, 0, 1, 6, 3);
			lc.addRules(ruleWinNumDistribution, ruleOddEven, rulePrimePay, ruleNumNSynthesize, ruleRedAc, ruleRedAndSynthesize, rule012, ruleSpanSynthesize);
		} else if (lottery == LotteryType.FUJIANKUAI3) {
			lc = new LotteryConfig2("fujian_kuai3", "福建快3", 3, 0, 1, 6, 3);
			lc.addRules(ruleWinNumDistribution, ruleOddEven, rulePrimePay, ruleNumNSynthesize, ruleRedAc, ruleRedAndSynthesize, rule012, ruleSpanSynthesize);
		} else if (lottery == LotteryType.SHANGHAIKUAI3) {
			lc = new LotteryConfig2("shanghai_kuai3", "上海快3", 3, 0, 1, 6, 3);
			lc.addRules(ruleWinNumDistribution, ruleOddEven, rulePrimePay, ruleNumNSynthesize, ruleRedAc, ruleRedAndSynthesize, rule012, ruleSpanSynthesize);
		} else if (lottery == LotteryType.GANSUKUAI3) {
			lc = new LotteryConfig2("gansu_kuai3", "甘肃快3", 3, 0, 1, 6, 3);
			lc.addRules(ruleWinNumDistribution, ruleOddEven, rulePrimePay, ruleNumNSynthesize, ruleRedAc, ruleRedAndSynthesize, rule012, ruleSpanSynthesize);
		} else if (lottery == LotteryType.HEBEIKUAI3) {
			lc = new LotteryConfig2("hebei_kuai3", "河北快3", 3, 0, 1, 6, 3);
			lc.addRules(ruleWinNumDistribution, ruleOddEven, rulePrimePay, ruleNumNSynthesize, ruleRedAc, ruleRedAndSynthesize, rule012, ruleSpanSynthesize);
		} else if (lottery == LotteryType.HENANKUAI3) {
			lc = new LotteryConfig2("henan_kuai3", "河南快3", 3, 0, 1, 6, 3);
			lc.addRules(ruleWinNumDistribution, ruleOddEven, rulePrimePay, ruleNumNSynthesize, ruleRedAc, ruleRedAndSynthesize, rule012, ruleSpanSynthesize);
		} else if (lottery == LotteryType.QINGHAIKUAI3) {
			lc = new LotteryConfig2("qinghai_kuai3", "青海快3", 3, 0, 1, 6, 3);
			lc.addRules(ruleWinNumDistribution, ruleOddEven, rulePrimePay, ruleNumNSynthesize, ruleRedAc, ruleRedAndSynthesize, rule012, ruleSpanSynthesize);
		} else if (lottery == LotteryType.GUIZHOUKUAI3) {
			lc = new LotteryConfig2("guizhou_kuai3", "贵州快3", 3, 0, 1, 6, 3);
			lc.addRules(ruleWinNumDistribution, ruleOddEven, rulePrimePay, ruleNumNSynthesize, ruleRedAc, ruleRedAndSynthesize, rule012, ruleSpanSynthesize);
		} else if (lottery == LotteryType.HUBEI_FUCAI30XUAN5) {
			lc = new LotteryConfig2("hubei_fucai30xuan5", "湖北福彩30选5", 5, 0, 30);
			lc.addRules(ruleWinNumDistribution, ruleOddEven, rulePrimePay, ruleNumNSynthesize, ruleRedAc, ruleRedAndSynthesize, rule012, ruleSpanSynthesize);
		}
		// Null whenever the type is UNKNOW or matched no branch, which is what fromCode checks for
		// and what getDisplayName and getCode do not.
		return lc;
	}

	/**
	 * Chart kinds used as TrendRule.type and as the key for describe; every constant other than
	 * UNKNOW has its own describe branch.
	 */
	public enum TrendType {
		UNKNOW,
		WINNUMDISTRIBUTION,
		ODDEVEN,
		PRIMEPAY,
		NUM_N_SYNTHESIZE,
		RED_AC,
		RED_AND_SYNTHESIZE,
		NUM012,
		BLUE_SYNTHESIZE,
		SPAN_SYNTHESIZE,
		RED_THREE_REGION,
		RED_FIVE_REGION,
		RED_SEVEN_REGION,
		RED_JMSHT,
		BLUE_MOD4,
		RED_HEAD_TAIL,
		RED_N_MISS,
		BLUE_N_MISS,
		REDS_NEXT_BLUE,
		BLUE_AND_SYNTHESIZE
	}
}
