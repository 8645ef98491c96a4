/*
 * Dialog built from a fixed layout with a title, an optional input field, main and secondary text,
 * an image row and a two-button bar. It also offers static factories that build and show a
 * one-button message dialog. initViews caches each child and stretches the root to the screen
 * width. The setters then fill or hide those children, each one checking its view for null. The
 * factories accept only an ActivityBase that is not finishing. They store the dialog on that
 * activity, show it and return it, and return null when the context is rejected or any step
 * throws.
 */
package com.pelmebex.core.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.ActivityBase;
import com.pelmebex.core.util.AppUtil;

public class CommonDialog extends Dialog {

    private ImageView iconView;
    private TextView titleView;
    private EditText inputView;
    private TextView contentView;
    private TextView otherContentView;
    private LinearLayout imagesLayout;

    private TextView cancelButton;
    private View midSplitLine;
    private TextView okButton;

    private LinearLayout rootLayout;

    public CommonDialog(Context context) {
        super(context);
        initViews(context);
    }

    public CommonDialog(Context context, int theme) {
        super(context, theme);
        initViews(context);
    }

    /**
     * Gives the root FrameLayout params with the full display width in pixels and wrap-content
     * height, so the content asks for the whole screen width.
     */
    private void initViews(Context context) {

        setContentView(AppResources.LayoutRes.common_dialog);
        // Both defaults are on here; showDialogFull later sets cancelable to its own argument just
        // before showing.
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        rootLayout = findViewById(AppResources.IdRes.dialog_layout);
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(displayMetrics.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
        rootLayout.setLayoutParams(lp);
        iconView = findViewById(AppResources.IdRes.icon_view);
        titleView = findViewById(AppResources.IdRes.title_view);
        inputView = findViewById(AppResources.IdRes.contents_input);
        contentView = findViewById(AppResources.IdRes.contents_main);

        otherContentView = findViewById(AppResources.IdRes.contents_other);
        cancelButton = findViewById(AppResources.IdRes.btn_cancel);
        midSplitLine = findViewById(AppResources.IdRes.btns_mid_split);
        okButton = findViewById(AppResources.IdRes.btn_ok);
        imagesLayout = findViewById(AppResources.IdRes.contents_imgs_layout);

    }

    /**
     * Like the other setters, this skips the call when the layout lacks the view.
     */
    public void setTitleText(String text) {
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    /**
     * visibility takes one of the View constants and is applied even when the text is empty.
     */
    public void setContentText(String text, int visibility) {
        if (contentView != null) {
            contentView.setText(text);
            contentView.setVisibility(visibility);
        }
    }

    /**
     * Html.fromHtml parses the markup into styled text, so tags such as bold or links render in
     * the content view.
     */
    public void setContentHtml(String html, int visibility) {
        if (contentView != null) {
            contentView.setText(Html.fromHtml(html));
            contentView.setVisibility(visibility);
        }
    }

    /**
     * Also shows the split line. The button only dismisses the dialog, and dismiss does not run an
     * OnCancelListener.
     */
    public void showCancelButton(String buttonName) {
        if (cancelButton != null) {
            showMidSplitLine();
            cancelButton.setText(buttonName);
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    /**
     * Replaces any earlier listener, so the caller's listener must dismiss the dialog itself if it
     * should close.
     */
    public void setCancelButton(String buttonName, int visibility, View.OnClickListener listener) {
        if (cancelButton != null) {
            cancelButton.setText(buttonName);
            cancelButton.setVisibility(visibility);
            cancelButton.setOnClickListener(listener);
        }
    }

    /**
     * The listener replaces any earlier one; the factories wrap theirs so the dialog is dismissed
     * after it runs.
     */
    public void setOkButton(String buttonName, int visibility, View.OnClickListener listener) {
        if (cancelButton != null) {
            okButton.setText(buttonName);
            okButton.setVisibility(visibility);
            okButton.setOnClickListener(listener);
        }
    }

    /**
     * Leaves a one-button bar: cancel and the split line are hidden, and the ok button is made
     * visible.
     */
    public void hideButtons() {
        if (cancelButton != null) {
            cancelButton.setVisibility(View.GONE);
        }

        if (midSplitLine != null){
            midSplitLine.setVisibility(View.GONE);
        }

        if (okButton != null) {
           okButton.setVisibility(View.VISIBLE);
        }

        midSplitLine.setVisibility(View.GONE);
    }

    public void showMidSplitLine() {
        if (midSplitLine != null) {
            midSplitLine.setVisibility(View.VISIBLE);
        }
    }

    public void setInputVisibility(int visibility) {
        if (inputView != null)
            inputView.setVisibility(visibility);
    }

    public void setInputText(String text) {
        if (inputView != null)
            inputView.setText(text);
    }

    public void setInputHint(String text) {
        if (inputView != null)
            inputView.setHint(text);
    }

    public EditText getInputView() {
        return inputView;
    }

    /**
     * Returns an empty string, not null, when there is no input view.
     */
    public String getInputText() {
        if (inputView == null) return "";
        return inputView.getText().toString();
    }

    /**
     * resId may name any view inside the root layout, including whole sections, as
     * showSimpleDialog does.
     */
    public void setChildVisibility(int resId, int visibility) {
        AppUtil.setChildVisibility(rootLayout, resId, visibility);
    }


    /**
     * Plain-text variant with no ok action, so the ok button only dismisses.
     */
    public static CommonDialog showDialog(Context context, String title, String content, String okStr, boolean canCanceled) {
        return showDialogWithOptions(context, title, content, false, okStr, canCanceled);
    }

    public static CommonDialog showSimpleDialog(Context context, String title, String content, String okStr, boolean canCanceled) {
        // showDialogWithOptions has already shown the dialog, so the sections below are hidden
        // after it is on screen.
        CommonDialog commonDialog = showDialogWithOptions(context, title, content, false, okStr, canCanceled);
        if (commonDialog != null) {
            // These calls hide the title, the buttons and both split lines, leaving only the
            // content.
            commonDialog.setChildVisibility(AppResources.IdRes.title_layout, View.GONE);
            commonDialog.setChildVisibility(AppResources.IdRes.btns_layout, View.GONE);
            commonDialog.setChildVisibility(AppResources.IdRes.btns_split_line, View.GONE);
            commonDialog.setChildVisibility(AppResources.IdRes.contents_split_line, View.GONE);
        }

        return commonDialog;
    }


    public static CommonDialog showDialogWithListener(Context context, String title, String content, String okStr, boolean cancelable, final View.OnClickListener listener) {
        return showDialogFull(context, title, content, false, okStr, cancelable, listener);
    }

    public static CommonDialog showDialogWithOptions(Context context, String title, String content, boolean isHtml, String okStr, boolean cancelable) {
        return showDialogFull(context, title, content, isHtml, okStr, cancelable, null);
    }

    public static CommonDialog showDialogFull(Context context, String title, String content, boolean isHtml, String okStr, boolean cancelable, final View.OnClickListener listener) {
        try {
            // Rejects null, any context that is not an ActivityBase (such as an application
            // context), and a finishing activity, because showing a dialog on a finishing activity
            // can fail with a BadTokenException.
            if (context == null
                    || !(context instanceof ActivityBase)
                    || ((ActivityBase) context).isFinishing()) return null;

            // The next line stores the new dialog in the activity's dialog field, replacing any
            // earlier reference.
            final CommonDialog dialog = new CommonDialog(context, AppResources.StyleRes.common_dialog);
            ((ActivityBase) context).dialog = dialog;
            dialog.setTitleText(title);
            if (isHtml) {
                dialog.setContentHtml(content, View.VISIBLE);
            } else {
                dialog.setContentText(content, View.VISIBLE);
            }
            // With no listener the ok button just dismisses. With one, the listener runs first and
            // the dialog is dismissed after it returns, so the listener still sees the dialog
            // showing.
            if (listener == null) {
                dialog.setOkButton(okStr, View.VISIBLE, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            } else {
                dialog.setOkButton(okStr, View.VISIBLE, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClick(v);
                        dialog.dismiss();
                    }
                });
            }
            //隐藏cancel键
            dialog.setCancelButton("", View.GONE, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Runs after the buttons are configured, so the bar ends with only the ok button
            // visible whatever the layout default is.
            dialog.hideButtons();
            dialog.setCancelable(cancelable);
            dialog.show();
            return dialog;
        } catch (Exception e) {
            // Any failure while building or showing is printed and null is returned, so callers
            // must check for null.
            e.printStackTrace();
        }
        return null;
    }

}
