/*
 * Compound input field inflated from binding_phone_et: an EditText with a clear icon, an eye icon
 * and an alert text. TextDeleteView XML attributes set the initial text, hint, pixel text size,
 * input type and whether the field is a password. Plain fields show the clear icon only while text
 * is present and hide the eye; password fields hide the clear icon and let the eye toggle the
 * password input variation. Callers reach the inner EditText and the alert view through the
 * getters.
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

import com.pelmebex.core.AppResources;
import com.pelmebex.core.util.AppUtil;

public class EditTextDeleteView extends LinearLayout implements
		TextWatcher, View.OnClickListener {

	private EditText editText;
	private ImageView deleteImage;
	private TextView alertText;
	private ImageView eyeIcon;
	/**
	 * Read only from the is_password attribute, so it is false when the view is built from code
	 * without attributes.
	 */
	private boolean isPassword;
	/**
	 * Starts true, so the first eye click adds the password variation.
	 */
	private boolean passwordVisible = true;


	public EditTextDeleteView(Context context) {
		super(context);
		initView(context, null);
	}

	public EditTextDeleteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		LayoutInflater.from(context).inflate(AppResources.LayoutRes.binding_phone_et,
				this);
		editText = (EditText) findViewById(AppResources.IdRes.edit_text);
		deleteImage = (ImageView) findViewById(AppResources.IdRes.delete_image);
		alertText = (TextView) findViewById(AppResources.IdRes.text_alert);
		eyeIcon = (ImageView) findViewById(AppResources.IdRes.eye);
		editText.addTextChangedListener(this);
		deleteImage.setOnClickListener(this);
		eyeIcon.setOnClickListener(this);
		// Without attributes the icons keep the layout's own visibility, since the setup below
		// runs only here.
		if (attrs != null) {
			TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
					AppResources.StyleableRes.TextDeleteView, 0, 0);
			if (a.hasValue(AppResources.StyleableRes.TextDeleteView_text)) {
				editText.setText(a
						.getString(AppResources.StyleableRes.TextDeleteView_text));
			}
			if (a.hasValue(AppResources.StyleableRes.TextDeleteView_hint)) {
				editText.setHint(a
						.getString(AppResources.StyleableRes.TextDeleteView_hint));
			}
			if (a.hasValue(AppResources.StyleableRes.TextDeleteView_textSize)) {
				// getDimensionPixelSize already yields pixels, so the size is set in PX units to
				// avoid a second scaling.
				editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, a
						.getDimensionPixelSize(
								AppResources.StyleableRes.TextDeleteView_textSize, 0));
			}
			if (a.hasValue(AppResources.StyleableRes.TextDeleteView_android_inputType)) {
				editText.setInputType(a.getInt(AppResources.StyleableRes.TextDeleteView_android_inputType, 0));
			}
			isPassword = a.hasValue(AppResources.StyleableRes.TextDeleteView_is_password) ? a
					.getBoolean(
							AppResources.StyleableRes.TextDeleteView_is_password,
							false)
					: false;
			// The initial empty state uses GONE for the clear icon, while afterTextChanged later
			// uses INVISIBLE, which keeps its space.
			if (isPassword == false) {
				deleteImage.setVisibility(editText.getText().length() > 0 ? View.VISIBLE
						: View.GONE);
				eyeIcon.setVisibility(View.GONE);
			} else {
				deleteImage.setVisibility(View.GONE);
				eyeIcon.setVisibility(View.VISIBLE);
			}
			a.recycle();
		}
	}
	
	
	public EditText getInputField() {
		return editText;
	}

	public TextView getAlertView() {
		return alertText;
	}


	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int before,
			int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Password fields never show the clear icon, whatever the text.
		if (isPassword == false) {
			if (s.length() > 0) {
				AppUtil.setVisibilityOfViews(View.VISIBLE, new View[]{deleteImage});
			} else {
				AppUtil.setVisibilityOfViews(View.INVISIBLE, new View[]{deleteImage});
			}
		}
	}

	public String getText() {
		return editText.getText().toString();
	}

	public void setText(String text) {
		editText.setText(text);
	}

	private void setTextView(String text) {
		alertText.setText(text);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == AppResources.IdRes.delete_image) {
			// Clearing the text triggers afterTextChanged, which hides the clear icon for plain
			// fields.
			editText.setText("");
		} else if (id == AppResources.IdRes.eye) {
			if (passwordVisible) {
				
				// Only the TYPE_TEXT_VARIATION_PASSWORD bits are added or cleared, leaving the
				// class and other flags; the icon shows hide_pwd while the variation is set and
				// eye_on after it is removed.
				editText.setInputType(editText.getInputType()
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				eyeIcon.setImageResource(AppResources.DrawableRes.hide_pwd);
			} else {
				eyeIcon.setImageResource(AppResources.DrawableRes.eye_on);
				editText.setInputType(editText.getInputType()
						& ~InputType.TYPE_TEXT_VARIATION_PASSWORD);

			}
			passwordVisible = !passwordVisible;
		}
	}
}
