package com.callazo.folioview.gesture;

import android.view.MotionEvent;

/**
 * Gestures that the reader offers to a view under the finger before handling them itself.
 */
public interface OnGestureListener {
    /**
     * @return true when the view takes the gesture that starts with this event.
     */
    boolean onDown(MotionEvent event);

    /**
     * @return true when the view consumed the tap.
     */
    boolean onSingleTapConfirmed(MotionEvent event);

    /**
     * @return the part of the scroll by position that the reader may still do itself.
     */
    Vector2D allowScroll(Vector2D position);

    /**
     * Takes no gesture and allows every scroll.
     */
    class SimpleOnGestureListener implements OnGestureListener {
        @Override
        public boolean onDown(MotionEvent event) {
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            return false;
        }

        @Override
        public Vector2D allowScroll(Vector2D position) {
            return position;
        }
    }

    class Vector2D {
        public int x;
        public int y;

        public Vector2D(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }
}
