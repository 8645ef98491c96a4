/*
 * Small wrappers over Glide that load either a URL (wrapped in ImageModel) or a local File into an
 * ImageView. Both center-crop the image and then round it with GlideRoundTransform using 5; only
 * the URL form shows a placeholder while loading.
 */
package com.pelmebex.common.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.glidemodule.ImageModel;

import java.io.File;

public class ImageLoader {
	public static void loadImage(Context context, String url, ImageView imageView) {
		Glide.with(context).load(new ImageModel(url)).placeholder(AppResources.DrawableRes.placehoder_defalt)
				  		.centerCrop()
				  		.transform(new BitmapTransformation[]{new CenterCrop(context), new GlideRoundTransform(context, 5)})
	               		.into(imageView);
		
	}
	
	public static void loadImageFile(Context context, File file, ImageView imageView) {
		Glide.with(context).load(file).centerCrop()         
  		  .transform(new BitmapTransformation[]{new CenterCrop(context), new GlideRoundTransform(context, 5)})
		  .into(imageView);
		
	}
}
