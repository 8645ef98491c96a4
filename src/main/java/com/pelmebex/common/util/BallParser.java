/*
 * Turns lottery number strings into lists of number groups, with one inner list per group.
 * formatLotteryNumbers looks up the game and option in the GameConfigCache statistics. It uses
 * splitNumbers to break the raw string into one entry per configured column, then merges each
 * column that has a tuo into the entry before it. It rebuilds a normalized string with + between
 * the red and blue parts and optional parentheses around each group. It then picks a BallType from
 * the group count and countRedBalls, and parseBalls hands the string to the parser for that type.
 */
package com.pelmebex.common.util;

import android.text.TextUtils;
import android.util.Log;

import com.pelmebex.common.config.GameConfigCache;
import com.pelmebex.common.model.SelectionNums;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 彩球、开奖号码数据处理
 *
 */
public class BallParser {

    private BallParser() {
    }

    /**
     * The holder class is loaded, and INSTANCE built, only on the first getInstance call; Java
     * class initialization runs that construction once, even across threads.
     */
    private static final class SingletonHolder {
        public static final BallParser INSTANCE = new BallParser();
    }

    public static BallParser getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * formatLotteryNumbers chooses one value per call, and parseBalls maps each value to its own
     * parser.
     */
    public enum BallType {
        SINGLE_BALL, // 只有一组号码
        DOUBLE_BALL, // 红球和蓝球，以+分隔
        TRIPLE_BALL, // 三组以上号码，没有蓝球
        MORE;        // (01)(02)(03)+(04)(05)(06)+06等格式
    }

    /**
     * 将以逗号或者+分割的号码组合，转换为一个二维数组
     *
     * @param ballNumbers 号码字符串，为空时返回null，格式:如01,02,03,04,05+02
     */
    public ArrayList<List<String>> parseBalls(String ballNumbers, BallType type) {
        // Null or empty input gives null rather than an empty list, and every parser below repeats
        // this check, so callers must test the result for null.
        if (TextUtils.isEmpty(ballNumbers)) {
            return null;
        }

        // Each case replaces this list with its parser's result.
        ArrayList<List<String>> ballList = new ArrayList<>();
        switch (type) {
            case SINGLE_BALL:
                ballList = parseSingleBall(ballNumbers);
                break;
            case DOUBLE_BALL:
                ballList = parseDoubleBall(ballNumbers);
                break;
            case TRIPLE_BALL:
                ballList = parseTripleBall(ballNumbers);
                break;
            case MORE:
                ballList = parseMoreBalls(ballNumbers);
                break;
            default:
                break;
        }
        return ballList;
    }

    /**
     * 解析没有蓝球的号码组合，各组以括号、+或空格分隔
     */
    private ArrayList<List<String>> parseTripleBall(String ballNumbers) {
        if (TextUtils.isEmpty(ballNumbers)) {
            return null;
        }

        ArrayList<List<String>> ballList = new ArrayList<>();
        // Parentheses and + all become spaces, so every group boundary is a space: (01,02)+(03)
        // becomes " 01,02   03 ", which splits into "", "01,02", "", "" and "03".
        ballNumbers = ballNumbers.replace("(", " ").replace("+", " ").replace(")", " ");
        String[] splitBallString = ballNumbers.split(" ");

        String[] trimBallString;
        for (String aSplitBallString : splitBallString) {
            trimBallString = aSplitBallString.split(",");
            for (int j = 0; j < trimBallString.length; j++) {
                trimBallString[j] = trimBallString[j].trim();
            }

            // Splitting an empty piece on commas yields [""], so testing the first element drops
            // the empty pieces left by adjacent spaces.
            if (!trimBallString[0].equals("")) {
                ballList.add(Arrays.asList(trimBallString));
            }
        }

        return ballList;
    }

    /**
     * 解析多个号码组合， 号码格式：12,13,14,15,16(0)(2,3,4,5,6)
     */
    private ArrayList<List<String>> parseMoreBalls(String ballNumbers) {
        if (TextUtils.isEmpty(ballNumbers)) {
            return null;
        }

        ArrayList<List<String>> ballList = new ArrayList<>();
        // Each +-separated zone is handled on its own, and parentheses inside it become spaces.
        // For example, 12,13(0)(2,3) becomes "12,13 0  2,3 ", which yields the groups [12,13], [0]
        // and [2,3].
        String[] splitBallNumbers = ballNumbers.split("\\+");

        for (String subBallNumber : splitBallNumbers) {
            subBallNumber = subBallNumber.replace("(", " ");
            subBallNumber = subBallNumber.replace(")", " ");
            String[] splitSubBallNumber = subBallNumber.split(" ");

            for (String item : splitSubBallNumber) {
                String[] numbers = item.split(",");
                // Empty pieces from neighbouring parentheses are skipped; unlike parseTripleBall,
                // the numbers are not trimmed.
                if (!numbers[0].equals("")) {
                    ballList.add(Arrays.asList(numbers));
                }
            }
        }

        return ballList;
    }

