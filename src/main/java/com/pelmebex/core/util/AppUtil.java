/*
 * Static Android helpers that the app's screens and services call directly: launching activities
 * and other apps, showing toasts and dialogs, null-tolerant view setters, device identity and
 * network probing, hashing, and building URL query strings. The toast helpers re-post themselves
 * to the main looper, so they can be called from any thread. The shared mutable state is the
 * cached device UUID, which is filled on first use and also persisted in the default shared
 * preferences. handleAdClick first reports the click and then branches on the ad's type to launch,
 * download, open a web page or store page, or hand off to push or WeChat handling. Downloads
 * started from ads are named by the MD5 of their URL and submitted to the DownloadManager.
 */
package com.pelmebex.core.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.pelmebex.common.DoubleBallApplication;
import com.pelmebex.common.ads.AdItem;
import com.pelmebex.common.config.LotteryLinks;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.util.DebugLog;
import com.pelmebex.common.util.DialogHelper;
import com.pelmebex.common.util.StringUtils;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.EventLogger;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.AppConfig;
import com.pelmebex.core.datahandler.ResponseError;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.datahandler.UrlBuilder;
import com.pelmebex.core.download.DownloadManager;
import com.pelmebex.core.download.NotificationDownloadTask;
import com.pelmebex.core.util.io.StreamUtils;
import com.pelmebex.core.view.CommonDialog;
import com.pelmebex.core.view.TipNumber;
import com.pelmebex.core.view.webview.WebviewFragment;
import com.pelmebex.login.LoginManager;
import com.pelmebex.push.PushCenter;
import com.pelmebex.rank.ExpertsPredictionDetailsFragment;
import com.permission.helper.PermissionUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mango.common.navigation.FragmentSpec;
import mango.common.navigation.TabHostActivity;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * 基础工具类
 */
public class AppUtil {

    private static long lastActionTime = 0;

    /**
     * Accepts either a fully qualified class name as a String or a Class object; any other value,
     * including null, throws RuntimeException. The component is always resolved inside the
     * caller's own package, so a String target must name a class in this app.
     */
    public static void startActivityForTarget(Context context, Object target, Bundle bundle, String... extras) {
        String className = null;
        if (target instanceof String) {
            className = (String) target;
        } else if (target instanceof Class<?>) {
            className = ((Class<?>) target).getName();
        } else {
            throw new RuntimeException("Invalid parameter " + target);
        }
        String packageName = context.getPackageName();
        startActivityByName(context, packageName, className, bundle, extras);
    }

