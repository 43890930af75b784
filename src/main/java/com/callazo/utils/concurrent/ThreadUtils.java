package com.callazo.utils.concurrent;

import android.os.Handler;
import android.os.Looper;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Runs work on the main thread through a Handler on the main Looper.
 */
@Singleton
public class ThreadUtils {
    private final Handler _handler = new Handler(Looper.getMainLooper());

    @Inject
    public ThreadUtils() {
    }

    public boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Runs at once when called on the main thread, else posts to it.
     */
    public void runOnUiThread(Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        } else {
            _handler.post(runnable);
        }
    }

    /**
     * Posts to the main thread after delayMs; removePending first drops earlier posts of the same
     * runnable, so a timer restarts instead of firing twice.
     */
    public void postOnUiThread(Runnable runnable, long delayMs, boolean removePending) {
        if (removePending) {
            _handler.removeCallbacks(runnable);
        }
        _handler.postDelayed(runnable, delayMs);
    }

    public void removeCallbacks(Runnable runnable) {
        _handler.removeCallbacks(runnable);
    }
}
