/*
 * Static helpers for lottery number statistics, plus small UI and random-number tasks. Most
 * statistics take an Integer array of drawn numbers and return a count, a 1/0 flag or a ratio
 * string such as 3:2. isOdd, isPrime and isAtMostHalf return 1 or 0 so that the ratio methods can
 * count with them. The remaining helpers convert dp to pixels, pad numbers to two digits, draw
 * random numbers and stack a string vertically. No state is kept between calls.
 */
package com.pelmebex.common.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 数字工具类
 */
public class NumberUtils {

    /**
     * size picks the label set for 3, 5 or 7 digits, and position indexes it from the leftmost
     * digit. Any other size returns "", and a position outside the chosen array throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String positionName(int size, int position) {
        if (size == 3) {
            return new String[] { "百位", "十位", "个位" }[position];
        }
        if (size == 5) {
            return new String[] { "万位", "千位", "百位", "十位", "个位" }[ position];
        }

        if (size == 7) {
            return new String[] { "第一位", "第二位", "第三位", "第四位", "第五位", "第六位", "第七位" }[ position];
        }

        return "";
    }

    public static int sum(Integer[] numbers) {
        int sumInt = 0;
        for (int i = 0; i < numbers.length; i++) {
            // Each element is unboxed, so a null entry throws NullPointerException.
            sumInt += numbers[i];
        }

        return sumInt;
    }

    /**
     * 连号最大值
     */
    public static int consecutiveRunLength(Integer[] numbers) {
        // Reads numbers[i + 1] for i up to 4, so the array needs at least six entries. For
        // [1,2,3,7,9,11], i=0 finds 1,2,3 but stops at 7, giving 3; i=1 is then skipped because
        // maxRunLength is already above 2.
        int maxRunLength = -1;
        for (int i = 0; i <= 4; i++) {

            if (numbers[i] == numbers[i + 1] - 1) {

                if (maxRunLength <= 2) {

                    if (i < 4 && numbers[i + 1] == numbers[i + 2] - 1) {

                        if (i < 3 && numbers[i + 2] == numbers[i + 3] - 1) {
                            // 4连号
                            maxRunLength = 4;
                        } else {
                            // 3连号
                            maxRunLength = 3;
                        }
                    } else {
                        // 2连号
                        maxRunLength = 2;
                    }
                }
            }
        }

        // With no adjacent pair found, the -1 starting value is reported as 0.
        if (maxRunLength == -1) {
            maxRunLength = 0;
        }

        return maxRunLength;
    }

    /**
     * 差值复数
     */
    public static int gapVariety(Integer[] numbers) {
        ArrayList<Integer> arrayList = new ArrayList<Integer>();
        int diff = 0;// 两数差值的绝对值
        int diffWithoutRepeat = 0;// 去重后

        // 计算两两差值的序列
        for (int i = 0; i < numbers.length - 1; i++) {
            for (int j = i + 1; j < numbers.length; j++) {
                diff = Math.abs(numbers[i] - numbers[j]);
                // 如果集合中不包含这个差值数字则加入
                if (!containsInt(arrayList, diff)) {
                    arrayList.add(diff);
                }
            }// end for
        }// end for

        diffWithoutRepeat = arrayList.size();
        // 计算差值复数
        return diffWithoutRepeat - (numbers.length - 1);
    }

    /**
     * 跨度值
     */
    public static int range(Integer[] numbers) {
        // Only the first and last elements are used, so the array must be sorted ascending;
        // [3,9,5] would give 5 - 3 = 2.
        return numbers[numbers.length - 1] - numbers[0];
    }

    /**
     * 上期重复
     */
    public static int lastRepeatsEarlier(Integer[] numbers) {
        // Returns 1 when the last element also appears earlier in the array, so [4,7,4] gives 1
        // and [4,7,9] gives 0.
        int repeatResult = 0;
        int lastNumber = numbers[numbers.length - 1];

        for (int i = 0; i < numbers.length - 1; i++) {
            if (lastNumber == numbers[i]) {
                // 存在上期重复
                repeatResult = 1;
                break;
            }
        }

        return repeatResult;
    }

