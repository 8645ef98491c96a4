/*
 * Colors the first len characters of a string in a fixed blue, RGB(64, 100, 153), and returns the
 * result as a SpannableString.
 */
package com.pelmebex.common.presenter.community;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.pelmebex.presenter.Presenter;
import com.pelmebex.common.fragment.upload.ActivityView;

/**
  * 文件描述：
  * 在规定字段的特定长度将其字体设置为指定颜色
  *
  */
public class ColorTextPresenter implements Presenter<ActivityView> {
    private ActivityView view;

    @Override
    public void attachView(ActivityView v) {
        // A null view is ignored, and any previous view is kept.
        if (v != null) {
            view = v;
        }
    }

    @Override
    public void detachView() {

    }

    /**
     * 将str的前len个字符高亮为蓝色
     *
     * @param str 规定字段
     * @param len 特定长度
     * @return SpannableString
     */
    public SpannableString highlightText(String str, int len) {
        SpannableString styledText = new SpannableString(str);
        // If setSpan throws, for example when len is past the end of str, the error is printed and
        // the text is returned without color.
        try {
            styledText.setSpan(new ForegroundColorSpan(Color.rgb(64, 100, 153)), 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return styledText;
    }
}
