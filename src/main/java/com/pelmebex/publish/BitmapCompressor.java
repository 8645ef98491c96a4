/*
 * Loads an image, shrinks it to fit inside a maximum width and height while keeping its aspect
 * ratio, turns it upright from its EXIF orientation, and writes it to a file. compressToFile
 * builds the output path, opens the stream, then calls loadScaledBitmap. That method reads the
 * bounds only, picks a target size, gets a sample size from calculateInSampleSize, decodes the
 * subsampled image, draws it scaled onto a new bitmap of exactly the target size, and then rotates
 * it. One BitmapFactory.Options object carries state between the two decode passes: after the
 * bounds pass its outWidth/outHeight hold the source size, and after the full decode they hold the
 * subsampled size.
 */
package com.pelmebex.publish;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapCompressor
{
	/**
	 * Decoding, sizing and EXIF reading all work on the resolved file path rather than on the URI
	 * itself.
	 */
	static Bitmap loadScaledBitmap(Context context, Uri photoUri, float maxWidth, float maxHeight,
			Bitmap.Config config)
	{
		// bitmap尺寸
		int bitmapWidth;
		int bitmapHeight;
		// 选定尺寸
		int preferedWidth;
		int preferedHeight;
		float preferedRatio;
		String photoPath = UriUtils.getRealPath(context, photoUri);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// In bounds-only mode decodeFile returns null even when it succeeds, so the stream pass
		// below runs each time and fills the same options object.
		options.inJustDecodeBounds = true;
		Bitmap bitmap_ = BitmapFactory.decodeFile(photoPath, options);
		if(bitmap_==null){
			try {
			    InputStream input = new FileInputStream(photoPath);
			    BitmapFactory.decodeStream(input, null, options);;

			    //always close the stream when you done.
			    input.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} 
		}
		// 根据原图片尺寸, 确定新尺寸
		bitmapHeight = options.outHeight;
		bitmapWidth = options.outWidth;
		// A negative outWidth/outHeight means the bounds pass could not read a size, so the code
		// decodes the whole image just to measure it.
		if(bitmapWidth<0||bitmapHeight<0){
			Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
			bitmapWidth = bitmap.getWidth();
			bitmapHeight = bitmap.getHeight();
		}
			
		// Example: a 4000x3000 source with limits 1280x720 gives ratios 1.33 and 1.78, so the
		// height wins: 720 high and 4000*(720/3000) = 960 wide.
		preferedRatio = (float) bitmapWidth / (float) bitmapHeight;
		float saticsRatio = maxWidth / maxHeight;
		// 原始尺寸大于定义像素
		if (bitmapHeight > maxHeight || bitmapWidth > maxWidth)
		{
			// 原始尺寸比例低于规定比例，优先满足高度

			if (preferedRatio < saticsRatio)
			{
				preferedHeight = (int) maxHeight;
				preferedWidth = (int) (bitmapWidth * (maxHeight / bitmapHeight));
			} else if (preferedRatio > saticsRatio)
			{
				preferedWidth = (int) maxWidth;
				preferedHeight = (int) (maxWidth / bitmapWidth * bitmapHeight);
			} else
			{
				// 原始尺寸与规定尺寸同比例
				preferedWidth = (int) maxWidth;
				preferedHeight = (int) maxHeight;
			}
		} else
		{
			preferedWidth = bitmapWidth;
			preferedHeight = bitmapHeight;
		}
		// 根据新尺寸大小计算inSimpleSize比例
		options.inSampleSize = calculateInSampleSize(options, preferedWidth, preferedHeight);
		options.inJustDecodeBounds = false;
		// 内存不足时候可清除
		options.inPurgeable = true;
		options.inInputShareable = true;
		// 解码用的临时存储空间
		options.inTempStorage = new byte[16 * 1024];
		try
		{
			// 配置bitmap属性, 根据新尺寸/inSimpleSize比例得到图片解码压缩流
			bitmap_ = BitmapFactory.decodeFile(photoPath, options);
			if(bitmap_==null){
				try{
					InputStream input = new FileInputStream(photoPath);
				    BitmapFactory.decodeStream(input, null, options);

				    //always close the stream when you done.
				    input.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} 
			}
		}
		catch(OutOfMemoryError bitmapError){
			bitmapError.printStackTrace();
		}

		// 根据preferSize创造一份新bitmap,以便绘制
		Bitmap resultBitmap;
		try
		{
			// The decoded bitmap is usually somewhat larger than the target, because subsampling
			// only divides by whole factors; the canvas below closes that gap.
			resultBitmap = Bitmap.createBitmap(preferedWidth, preferedHeight, config);
		} catch (OutOfMemoryError outOfMemoryError)
		{
			outOfMemoryError.printStackTrace();
			resultBitmap = null;
		} catch (Exception exception)
		{
			exception.printStackTrace();
			resultBitmap = null;
		}

		// 根据options.outwidth/outHeight与inSimpleSize获得的压缩图片与preferwidth比例
		float resizeScaleWidth = ((float) preferedWidth / options.outWidth);
		float resizeScaleHeight = ((float) preferedHeight / options.outHeight);
		Matrix matrix = new Matrix();
		matrix.setScale(resizeScaleWidth, resizeScaleHeight, 0, 0);

		Canvas canvas = new Canvas(resultBitmap);
		canvas.setMatrix(matrix);
		// FILTER_BITMAP_FLAG applies bilinear filtering while the sample is scaled down.
		canvas.drawBitmap(bitmap_, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
		try{
			ExifInterface exif = new ExifInterface(photoPath);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
			Matrix matrix2 = new Matrix();
			// EXIF orientations 6, 3 and 8 are the clockwise 90, 180 and 270 degree rotations;
			// other values keep the identity matrix.
			if(orientation==6){
				matrix2.postRotate(90);
			}else if(orientation==3){
				matrix2.postRotate(180);
			}else if(orientation==8){
				matrix2.postRotate(270);
			}
			// A 90 or 270 degree turn swaps width and height, so the max limits apply to the image
			// before rotation (960x720 becomes 720x960).
			resultBitmap = Bitmap.createBitmap(resultBitmap, 0, 0, resultBitmap.getWidth(), resultBitmap.getHeight(), matrix2, true); 
		}catch(IOException e){
			e.printStackTrace();
		}
		
		return resultBitmap;
	}

	/**
	 * outputDir is used as the output directory. The file is named after the source's display name
	 * plus the lower-cased format, and any existing file with that name is overwritten.
	 */
	static File compressToFile(Context context, Uri photoUri, float maxWidth, float maxHeight,
			Bitmap.CompressFormat compressFormat, Bitmap.Config bitmapConfig, int quality, String outputDir)
	{
		// The extension is the enum name in lower case, so JPEG gives ".jpeg".
		String url = buildOutputPath(context, outputDir, photoUri,
				compressFormat.name().toLowerCase());
		FileOutputStream fos = null;
		Bitmap bitmap = null;
		try {
		    // The output file is created, and emptied if it already exists, before decoding
		    // starts.
		    fos = new FileOutputStream(url);
		    bitmap = loadScaledBitmap(context, photoUri, maxWidth, maxHeight, bitmapConfig);
			// Quality runs from 0 to 100; the PNG format ignores it.
			bitmap.compress(compressFormat, quality, fos);
		} catch (FileNotFoundException e) {
		    e.printStackTrace();
		} finally {
		    try {
		        if (fos != null) {
		            fos.close();
		        }
		    } catch (IOException e) {
		        
		    }
		}
		
		
		return new File(url);
	}

	/**
	 * Creates the output directory if it is missing, then joins its absolute path with the base
	 * name and the format; only the first element of the split display name is used as the base
	 * name.
	 */
	private static String buildOutputPath(Context context, String dest, Uri photoUri, String format)
	{
		File outputDirector = new File(dest);

		if (!outputDirector.exists())
		{
			outputDirector.mkdirs();
		}

		String originalName = UriUtils.getDisplayName(context, photoUri);
		String[] nameSplits = UriUtils.splitExtension(originalName);

		return outputDirector.getAbsolutePath() + File.separator + nameSplits[0] + "." + format;
	}

	/**
	 * Starts from the smaller of the two rounded source-to-request ratios, so the tighter side is
	 * not undersampled. It then raises the value until the subsampled pixel count is at most twice
	 * the requested count. Example: a 2900x1400 source with a 2000x1000 request gives both ratios
	 * as 1, but 4,060,000 pixels exceeds the cap of 4,000,000, so the result is 2.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
			int reqHeight)
	{
		// 计算inSampleSize压缩比例
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth)
		{
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		// 增大inSampleSize，直到采样后的像素数不超过目标像素数的2倍
		final float totalPixels = width * height;

		final float totalReqPixelsCap = reqWidth * reqHeight * 2;
		while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap)
		{
			inSampleSize++;
		}

		return inSampleSize;
	}
}
