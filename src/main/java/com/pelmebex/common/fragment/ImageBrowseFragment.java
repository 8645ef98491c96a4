/*
 * Shows a swipeable full-screen pager of images taken from the fragment arguments, either local
 * file paths (type 200) or remote addresses (type 201). onCreateView reads the arguments first,
 * then initViews wires the pager and the page counter, and for remote images only, the save and
 * showBefore buttons. The fields position, useRemoteSource and drawables tie the pieces together.
 * The adapter reads useRemoteSource to choose the image option, Glide's listener fills drawables
 * by page index, and save turns the drawable at the current position into a bitmap and writes it
 * to storage.
 */
package com.pelmebex.common.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.base.glidemodule.CachedImageOption;
import com.pelmebex.core.base.glidemodule.IBitmapOptionReady;
import com.pelmebex.core.base.glidemodule.RemoteImageOption;
import com.pelmebex.core.util.CacheUtil;
import com.pelmebex.core.util.AppUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 大图浏览<br>
 * 在wifi网络状态下，不需要设置自动加载远程图片，而且默认加载远程的原图，不是缩略图
 */
public class ImageBrowseFragment extends FragmentBase {
	
	/**
	 * 需要加载远程图片
	 */
	private boolean useRemoteSource;
	/**
	 * Type code read from "item_type": 200 means local paths, 201 means remote addresses, and any
	 * other value takes the error path that finishes the activity.
	 */
	private int type;
	/**
	 * Index of the page on screen; it starts from "item_position" and follows onPageSelected, so
	 * save and resetPager act on it.
	 */
	private int position = 0;
	private ArrayList<String> itemList = new ArrayList<String>();
	/**
	 * Loaded images keyed by page index, filled only by the remote load listener; a page with no
	 * entry cannot be saved.
	 */
	private SparseArray<Drawable> drawables = new SparseArray<Drawable>();
	private TextView showBefore;
	private TextView save;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
		// Lets the sensor choose the screen orientation while browsing.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		View layout = inflater.inflate(AppResources.LayoutRes.image_brower_layout, viewGroup, false);
		
