package com.callazo.content.delegates;

import com.callazo.content.IContent;
import com.callazo.signal.Signal;

/**
 * The readiness of one content view. Its handlers get the content each time the ready state
 * changes, on the thread that changed it.
 */
public interface IContentLifecycle
{
    /**
     * In order of readiness: ContentReadyHandler compares ordinals.
     */
    public static enum ReadyState
    {
        NOT_READY,
        LOADING,
        READY
    }

    public ReadyState getReadyState();

    public void addReadyToDisplayHandler(Signal.Handler<IContent> handler);

    public void removeReadyToDisplayHandler(Signal.Handler<IContent> handler);
}
