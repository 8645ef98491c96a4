/*
 * Builds a compound input from one layout: an EditText with a label, a clear icon and an eye icon,
 * optionally configured from XML attributes. In plain mode the clear icon follows whether any text
 * is present and the eye stays hidden. In password mode the eye is shown and each tap toggles the
 * password variation of the input type. The view listens to its own EditText and icons, and
 * getters expose the inner views so callers can adjust them directly.
 */
package com.pelmebex.login;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmebex.core.R;
import com.pelmebex.core.util.AppUtil;

/**
 * 带有删除功能和眼睛打开与关闭的编辑框
 */
public class TextDeleteView extends LinearLayout implements TextWatcher, View.OnClickListener {
    private EditText editText;
    private ImageView  eyeIcon;
    private LinearLayout textLayout;
    private ImageView deleteImage;
    /**
     * Starts true, so the first eye tap adds the password variation and shows eye_off; each tap
     * flips it.
     */
    private boolean passwordVisible=true;
    /**
     * Set only when XML attributes are present; a view built with the single-argument constructor
     * keeps the default false.
     */
    private boolean passwordMode;
    private TextView alertText;


    public TextDeleteView(Context context) {
        super(context);
        init(context, null);
    }

    public TextDeleteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.text_delete_view, this);
        textLayout = (LinearLayout)findViewById(R.id.ll_text);
        editText = (EditText) findViewById(R.id.edit_text);
        alertText = (TextView) findViewById(R.id.text_alert);
        deleteImage = (ImageView) findViewById(R.id.delete_image);
        eyeIcon = (ImageView) findViewById(R.id.eye);
        editText.addTextChangedListener(this);//输入文字事件监听
        deleteImage.setOnClickListener(this);//清除编辑框所有内容
        eyeIcon.setOnClickListener(this);//眼睛切换事件
        // Without attributes no icon visibility is set here, so the icons keep whatever the layout
        // declares.
        if (attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(
                    attrs, R.styleable.TextDeleteView, 0, 0);
            if (a.hasValue(R.styleable.TextDeleteView_text)) {
                editText.setText(a.getString(R.styleable.TextDeleteView_text));
            }
            if (a.hasValue(R.styleable.TextDeleteView_hint)) {
                editText.setHint(a.getString(R.styleable.TextDeleteView_hint));
            }

            if (a.hasValue(R.styleable.TextDeleteView_textSize)) {
                // The size is read in pixels and applied with COMPLEX_UNIT_PX, so the dimension is
                // not scaled a second time.
                editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimensionPixelSize(R.styleable.TextDeleteView_textSize, 0));
            }

            if (a.hasValue(R.styleable.TextDeleteView_android_inputType)) {
                editText.setInputType(a.getInt(R.styleable.TextDeleteView_android_inputType, 0));
            }
            // Password mode needs is_password to be present and true; a missing or false value
            // both select plain mode.
            if (!a.hasValue(R.styleable.TextDeleteView_is_password)
                    || !a.getBoolean(R.styleable.TextDeleteView_is_password, false)) {
                passwordMode = false;
                // The initial clear-icon state reflects any text already set from the text
                // attribute above, which is why that attribute is applied first.
                deleteImage.setVisibility(editText.getText().length() > 0 ?
                        View.VISIBLE : View.GONE);
                eyeIcon.setVisibility(GONE);
            } else {
                passwordMode = true;
                deleteImage.setVisibility(View.GONE);
                eyeIcon.setVisibility(View.VISIBLE);
            }

            // Returns the TypedArray for reuse; it must not be read after this.
            a.recycle();
        }
    }

    public EditText getEditText() {
        return editText;
    }

    public  LinearLayout getmLinearLayout(){

        return textLayout;
    }

    public TextView getAlertText() {
        return alertText;
    }

    /**
     * Replaces only the stored reference that getAlertText returns; the inflated label stays in
     * the layout.
     */
    public void setTextView(TextView alertText) {
        this.alertText = alertText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (!passwordMode) {
            if (s.length() > 0) {
                AppUtil.setVisibilityAll(View.VISIBLE, deleteImage);
            } else {
                // Hides with INVISIBLE, which keeps the icon's space, whereas init hides it with
                // GONE.
                AppUtil.setVisibilityAll(View.INVISIBLE, deleteImage);
            }
        }
    }

    /**
     * 获取用户的入内容
     */
    public String getText() {
        return editText.getText().toString();
    }

    public void setText(String s){
        editText.setText(s);
    }

    public ImageView getDeleteView(){
        return deleteImage;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.delete_image){
            // Clearing the text triggers afterTextChanged, which hides the clear icon in plain
            // mode.
            editText.setText("");
        }else if(id == R.id.eye){
            if(passwordVisible){
                // Only the password variation bit is changed, set with OR and cleared with
                // AND-NOT, so the class and other flags of the current input type stay as they
                // are.
                editText.setInputType(editText.getInputType()| InputType.TYPE_TEXT_VARIATION_PASSWORD);
                eyeIcon.setImageResource(R.drawable.eye_off);
            }else{
                eyeIcon.setImageResource(R.drawable.eye_on);
                editText.setInputType(editText.getInputType() & (~InputType.TYPE_TEXT_VARIATION_PASSWORD));

            }
            passwordVisible = !passwordVisible;
        }
    }

}
