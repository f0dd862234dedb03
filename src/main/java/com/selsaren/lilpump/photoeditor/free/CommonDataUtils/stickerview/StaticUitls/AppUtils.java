/*
 * Static helpers grouped by concern: typed wrappers around the default SharedPreferences, ad
 * frequency counters built on those wrappers, package-manager and network checks, bitmap and file
 * helpers for the public Pictures folder, and date formatting. Every counter is a read followed by
 * a write of the same key, and writes use apply, so they are visible in memory at once and reach
 * disk in the background. No setup is needed; each method gets what it needs from the Context it
 * is given.
 */
package com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.StaticUitls;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.model.FrameImageInfo;
import com.selsaren.lilpump.photoeditor.free.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Preferences, ad counters, device checks, files and dates. Every preference lives in the default
 * shared preferences file.
 */
public class AppUtils {
    /** A rotate pass is allowed on every Nth rotateAd call. */
    private static final int ROTATE_AD_INTERVAL = 3;
    /** Direct interstitials allowed per day. */
    private static final int DIRECT_AD_DAILY_LIMIT = 10;
    /** Day of the direct-ad count, the key and format SplashActivity seeds on first start. */
    private static final String AD_DAY_KEY = "last_user_ad_update_date";
    /**
     * Day, month and year with no time, so two formatted strings are equal exactly when they fall
     * on the same local day.
     */
    private static final String AD_DAY_FORMAT = "dd-MM-yyyy";
    /**
     * getSaveDirectory and getSavedImages both use this folder under Pictures, so saved and listed
     * images come from the same place.
     */
    private static final String SAVE_FOLDER = "Photo Editor";

    private static SharedPreferences prefs(Context context) {
        // The default file is shared with any other code that calls getDefaultSharedPreferences,
        // so keys used here must not clash with theirs.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply updates memory at once and writes to disk later, so a read right after sees the
        // new value, but the disk write can be lost if the process dies first.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void setPermissionDenied(Context context, boolean denied) {
        putBoolean(context, "permission_denied", denied);
    }

    /** Counts a click of the home screen in "Common_Counter". */
    public static void handleCommonClick(Context context) {
        // Like the other counters below, this reads and then writes with no lock, so it expects to
        // be called from one thread.
        putInt(context, "Common_Counter", getInt(context, "Common_Counter", 0) + 1);
    }

    // ---- ads ----

    public static boolean isAdsEnabled(Context context) {
        return getBoolean(context, ActionCode.IS_AD_ENABLED_KEY, true);
    }

    /** Nothing in the app sets this: billing always answers unpaid. */
    public static boolean isPurchased(Context context) {
        return getBoolean(context, "is_purchased", false);
    }

    public static boolean isAdsRemoved(Context context) {
        return getBoolean(context, "is_ads_removed", false);
    }

    /** 1 = Google, 2 = Facebook. */
    public static int getBannerAdProvider(Context context) {
        // An unset key reads as 1.
        return getInt(context, "banner_ad_provider", 1);
    }

    public static void increaseInterstitialCount(Context context) {
        putInt(context, "interstitial_count", getInt(context, "interstitial_count", 0) + 1);
    }

    /** True once the navigations counted reach "direct_position". */
    public static boolean canShowInterstitial(Context context) {
        // With nothing stored, the count is 0 and the threshold 5, so this turns true after the
        // fifth increase and stays true until resetInterstitialCount.
        return getInt(context, "interstitial_count", 0) >= getInt(context, "direct_position", 5);
    }

    public static void resetInterstitialCount(Context context) {
        putInt(context, "interstitial_count", 0);
    }

    public static void increaseRotateCount(Context context) {
        putInt(context, "rotate_count", getInt(context, "rotate_count", 0) + 1);
    }

    public static boolean canShowRotateAd(Context context) {
        // With interval 3, counts 0, 3, 6 and so on give true, so a pass is allowed before any
        // increase and then after every third one.
        return getInt(context, "rotate_count", 0) % ROTATE_AD_INTERVAL == 0;
    }

    /** Starts a new day's direct-ad count when the stored day is not today. */
    public static void refreshAdCounters(Context context) {
        // SimpleDateFormat uses the device time zone, so the day rolls over at local midnight.
        String today = formatDate(System.currentTimeMillis(), AD_DAY_FORMAT);
        if (!today.equals(getString(context, AD_DAY_KEY, ""))) {
            putString(context, AD_DAY_KEY, today);
            putInt(context, "direct_ad_count", 0);
        }
    }

    public static void increaseDirectAdCount(Context context) {
        putInt(context, "direct_ad_count", getInt(context, "direct_ad_count", 0) + 1);
    }

    public static boolean canShowDirectAd(Context context) {
        // The count comes from increaseDirectAdCount and is reset by refreshAdCounters, which has
        // to run first on a new day or the previous day's count still applies.
        return getInt(context, "direct_ad_count", 0) <= DIRECT_AD_DAILY_LIMIT;
    }