    /**
     * Extras are read as alternating key/value strings and added on top of the optional bundle, so
     * an extra with the same key as a bundle entry replaces it.
     */
    public static void startActivityByName(Context context, String packageName, String className, Bundle bundle, String... extras) {
        ComponentName componentName = new ComponentName(packageName, className);
        Intent intent = new Intent();
        intent.setComponent(componentName);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (extras != null && extras.length != 0) {
            // The loop advances i twice per pass, reading extras[i++] as the key and extras[i] as
            // the value. For example {"a","1","b","2"} yields a=1 and b=2. An odd count makes the
            // last key read past the end and throw ArrayIndexOutOfBoundsException.
            for (int i = 0; i < extras.length; i++) {
                intent.putExtra(extras[i++], extras[i]);
            }
        }
        // Starting an activity from a Service or Application context requires
        // FLAG_ACTIVITY_NEW_TASK, and Android throws without it. Activities keep the current task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // 检测某个package是否已经安装
    static public boolean isPackageInstalled(String pkgName, Context context) {
        // getPackageInfo throws NameNotFoundException for an unknown package. Every exception is
        // mapped to false, so a null name also reads as not installed.
        try {
            context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Same result as isPackageInstalled; callers may use either name.
     */
    public static boolean isAppInstalled(String pkgName, Context context) {
        return isPackageInstalled(pkgName, context);
    }

    // 打开应用的市场页面。指定包名称
    static public boolean openAppMarket(String packageName, String market, Context context) {
        // 应用市场的详情页地址
        StringBuilder builder_ = new StringBuilder();
        // Builds a market details URI for the package. Store apps register for this scheme, so it
        // resolves to a store page rather than a web page.
        builder_.append("market://details?id=");
        builder_.append(packageName);

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(builder_.toString()));

        // With a store package given, only that store may handle the intent. With none, Android
        // resolves it to any matching store or shows its own picker.
        if (!TextUtils.isEmpty(market)) {
            intent.setPackage(market);
        }

        // When the pinned store is absent, startActivity throws ActivityNotFoundException, and
        // that becomes false. handleAdClick relies on this to move on to the next store in its
        // list.
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 用户选择应用商店
     */
    static public boolean openMarketChooser(String packageName, String selectorTitle, Context context) {
        // Same market URI as openAppMarket, but always wrapped in a chooser, so the user picks the
        // store. It returns false only if starting the chooser itself throws.
        StringBuilder builder_ = new StringBuilder();
        builder_.append("market://details?id=");
        builder_.append(packageName);

        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(builder_.toString()));

        try {
            context.startActivity(Intent.createChooser(marketIntent, selectorTitle));
            return true;
        } catch (Exception e) {
        }

        return false;
    }

    // 用第一个能处理该链接的应用打开它
    static public boolean openUrlWithHandler(String url, Context context) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(url);
        intent.setData(uri);

        PackageManager manager = context.getPackageManager();
        // MATCH_DEFAULT_ONLY keeps only activities that declare CATEGORY_DEFAULT, which are the
        // ones an implicit startActivity could reach.
        List info = manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        // The first resolved activity is made explicit, so the user never sees a chooser. With no
        // handler the method returns false instead of throwing.
        if (info.size() > 0) {
            ResolveInfo reinfo = (ResolveInfo) info.iterator().next();
            String packageName = reinfo.activityInfo.packageName;
            String activityName = reinfo.activityInfo.name;
            intent.setClassName(packageName, activityName);
            context.startActivity(intent);
            return true;
        }

        return false;
    }

    /**
     * Reads application-level meta-data from the manifest. Non-string values are turned into
     * strings with toString; for example, an integer entry 5 gives "5". A missing key, no
     * meta-data block or an unknown package returns defaultString.
     */
    public static String getMetaDataString(Context context, String key, String defaultString) {
        String result = defaultString;

        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            String packageName = context.getPackageName();
            applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);

            if (applicationInfo != null) {
                Object value = null;
                if (applicationInfo.metaData != null) {
                    value = applicationInfo.metaData.get(key);
                }

                if (value != null) {
                    result = value.toString();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {}
        return result;
    }

    /**
     * 读取assets中保存的文本内容。
     */
    public static String readAssetText(String name, Context context) {
        // Returns null when the asset cannot be opened or read. The stream is closed in finally
        // whether reading succeeded or not.
        String text = null;
        AssetManager asset = context.getAssets();
        InputStream is = null;
        try {
            is = asset.open(name);
            text = StreamUtils.readToString(is);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(is);
        }

        return text;
    }

    /**
     * 执行GET请求，并获取返回的文本内容。
     * 注意，在主线程调用这个方法可能会导致App ANR(很容易)。
     *
     * @param url 请求的URL地址。
     * @return 请求返回的文本内容。
     * @throws IOException
     */
    public static String httpGetText(String url) throws IOException {

        // Blocks until StreamUtils has read the whole response, and network errors surface as
        // IOException. fetchUrlInBackground wraps it for fire-and-forget calls.
        DebugLog.logFormatted("network", "Request url: " + url);
        return StreamUtils.fetchText(new URL(url));
    }

    public static void showToastById(final int stringResId, final Context context) {
        // A resource id of 0 is treated as "no message" and shows nothing.
        if (context == null || stringResId == 0) {
            return;
        }
        String msg = context.getString(stringResId);
        showToast(msg, context);
    }

    /**
     * 在主线程显示短时Toast。
     */
    public static void showToast(final String content, final Context context) {
        if (context == null) {
            return;
        }

        // 重要：在线程中使用Toast需要在主线程处理。
        Handler mHandler = new Handler(Looper.getMainLooper());
        // Off the main thread, the call re-posts itself to the main looper, and the re-entered
        // call then takes the else branch. A new Handler is created on each call.
        if (Looper.getMainLooper() != Looper.myLooper()){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    showToast(content, context);
                }
            });
        } else {
            Toast toast= Toast.makeText(context, content, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    public static void showCenteredToast(final String content, final Context context) {
        if (context == null) {
            return;
        }

        // 重要：在另一个线程中使用Toast需要在主线程处理。
        Handler mHandler = new Handler(Looper.getMainLooper());
        if (Looper.getMainLooper() != Looper.myLooper()){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    showCenteredToast(content, context);
                }
            });
        } else {
            Toast toast= Toast.makeText(context, content, Toast.LENGTH_SHORT);
            // The vertical offset of 200 is in raw pixels, so the toast sits at a different
            // physical height on screens with different densities.
            toast.setGravity( Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 200);
            toast.show();
        }
    }

    /**
     * Pairs alternate key, value, like the extras in startActivityByName; an odd count throws
     * ArrayIndexOutOfBoundsException. Values are stored with putString.
     */
    public static Bundle bundleOf(String... keyValuePairs) {
        Bundle params = new Bundle();
        for (int i = 0; i < keyValuePairs.length; i++) {
            params.putString(keyValuePairs[i++], keyValuePairs[i]);
        }
        return params;
    }

    public static HashMap<String, String> mapOf(String... keyValuePairs) {
        // The initial capacity is half the argument count, one slot per pair. A repeated key keeps
        // the later value.
        HashMap<String, String> params = new HashMap<String, String>(keyValuePairs.length / 2);
        for (int i = 0; i < keyValuePairs.length; i++) {
            params.put(keyValuePairs[i++], keyValuePairs[i]);
        }

        return params;
    }

    /**
     * 拼接路径，保证分隔符唯一。如：/aa/+/bb = /aa/bb。
     */
    public static String joinPaths(String... parts) {
        // A slash is added between parts only when the text so far does not already end in one,
        // and one leading slash of each part is dropped. Tracing ("/aa/", "/bb"): the first part
        // loses its leading slash and gives "aa/", and the second adds "bb", so the result is
        // "aa/bb". An empty part throws StringIndexOutOfBoundsException at charAt(0).
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            int length = sb.length();
            if (length > 0 && sb.charAt(length - 1) != '/') {
                sb.append('/');
            }

            if (part.charAt(0) == '/') {
                sb.append(part, 1, part.length());
            } else {
                sb.append(part);
            }
        }

        return sb.toString();
    }

    /**
     * Returns the varargs array itself, so the caller receives the array Java built for the call.
     */
    public static <T> T[] arrayOf(T... values) { return values; }
    public static int[] intArrayOf(int... values) { return values; }

    /**
     * Process-wide cache for getDeviceUuid. Once set, it is returned for the rest of the process's
     * life.
     */
    private static String cachedUuid_;

    /**
     * 生成并缓存设备的UUID。
     */
    public static final String getDeviceUuid(Context context) {
        if (cachedUuid_ != null) {
            return cachedUuid_;
        }

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // The persisted value under this preferences key takes priority over recomputing, so the
        // UUID stays stable across launches even if the hardware identifiers later read
        // differently.
        final String id = prefs.getString("__uuid_0012_umeng_", null);

        if (id != null) {
            // A stored value that is not UUID-shaped makes fromString throw
            // IllegalArgumentException.
            cachedUuid_ = UUID.fromString(id).toString();
        } else {
            // Concatenates identifiers in a fixed order after a leading dash. Any that are
            // unavailable add an empty string, or "null" when the getter returned null, so the
            // same device always produces the same input.
            final StringBuilder deviceId = new StringBuilder();

            deviceId.append("-");

            // IMEI，设备标志
            deviceId.append(getDeviceId(context));

            // Wifi MAC地址
            deviceId.append(getWifiMacAddress(context));

            // ANDROID_ID
            deviceId.append(getAndroidId(context));

            // 设备厂商信息
            deviceId.append(Build.MANUFACTURER);

            // 设备PRODUCT信息
            deviceId.append(Build.PRODUCT);

            // 设备MODEL信息
            deviceId.append(Build.MODEL);

            UUID uuid = null;
            try {
                // nameUUIDFromBytes makes a name-based (MD5) UUID, so identical input strings
                // always give the same UUID.
                uuid = UUID.nameUUIDFromBytes(deviceId.toString().getBytes("utf8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (uuid != null) {
                cachedUuid_ =  uuid.toString();
                // apply() writes asynchronously. Later calls in this process hit cachedUuid_ first
                // anyway.
                prefs.edit().putString("__uuid_0012_umeng_", cachedUuid_).apply();
            } else {
                // This fallback literal is cached only in memory and not saved, so a later process
                // recomputes it.
                cachedUuid_ = "null";
            }
        }

        return cachedUuid_;
    }

    /**
     * 获取当前APP的签名（SHA1字符串，每个字节之间通过“:”格式化）。
     * @throws PackageManager.NameNotFoundException
     * @throws NoSuchAlgorithmException
     * @throws CertificateException
     */
    public static String getSignatureSha1(Context context) throws PackageManager.NameNotFoundException, NoSuchAlgorithmException, CertificateException {
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
        // Only the first signing certificate is used. The digest covers the whole encoded
        // certificate, not just its key.
        byte[] certBytes = packageInfo.signatures[0].toByteArray();
        ByteArrayInputStream input = new ByteArrayInputStream(certBytes);
        CertificateFactory certFactory = CertificateFactory.getInstance("X509");
        X509Certificate cert = (X509Certificate) certFactory.generateCertificate(input);
        MessageDigest md = MessageDigest.getInstance("SHA1");
        byte[] publicKey = md.digest(cert.getEncoded());

        StringBuilder builder = new StringBuilder(publicKey.length * 2);
        for (int i = 0; i < publicKey.length; i++) {
            // Integer.toHexString sign-extends negative bytes, so the last two characters are kept
            // and single digits are left-padded. For example -85 gives "ffffffab" and then "AB",
            // and 5 gives "05". A 20-byte SHA-1 becomes 20 uppercase pairs with 19 colons, 59
            // characters in all.
            String h = Integer.toHexString(publicKey[i]);
            int l = h.length();
            if (l == 1) h = "0" + h;
            if (l > 2) h = h.substring(l - 2, l);
            builder.append(h.toUpperCase());
            if (i < publicKey.length - 1) {
                builder.append(':');
            }
        }

        return builder.toString();
    }

    public static String md5Hex(String input) {
        // Null or empty input returns "" without hashing. The bytes come from String.getBytes with
        // the platform default charset.
        if (TextUtils.isEmpty(input)) return "";

        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return CodecUtil.toHex(md5.digest(input.getBytes()));
    }

    /**
     * Collections are dumped item by item, recursing into each item. Any other value is shown by
     * its public fields, read through reflection. Passing a Class object lists that class's public
     * fields.
     */
    public static String dumpObject(Object value) {
        if (value instanceof java.util.Collection<?>) {
            StringBuilder sb = new StringBuilder();
            sb.append("\n#### Dump items in ").append(value.getClass().getName()).append('\n');
            int index = 0;
            for (Object item : (java.util.Collection<?>) value) {
                sb.append("### item ").append(index).append('\n');
                sb.append(dumpObject(item)).append('\n');
                index++;
            }
            return sb.toString();
        } else {
            StringBuilder sb = new StringBuilder();
            StringBuilder staticSb = new StringBuilder();
            StringBuilder instanceSb = new StringBuilder();
            Class<?> clazz;
            if (value instanceof Class<?>) {
                clazz = (Class<?>) value;
            } else {
                clazz = value.getClass();
            }
            sb.append(clazz.getName());
            sb.append(" {");
            sb.append('\n');
            for (Field v : clazz.getFields()) {
                try {
                    // Static and instance fields go to separate buffers, so all statics print
                    // before all instance fields. Fields that refuse access are skipped.
                    StringBuilder s = Modifier.isStatic(v.getModifiers()) ? staticSb : instanceSb;
                    s.append(v.getName()).append(": ").append(v.get(value)).append('\n');
                } catch (IllegalAccessException e) {}
            }

            if (staticSb.length() != 0) {
                sb.append("## static field ##\n");
                sb.append(staticSb.toString());
            }

            if (instanceSb.length() != 0) {
                sb.append("\n## instance field ##\n");
                sb.append(instanceSb.toString());
            }

            sb.append("}");

            return sb.toString();
        }

    }

    public static final String joinWithComma(String... strings) {
        // Null or no arguments give "". Otherwise a trailing comma is appended after every element
        // and the last one is cut off, so ("a", "b") gives "a,b" and a null element is written as
        // "null".
        if (strings == null || strings.length == 0) return "";

        StringBuilder builder = new StringBuilder();
        for (String s : strings) {
            builder.append(s).append(',');
        }

        builder.setLength(builder.length() - 1);

        return builder.toString();
    }

    public static boolean copyToClipboard(String copyString, Context context) {
        try {
            // Before API 11 only the text-only android.text clipboard exists. Any failure, such as
            // a missing service, returns false after printing the stack trace.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Copied", copyString);
                cm.setPrimaryClip(clip);
            } else {
                @SuppressWarnings("deprecation")
                android.text.ClipboardManager cm = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(copyString);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void setClickListenerById(View rootView, int resId, OnClickListener listener) {
        // A null root, a null listener or a missing child view are all silently ignored.
        if (rootView != null && listener != null) {
            View v = rootView.findViewById(resId);
            if (v != null) {
                v.setOnClickListener(listener);
            }
        }
    }

    public static void setClickListenerSafe(View containerView, OnClickListener listener) {
        if (containerView != null && listener != null) {
            containerView.setOnClickListener(listener);
        }
    }

    /**
     * 如果文本内容有意义的话，设置到视图中。
     */
    public static void setTextIfNotEmpty(Object textView, String content) {
        // The argument is cast to TextView, so a non-TextView object throws ClassCastException.
        // Null or empty content leaves the current text unchanged.
        TextView tv = (TextView) textView;

        if (tv != null && !TextUtils.isEmpty(content)) {
            tv.setText(content);
        }
    }

    public static void setSpannedText(Object viewObj, Spanned spanned) {
        // Unlike setTextIfNotEmpty, the spanned value is set even when it is empty or null; only a
        // null view is skipped.
        TextView textView = (TextView) viewObj;
        if (textView == null) return;

        textView.setText(spanned);
    }

    /**
     * 由容器的View来设置子视图的文本内容。
     */
    public static void setTextById(Object containerV, int resId, String content) {
        TextView textView = null;
        // Only Activity or View containers are handled; any other container type is ignored.
        if (containerV instanceof Activity) {
            textView = (TextView) ((Activity) containerV).findViewById(resId);
            textView.setText(content);
        }
        else if (containerV instanceof View) {
            textView = (TextView) ((View) containerV).findViewById(resId);
            textView.setText(content);
        }
    }

    /**
     * 设置视图的visiable状态
     */
    public static void setVisibilityOf(View containerV, int visibility) {
        if (containerV == null) return;

        containerV.setVisibility(visibility);
    }

    /**
     * 由容器的View来设置子视图的可见状态。
     */
    public static void setChildVisibility(View containerV, int resId, int visibility) {
        if (containerV == null) return;

        View view = (View) containerV.findViewById(resId);
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * 当传递的view中有一个发生了变化的时候，返回true；否则返回false。
     */
    public static boolean setVisibilityAll(int visibility, View... views) {
        // Returns true if at least one view actually changed. The single-view branch gives the
        // same result without the loop. An empty array returns false. For example, views VISIBLE
        // and GONE set to GONE change only the first and return true.
        if (views.length == 1) {
            if (views[0].getVisibility() != visibility) {
                views[0].setVisibility(visibility);
            } else {
                return false;
            }
            return true;
        }
        boolean changed = false;
        for (int i = 0; i < views.length; i++) {
            View view = views[i];
            if (view.getVisibility() != visibility) {
                view.setVisibility(visibility);
                changed = true;
            }
        }
        return changed;
    }

    public static boolean setVisibilityOfViews(int visibility, View... views) {
        return setVisibilityAll(visibility, views);
    }

    /**
     * 直接快速地创建一个Shortcut，不用什么验证。
     */
    public static void createDesktopShortcut(Class<? extends Activity> cls, String name, int bitmapResId, Context context) {
        // The shortcut opens cls explicitly as a MAIN/LAUNCHER intent. The install is only a
        // broadcast to the launcher, so whether a shortcut appears depends on the launcher
        // supporting this action.
        Intent intent = new Intent();
        intent.setClass(context, cls);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // 是否允许重复
        shortcutIntent.putExtra("duplicate", false);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(context, bitmapResId));
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

        context.sendBroadcast(shortcutIntent);
    }

    public static String getBundleString(Bundle extra, String key, String defVal) {
        // A null bundle makes getString throw, and the catch returns defVal. A missing key or a
        // null mapping also yields defVal through getString's default.
        try {
            return extra.getString(key, defVal);
        } catch (Exception e) {}
        return defVal;
    }

    public static Boolean getBundleBoolean(Bundle extra, String key, Boolean defaultValue) {
        // Unlike getBundleString, a null bundle throws here, and a null defaultValue throws
        // NullPointerException when it is unboxed.
        return extra.getBoolean(key, defaultValue);
    }

    /**
     * 启动QQ二维码扫描关注公众号
     */
    static public boolean openQqScan(String codeStr, Context context) {

        Intent intent = new Intent();
        // codeStr is appended without URL encoding after an already percent-encoded query, so it
        // must already be safe for a URL. Without an app for this scheme, startActivity throws and
        // the method returns false.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + codeStr));

        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
        }

        return false;
    }

    public static void launchAppByPackage(String pkgName, Context context) {
        PackageInfo packageInfo = null;
        try {
            // An unknown package is logged and makes the method return without starting anything.
            packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return;
        }
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(packageInfo.packageName);
        // If the package has no launcher activity, the empty result list makes next() throw
        // NoSuchElementException.
        ResolveInfo resolveinfo = context.getPackageManager().queryIntentActivities(resolveIntent, 0).iterator().next();
        if (resolveinfo != null) {
            String packageName = resolveinfo.activityInfo.packageName;
            String className = resolveinfo.activityInfo.name;
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            ComponentName cn = new ComponentName(packageName, className);
            intent.setComponent(cn);
            context.startActivity(intent);
        }
    }


    /**
     *  获取本机ip地址，可选自动打开wifi
     */
    public static String getLocalIpAddress(Context context, boolean autoOpenWifi) {
        String ip = "";
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // 判断wifi是否开启
            if (!wifiManager.isWifiEnabled() && autoOpenWifi) {
                wifiManager.setWifiEnabled(true);
            }
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ipAddress = wifiInfo.getIpAddress();
            ip = (ipAddress & 0xFF) + "." +((ipAddress >> 8 ) & 0xFF) + "." + ((ipAddress >> 16 ) & 0xFF) + "." + (ipAddress >> 24 & 0xFF );
        } catch (Exception ex) {
            ex.printStackTrace();
            try {
                for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                    NetworkInterface intf = en.nextElement();
                    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress()) {
                            ip = inetAddress.getHostAddress();
                            break;
                        }
                    }
                }
            } catch (SocketException e) {
                ex.printStackTrace();
            }
        }

        return ip;
    }

    public static void setClickListenerForIds(View rootView, OnClickListener listener, int... resIds) {
        // Missing ids are skipped, and nothing is bound when the root, the listener or the id list
        // is null or empty.
        if (rootView != null && listener != null && resIds != null && resIds.length > 0) {
            for (int resId : resIds) {
                View v = rootView.findViewById(resId);
                if (v != null) {
                    v.setOnClickListener(listener);
                }
            }
        }
    }

    public static String getLotteryLogoUrl(String lotteryType) {
        // lotteryType is inserted into the path unencoded.
        return "http://logos.example/static/lottery/logo/" + lotteryType + ".square.jpg";
    }

    public static String joinObjects(Object[] dates) {
        // Each element is followed by ", " and the final separator is cut off, so the array must
        // have at least one element; an empty one makes setLength(-2) throw.
        StringBuilder sb = new StringBuilder();
        for (Object d : dates) {
            sb.append(d.toString()).append(", ");
        }
        sb.setLength(sb.length() - 2);

        return sb.toString();
    }

    public static String joinStrings(Collection<String> strings) {
        String s = "";
        for (String s1 : strings) {
            // A comma is added only when the text so far is non-empty. So ["", "a"] gives "a", and
            // ["a", "", "b"] gives "a,,b".
            if (TextUtils.isEmpty(s))
                s += s1;
            else
                s += "," + s1;
        }

        return s;
    }

    // 弹窗提醒安装
    public static void installApk(File apkFile, Context context) {
        Intent install = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets this run from a non-Activity context. The package-archive MIME type routes
        // the file to the system installer.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        install.setAction(Intent.ACTION_VIEW);
        install.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        context.startActivity(install);
    }

    /**
     * 创建DNA标签视图（彩种名称为空）
     */
    public static TextView createLabelView(Context context, String lotteryCode) {
        // The name is empty, so the DNA page opens with only the lottery code.
        return createClickableTextView(context, "", lotteryCode);
    }

    /**
     * The label always reads "DNA" whatever the lottery. The click handler captures name and code
     * and passes the clicked view's context to LotteryLinks.
     */
    public static TextView createClickableTextView(Context context, final String lotteryName, final String lotteryCode) {

        TextView lotteryLabel = new TextView(context);
        lotteryLabel.setBackgroundResource(AppResources.DrawableRes.common_round_bg);
        lotteryLabel.setText("DNA");
        lotteryLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        lotteryLabel.setTextColor(context.getResources().getColor(AppResources.ColorRes.gray1));

        lotteryLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                LotteryLinks.openDnaPage(lotteryName, lotteryCode, view.getContext());
            }
        });

        return lotteryLabel;
    }

    public static ImageView createIconButton(final Context context, final String lotteryType, final OnClickListener listener) {
        ImageView moreBtn = new ImageView(context);
        moreBtn.setImageResource(AppResources.DrawableRes.icon_mynums_more);
        moreBtn.setBackgroundResource(AppResources.DrawableRes.bg_lottery_item_tools);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The margin and padding are raw pixels, not dp.
        layoutParams.leftMargin = 20;
        moreBtn.setLayoutParams(layoutParams);
        moreBtn.setPadding(15, 20, 15, 20);
        moreBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup gets the isNotTrendCode flag for lotteryType, computed when the button
                // is clicked.
                DialogHelper.showSaveDnaCopyPopup(context, isNotTrendCode(lotteryType), listener);
            }
        });

        return moreBtn;
    }

    public static boolean isNotTrendCode(String lotteryType) {
        // True only when the type is none of the three kinds that TrendUtil checks.
        return !TrendUtil.isQilecai(lotteryType) &&
                !TrendUtil.isFucai15xuan5(lotteryType)
                && !TrendUtil.isFujian31xuan7(lotteryType);
    }

    /**
     * Same look as createIconButton but without the left margin. The click opens the
     * number-selection popup with the given tip and flag.
     */
    public static ImageView createIconButtonWithAction(final Context context, final String actionTip
            , final boolean onlyTrendSupported, final OnClickListener listener) {
        ImageView moreBtn = new ImageView(context);
        moreBtn.setImageResource(AppResources.DrawableRes.icon_mynums_more);
        moreBtn.setBackgroundResource(AppResources.DrawableRes.bg_lottery_item_tools);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        moreBtn.setLayoutParams(layoutParams);
        moreBtn.setPadding(15, 20, 15, 20);
        moreBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.showNumberSelectionPopup(context, actionTip, onlyTrendSupported, listener);
            }
        });

        return moreBtn;
    }

    public static void addTabItems(Context context, ViewGroup tabView, boolean hasTabItemTips, int tabItemTipBgColor,
                                   int tabItemTipFgColor, final ArrayList<FragmentSpec> tabItems, OnClickListener listener) {

        final LayoutInflater inflater = LayoutInflater.from(context);

        for (int i = 0; i < tabItems.size(); i++) {
            // Inflating with tabView as root attaches the item, and getChildAt(i) then finds it.
            // That only lines up if tabView had no children beforehand and the layout adds exactly
            // one child per inflation.
            inflater.inflate(AppResources.LayoutRes.pager_tab_item_ex, tabView);
            final LinearLayout tab = (LinearLayout) tabView.getChildAt(i);
            // The index is stored as the tag so the single shared listener can tell which tab was
            // clicked.
            tab.setTag(Integer.valueOf(i));
            ImageView imageView = (ImageView) tab.findViewById(AppResources.IdRes.icon);
            TextView textView = (TextView) tab.findViewById(AppResources.IdRes.title);

            textView.setText(tabItems.get(i).subtitle);

            // containerId is used here as the icon drawable id, and 0 hides the icon.
            Integer iconResId = tabItems.get(i).containerId;
            if (iconResId != 0) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(iconResId);
            } else {
                imageView.setVisibility(View.GONE);
            }

            TipNumber tipNumber = (TipNumber) tab.findViewById(AppResources.IdRes.tip_number);
            tipNumber.showTips = hasTabItemTips;
            tipNumber.setTextColor(tabItemTipFgColor);
            tipNumber.tipBgColor = tabItemTipBgColor;
            // The tip badge is configured but starts hidden; callers make it visible when there is
            // a count to show.
            tipNumber.setVisibility(View.GONE);

            tab.setBackgroundResource(AppResources.DrawableRes.tab_bg_2);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

            tab.setOnClickListener(listener);
        }
    }

    public static void showNetworkErrorDialog(Context context) {
        // Shows a fixed error dialog whose title and button are in Chinese and whose text asks the
        // user to check the network.
        showDialog(context, "出错了", "请检查网络后重试", "知道了");
    }

    public static void showDialog(Context context, String title, String message, String doneButton) {
        CommonDialog.showDialog(context, title, message, doneButton, true);
    }

    public static void showErrorDialog(Context context, String message) {
        CommonDialog.showDialog(context, "出错了", message, "知道了", true);
    }

    /**
     * The fragment is created reflectively from fs.className, so that class needs a public
     * no-argument constructor. If creation fails, fragment stays null and setArguments throws
     * NullPointerException.
     */
    public static FragmentBase createFragment(ArrayList<FragmentSpec> fragments, int position) {
        FragmentSpec fs = fragments.get(position);
        FragmentBase fragment = null;
        try {
            fragment = (FragmentBase) Class.forName(fs.className).newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Bundle arguments = new Bundle();
        // The spec itself is stored as a Parcelable argument next to its own arguments, so the
        // fragment can read back how it was built.
        arguments.putParcelable("___kbs_fs___", fs);
        if (fs.arguments != null) {
            // Setting the application's class loader lets app-defined Parcelable values in
            // fs.arguments be unparceled when putAll reads them.
            fs.arguments.setClassLoader(DoubleBallApplication.class.getClassLoader());
            arguments.putAll(fs.arguments);
        }
        fragment.setArguments(arguments);
        return fragment;
    }

    public static void toggleSoftInput(View v, boolean hide) {
        Context context = v.getContext();
        // 根据hide参数隐藏或显示键盘。
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding uses the view's window token. Showing asks the IMM to open the keyboard for this
        // view.
        if (hide) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        } else {
            imm.showSoftInput(v, 0);
        }
    }

    /**
     * 影藏键盘
     */
    public static void hideSoftInput(Activity context) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Acts only when the IMM is active and a focused view with an attached window exists;
        // otherwise there is nothing to hide.
        if (imm.isActive()) {
            if (context.getCurrentFocus() != null) {
                if (context.getCurrentFocus().getWindowToken() != null) {
                    imm.hideSoftInputFromWindow(context
                                    .getCurrentFocus().getWindowToken(),
                            0);
                }
            }
        }
    }

    /**
     * 键盘是否弹出
     *
     * @return true 弹出 false 隐藏
     */
    public static boolean isSoftInputShown(Activity context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The answer is inferred from an active IMM plus a focused, attached view, not from
        // measuring the keyboard itself.
        if (imm.isActive()) {
            if (context.getCurrentFocus() != null) {
                if (context.getCurrentFocus().getWindowToken() != null) {
                    return true;
                }
            }
        }

        return false;
    }


    /**
     * 出错处理。
     *
     * @return true 处理了异常，false 未处理异常
     */
    public static boolean handleError(Context context, Object exception) {
        // Non-Throwable values, including null, return false and show nothing. Every Throwable
        // shows exactly one dialog and returns true.
        if (exception instanceof Throwable) {
            ((Throwable) exception).printStackTrace();

            String message = ((Throwable) exception).getMessage();
            if (message == null) message = "";

            if(exception instanceof ResponseError) {
                CommonDialog.showDialog(context, "出错了", message, "确定", true);
            }
            else if (exception instanceof ServerError) {
                CommonDialog.showDialog(context, "出错了", "对不起，暂时无法完成您的请求。请确定您已经升级到最新版本，或稍后再试。\n\n" + message, "确定", true);
            }
            else if (exception instanceof VolleyError) {
                CommonDialog.showDialog(context, "出错了", "请检查您的网络是否连通，并且您已经升级到最新版本。\n\n" + message, "确定", true);
            }
            else {
                CommonDialog.showDialog(context, "出错了", "对不起，暂时无法完成您的请求。请确定您已经升级到最新版本，或稍后再试。\n\n" + message, "确定", true);
            }

            return true;
        }

        return false;
    }

    /**
     * 显示常规通知。
     */
    public static void showNotification(int requestCode, int id, Bitmap bm,
                                        String contentTitle, String contentText, String contentInfo, RemoteViews
                                                remoteViews, PendingIntent pendingIntent, boolean isScheduled, Context context) {
        // Only the context, request code, pending intent, texts, id and bitmap are forwarded;
        // remoteViews and isScheduled are not passed on.
        NotificationHelper.getInstance().showNotification(context,
                requestCode,pendingIntent,contentText,contentTitle,contentInfo,id,bm);
    }


    /**
     * 在后台线程请求url，忽略返回内容。
     */
    public static final void fetchUrlInBackground(final String url) {
        // Each call starts its own thread. The response text is discarded and failures are only
        // printed.
        new Thread() {
            @Override
            public void run() {
                try {
                    httpGetText(url);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public static final String getLauncherActivityName(Context context){
        PackageManager pm = context.getPackageManager();

        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.setPackage(context.getPackageName());
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> launchActivityList = pm.queryIntentActivities(mainIntent,
                0);
        // Launcher entries are sorted by display label, and the first one is returned by the
        // loop's first pass. Null is returned when the app has no launcher activity.
        Collections.sort(launchActivityList,
                new ResolveInfo.DisplayNameComparator(pm));
        for (ResolveInfo resolveInfo : launchActivityList) {
            return resolveInfo.activityInfo.name;
        }

        return null;
    }

    public static final String appendQueryParams(String url, String... params) {
        StringBuilder sb = new StringBuilder(url);
        // Uses '?' when the URL has no query yet and '&' otherwise. With no params, that separator
        // is still left at the end.
        if (url.indexOf('?') == -1) {
            sb.append('?');
        } else {
            sb.append('&');
        }

        for (int i = 0; i < params.length; i++) {
            try {
                // Keys are written as given; only values are UTF-8 form-encoded, and null becomes
                // empty. For example ("/p", "a", "x y") gives "/p?a=x+y". An unpaired last key
                // throws inside the try, is printed, and is dropped.
                String key = params[i++];
                String value = params[i];
                if (value == null) value = "";

                sb.append(key).append('=')
                        .append(URLEncoder.encode(value, "utf8"))
                        .append('&');
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (params.length > 0) {
            // Removes the '&' after the last pair.
            sb.deleteCharAt(sb.length() - 1);
        }

        return sb.toString();
    }

    public static final String appendMapParams(String url, Map<String, String> params) {
        // A null or empty map returns the URL unchanged, with no '?' added.
        if (params == null || params.size() == 0) return url;

        if (!(params instanceof TreeMap<?,?>)) {
            // Copying into a TreeMap emits keys in sorted order, so {b=2, a=1} always gives
            // "?a=1&b=2". A map that is already a TreeMap keeps its own ordering.
            params = new TreeMap<String, String>(params);
        }

        StringBuilder sb = new StringBuilder(url);
        if (url.indexOf('?') == -1) {
            sb.append('?');
        } else {
            sb.append('&');
        }

        for (Map.Entry<String, String> item : params.entrySet()) {
            String key = item.getKey();
            String value = item.getValue();
            // Null values become empty. A value that fails to encode is also written as empty
            // rather than dropping the key.
            if (value == null) value = "";
            else {
                try {
                    value = URLEncoder.encode(value, "utf8");
                } catch (Exception e) {
                    e.printStackTrace();
                    value = "";
                }
            }

            sb.append(key).append('=')
                    .append(value)
                    .append('&');
        }

        sb.setLength(sb.length() - 1);

        return sb.toString();
    }

    public static final String getNetworkTypeName(Context c) {
        ConnectivityManager connMgr = (ConnectivityManager) c
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connMgr.getActiveNetworkInfo();

        // Returns "no" without an active network, "NO" when the type name is empty, and otherwise
        // the lowercased type name.
        if (netInfo == null) return "no";

        String name = netInfo.getTypeName();

        return TextUtils.isEmpty(name) ? "NO" : name.toLowerCase();
    }

    public static HashSet<String> splitToSet(String string, String delim) {
        // StringTokenizer never returns empty tokens and the set removes repeats, so "a,,b,a" with
        // "," gives {a, b}. A null string throws.
        StringTokenizer tokenizer = new StringTokenizer(string, delim);

        HashSet<String> result = new HashSet<String>(tokenizer.countTokens());

        while(tokenizer.hasMoreElements()) {
            String s = tokenizer.nextToken();
            if (TextUtils.isEmpty(s)) {
                continue;
            }
            result.add(s);
        }

        return result;
    }

    /**
     * 通过activity manager获取进程名。
     */
    public static String getProcessName(int pid, Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context
                .ACTIVITY_SERVICE);
        // Searches the running processes by pid and returns null when none matches.
        for(ActivityManager.RunningAppProcessInfo procInfo : am.getRunningAppProcesses()) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }

        return null;
    }

    public static String extractVerificationCode(String text) {
        String result = null;
        // Only text containing the Chinese word for "verification code" is examined. The pattern
        // has one group, so only the first run of digits is checked, and it must be at least 4
        // digits long or the result is null.
        if (text != null && text.indexOf("验证码") != -1) {
            Pattern p = Pattern.compile("([0-9]+)");
            Matcher m = p.matcher(text);
            if (m.find()) {
                int len = m.groupCount();
                for (int i = 0; i < len; i++) {
                    String group = m.group(i + 1);
                    if (group.length() >= 4) {
                        result = group;
                        return result;
                    }
                }
            }
        }
        return result;
    }

    public static String formatPhoneNumber(String phone) {
        // Null or shorter than 11 characters is returned unchanged. Otherwise the last 8
        // characters are split 4 and 4, after whatever comes before them, so "12345678901" gives
        // "123 4567 8901".
        if (phone == null || phone.length() < 11) return phone;

        String result = "";
        int i = phone.length();

        result = phone.substring(0, i - 8) + " " + phone.substring(i - 8, i - 4) + " " + phone.substring(i - 4, i);

        return result;
    }

    public static boolean isLengthBetween(String string, int minLength, int maxLength) {
        boolean result = false;
        if (string != null) {
            int i = string.length();
            // -1 turns off either bound, and null is always false. For example ("abc", 2, -1) is
            // true and ("abc", 4, 10) is false.
            if (minLength == -1 || i >= minLength) {
                if (maxLength == -1 || i <= maxLength) {
                    result = true;
                }
            }
        }
        return result;
    }

    public static void checkUiThread() {
        // Throws when the current thread's looper is not the main looper, including threads that
        // have no looper.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new RuntimeException("Invalid access, not in UI thread");
        }
    }

    public static String getDateString() {
        Calendar cal = Calendar.getInstance();

        // Calendar months start at 0, hence the +1. Month and day are not zero-padded.
        return cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DAY_OF_MONTH);
    }

    public static Typeface getIconTypeface(Context context) {
        // A new Typeface is loaded from assets on every call; nothing is cached.
        return Typeface.createFromAsset(context.getAssets(), "iconfont.ttf");
    }

    public static void applyIconFont(Context context, TextView textView) {
        textView.setTypeface(getIconTypeface(context));
    }

    public static void applyIconFontById(Context context, View container, int resId) {
        TextView textView = (TextView) container.findViewById(resId);
        applyIconFont(context, textView);
    }

    /**
     * dp 转换为 Pixel。
     */
    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel for positive values. For
        // example 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
        return (int)(dp * scale + 0.5f);
    }

    /**
     * 获取 SHA-256 的哈希二进制值。
     * @param plainText 原始文本字符串。
     * @return 32个字节的数组。
     */
    private static byte[]sha256Bytes(String plainText ) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        md.reset();
        // reset() clears the new digest before use. The bytes come from the platform default
        // charset, and the result is 32 bytes.
        return md.digest(plainText.getBytes());
    }

    /**
     * @param plainText 原始文本字符串。
     */
    public static String sha256Hex(String plainText ) {
        final byte[] shaDigest = sha256Bytes(plainText);
        // BigInteger(1, ...) treats the digest as positive, and the width is 32 << 1 = 64, so
        // "%064X" keeps leading zeros and gives 64 uppercase hex digits.
        return String.format("%0" + (shaDigest.length << 1) + "X", new BigInteger(1, shaDigest));
    }

    /**
     * 获取设备的Device ID
     */
    public static String getDeviceId(Context activityOrService) {
        // 需要获取权限  android.permission.READ_PHONE_STATE
        String deviceId = "";
        // Any Throwable, such as a SecurityException when the permission is missing, leaves "". If
        // the telephony service itself returns null, null is returned.
        try {
            TelephonyManager telephonyManager = (TelephonyManager) activityOrService.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                deviceId = telephonyManager.getDeviceId();
            }
        } catch (Throwable e) {
        }
        return deviceId;
    }

    /**
     * <p>
     * 需要获取权限android.permission.ACCESS_WIFI_STATE
     */
    public static String getWifiMacAddress(Context context) {
        String wifiMac = "";
        // Returns "" on error or without Wi-Fi info, and otherwise whatever WifiInfo reports,
        // which may be null.
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifi != null) {
                WifiInfo info = wifi.getConnectionInfo();
                if (info != null) {
                    wifiMac = info.getMacAddress();
                    return wifiMac;
                }
            }

        } catch (Throwable e) {
        }
        return wifiMac;
    }

    public static String getIpAddress2(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getActiveNetworkInfo();
        // On mobile, returns the first non-loopback IPv4 address across all interfaces; on Wi-Fi,
        // decodes the DHCP address. A disconnected network, another network type or no IPv4
        // address gives null.
        if (info != null && info.isConnected()) {
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                try {
                    Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                    while (en.hasMoreElements()) {
                        NetworkInterface nif = en.nextElement();
                        Enumeration<InetAddress> inet = nif.getInetAddresses();
                        while (inet.hasMoreElements()) {
                            InetAddress ip = inet.nextElement();
                            if (!ip.isLoopbackAddress() && ip instanceof Inet4Address) {
                                return ip.getHostAddress();
                            }
                        }
                    }
                } catch (SocketException e) {
                    e.printStackTrace();
                }
            } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                int ipAddress = wifiInfo.getIpAddress();
                return intToIpString(ipAddress);
            }
        }

        return null;
    }

    public static String intToIpString(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
    }

    // 获取设备的ANDROID_ID，出错时返回空字符串。
    public static String getAndroidId(Context context) {
        String androidId = "";
        try {
           // Any failure leaves the empty string.
           androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable e) {

        }
        return androidId;
    }

    public static String formatUrlEncodedParams(HashMap<String, String> params) {
        // Pairs are built from a HashMap, so their order in the encoded output is unspecified.
        // URLEncodedUtils form-encodes keys and values as UTF-8.
        List<NameValuePair> formParams = new ArrayList<NameValuePair>(params.size());
        for (Map.Entry<String, String> param : params.entrySet()) {
            formParams.add(new BasicNameValuePair(param.getKey(), param.getValue()));
        }

        return URLEncodedUtils.format(formParams, "utf-8");
    }

    public static String getResizedImageParams(int width) {
        // Whether WebP is requested follows the global AppConfig flag.
        return buildImageQuery(width, AppConfig.getInstance().defaultEnabled);
    }

    public static String buildImageQuery(int width, boolean enabled) {
        // WebP is requested only on API 14 and later with the flag on. For example width 300 gives
        // "?imageView2/2/w/300/format/webp", and otherwise "?imageView2/2/w/300".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && enabled) {
            return "?imageView2/2/w/" + width + "/format/webp";
        } else {
            return "?imageView2/2/w/" + width;
        }
    }

    public static boolean isEmailValid(String email) {
        String check = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";
        // Word characters, dots, dashes and plus signs are accepted in specific positions; for
        // example "a.b@c-d.com" matches. A null email throws.
        return Pattern.matches(check, email);
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // Checks only the type of the active network, not whether it is connected.
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isPhoneNumberValid(String number) {
        // Requires exactly 11 digits starting with 1, with the second digit drawn from the listed
        // class. For example "13800000000" passes and "12000000000" fails.
        return !TextUtils.isEmpty(number) && number.length() == 11 && Pattern.compile("^[1][3,4,5,7,8][0-9]{9}$")
                .matcher(number).matches();
    }

    /**
     * 网络诊断，推断网络是否连通。
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean bAvailable = false;
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr != null) {
            NetworkInfo network = connMgr.getActiveNetworkInfo();
            if (network != null) {
                // Reports isAvailable of the active network, not whether it is connected. No
                // connectivity service or no active network gives false.
                bAvailable = network.isAvailable();
            }
        }
        return bAvailable;
    }

    /**
     * 获取当前网络类型(wifi、2g、3g、4g)
     */
    public static String getNetworkType(Context context) {
        String netType = "未知网络";
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return netType;
        }
        int nType = networkInfo.getType();
        // Non-Wi-Fi, non-mobile networks such as Ethernet keep the default "unknown network"
        // string.
        if (nType == ConnectivityManager.TYPE_WIFI) {
            netType = "WIFI";
        } else if (nType == ConnectivityManager.TYPE_MOBILE) {
            int nSubType = networkInfo.getSubtype();
            TelephonyManager mTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // 3G   联通的3G为UMTS或HSDPA 电信的3G为EVDO
            if (nSubType == TelephonyManager.NETWORK_TYPE_LTE
                    && !mTelephony.isNetworkRoaming()) {
                netType = "4G";
            } else if (nSubType == TelephonyManager.NETWORK_TYPE_UMTS
                    || nSubType == TelephonyManager.NETWORK_TYPE_HSDPA
                    || nSubType == TelephonyManager.NETWORK_TYPE_EVDO_0
                    && !mTelephony.isNetworkRoaming()) {
                netType = "3G";
            } else if (nSubType == TelephonyManager.NETWORK_TYPE_GPRS
                    || nSubType == TelephonyManager.NETWORK_TYPE_EDGE
                    || nSubType == TelephonyManager.NETWORK_TYPE_CDMA
                    && !mTelephony.isNetworkRoaming()) {
                netType = "2G";
            } else {
                netType = "2G";
            }
        }
        return netType;
    }

    public static String getStackTraceString(Throwable e) {
        String stackString = "";
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        try {
            // Closing the PrintWriter in finally releases it even if printing throws. Closing a
            // StringWriter does not discard its text.
            e.printStackTrace(pw);
            stackString = sw.toString();
        } finally {
            pw.close();
        }
        return stackString;
    }

    public static void handleAdClick(final Context context, final AdItem adItem) {
        if (adItem == null) return;

        // The click is reported before any branching, fire-and-forget: the listener ignores both
        // results, and a false from onError leaves errors to the default handling.
        ApiRequester.getInstance().reportAdClick(0, adItem.id, "click", new ResponseListener() {
            @Override
            public void onSuccess(int reqId, Object result, Object cookie) {

            }

            @Override
            public boolean onError(int reqId, Object error, Object cookie) {
                return false;
            }
        });

        final String type = adItem.type;

        // adItem.url为apk地址
        if ("apk".equals(type)) {
            if (isPackageInstalled(adItem.packageName, context)) {
                launchAppByPackage(adItem.packageName, context);
            } else {
                // 未安装则下载
                String dialogTitle = adItem.title;
                if (TextUtils.isEmpty(dialogTitle)) {
                    dialogTitle = "确认下载";
                }
                String dialogContent = adItem.description;
                if (TextUtils.isEmpty(dialogContent)) {
                    dialogContent = "确认下载并安装此应用？";
                }
                if (adItem.promptType.equals("dialog")) {
                    DialogHelper.showDownloadConfirmDialog(context, new OnClickListener() {
                        @Override
                        public void onClick(View applyView) {
                            // Only the OK button starts the download; other buttons in the dialog
                            // just close it.
                            if (applyView.getId() == AppResources.IdRes.btn_ok) {
                                showToast("已经开始下载此应用", context);
                                startAdDownload(context, adItem);
                            }
                        }
                    }, dialogTitle, dialogContent);
                } else if (adItem.promptType.equals("toast")) {
                    showToast("已经开始下载此应用", context);
                    startAdDownload(context, adItem);
                } else {
                    startAdDownload(context, adItem);
                }
            }
        }
        // adItem.url为Web网页
        else if ("url".equals(type)) {
            // Opens the page in the in-app web view with the ad item attached as a serializable
            // argument.
            TabHostActivity.startWithFragmentSpec(context, WebviewFragment.buildSpec(adItem.url, adItem.title,
                    true, true,false, true)
                            .putBoolean("ksenfp_c0032_", true)
                            .putSerializable("web_key_aditem", adItem));

        }
        // 调用系统浏览器
        else if ("url_browser_sys".equals(type)) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(adItem.url);
            intent.setData(content_url);
            // NEW_TASK is added only when the context is the application object, since starting
            // from it needs a new task.
            if (context instanceof DoubleBallApplication) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
        // 依次尝试指定的应用市场，都失败时让用户选择
        else if ("android_market".equals(type)) {
            // Each configured store is mapped to its package and tried in order, and the first
            // store that opens returns. If none opens, or no stores are listed, the user picks a
            // store.
            if (adItem.markets != null) {
                for (int i = 0; i < adItem.markets.size(); i++) {
                    String marketPackage = DownloadManager.getInstance()
                            .getMarketPackage(adItem.markets.get(i));
                    if (openAppMarket(adItem.packageName, marketPackage, context)) {
                        return;
                    }
                }
            }
            openMarketChooser(adItem.packageName, "选择应用商店", context);
        }
        // adItem.url为自定义URI
        else if ("custom".equals(type)) {
            Intent intent = new Intent();
            intent.setData(Uri.parse(adItem.url));
            // Custom URIs are handed to PushCenter, the same handler that push messages use.
            PushCenter.handleUri(context, intent, true);
        } else if ("weixin".equals(type)) {

            // Builds the WeChat SDK client with the app id from SysInfo only to check whether
            // WeChat is installed.
            IWXAPI api = WXAPIFactory.createWXAPI(context, SysInfo.weixinAppId, false);
            boolean isWXInstalled = api.isWXAppInstalled();
            if (isWXInstalled) {
                DialogHelper.showWeixinTipDialog(context, new OnClickListener() {
                    @Override
                    public void onClick(View applyView) {
                        if (applyView.getId() == AppResources.IdRes.btn_ok) {
                            // Starts WeChat's launcher activity through an explicit component.
                            // NEW_TASK is added since the context here may not be an Activity.
                            Intent intent = new Intent();
                            ComponentName
                                    cmp =
                                    new ComponentName(
                                            "com.tencent.mm",
                                            "com.tencent.mm.ui.LauncherUI");
                            intent.setAction(Intent.ACTION_MAIN);
                            intent.addCategory(Intent.CATEGORY_LAUNCHER);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setComponent(cmp);
                            context.startActivity(intent);

                            String wxNum;
                            // Uses the ad's url field as the account name to copy, falling back to
                            // a fixed name when it is empty.
                            if (TextUtils.isEmpty(adItem.url)) {
                                wxNum = "开奖助手";
                            } else {
                                wxNum = adItem.url;
                            }
                            String toastStr = "公众号:" + wxNum + "\n(已复制，可粘贴到搜索框快速查找)";
                            showCustomToast(context, toastStr, wxNum);
                        }
                    }
                }, TextUtils.isEmpty(adItem.description) ? "公众号已复制，打开微信后点击添加朋友->公众号->粘贴所复制的公众号，最后点击搜索按钮即可" : adItem.description);
                return ;
            } else {
                showToast("微信未安装", context);
            }
        }
        else {
            // Unknown ad types show a message asking the user to upgrade the app.
            showToast("请升级到最新版本", context);
        }
    }

    public static void handleAdItem(Context context, AdItem adItem) {
        handleAdClick(context, adItem);
    }

    public static void startDownload(Context context, AdItem adItem, String requestUrl) {
        if (adItem == null) return;

        // The file name is the MD5 of the URL, so the same URL always maps to the same file.
        String fileName = md5Hex(requestUrl) + ".apk";
        NotificationDownloadTask task = new NotificationDownloadTask.Builder()
                .setContext(context)
                .setFileName(fileName)
                .setUrl(requestUrl)
                .setPackageName(adItem.packageName)
                .setTitle(adItem.appName)
                .setTag(adItem.title)
                .build();
        // The task is submitted only when it reports itself active, and the toast appears only
        // when DownloadManager accepts it. Unlike startAdDownload, there is no network check and
        // no data id.
        if (task.isActive()) {
            boolean result = DownloadManager.getInstance().submit(task);
            if (result) {
                showToast("当前正在下载", context);
            }
        }

    }

    private static void showCustomToast(Context context, CharSequence toastStr, String wxNum) {
        // Copies first so the account name shown in the toast is already on the clipboard.
        copyToClipboard(wxNum, context);
        View contentView = View.inflate(context, AppResources.LayoutRes.view_toast, null);
        TextView toast_name = (TextView) contentView.findViewById(AppResources.IdRes.tv_toast_name);
        toast_name.setText(toastStr);
        Toast toast = new Toast(contentView.getContext());
        // Placed top-right, 20 px from the edge horizontally and 50 dp down.
        toast.setGravity(Gravity.TOP | Gravity.RIGHT, 20, dpToPx(context, 50));
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(contentView);
        toast.show();
    }

    private static void startAdDownload(Context context, AdItem adItem) {
        // Without an available network, only a toast is shown and nothing is queued.
        if (!isNetworkAvailable(context)) {
            AppUtil.showToast("请检查网络连接", context);
        } else {
            String fileName = md5Hex(adItem.url) + ".apk";
            // Same naming as startDownload, with the URL's MD5 plus ".apk", but this task also
            // carries the ad id.
            NotificationDownloadTask task = new NotificationDownloadTask.Builder()
                    .setContext(context)
                    .setFileName(fileName)
                    .setUrl(adItem.url)
                    .setPackageName(adItem.packageName)
                    .setTitle(adItem.appName)
                    .setTag(adItem.title)
                    .setDataId(adItem.id)
                    .build();
            boolean result = DownloadManager.getInstance().submit(task);
            if (result) {
                showToast("当前正在下载", context);
            }
        }
    }

    public static String getChannelId(Context context) {
        // 优先使用读取到的渠道号，否则取清单中的UMENG_CHANNEL。
        String channel = StringUtils.isNullOrEmpty(com.b.a.a.g.a(context)) ? AppUtil.getMetaDataString(context, "UMENG_CHANNEL", "unknow")
                : com.b.a.a.g.a(context);

        return channel;
    }

    public static void openWebPage(Context context, String url) {
        // The URL is passed through UrlBuilder.buildSecureUrl before being given to the web view
        // fragment, which opens without animation.
        TabHostActivity.startWithFragmentSpec(context,
                new FragmentSpec(WebviewFragment.class)
                        .putString("url",
                                UrlBuilder.getInstance().buildSecureUrl(new String[]{url}))
                        .setAnimated(false)
                        .putBoolean("ksenfp_c0032_", true)
                        .putBoolean("KUWTAST_c0032_", true));
    }

    /**
     * 打开专家来单详情页（不指定预测ID）
     */
    public static void openExpertPrediction(
            final Context context, final String lotteryKey, final int masterId, final String from) {
        // Passes an empty prediction id, so the details page opens for the expert and lottery
        // only.
        openExpertPredictionDetails(context, lotteryKey, masterId, from, "");
    }

    /**
     * 打开专家来单详情页
     */
    public static void openExpertPredictionDetails(
            final Context context, final String lotteryKey, final int masterId, final String from, final String predictId) {

        // The event is logged before the login check, so it is counted even if the user never logs
        // in.
        EventLogger.logEvent("ZHUANJIACAIZHONGXIANGQING", context);

        Bundle bundle = new Bundle();
        bundle.putString("master_id", masterId + "");
        bundle.putString("lottery_key", lotteryKey);
        bundle.putString("reason", from);
        bundle.putString("predict_id", predictId);

        // All values travel as strings, including masterId. requireLogin receives the target spec
        // to open.
        LoginManager.getInstance().requireLogin(context,
                new FragmentSpec(ExpertsPredictionDetailsFragment.class)
                        .putAll(bundle));
    }
    public static boolean hasCameraPermission(Context context) {
        boolean result = false;
        // From API 23, the runtime permission is checked. Before that, the camera is opened and
        // its parameters set as a probe; an exception, for example when the camera is busy, gives
        // false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = PermissionUtil.hasPermission(context, Manifest.permission.CAMERA);
        } else {
            Camera.Parameters parameters;
            Camera camera = null;
            try {
                camera = Camera.open();
                parameters = camera.getParameters();
                camera.setParameters(parameters);
                result = true;
            } catch (Exception e) { }
            // The probed camera is released in every case, so it stays free for other apps.
            if (camera != null) {
                try {
                    camera.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        return result;
    }

    public static boolean hasStoragePermission(Context context) {
        boolean result = false;

        // 检测存储权限
        result = PermissionUtil.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // A missing permission only shows a toast; nothing is requested here.
        if (!result) {
            showToast("请您打开读取存储文件权限", context);
        }
        return result;
    }

    public static boolean isWeixinInstalled(Context context) {
        // A fresh SDK client is built on every call just to ask whether WeChat is installed.
        IWXAPI api = WXAPIFactory.createWXAPI(context, SysInfo.weixinAppId, false);
        boolean isWXInstalled = api.isWXAppInstalled();
        return isWXInstalled;
    }

    /**
     * Copies by serializing to memory and reading back, so every object in the graph must be
     * Serializable or NotSerializableException is thrown. The cast to T is unchecked.
     */
    public static  <T> T deepCopy(T object) throws IOException, ClassNotFoundException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();  // 将对象写到流里
        ObjectOutputStream oo = new ObjectOutputStream(bo);
        oo.writeObject(object);
        ByteArrayInputStream bi = new ByteArrayInputStream(bo.toByteArray());     // 从流里读出来
        ObjectInputStream oi = new ObjectInputStream(bi);
        return (T)(oi.readObject());
    }

    /**
     * 检测权限。
     */
    public static boolean checkPermission2(Context context, String tag) {
        PackageManager pm = context.getPackageManager();
        // Asks PackageManager whether this app's package holds the named permission.
        return  pm.checkPermission(tag, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }
}
