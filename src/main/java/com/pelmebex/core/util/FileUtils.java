package com.pelmebex.core.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.pelmebex.core.util.io.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * File helpers: the app's cache files and folders, downloads, sizes and checksums.
 */
public class FileUtils {

    /** Glide's disk cache folder under the cache dir (GlideModuleConfig). */
    private static final String GLIDE_CACHE_DIR = "glide_cache";

    /**
     * Writes bytes to a private file of the app (files dir), replacing it.
     */
    public static void writeFileBytes(String name, byte[] bytes) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(new File(SysInfo.filesDir, name));
            out.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(out);
        }
    }

    private static File getCacheDir() {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = new File(Environment.getExternalStorageDirectory(), SysInfo.packageName + File.separator + "cache");
        }
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            dir = new File(SysInfo.filesDir, "cache");
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * A new file for a picture, e.g. a camera shot; the name is prefix + name.
     */
    public static File getImageCacheFile(String prefix, String name) {
        File dir = new File(getCacheDir(), "images");
        dir.mkdirs();
        return new File(dir, prefix + name);
    }

    /**
     * Saves the bitmap as a JPEG in the image cache and returns the file, or null on failure.
     */
    public static File saveBitmap(Activity activity, Bitmap bitmap, String name) {
        File file = getImageCacheFile("", name);
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            StreamUtils.closeQuietly(out);
        }
    }

    public static File getGlideCacheDir(Context context) {
        return new File(context.getCacheDir(), GLIDE_CACHE_DIR);
    }

    /** Total size in whole megabytes of the files below dir (SettingsFragment shows it with "MB"). */
    public static long getDirectorySize(File dir) {
        return getDirectoryBytes(dir) / (1024 * 1024);
    }

    /** Total size in bytes of the files below dir. */
    public static long getDirectoryBytes(File dir) {
        long size = 0;
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File f : files) {
                size += f.isDirectory() ? getDirectoryBytes(f) : f.length();
            }
        }
        return size;
    }

    /**
     * Deletes everything below path; the folder itself too when deleteSelf is set.
     */
    public static void deleteFiles(String path, boolean deleteSelf) {
        File dir = new File(path);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteFiles(f.getAbsolutePath(), true);
                } else {
                    f.delete();
                }
            }
        }
        if (deleteSelf) {
            dir.delete();
        }
    }

    public static long getFileSize(File file) {
        return file.length();
    }

    /** Hex MD5 (upper case) of the file's content, or "" when it cannot be read. */
    public static String getFileMd5(File file) {
        InputStream in = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                md5.update(buffer, 0, n);
            }
            return CodecUtil.toHex(md5.digest());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            StreamUtils.closeQuietly(in);
        }
    }

    /**
     * Downloads url into the download cache as fileName (blocking). A file already there with the
     * expected size and md5 is reused. Returns null when the download fails.
     */
    public static File downloadFile(String url, String fileName, String size, String md5) {
        File dir = new File(getCacheDir(), "download");
        dir.mkdirs();
        File file = new File(dir, fileName);
        if (file.exists() && String.valueOf(file.length()).equals(size) && getFileMd5(file).equalsIgnoreCase(md5)) {
            return file;
        }
        InputStream in = null;
        OutputStream out = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.connect();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            in = connection.getInputStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
            return null;
        } finally {
            StreamUtils.closeQuietly(in);
            StreamUtils.closeQuietly(out);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static void installApk(Activity activity, File apkFile) {
        AppUtil.installApk(apkFile, activity);
    }
}
