/*
 * Full-width dialog that pages through three ID-card photos (front, back and card in hand), each
 * loaded from a file path and zoomable, with next, previous, submit and close buttons. The adapter
 * builds one PhotoView page per image. Page changes, by swipe or by the buttons, refresh the
 * title, hint and button visibility for positions 0 to 2. Tapping a photo toggles the title and
 * bottom bars through a static flag shared by all instances, which is reset to shown whenever a
 * dialog is constructed. Submit forwards to the listener passed in and closes the dialog.
 */
package com.pelmebex.core.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.domain.KeyValueBean;

import java.io.File;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 带缩放功能的图片浏览器
 */
public class UploadImagDialog extends Dialog implements View.OnClickListener {
	/**
	 * Static, so it is shared by every instance; the constructor resets it to true.
	 */
	private static boolean barsShown = false;
	private static int pageFront = 0; // 第一页显示身份证正面界面
	private static int pageBack = 1; // 第二页显示身份证反面界面
	private static int pageInHand = 2; // 第三页显示手持身份证界面

	private Context context;
	/**
	 * Each entry's key is used as the file path for that page's image.
	 */
	private List<KeyValueBean> images;

	private TextView titleText;
	private RelativeLayout titleBar;
	private LinearLayout bottomBar;
	private TextView showAfterButton;
	private TextView showBeforeButton;
	private TextView submitButton;
	private TextView hintText;
	private ImageView deleteButton;
	private ViewPagerFixed pager;

	private View.OnClickListener submitListener;

	/**
	 * context must be an Activity, because onCreate casts it to reach the window manager; listener
	 * must be non-null if submit is clicked.
	 */
	public UploadImagDialog(Context context, List<KeyValueBean> imgs, View.OnClickListener listener) {
		super(context, AppResources.style.common_dialog);
		this.context = context;
		this.images = imgs;
		this.submitListener = listener;
		barsShown = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(AppResources.layout.dialog_lookphoto_layout);
		// Widens the dialog window to the display width; the height keeps the style's value.
		Display d = ((Activity) context).getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.width = d.getWidth();
		getWindow().setAttributes(p);
		initViews();
	}

	private void initViews() {
		titleText = (TextView) findViewById(AppResources.id.tv_title);
		bottomBar = (LinearLayout) findViewById(AppResources.id.ll_bottom);
		titleBar = (RelativeLayout) findViewById(AppResources.id.title);
		showAfterButton = (TextView) findViewById(AppResources.id.show_after);
		showBeforeButton = (TextView) findViewById(AppResources.id.show_before);
		submitButton = (TextView) findViewById(AppResources.id.submit);
		hintText = (TextView) findViewById(AppResources.id.tv_hint);
		deleteButton = (ImageView) findViewById(AppResources.id.delete_image);
		pager = (ViewPagerFixed) findViewById(AppResources.id.imgs_viewpager);
		ImgBrowerPagerAdapter adapter = new ImgBrowerPagerAdapter();
		pager.setAdapter(adapter);
		// Only the title and hint are set for the first page; button visibility stays as laid out
		// until a page change or a button click.
		updateTitle(0);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				updateButtons(arg0);
				updateTitle(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		submitButton.setOnClickListener(this);
		showAfterButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		showBeforeButton.setOnClickListener(this);
	}

	/**
	 * Positions other than 0, 1 or 2 leave visibility as it was.
	 */
	private void updateButtons(int position) {
		// 显示正面界面，只显示下一步
		if (position == pageFront) {
			showAfterButton.setVisibility(View.VISIBLE);
			showBeforeButton.setVisibility(View.GONE);
			submitButton.setVisibility(View.GONE);
		} else if (position == pageBack) {// 显示反面界面，下一步/上一步
			showAfterButton.setVisibility(View.VISIBLE);
			showBeforeButton.setVisibility(View.VISIBLE);
			submitButton.setVisibility(View.GONE);
		} else if (position == pageInHand) { // 显示手持身份证界面，保存/上一步
			showAfterButton.setVisibility(View.GONE);
			showBeforeButton.setVisibility(View.VISIBLE);
			submitButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == AppResources.id.show_after) { // 下一步点击
			// The position is clamped at the last index; title and buttons are refreshed even when
			// the position does not move.
			int position = pager.getCurrentItem();
			if (position < images.size() - 1) {
				position++;
				pager.setCurrentItem(position, true);
			}
			updateTitle(position);
			updateButtons(position);
		} else if (v.getId() == AppResources.id.show_before) { // 上一步点击
			int position = pager.getCurrentItem();
			if (position - 1 >= 0) {
				position--;
				pager.setCurrentItem(position, true);
			}
			updateTitle(position);
			updateButtons(position);
		} else if (v.getId() == AppResources.id.submit) { // 保存点击
			// Passes submitButton as the clicked view, then dismisses the dialog.
			submitListener.onClick(submitButton);
			dismiss();
		} else if (v.getId() == AppResources.id.delete_image) { // 关闭点击
			dismiss();
		}
	}

	// 根据当前的页码更新导航栏的title和提示文本
	private void updateTitle(int position) {
		if (position == pageFront) {
			titleText.setText(AppResources.string.idcard_infront);
			hintText.setText(AppResources.string.idcard_infront_hint);
		} else if (position == pageBack) { // 反面界面
			titleText.setText(AppResources.string.idcard_reverse);
			hintText.setText(AppResources.string.idcard_reverse_hint);
		} else if (position == pageInHand) { // 手持身份证界面
			titleText.setText(AppResources.string.idcard_inhand);
			hintText.setText(AppResources.string.idcard_inhand_hint);
		}
	}

	/**
	 * Pages are the inflated views themselves, which is why isViewFromObject compares identity.
	 */
	public class ImgBrowerPagerAdapter extends PagerAdapter {

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return createPageView(container, position);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged destroy and recreate every page.
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			return images.size();
		}

		public View createPageView(ViewGroup container, int position) {
			// Inflated without a parent, then added to the container at match-parent size before
			// the image load starts.
			View view = LayoutInflater.from(context).inflate(AppResources.layout.img_browser_item, null);
			final PhotoView photoView = (PhotoView) view.findViewById(AppResources.id.photo_view);

			container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			Glide.with(context).load(new File(images.get(position).getKey()))
					.into(photoView);
			photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

				@Override
				public void onPhotoTap(View arg0, float arg1, float arg2) {
					// Reads and flips the shared static flag, so the bar state carries across
					// pages.
					if (barsShown) {
						titleBar.setVisibility(View.GONE);
						bottomBar.setVisibility(View.GONE);
					} else {
						titleBar.setVisibility(View.VISIBLE);
						bottomBar.setVisibility(View.VISIBLE);
					}
					barsShown = !barsShown;
				}
			});

			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

	}

}
