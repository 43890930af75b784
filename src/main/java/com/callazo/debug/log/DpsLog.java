/*
 * Static wrapper over android.util.Log: every method uses the category's enum name as the tag and
 * passes the message through format. format skips String.format when no arguments are given, so a
 * plain message that holds a % is logged as written instead of being parsed as a pattern.
 */
package com.callazo.debug.log;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.callazo.MainApplication;

import java.util.Locale;

/**
 * Logs through android.util.Log with the category as tag. Messages are String.format patterns,
 * formatted only when arguments are given.
 */
public final class DpsLog {
    private DpsLog() {
    }

    public static void v(DpsLogCategory category, String format, Object... args) {
        Log.v(category.name(), format(format, args));
    }

    public static void d(DpsLogCategory category, String format, Object... args) {
        Log.d(category.name(), format(format, args));
    }

    public static void i(DpsLogCategory category, String format, Object... args) {
        Log.i(category.name(), format(format, args));
    }

    public static void w(DpsLogCategory category, String format, Object... args) {
        Log.w(category.name(), format(format, args));
    }

    public static void w(DpsLogCategory category, Throwable throwable, String format, Object... args) {
        Log.w(category.name(), format(format, args), throwable);
    }

    public static void e(DpsLogCategory category, String format, Object... args) {
        Log.e(category.name(), format(format, args));
    }

    public static void e(DpsLogCategory category, Throwable throwable) {
        // String.valueOf turns a null exception message into the text "null", so a message is
        // always passed to Log.e.
        Log.e(category.name(), String.valueOf(throwable.getMessage()), throwable);
    }

    public static void e(DpsLogCategory category, Throwable throwable, String format, Object... args) {
        Log.e(category.name(), format(format, args), throwable);
    }

    /**
     * Logs the message and shows it in a Toast, on the main thread.
     */
    public static void toast(final DpsLogCategory category, final String message) {
        Log.i(category.name(), message);
        // A Toast may only be shown from the main thread, so it is posted to the main looper. That
        // lets this method be called from any thread; the log line is written at once, and the
        // Toast appears later.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainApplication.getAppContext(), message, Toast.LENGTH_LONG).show();
            }
        });
    }

    private static String format(String format, Object... args) {
        // Locale.US keeps numbers the same whatever the device locale; for example, %.1f of 1.5
        // gives 1.5 and not 1,5.
        return args == null || args.length == 0 ? format : String.format(Locale.US, format, args);
    }
}
