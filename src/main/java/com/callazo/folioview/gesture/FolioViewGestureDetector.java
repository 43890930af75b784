/*
 * Feeds each touch event to a platform GestureDetector bound to the injected listener, which
 * offers taps to web views first; the returned flag says whether the detector consumed the event.
 */
package com.callazo.folioview.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Turns the reader's touch events into gestures for the FolioViewGestureListener.
 */
@Singleton
public class FolioViewGestureDetector {
    private final GestureDetector _detector;

    @Inject
    public FolioViewGestureDetector(Context context, FolioViewGestureListener listener) {
        _detector = new GestureDetector(context, listener);
    }

    public boolean onTouchEvent(MotionEvent event) {
        return _detector.onTouchEvent(event);
    }
}
