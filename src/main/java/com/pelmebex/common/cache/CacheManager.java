/*
 * Keeps text responses on disk, one file per request title, under the application's cache
 * directory. Each title has its host part removed and is then hashed by KeyHasher into a file
 * name, so the same title always maps to the same file. Reads and writes go through TextFiles, and
 * their IO failures are printed or logged rather than passed to callers.
 */
package com.pelmebex.common.cache;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.pelmebex.common.DoubleBallApplication;
import com.pelmebex.core.datahandler.UrlBuilder;

import java.io.File;
import java.io.IOException;

public class CacheManager {
	
    /**
     * Returns null when the title is empty, when no cache file exists for it, or when reading
     * fails.
     */
    public static String readCache(String title, Context context) {
    	
    	String strResult = null;
    	
        if (!TextUtils.isEmpty(title)) {
        	// The directory path and the hashed name are joined by plain concatenation, so
        	// cacheDirPath must already end with a separator.
        	String filePath = DoubleBallApplication.cacheDirPath + buildFileName(title);
        	File file = new File(filePath);
        	if (file.exists() && file.isFile()) {
        		try {
					strResult = TextFiles.readFile(file);
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        }
        return strResult;
    }

    /**
     * 写缓存文件
     */
    public static void writeCache(String content, String title) {
        // Empty content is never written, so an empty response leaves any older cache file in
        // place.
        if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(title) && DoubleBallApplication.cacheDirPath != null) {
        	
        	// 如果sdcard目录不存在，那么先去创建
        	File sdcardDir = new File(DoubleBallApplication.cacheDirPath);
            // The directory is created only while external storage is mounted; otherwise the write
            // below is still tried and any failure is caught.
            if(!sdcardDir.exists() && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){  
            	sdcardDir.mkdirs(); // mkdirs创建多级目录
            }  
            
            File file = new File(DoubleBallApplication.cacheDirPath + buildFileName(title));
            try {
				TextFiles.writeFile(file, content);
			} catch (IOException e) {
				Log.d("cache", "write " + file.getAbsolutePath() + " data failed!");
				e.printStackTrace();
			} catch (Exception e) {				
				e.printStackTrace();
			}
        }
    }

    /**
     * Returns null for an empty title, otherwise a base-36 hash of the normalised title.
     */
    public static String buildFileName(String title) {
        if (!TextUtils.isEmpty(title)) {
            String strippedTitle = normalizeKey(title);
            strippedTitle = strippedTitle.replaceAll("", "+");
            strippedTitle = strippedTitle.replaceAll("[+]+", "+");
            strippedTitle = "" + new KeyHasher().hash(strippedTitle);
            return strippedTitle;
        }
        return null;
    }

    private static String normalizeKey(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // Removing the current host makes the key depend on the path and query alone, so the same
        // request under a different host reads the same cache file.
        return url.replace(UrlBuilder.getInstance().getHost(), "");
    }
}
