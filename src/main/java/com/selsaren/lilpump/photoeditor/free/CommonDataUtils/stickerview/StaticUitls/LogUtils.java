/*
 * Thin wrappers over android.util.Log: log and debug both write at debug level under the caller's
 * tag, while the two exception methods write at error level with the exception's string as message
 * and its stack trace attached.
 */
package com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.StaticUitls;

import android.content.Context;
import android.util.Log;

/**
 * Logging to logcat: messages at debug level, exceptions at error level with their stack trace.
 */
public class LogUtils {
    private static final String TAG = "PhotoEditor";

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logException(Exception e) {
        Log.e(TAG, String.valueOf(e), e);
    }

    public static void logError(Context context, String tag, Exception e) {
        Log.e(tag, String.valueOf(e), e);
    }
}