    /**
     * 两期重码
     */
    public static int lastTwoRepeat(Integer[] numbers) {
        // Returns 1 when either of the last two elements appears before them. The last two are not
        // compared with each other, so [1,5,5] gives 0; the array needs at least two entries.
        int repeatResult = 0;
        int lastNumber = numbers[numbers.length - 1];
        int sndToLassNumber = numbers[numbers.length - 2];

        for (int i = 0; i < numbers.length - 2; i++) {
            if (lastNumber == numbers[i] || sndToLassNumber == numbers[i]) {
                // 存在重复
                repeatResult = 1;
                break;
            }
        }

        return repeatResult;
    }

    /**
     * 是否奇数
     */
    public static int isOdd(int number) {
        // Negating first keeps negative odd numbers at 1, since -3 % 2 is -1 in Java.
        if (number < 0) {
            number = -number;
        }
        return number % 2 == 1 ? 1 : 0;
    }

    /**
     * 是否质数
     */
    public static int isPrime(int number) {
        if (number < 0) {
            number = -number;
        }
        boolean prime = true;
        int i = 2;
        // Trial division stops once i * i exceeds number: 25 is rejected at i = 5, while 29 passes
        // once i reaches 6.
        while (i * i <= number) {
            if (number % i == 0) {
                prime = false;
                break;
            }
            i++;
        }
        return prime ? 1 : 0;
    }

    /**
     * 是否小于等于半数
     *
     * @param scopeDenominator 分母
     */
    public static int isAtMostHalf(int number, int scopeDenominator) {
        // Doubling avoids integer division: with a denominator of 33, 16 gives 1 and 17 gives 0.
        return 2 * number <= scopeDenominator ? 1 : 0;
    }

    /**
     * 奇偶比
     */
    public static String oddEvenRatio(Integer[] numbers) {
        int odd = 0;
        int even = 0;
        for (int i = 0; i < numbers.length; i++) {
            if (1 == isOdd(numbers[i])) {
                ++odd;
            } else {
                ++even;
            }
        }
        // Odd count comes first, for example 3:2.
        return odd + ":" + even;
    }

    /**
     * 质合比
     */
    public static String primeRatio(Integer[] numbers) {
        int prime = 0;
        int compose = 0;
        for (int i = 0; i < numbers.length; i++) {
            if (1 == isPrime(numbers[i])) {
                ++prime;
            } else {
                ++compose;
            }
        }
        return prime + ":" + compose;
    }


    /**
     * 获取比例
     *
     * @param scopeDenominator 数字分母
     * @return 形如 5:1:0
     */
    public static String zoneRatio(Integer[] numbers, int scopeDenominator) {
        int bigZoneCount = 0;
        int midZoneCount = 0;
        int samZoneCount = 0;

        int zone = 0;
        for (int i = 0; i < numbers.length; i++) {
            // With scopeDenominator 11, the numbers 1 to 11 fall in zone 0, 12 to 22 in zone 1,
            // and 23 and up in the last count; the output lists zone 0 first. A denominator of 0
            // throws ArithmeticException.
            zone = (numbers[i] - 1) / scopeDenominator;
            if (zone == 0) {
                ++samZoneCount;
            } else if (1 == zone) {
                ++midZoneCount;
            } else {
                ++bigZoneCount;
            }
        }

        return samZoneCount + ":" + midZoneCount + ":" + bigZoneCount;
    }

    /**
     * 大小比(半比)
     */
    public static String halfRatio(Integer[] numbers, int scopeDenominator) {
        int smallCount = 0;
        int bigCount = 0;
        for (int i = 0; i < numbers.length; i++) {
            if (1 == isAtMostHalf(numbers[i], scopeDenominator)) {
                ++smallCount;
            } else {
                ++bigCount;
            }
        }

        // The count of numbers at or below half comes first, for example 4:2.
        return smallCount + ":" + bigCount;
    }

