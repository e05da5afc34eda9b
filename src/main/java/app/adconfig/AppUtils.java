/*
 * Stateless static helpers: stream and file copying, store intents, day counting, directory
 * creation, system and package queries, network state and linear scaling. Several of them catch
 * errors and return a fallback (empty string, "1.0.0", false) instead of throwing.
 */
package app.adconfig;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.List;

public class AppUtils {

    /**
     * Null is ignored, and an IOException from close is only logged.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copy the contents of the given InputStream to the given OutputStream.
     *
     * @param in  the stream to copy from
     * @param out the stream to copy to
     * @return the number of bytes copied
     * @throws IOException in case of I/O errors
     */
    public static long copyStream(InputStream in, OutputStream out)
            throws IOException {

        long byteCount = 0;
        int bytesRead;
        byte[] buffer = new byte[8192];

        while (-1 != (bytesRead = in.read(buffer))) {
            out.write(buffer, 0, bytesRead);
            byteCount += bytesRead;
        }
        return byteCount;
    }

    /**
     * Returns the number of chars copied. Neither reader nor writer is closed, so the caller owns
     * both.
     */
    public static long copyChars(Reader in, Writer out) throws IOException {
        long byteCount = 0;
        int charsRead;
        char[] buffer = new char[8192];
        while (-1 != (charsRead = in.read(buffer))) {
            out.write(buffer, 0, charsRead);
            byteCount += charsRead;
        }
        return byteCount;
    }

    public static Intent buildViewIntent(Context context, String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /**
     * Returns an intent for the store web page of id, with a referrer whose utm_source is this
     * app's package and whose utm_content is the last "/" segment of url, or the package itself
     * when url is empty. For url "promo/banner1" the suffix is
     * "&referrer=utm_source%3D<pkg>%26utm_content%3Dbanner1".
     */
    public static Intent buildMarketIntent(Context context, String id, String url) {
        String appName = context.getPackageName();
        if (TextUtils.isEmpty(url)) {
            url = appName;
        }
        String[] split = url.split("/");
        url = "&referrer=utm_source%3D" + appName + "%26utm_content%3D" + split[split.length - 1];

        boolean found = false;
        String packageName = "com.android.vending";
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + id));
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(
                intent, 0);
        if (resolveInfos != null) {
            for (ResolveInfo resolveInfo : resolveInfos) {
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                if (activityInfo != null && activityInfo.packageName != null
                        && activityInfo.packageName.startsWith("com.android")) {
                    packageName = resolveInfo.activityInfo.packageName;
                    intent.setPackage(packageName);
                    found = true;
                    break;
                }
            }
        }

        // The market intent serves only the lookup above; the returned intent always carries the
        // https URL. If the found package cannot open that URL, an unpinned intent is returned
        // instead.
        intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + id + url));
        if (found) {
            intent.setPackage(packageName);
            resolveInfos = context.getPackageManager().queryIntentActivities(intent, 0);
            if (resolveInfos == null || resolveInfos.size() <= 0) {
                intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + id + url));
            }
        }
        return intent;
    }

    /**
     * Within one calendar year this is the difference in day of year, so 23:00 to 01:00 the next
     * day counts as 1. Across years it is whole 24-hour periods elapsed, truncated. A future time
     * gives a negative count.
     */
    public static int daysSince(long time) {
        int days;
        // current year and day of year
        final Calendar calendar = Calendar.getInstance();
        final int targetYear = calendar.get(Calendar.YEAR);
        final int targetDay = calendar.get(Calendar.DAY_OF_YEAR);
        // year and day of year of the given time
        calendar.setTimeInMillis(time);
        final int startYear = calendar.get(Calendar.YEAR);
        final int startDay = calendar.get(Calendar.DAY_OF_YEAR);
        if (targetYear == startYear) {
            days = targetDay - startDay;
        }else{
            days = (int) ((System.currentTimeMillis() - time) / 24 / 3600 / 1000);
        }
        return days;
    }

    /**
     * 获取或创建一个目录
     * @param dir
     */
    public static File getOrCreateDir(Context context, String dir) {
        // Only one directory level is created under the files dir, and mkdir results are ignored,
        // so the returned File may not exist.
        File filesDir = context.getFilesDir();
        if (!filesDir.exists()) {
            filesDir.mkdir();
        }
        filesDir = new File(filesDir, dir);
        if (!filesDir.exists()) {
            filesDir.mkdir();
        }
        return filesDir;
    }

    /**
     * Calls android.os.SystemProperties.get through reflection; any failure is logged and "" is
     * returned.
     */
    public static final String getSystemProperty(String key) {
        try {
            Class<?> propClazz = Class.forName("android.os.SystemProperties");
            Method getMethod = propClazz.getMethod("get", String.class);
            return getMethod.invoke(null, key).toString();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getAppVersion(Context context){
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(),
                    0).versionName;
        }catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "1.0.0";
    }

    /*
     * 判断是否为 content 类型的资源路径
     */
    public static boolean isContentUri(String url) {
        // url must be non-null, or startsWith throws NullPointerException.
        return url.startsWith(ContentResolver.SCHEME_CONTENT);
    }

    public static boolean isNetworkConnected(Context context){
        NetworkInfo activeNetworkInfo = null;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService
                (Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        }
        // False when there is no connectivity service or no active network.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    /**
     * Returns "" on any error, so an unreadable file looks the same as an empty one.
     */
    public static String readFile(File file){
        String content;
        try (Reader reader = new BufferedReader(new FileReader(file))) {
            StringWriter stringWriter = new StringWriter();
            copyChars(reader, stringWriter);
            content = stringWriter.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return content;
    }

    /**
     * 缩放
     *
     * @param number 元数据
     * @param start1 源起点 如 0
     * @param end1   源末点 如 1
     * @param start2 结果起点 如 50
     * @param end2   结果末点 如 100
     * @return
     */
    public static int scaleValue(double number, double start1, double end1, double start2,
            double end2) {
        // Maps number linearly from [start1, end1] onto [start2, end2] and truncates toward zero;
        // 0.5 with 0, 1, 50, 100 gives 75.
        double numberToReturn = (number - start1) / (end1 - start1) * (end2 - start2) + start2;
        return (int) numberToReturn;
    }

}