    // ---- device ----

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // offline.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flag 0 asks for no extra package details, since only whether the lookup throws
            // matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean hasCamera(Context context) {
        // FEATURE_CAMERA_ANY is true for a front, back or external camera.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.logException(e);
            // 0 stands for an unknown version when the app's own package cannot be found.
            return 0;
        }
    }

    /** Wraps context in the app's AppCompat theme, so support dialogs can be built on it. */
    public static Context getDialogContext(Context context) {
        return new ContextThemeWrapper(context, R.style.AppTheme);
    }

    public static Typeface getTitleTypeface(Context context) {
        return Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
    }

    public static Typeface getTextTypeface(Context context) {
        return Typeface.DEFAULT;
    }

    // ---- bitmaps and files ----

    /** Draws view into a bitmap of its size, or returns null while it has no size. */
    public static Bitmap getBitmapFromView(View view) {
        // A view that has not been laid out has a width or height of 0, and createBitmap throws on
        // sizes that are not positive, so this check returns early.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Writes baseName.format into the save directory. Returns its path, or null on failure. */
    public static String saveBitmap(Context context, Bitmap bitmap, String baseName, int quality, String format) {
        // FileOutputStream replaces an existing file of the same name, so callers need unique base
        // names.
        File file = new File(getSaveDirectory(context, true), baseName + "." + format);
        // Only "png", in any letter case, selects PNG; any other string gives JPEG. quality
        // matters only for JPEG.
        Bitmap.CompressFormat compressFormat = "png".equalsIgnoreCase(format)
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // false from compress means encoding failed, and the method returns null just as it
            // does on an IOException.
            if (!bitmap.compress(compressFormat, quality, out)) {
                return null;
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            LogUtils.logException(e);
            return null;
        } finally {
            // Closing in finally releases the stream on success, on a failed compress and on an
            // IOException alike.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    LogUtils.logException(e);
                }
            }
        }
    }

    public static void scanMedia(Context context, File file) {
        // A null mime-type array lets the scanner work out the type from the file, and the null
        // callback means the caller is not told when scanning ends.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }

    /** Deletes the file and rescans it, so the gallery drops it too. */
    public static boolean deleteFile(Context context, File file) {
        // The scan runs whether or not delete worked, and the returned flag tells the caller which
        // happened.
        boolean deleted = file.delete();
        scanMedia(context, file);
        return deleted;
    }

    /** A new, not yet written, timestamped jpg in the public Pictures folder (camera output). */
    public static File createImageFile() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // mkdirs returns false when the folder already exists, so its result is not checked.
        dir.mkdirs();
        // Milliseconds in the name keep two calls within the same second from getting the same
        // file.
        return new File(dir, "IMG_" + formatDate(System.currentTimeMillis(), "yyyyMMdd_HHmmss_SSS") + ".jpg");
    }

    /** Public Pictures/"Photo Editor", without a trailing separator. */
    public static String getSaveDirectory(Context context, boolean create) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), SAVE_FOLDER);
        if (create) {
            // The folder is created only when asked, so callers that only read the path do not
            // create it.
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /** Saved png/jpg images, newest first, then by name. */
    public static ArrayList<FrameImageInfo> getSavedImages() {
        // Built from the same parts as getSaveDirectory but without creating the folder; a missing
        // folder makes listFiles return null and an empty list is returned.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), SAVE_FOLDER);
        File[] files = dir.listFiles();
        ArrayList<FrameImageInfo> images = new ArrayList<>();
        if (files == null) {
            return images;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Comparing b before a sorts newer modification times first, and equal times fall
                // back to ascending names so the order is fixed.
                int byDate = Long.compare(b.lastModified(), a.lastModified());
                return byDate != 0 ? byDate : a.getName().compareTo(b.getName());
            }
        });
        for (File file : files) {
            // Lower-casing with Locale.US makes "IMG.JPG" match and keeps the check free of
            // locale-specific case rules.
            String name = file.getName().toLowerCase(Locale.US);
            if (file.isFile() && (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg"))) {
                FrameImageInfo info = new FrameImageInfo();
                info.filePath = file.getAbsolutePath();
                images.add(info);
            }
        }
        return images;
    }

    // ---- dates ----

    public static String formatDate(long millis, String pattern) {
        // A new SimpleDateFormat on each call, since one instance is not thread-safe. Locale.US
        // keeps the digits and names fixed, and the device time zone is used.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    /** Returns null when date does not match fromPattern. */
    public static String convertDateFormat(String date, String fromPattern, String toPattern) {
        try {
            // Parsing is lenient by default, so an out-of-range field such as month 13 rolls over
            // instead of failing. Only text that does not fit the pattern returns null.
            Date parsed = new SimpleDateFormat(fromPattern, Locale.US).parse(date);
            return new SimpleDateFormat(toPattern, Locale.US).format(parsed);
        } catch (ParseException e) {
            LogUtils.logException(e);
            return null;
        }
    }

    /** Whole days from one yyyy-MM-dd date to another; 0 when either cannot be read. */
    public static int getDayDifference(String fromDate, String toDate) {
        // Read as UTC midnights, so a daylight-saving change never shortens a day.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            // Both dates are UTC midnights, so the difference is a whole number of days; a span of
            // three days is 259,200,000 ms.
            long diff = format.parse(toDate).getTime() - format.parse(fromDate).getTime();
            // toDays truncates toward zero, and a toDate earlier than fromDate gives a negative
            // count.
            return (int) TimeUnit.MILLISECONDS.toDays(diff);
        } catch (ParseException e) {
            LogUtils.logException(e);
            return 0;
        }
    }
}