		// readArguments must run before initViews, since initViews branches on type and position.
		readArguments();
		initViews(layout);
		return layout;
	}

	private void initViews(View layout) {
		showBefore = (TextView)layout.findViewById(AppResources.IdRes.show_before);
		save = (TextView) layout.findViewById(AppResources.IdRes.save);
		final ViewPager viewPager = (ViewPager) layout.findViewById(AppResources.IdRes.imgs_viewpager);
		final TextView tagView = (TextView) layout.findViewById(AppResources.IdRes.tag);
		
		// 类型: 200 本地路径, 201 远程地址
		if (type != 200 && type != 201) {
			Toast.makeText(getActivity(), "图片加载错误", Toast.LENGTH_SHORT).show();
			getActivity().finish();
		} else {
			// The list arrives as a Serializable under "item_list" and replaces the empty default
			// list.
			itemList = (ArrayList<String>) getArguments().getSerializable("item_list");
			
			//为类型为"远程"时，激活保存，自动加载功能
			//如果是"本地"时则不激活，即使用缓存图片
			if (type == 201) {
				save.setVisibility(View.VISIBLE);
				save.setEnabled(true);
				
				// On wifi, showBefore is hidden and pages load with CachedImageOption; otherwise
				// the stored "flow_flag" setting decides.
				if (AppUtil.isWifiConnected(getActivity())) {
					// 原图
					showBefore.setVisibility(View.INVISIBLE);
					showBefore.setEnabled(false);
					useRemoteSource = false;
				} else {
					boolean isAutoLoadRemoteImage = CacheUtil.getBoolean2(getActivity(), "flow_flag");
					if(isAutoLoadRemoteImage){
						// 原图
						showBefore.setVisibility(View.INVISIBLE);
						showBefore.setEnabled(false);
						useRemoteSource = false;
					}else{
						// 缩略图
						showBefore.setVisibility(View.VISIBLE);
						showBefore.setEnabled(true);
						// This is the only branch that sets useRemoteSource to true, so pages load
						// through RemoteImageOption and showBefore stays usable.
						useRemoteSource = true;
					}
				}
				save.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A remote page that has not finished loading, or failed to load, has no
						// entry here, so only the error toast is shown.
						if (drawables.get(position) == null) {
							Toast.makeText(getActivity(), "保存出错了...", Toast.LENGTH_SHORT).show();
						} else {
							boolean isSaveOk = saveBitmap(getActivity(), toBitmap(drawables.get(position)));
							// Hiding save after a success stops a second copy of the same page;
							// onPageSelected shows it again when the page changes.
							if (isSaveOk) {
								save.setVisibility(View.INVISIBLE);
								save.setEnabled(false);
							}
						}
					}
				});

				showBefore.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showBefore.setVisibility(View.INVISIBLE);
						showBefore.setEnabled(false);
						useRemoteSource = false;
						// Clears useRemoteSource, then resetPager installs a fresh adapter so
						// every page reloads with CachedImageOption.
						resetPager(viewPager, tagView);
					}
				});
			}
		}

		// 初始化标签
		tagView.setText((position + 1) + "/" + itemList.size());
		// 初始化图片资源
		viewPager.setOffscreenPageLimit(itemList.size());
		viewPager.setAdapter(new ImgBrowerPagerAdapter());
		// Must follow setAdapter, because the pager has no pages to move to before it has an
		// adapter.
		viewPager.setCurrentItem(position);
		// 页面切换监听
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			/**
			 * 此方法是在状态改变的时候调用
			 */
			@Override
			public void onPageScrollStateChanged(int state) {

			}

			/**
			 * 这个方法会在屏幕滚动过程中不断被调用
			 */
			@Override
			public void onPageScrolled(int pagePosition, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int selected) {
				// Storing the selected index keeps save aimed at the page on screen.
				position = selected;
				tagView.setText((selected + 1) + "/" + itemList.size());
				if (type == 201) {
					// 页面复位处理
					save.setVisibility(View.VISIBLE);
					save.setEnabled(true);
				}
			}
		});
	}

	/** 获取页面名字 */
	@Override
	public String getPageName() {
		return "image_browse";
	}

	/**
	 * Writes the bitmap as a JPEG at quality 100 into an "Images" folder, on external storage when
	 * it is mounted and in the app's files directory otherwise, named by the current time in
	 * milliseconds. It then adds the file to MediaStore and broadcasts a media scan. It returns
	 * true only when both the write and the insert succeed; a null bitmap or either failure shows
	 * a toast and returns false.
	 */
	private boolean saveBitmap(Context context, Bitmap bitmap) {
		boolean saveOk = false;
		if (bitmap == null) {
			Toast.makeText(context, "保存出错了...", Toast.LENGTH_SHORT).show();
		} else {
			String state = Environment.getExternalStorageState();
			String fileName = System.currentTimeMillis() + ".jpg";
			File filePath;
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				filePath = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "Images");
			} else {
				filePath = new File(context.getFilesDir(), "Images");
			}
			if (!filePath.exists()) {
				// mkdir creates only the final Images folder, so its parent must already exist.
				filePath.mkdir();
			}

			File imgFile = new File(filePath, fileName);
			try {
				FileOutputStream fos = new FileOutputStream(imgFile);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
				if (context != null) {
					Toast.makeText(context, "文件保存失败，请开启文件保存权限", Toast.LENGTH_SHORT).show();
				}
				// saveOk is still false here, so the caller leaves the save button visible.
				return saveOk;
			}
			try { 
				if (imgFile != null && imgFile.exists()) {
					// Adds the saved file to the gallery's MediaStore, with fileName as its title.
					MediaStore.Images.Media.insertImage(context.getContentResolver(), imgFile.getAbsolutePath(), fileName, null);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				if (context != null) {
					Toast.makeText(context, "文件保存失败，请开启文件保存权限", Toast.LENGTH_SHORT).show();
				}
				return saveOk;
			}
			// 通知图库更新
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri uri = Uri.fromFile(imgFile);
			intent.setData(uri);
			context.sendBroadcast(intent);
			if (context != null) {
				Toast.makeText(context, "保存成功,保存图片路径为:手机存储/Images", Toast.LENGTH_SHORT).show();
			}
			saveOk = true;
		}
		return saveOk;
	}

	/**
	 * A new adapter, whose getItemPosition returns POSITION_NONE, makes the pager drop its old
	 * pages and rebuild them with the current useRemoteSource; the counter is redrawn for the kept
	 * position.
	 */
	private void resetPager(ViewPager viewPager, TextView tag) {
		viewPager.setAdapter(new ImgBrowerPagerAdapter());
		viewPager.setCurrentItem(position);

		tag.setText((position + 1) + "/" + itemList.size());
	}

	/**
	 * 页面打开流程
	 */
	private void readArguments() {
		Bundle data = getArguments();
		// Missing keys default to page 0 and type 0, and type 0 takes the error path in initViews.
		position = data.getInt("item_position", 0);
		type = data.getInt("item_type", 0);
	}

	/**
	 * Draws the drawable into a new bitmap of its intrinsic size. It uses RGB_565 (2 bytes per
	 * pixel) when the drawable reports OPAQUE and ARGB_8888 (4 bytes per pixel) otherwise, so
	 * transparency is kept.
	 */
	private Bitmap toBitmap(Drawable drawable) {
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		Bitmap bitmap = Bitmap.createBitmap(width, height, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		// Bounds must be set before draw; otherwise the drawable paints with whatever bounds it
		// already had.
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Builds one PhotoView page per path; paths is a copy of itemList taken at construction, while
	 * getCount reads itemList directly.
	 */
	public class ImgBrowerPagerAdapter extends PagerAdapter {

		ArrayList<String> paths = new ArrayList<String>();

		public ImgBrowerPagerAdapter() {
			super();
			for (int i = 0; i < itemList.size(); i++) {
				paths.add(itemList.get(i));
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return createPageView(container, position);
		}

		@Override
		public int getCount() {
			return itemList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return (view == object);
		}

		/**
		 * 刷新: 返回POSITION_NONE，使重新设置适配器时页面重建
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		public View createPageView(ViewGroup container, int position) {
			// Inflated without a parent, then attached below with MATCH_PARENT sizes.
			View view = LayoutInflater.from(getActivity()).inflate(AppResources.LayoutRes.img_browser_item, null);
			final PhotoView imgView = (PhotoView) view.findViewById(AppResources.IdRes.photo_view);
			// Each page fills the pager.
			container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			final LinearLayout loadingView = (LinearLayout) view.findViewById(AppResources.IdRes.loading);
			// 填充图像
			if (type == 200) {
				// Local pages load straight from the file with no loading view or listener, so
				// they never get an entry in drawables.
				Glide.with(getActivity()).load(new File(paths.get(position))).into(imgView);
			} else if (type == 201) {
				// Skips loading when position lies past the end of paths, which leaves the page
				// blank.
				if (paths.size() > 0 && paths.size() > position) {
					loadingView.setVisibility(View.VISIBLE);
					// A final copy of position for the listener, which runs after the load
					// completes.
					final int pos = position;
					IBitmapOptionReady option2Ready=null;
					if(useRemoteSource){
						//加载远程图片
						option2Ready=new RemoteImageOption(paths.get(position));
					}else{
						//加载缓存图片
						option2Ready=new CachedImageOption(paths.get(position));
					}
					Glide
					.with(getActivity())
					.load(option2Ready)
					.dontAnimate()
					.error(AppResources.DrawableRes.img_default)
					.listener(new RequestListener<IBitmapOptionReady, GlideDrawable>() {
						@Override
						public boolean onException(Exception e, IBitmapOptionReady model, Target<GlideDrawable> target,
								boolean isFirstResource) {
							loadingView.setVisibility(View.GONE);
							if (ImageBrowseFragment.this.getActivity() != null) {
								Toast.makeText(ImageBrowseFragment.this.getActivity(), "加载错误", Toast.LENGTH_SHORT).show();
							}
							// Returning false lets Glide still show the img_default error
							// drawable.
							return false;
						}

						@Override
						public boolean onResourceReady(GlideDrawable resource, IBitmapOptionReady model,
								Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
							// Stores the result for saving; returning false lets Glide set it on
							// imgView itself.
							drawables.put(pos, resource);
							loadingView.setVisibility(View.GONE);
							return false;
						}
					}).into(imgView);
				}
			}
			// A tap on the photo closes the hosting activity.
			imgView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
				@Override
				public void onPhotoTap(View view, float x, float y) {
					// 点击图片，退出Activity/Fragment
					getActivity().finish();
				}
			});
			return view;
		}
	}
}
