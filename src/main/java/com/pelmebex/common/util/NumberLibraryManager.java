/*
 * Turns a selected-number string into lists of number groups for the plays described in
 * GameConfigCache. convertSelection finds the play type by name and style, and splitNumbers cuts
 * the string into one entry per column. Tuo columns are merged into the column before them, and
 * countFrontColumns decides where a "+" goes between the front and back zones. A NumberTypeEnum is
 * then picked from the group count and front-zone size, and parseNumbers hands the rebuilt string
 * to one of four private parsers. The single instance is created lazily through the holder class.
 */
package com.pelmebex.common.util;

import android.text.TextUtils;
import android.util.Log;

import com.pelmebex.common.config.GameConfigCache;
import com.pelmebex.common.model.SelectionNums;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NumberLibraryManager {

    /**
     * 根据不同玩法，解析对应的字符串
     */
    public ArrayList<List<String>> parseNumbers(String str, NumberTypeEnum numberType) {
        ArrayList<List<String>> list = null;
        // Null or empty input returns null, not an empty list, so the result needs a null check.
        if (TextUtils.isEmpty(str)) {
            list = null;
        } else {
            list = new ArrayList<List<String>>();
            switch (numberType) {
                case SINGLE_BALL://单选
                    list = parseSingle(str);
                    break;
                case DOUBLE_BALL://复式
                    list = parseDouble(str);
                    break;
                case TRIPLE_BALL://多选
                    list = parseTriple(str);
                    break;
                case MORE://合并数据类型
                    list = parseMore(str);
                    break;

            }
        }
        return list;
    }

    public enum NumberTypeEnum {
        SINGLE_BALL, DOUBLE_BALL, TRIPLE_BALL, MORE
    }

    private static final class InstanceHolder {
        public static final NumberLibraryManager INSTANCE = new NumberLibraryManager();
    }

    private NumberLibraryManager() {
    }

    public static NumberLibraryManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * <多选部分的处理>
     */
    private ArrayList<List<String>> parseTriple(String str) {
        ArrayList<List<String>> list = null;
        if (TextUtils.isEmpty(str)) {
            list = null;
        } else {
            list = new ArrayList<List<String>>();
            //把括号替换为空格
            str = str.replace("(", " ");
            str = str.replace("\\+", " ");
            str = str.replace(")", " ");
            //用空格分隔
            String[] numarr = str.split(" ");
            for (String s : numarr) {
                String[] backarr = s.split(",");
                for (int i = 0; i < backarr.length; i++) {
                    backarr[i] = backarr[i].trim();
                }
                // A piece whose first element is empty, such as a gap between brackets, is
                // dropped.
                if (!backarr[0].equals("")) {
                    list.add(Arrays.asList(backarr));
                }

            }
        }
        return list;
    }

    /**
     * <合并的部分>
     */
    private ArrayList<List<String>> parseMore(String str) {
        ArrayList<List<String>> list = null;
        if (TextUtils.isEmpty(str)) {
            list = null;
        } else {
            list = new ArrayList<List<String>>();
            //先按加号分隔
            String[] numarr = str.split("\\+");
            //再处理括号里面
            for (String s : numarr) {
                s = s.replace("(", " ");
                s = s.replace(")", " ");
                // For "(1)(2)+(3)", the zones "(1)(2)" and "(3)" give the groups [1], [2] and [3];
                // the zone split only bounds the groups and does not appear in the result.
                String[] backarr = s.split(" ");
                for (String sworse : backarr) {
                    String[] singarr = sworse.split(",");
                    if (!singarr[0].equals("")) {
                        list.add(Arrays.asList(singarr));
                    }
                }
            }
        }
        return list;
    }


    /**
     * <复式部分的处理>
     */
    private ArrayList<List<String>> parseDouble(String str) {
        ArrayList<List<String>> list = null;
        if (TextUtils.isEmpty(str)) {
            list = null;
        } else {
            list = new ArrayList<List<String>>();
            // Each "+" zone becomes one group, so "01,02+03" gives [01,02] and [03].
            String[] numarr = str.split("\\+");
            for (String s : numarr) {
                list.add(Arrays.asList(s.split(",")));
            }
        }
        return list;
    }

    /**
     * <单式部分的处理>
     */
    private ArrayList<List<String>> parseSingle(String str) {
        ArrayList<List<String>> list = null;
        if (TextUtils.isEmpty(str)) {
            list = null;
        } else {
            list = new ArrayList<List<String>>();
            // The whole string is one group: "01,02,03" gives [[01,02,03]].
            list.add(Arrays.asList(str.split(",")));
        }
        return list;
    }

    /**
     * @param playName  玩法名称
     * @param playStyle 玩法类型
     * @param itemNum   选中号码的字符串
     */
    public ArrayList<List<String>> convertSelection(String playName, String playStyle, String itemNum) {
        ArrayList<String> numberList = null;
        SelectionNums.TypeBean curTypeBean = null;
        SelectionNums.TypeBean secondTypeBean = null;
        ArrayList<SelectionNums> numsList = GameConfigCache.getInstance().getStatistics();//取得所有SelectionNums(数字玩法)

        // curTypeBean and numberList are set only when both the game name and the type style
        // match; otherwise they stay null.
        for (int i = 0; i < numsList.size(); i++) {
            if (numsList.get(i).getName().equals(playName)) {
                List<SelectionNums.TypeBean> curTypeBeanList = numsList.get(i).getType();//取到该SelectionNums(数字玩法)所包含的TypeBean的List
                // The second type is taken from the game whatever playStyle is, and it only
                // decides bracketing below.
                secondTypeBean = curTypeBeanList.size() > 1 ? curTypeBeanList.get(1) : null;
                for (int m = 0; m < curTypeBeanList.size(); m++) {
                    if (playStyle.equals(curTypeBeanList.get(m).getStyle())) {
                        curTypeBean = curTypeBeanList.get(m);
                        numberList = splitNumbers(curTypeBean, itemNum);
                        break;
                    }
                }
            }
        }

        ArrayList<String> resultData = new ArrayList<String>();
        List<SelectionNums.TypeBean.ColumnBean> columnBeanList = curTypeBean.getColumn();
        for (int i_pos = 0; i_pos < columnBeanList.size(); i_pos++) {
            SelectionNums.TypeBean.ColumnBean curColumnBean = columnBeanList.get(i_pos);
            // A tuo column merges with the column before it, so it must not be the first column:
            // numbers "1" and "2,3" over a dan and a tuo column become the single entry "1,2,3".
            if (curColumnBean.getTuo() != null && !curColumnBean.getTuo().equals("")) {//需要累加处理
                //取两个数据值合并
                String resultStr = joinWithComma(numberList.get(i_pos - 1), numberList.get(i_pos));
                resultData.set(resultData.size() - 1, resultStr);
            } else {
                resultData.add(numberList.get(i_pos));
            }
        }

        // maxNumLen leaves out tuo columns, so it counts positions in the merged resultData rather
        // than raw columns.
        int maxNumLen = countFrontColumns(curTypeBean);
        //是否为多选，多选时每组号码加上括号
        boolean isDuo = false;
        // A game with fewer than two types does not get brackets.
        if (secondTypeBean != null && secondTypeBean.getColumn().size() >= 3) {
            isDuo = true;
        }

        // One group is SINGLE_BALL, a one-column front zone is DOUBLE_BALL, three or more groups
        // with no zone split are TRIPLE_BALL, and anything else is MORE.
        NumberTypeEnum numberTypeEnum = null;
        if (resultData.size() == 1) {
            numberTypeEnum = NumberTypeEnum.SINGLE_BALL;
        } else if (maxNumLen == 1) {
            numberTypeEnum = NumberTypeEnum.DOUBLE_BALL;
        } else if (resultData.size() >= 3 && maxNumLen == 0) {
            numberTypeEnum = NumberTypeEnum.TRIPLE_BALL;
        } else {
            numberTypeEnum = NumberTypeEnum.MORE;
        }
        String totalStr = "";
        // Example: the groups "1,2", "3,4" and "5" with maxNumLen 2 and brackets give
        // "(1,2)(3,4)+(5)", which the MORE parser returns as [1,2], [3,4] and [5].
        for (int j_pos = 0; j_pos < resultData.size(); j_pos++) {
            String tmpStr = resultData.get(j_pos);
            if (j_pos != 0 && j_pos == maxNumLen) {//前区结束处插入加号
                totalStr = StringUtils.concat(totalStr, "+");
            }
            if (isDuo) {
                totalStr = totalStr + StringUtils.concat("(", tmpStr, ")");
            } else {
                totalStr = StringUtils.concat(totalStr, tmpStr);
            }
        }
        Log.e("lsy", "转换后 ===" + totalStr + "typeEnum ===" + numberTypeEnum);
        return parseNumbers(totalStr, numberTypeEnum);

    }

    /**
     * 去掉括号，并返回切割后的字符串数组，供其它公共方法使用
     */
    public ArrayList<String> splitNumbers(SelectionNums.TypeBean curTypeBean, String targetStr) {
        ArrayList<String> numlist = new ArrayList<String>();
        // First pass: zones split by "+", parts by "&" and groups by ")(", with brackets stripped,
        // so "(1,2)(3,4)+(5)" gives "1,2", "3,4" and "5".
        String[] numarr = targetStr.split("\\+");//+

        for (int i = 0; i < numarr.length; i++) {
            String[] parts = numarr[i].split("&");//&

            for (int j = 0; j < parts.length; j++) {
                String[] groups = parts[j].split("\\)\\(");//)(
                for (int k = 0; k < groups.length; k++) {
                    numlist.add(groups[k].replace("(", "").replace(")", ""));
                }
            }
        }

        // If the group count differs from the type's column count, the string is split again down
        // to single numbers: "1,2,3" against three columns becomes "1", "2" and "3".
        if (numlist.size() != curTypeBean.getColumn().size()) {
            numlist.clear();
            String[] zones = targetStr.split("\\+");
            for (int k = 0; k < zones.length; k++) {
                String[] parts = zones[k].split("&");
                for (int l = 0; l < parts.length; l++) {
                    String[] nums = parts[l].split(",");
                    for (int m = 0; m < nums.length; m++) {
                        numlist.add(nums[m]);
                    }
                }
            }
        }
        Log.e("lsy", "数据===" + numlist.toString());
        return numlist;
    }

    /**
     * 判断传进来的数字玩法的前面的合法列
     */
    public int countFrontColumns(SelectionNums.TypeBean curTypeBean) {
        int maxLen = 0;

        List<SelectionNums.TypeBean.ColumnBean> columnBeen = curTypeBean.getColumn();

        // Counts non-tuo columns up to the first "blue" one and returns as soon as it is reached;
        // red, red, blue gives 2.
        for (int i = 0; i < columnBeen.size(); i++) {
            String column = columnBeen.get(i).getBall();
            if (column.equals("blue")) {
                return maxLen;
            } else if (TextUtils.isEmpty(columnBeen.get(i).getTuo())) {
                maxLen++;
            }
        }
        // With no blue column and no tuo column every column is counted, and 0 is returned to mean
        // no zone split; three red columns give 0.
        if (maxLen==columnBeen.size()){
            maxLen = 0;
        }
        return maxLen;
    }

    /**
     * Used by convertSelection to merge a tuo column's numbers with the previous column's.
     */
    public String joinWithComma(String str1, String str2) {
        String resultStr = StringUtils.concat(str1, ",", str2);
        return resultStr;
    }

}