    /**
     * 解析双色球号码, 号码格式：04,05,07,09,10+03
     */
    private ArrayList<List<String>> parseDoubleBall(String ballNumbers) {
        if (TextUtils.isEmpty(ballNumbers)) {
            return null;
        }

        ArrayList<List<String>> ballList = new ArrayList<>();
        // Each +-separated part becomes one group, so 04,05+03 gives [[04,05],[03]]; parts are not
        // trimmed or filtered here.
        String[] splitBallNumber = ballNumbers.split("\\+");
        for (String subBallNumber : splitBallNumber) {
            ballList.add(Arrays.asList(subBallNumber.split(",")));
        }

        return ballList;
    }

    /**
     * 解析单个号码组合, 号码格式：01,02
     */
    private ArrayList<List<String>> parseSingleBall(String ballNumbers) {
        if (TextUtils.isEmpty(ballNumbers)) {
            return null;
        }

        ArrayList<List<String>> ballList = new ArrayList<>();
        // The whole string is one group, so 01,02 gives [[01,02]].
        ballList.add(Arrays.asList(ballNumbers.split(",")));

        return ballList;
    }

    /**
     * 格式化后台传递过来的号码
     *
     * @param gameName    游戏名称
     * @param optionName  购彩选项
     * @param lotteryNums 购彩号码
     * @return 格式化后的号码数据
     */
    @SuppressWarnings("unchecked")
    public ArrayList<List<String>> formatLotteryNumbers(String gameName, String optionName, String lotteryNums) {
        // 拆分原始开奖数据
        ArrayList<SelectionNums> selectionNums = GameConfigCache.getInstance().getStatistics();

        // splitNumbers and type stay null unless a game and option match; the null check on type
        // further down returns before splitNumbers is read.
        ArrayList<String> splitNumbers = null;
        SelectionNums.TypeBean type = null;
        SelectionNums.TypeBean secondType = null;
        SelectionNums.TypeBean.ColumnBean column;

        // The outer loop does not stop at the first matching game, so a later game with the same
        // name and a matching option would overwrite type and splitNumbers.
        for (int i = 0; i < selectionNums.size(); i++) {
            if (selectionNums.get(i).getName().equals(gameName)) {

                List<SelectionNums.TypeBean> types = selectionNums.get(i).getTypes();         // 选项列表

                for (int j = 0; j < types.size(); j++) {
                    // secondType is taken from index 1 of the matching game's option list, and
                    // only when the inner loop reaches that index before a match.
                    if (j == 1) {
                        secondType = types.get(j);
                    }

                    // The option is matched on its style field, and the first match ends the inner
                    // loop.
                    if (optionName.equals(types.get(j).getStyle())) {
                        type = types.get(j);
                        splitNumbers = splitNumbers(type, lotteryNums);
                        break;
                    }
                }
            }
        }

        // 列与数据对应的关系，逐个拼接
        ArrayList<String> splitBallNumbers = new ArrayList<>();
        if (type == null) {
            return null;
        }
        // The columns are read index by index against splitNumbers, so their order must match the
        // order of the numbers in lotteryNums.
        List<SelectionNums.TypeBean.ColumnBean> columns = type.getColumns();

        // 带图标的列与前一列合并为一项
        for (int i = 0; i < columns.size(); i++) {
            column = columns.get(i);
            // A column with a tuo is merged into the previous entry, so the first column must
            // have no tuo or the i - 1 lookup fails.
            if (column.getTuo() != null && !column.getTuo().equals("")) {
                // 两个球链接,使用逗号分开,如（111,112）
                String ballNumber = joinWithComma(splitNumbers.get(i - 1), splitNumbers.get(i));
                // The merged text replaces the last kept entry. For example, a plain column with
                // 111 followed by a tuo column with 112 leaves the single entry "111,112".
                splitBallNumbers.set(splitBallNumbers.size() - 1, ballNumber);
            } else {
                splitBallNumbers.add(splitNumbers.get(i));
            }
        }

        // 解析球类型
        BallType typeEnum;
        // 红球个数，为0表示此彩种没有蓝球
        int redNumbersCount = countRedBalls(type);
        // 投注号码是否需要用小括号链接起来
        boolean roundhouseOper = secondType.getColumns().size() >= 3;

        // One merged group gives SINGLE_BALL. Failing that, exactly one red group before a blue
        // column gives DOUBLE_BALL, and three or more groups with no blue column give TRIPLE_BALL.
        // Anything else, such as two red groups plus blue, gives MORE.
        if (splitBallNumbers.size() == 1) {
            typeEnum = BallType.SINGLE_BALL;
        } else if (redNumbersCount == 1) {
            typeEnum = BallType.DOUBLE_BALL;
        } else if (splitBallNumbers.size() >= 3 && redNumbersCount == 0) {
            typeEnum = BallType.TRIPLE_BALL;
        } else {
            typeEnum = BallType.MORE;
        }

        String number = "";
        String item;
        for (int i = 0; i < splitBallNumbers.size(); i++) {
            item = splitBallNumbers.get(i);
            // 红球与蓝球之间用+分隔
            if (i != 0 && i == redNumbersCount) {
                number = StringUtils.concat(number, "+");
            }

            if (roundhouseOper) {
                number += StringUtils.concat("(", item, ")");
            } else {
                number = StringUtils.concat(number, item);
            }
        }

        Log.e("lsy", "转换后 ===" + number + "typeEnum ===" + typeEnum);
        // For example, 01,02,03+04 with DOUBLE_BALL parses to [[01,02,03],[04]].
        return parseBalls(number, typeEnum);
    }

