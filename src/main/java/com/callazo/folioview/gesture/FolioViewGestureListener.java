package com.callazo.folioview.gesture;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.callazo.debug.log.DpsLog;
import com.callazo.debug.log.DpsLogCategory;
import com.callazo.webview.DpsAbstractWebView;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Offers a tap to the web view under the finger in the root's tree first; a tap it does not take
 * goes to the unhandled listener (the reader toggles its HUD with it).
 */
@Singleton
public class FolioViewGestureListener extends GestureDetector.SimpleOnGestureListener {
    private View _root = null;
    private GestureDetector.OnDoubleTapListener _unhandledListener = null;

    @Inject
    public FolioViewGestureListener() {
    }

    public void setRoot(View root) {
        _root = root;
    }

    public void setUnhandledOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        _unhandledListener = listener;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        DpsAbstractWebView webView = findWebViewAt(event);
        if (webView != null) {
            webView.getGestureListener().onDown(event);
        }
        // Claims the gesture so the detector follows it to the tap.
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        DpsAbstractWebView webView = findWebViewAt(event);
        if (webView != null && webView.getGestureListener().onSingleTapConfirmed(event)) {
            DpsLog.d(DpsLogCategory.FOLIO_VIEW, "Tap taken by web view %s", webView);
            return true;
        }
        return _unhandledListener != null && _unhandledListener.onSingleTapConfirmed(event);
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        return _unhandledListener != null && _unhandledListener.onDoubleTap(event);
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        return _unhandledListener != null && _unhandledListener.onDoubleTapEvent(event);
    }

    private DpsAbstractWebView findWebViewAt(MotionEvent event) {
        return _root == null ? null : findWebViewAt(_root, (int) event.getRawX(), (int) event.getRawY());
    }

    /**
     * The topmost web view whose bounds on screen hold (x, y). Hidden web views count, since a tap
     * is what shows them; views that are gone, and everything inside a hidden group, do not.
     */
    private static DpsAbstractWebView findWebViewAt(View view, int x, int y) {
        if (view.getVisibility() == View.GONE) {
            return null;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        Rect bounds = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
        if (!bounds.contains(x, y)) {
            return null;
        }
        if (view instanceof DpsAbstractWebView) {
            return (DpsAbstractWebView) view;
        }
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                DpsAbstractWebView found = findWebViewAt(group.getChildAt(i), x, y);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
