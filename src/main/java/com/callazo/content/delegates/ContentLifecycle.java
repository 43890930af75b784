/*
 * Keeps one content view's ready state and tells the registered handlers each time it changes,
 * passing them the content itself so they read the new state back through getReadyState.
 */
package com.callazo.content.delegates;

import com.callazo.content.IContent;
import com.callazo.signal.Signal;
import com.callazo.signal.SignalFactory;

/**
 * Holds the ready state of a content view and dispatches the view to its handlers on each change.
 */
public class ContentLifecycle implements IContentLifecycle
{
    private final IContent _content;
    private final SignalFactory.SignalImpl<IContent> _readyStateChangedSignal;
    /**
     * Starts at NOT_READY; volatile so a state set on one thread is seen by readers on any other
     * thread.
     */
    private volatile ReadyState _readyState = ReadyState.NOT_READY;

    public ContentLifecycle(IContent content, SignalFactory signalFactory)
    {
        _content = content;
        _readyStateChangedSignal = signalFactory.createSignal();
    }

    @Override
    public ReadyState getReadyState()
    {
        return _readyState;
    }

    /**
     * Dispatches only when the state changes.
     */
    public void setReadyState(ReadyState readyState)
    {
        if (_readyState != readyState)
        {
            _readyState = readyState;
            // The content, not the state, is dispatched, so a handler must ask for the state.
            // Going LOADING then READY gives two dispatches, and setting READY twice gives one.
            _readyStateChangedSignal.dispatch(_content);
        }
    }

    @Override
    public void addReadyToDisplayHandler(Signal.Handler<IContent> handler)
    {
        _readyStateChangedSignal.add(handler);
    }

    @Override
    public void removeReadyToDisplayHandler(Signal.Handler<IContent> handler)
    {
        _readyStateChangedSignal.remove(handler);
    }
}