    /**
     * 号码分割
     *
     * @param selectionType 选项实体类
     * @param lotteryNums   购彩号码
     * @return 处理后的号码
     */
    public ArrayList<String> splitNumbers(SelectionNums.TypeBean selectionType, String lotteryNums) {
        // The first pass splits on +, then on &, then on ")(", and strips any remaining
        // parentheses. For example, (01,02)(03)+(04) gives "01,02", "03" and "04".
        ArrayList<String> splitNumbers = new ArrayList<>();

        String[] splitAnds = lotteryNums.split("\\+");        // 分隔预选号码
        String[] splits;
        for (int t = 0; t < splitAnds.length; t++) {
            splits = splitAnds[t].split("&");
            for (int m = 0; m < splits.length; m++) {
                String[] split = splits[m].split("\\)\\(");

                for (int i = 0; i < split.length; i++) {
                    splitNumbers.add(split[i].replace("(", "").replace(")", ""));
                }
            }
        }

        // 按括号拆分的个数与列数不符时，改为按逗号拆分
        if (splitNumbers.size() != selectionType.getColumns().size()) {
            splitNumbers.clear();
            String[] zones = lotteryNums.split("\\+");
            for (int t = 0; t < zones.length; t++) {
                String[] parts = zones[t].split("&");
                for (int m = 0; m < parts.length; m++) {
                    String[] nums = parts[m].split(",");
                    for (int i = 0; i < nums.length; i++) {
                        splitNumbers.add(nums[i]);
                    }
                }
            }
        }

        Log.e("lsy", "数据===" + splitNumbers.toString());
        return splitNumbers;
    }

    /**
     * 计算红球个数
     */
    public int countRedBalls(SelectionNums.TypeBean selectionType) {
        // Counts the columns without a tuo that come before the first blue column. For columns
        // red, red with tuo, blue, the result is 1.
        List<SelectionNums.TypeBean.ColumnBean> columns = selectionType.getColumns();
        int redNumbersCount = 0;
        for (int i = 0; i < columns.size(); i++) {
            // Counting stops at the first column whose ball is "blue", so columns after it are
            // never counted.
            if (columns.get(i).getBall().equals("blue")) {
                return redNumbersCount;
            }

            // Columns with a tuo are merged into the previous column and do not count as a
            // separate red group.
            if (columns.get(i).getTuo().length() <= 0) {
                ++redNumbersCount;
            }
        }
        // 如果没有蓝球的情况
        if (redNumbersCount == columns.size()) {
            redNumbersCount = 0;
        }
        return redNumbersCount;
    }

    /**
     * concat turns a null or empty part into nothing, so joinWithComma("111", null) gives "111,".
     */
    public String joinWithComma(String first, String second) {
        return StringUtils.concat(first, ",", second);
    }
}
