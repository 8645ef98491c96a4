/*
 * An InputFilter that accepts only digits and a single decimal point, limits the digits after the
 * point, and rejects any edit whose resulting value exceeds maxValue. Returning "" drops the typed
 * text, returning the replaced slice of dest keeps the old text, and returning source accepts the
 * edit.
 */
package com.pelmebex.core.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DecimalInputFilter implements InputFilter {
    private double maxValue=1000000000D;
    private int decimalDigits=2;
    Pattern pattern;
    public DecimalInputFilter(double maxValue,int decimalDigits){
        this.maxValue = maxValue;
        this.decimalDigits = decimalDigits;
        // The pattern allows any run of digits and dots, including several dots; the branches in
        // filter enforce the single point.
        pattern = Pattern.compile("([0-9]|\\.)*");
    }
    public DecimalInputFilter(){
        this(1000000000D,2);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String sourceStr = source.toString();
        String destStr = dest.toString();
        if(TextUtils.isEmpty(sourceStr)){
            return "";
        }
        Matcher matcher = pattern.matcher(source);
        if(destStr.contains(".")){
            //只允许输入数字，拒绝多个小数点           数字后面不能再接.
            if(!matcher.matches()) {
                return "";
            }
            // A second decimal point is refused once dest already contains one.
            if(".".equals(sourceStr)){
                return "";
            }
            // Counts the characters from the point to the end of the replaced range. With dest
            // "12.34", decimalDigits 2 and the cursor at the end, dend is 5 and index is 2, so
            // length is 3 > 2 and the keystroke is refused. At "12.3" the length is 2, so the edit
            // is allowed.
            int index = destStr.indexOf(".");
            int length = dend-index;
            if (length > decimalDigits){
                return dest.subSequence(dstart, dend);
            }
        }else{
            //只允许输入数字，拒绝多个小数点           数字后面不能再接.
            if(!matcher.matches()) {
                return "";
            }
            // .不能单独输入，但输入了1.也要允许
            // 0不能单独输入，但输入了01也要允许
            if((".".equals(sourceStr) || "0".equals(sourceStr))&& TextUtils.isEmpty(destStr)){
                return "";
            }
        }

        // Builds the text the field would hold after the edit. For example, dest "99" with "9"
        // typed and maxValue 100 gives 999 > 100, so the old text is kept.
        String resultStr = destStr.substring(0, dstart) + sourceStr + destStr.substring(dend);
        try {
            if (Double.parseDouble(resultStr) > maxValue){
                return dest.subSequence(dstart, dend);
            }
        } catch (NumberFormatException e) {
            // Reached when the combined text is not a number, for example pasting "1..2" into an
            // empty field.
            return "";
        }
        return sourceStr;
    }

}
