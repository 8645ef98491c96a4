package com.pelmebex.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.pelmebex.core.util.CacheUtil;

/**
 * 资讯页第一次打开时的引导遮罩，点击任意处关闭，之后不再显示
 */
public class InformationHintActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView hintView = new TextView(this);
		hintView.setBackgroundColor(0xaa000000);
		hintView.setTextColor(Color.WHITE);
		hintView.setGravity(Gravity.CENTER);
		hintView.setText("左右滑动切换资讯栏目\n点击任意处关闭");
		hintView.setOnClickListener(this);
		setContentView(hintView);
	}

	@Override
	public void onClick(View v) {
		CacheUtil.putBoolean(this, "information_hint", true);
		finish();
		overridePendingTransition(0, 0);
	}
}
