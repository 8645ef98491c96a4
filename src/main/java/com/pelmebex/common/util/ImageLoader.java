package com.pelmebex.common.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.g_2;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.glidemodule.ImageUrlModel;

import java.io.File;

public class ImageLoader {
	public static void loadImage(Context context, String url, ImageView imageView) {
		g_2.b(context).a(new ImageUrlModel(url)).a(AppResources.DrawableRes.placehoder_defalt)
				  		.a()
				  		.a(new BitmapTransformation[]{new CenterCrop(context), new GlideRoundTransform(context, 5)})
	               		.a(imageView);
		
	}
	
	public static void loadImageFile(Context context, File file, ImageView imageView) {
		g_2.b(context).a(file).a()         
  		  .a(new BitmapTransformation[]{new CenterCrop(context), new GlideRoundTransform(context, 5)})
		  .a(imageView);
		
	}
}