    /**
     * 判断Integer集合是否包含某个数字
     *
     * @param intArrayList 待判断的集合
     * @param target       判断的数字
     * @return 若包含返回true
     */
    public static boolean containsInt(ArrayList<Integer> intArrayList, int target) {
        boolean result = false;

        for (int i = 0; i < intArrayList.size(); i++) {
            // The Integer is unboxed against the int target, so values compare numerically rather
            // than by reference.
            if (intArrayList.get(i) == target) {
                // 存在要判断的数字
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * 判断String集合是否包含某个字符串
     *
     * @return 若包含返回true
     */
    public static boolean containsString(String[] container, String target) {
        boolean result = false;
        // A null container or target gives false, and null entries are skipped.
        if (container != null && target != null) {
            for (int i = 0; i < container.length; i++) {
                if (null != container[i] && container[i].equals(target)) {
                    // 存在要判断的字符串
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * 两位数格式化，不足两位前补零
     */
    public static String twoDigitString(int value) {
        // Pads one-digit values with a zero and keeps the sign in front: 7 gives 07, -7 gives -07,
        // 0 gives 00, and 123 or -12 stay unchanged.
        String str;
        if (value >= 10) {
            str = value + "";

        } else if (value > 0) {
            str = 0 + "" + value;

        } else if (value == 0) {
            str = "00";

        } else if (value < 0 && value > -10) {
            str = "-0" + -value;

        } else {
            str = value + "";
        }
        return str;
    }

    /**
     * dp to px
     *
     * @param dp dp value
     * @param density multiple
     */
    public static int scaleByDensity(Context context, float dp, float density) {
        int dpi = context.getResources().getDisplayMetrics().densityDpi;
        // Screens at 240 dpi or lower get dp * density; denser screens get dp unchanged. The
        // fraction is cut off, so dpToHalfPx turns 30 into 15 on a low-density screen and keeps 30
        // otherwise.
        return (dpi <= 240) ? (int) (dp * density) : (int) (dp * 1.0);
    }

    public static int dpToHalfPx(Context context, float dp) {
        return scaleByDensity(context, dp, 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5f rounds positive results to the nearest pixel: 10 dp at density 1.5 gives
        // 15.5, which becomes 15.
        return (int) (dp * scale + 0.5f);
    }

    public static ArrayList<Integer> randomNumbers(int count, int min, int max) {
        int randNum = min;
        ArrayList<Integer> result = new ArrayList<>();
        // The offset runs from 0 to max, so each value lies between min and min + max; with min 1
        // and max 33, that is 1 to 34. Duplicates can occur.
        int rng = max + 1;
        for (int j = 0; j < count; j++) {
            randNum = (int) (Math.random() * rng % rng);
            randNum = min + randNum;
            result.add(Integer.valueOf(randNum));
        }
        return result;
    }

    /**
     * 生成一个随机唯一整数数组.
     * @param count     生成个数
     * @param min       下界
     * @param max       取值范围的大小
     * @param ascending 是否升序排序
     * @return 由随机唯一整数组成的数组
     */
    @SuppressWarnings("unchecked")
    public static ArrayList<Integer> randomUniqueNumbers(int count, int min, int max, boolean ascending) {
        int randNum = min;
        ArrayList<Integer> result = new ArrayList<>();
        for (int j = 0; j < count; j++) {
            boolean eq = false;
            while (!eq) {
                // The offset runs from 0 to max - 1, so values lie between min and min + max - 1.
                // count must not exceed max, or the retry loop can never find an unused value.
                randNum = (int) (Math.random() * max % max);
                randNum = min + randNum;
                int k = 0;
                // Scans result linearly: eq becomes true only when no earlier entry equals
                // randNum, and otherwise a new number is drawn.
                while (true) {
                    if (k >= result.size()) {
                        eq = true;
                        break;
                    }
                    if (result.get(k).intValue() == randNum) {
                        eq = false;
                        break;
                    }
                    k++;
                }
                if (eq) {
                    result.add(Integer.valueOf(randNum));
                    break;
                }
            }
        }

        if (ascending) {
            // 升序
            Collections.sort(result, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    int result = 0;
                    try {
                        int num1 = ((Integer) o1).intValue();
                        int num2 = ((Integer) o2).intValue();
                        if (num1 < num2) {
                            result = -1;
                        } else if (num1 == num2) {
                            result = 0;
                        } else if (num1 > num2) {
                            result = 1;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return result;
                }
            });
        }

        return result;
    }

    /**
     * 开奖号码转竖排
     */
    public static String toVerticalText(String lotteryNumbers) {
        // "123" becomes "1\n2\n3", with no newline after the last character; null or empty input
        // returns "".
        String str = "";
        if (TextUtils.isEmpty(lotteryNumbers)) {
            return str;
        }

        for (int i = 0; i < lotteryNumbers.length(); i++) {
            str += lotteryNumbers.charAt(i) + ((i < lotteryNumbers.length() - 1) ? "\n" : "");
        }

        return str;
    }
}
