package com.callazo.webview;

/**
 * Receives the touch events that the page's event bridge reports through the JavaScript interface.
 * Both methods are called on the bridge thread, not the UI thread.
 */
public interface JavascriptEventHandler
{
    /**
     * @param eventName the DOM event name, for example "touchstart".
     * @param x X pixel location of the event.
     * @param y Y pixel location of the event.
     * @param dx movement in x since the previous event.
     * @param dy movement in y since the previous event.
     * @param canScroll whether the page can scroll or handle the touch at that point.
     */
    void onJSEvent(String eventName, int x, int y, int dx, int dy, boolean canScroll);

    /**
     * @return whether a scroll by the finger movement (dx, dy) at (x, y) can scroll the content.
     */
    boolean canScroll(int x, int y, int dx, int dy);
}
