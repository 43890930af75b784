package com.callazo.content;

import com.callazo.content.delegates.IContentLifecycle.ReadyState;
import com.callazo.content.overlays.IOverlayView;
import com.callazo.debug.log.DpsLog;
import com.callazo.debug.log.DpsLogCategory;
import com.callazo.signal.Signal;
import com.callazo.utils.concurrent.ThreadUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Monitors a list of content and notifies when all of it has reached the required ready state,
 * or when some of it no longer has.
 */
public class ContentReadyHandler implements Signal.Handler<IContent>
{
    public static interface ContentReadyListener
    {
        /**
         * Signals when all the content in this handler has reached the required ready state
         *
         * @param key The unique key for this set of content.
         */
        public void onShowContent(Object key);

        /**
         * Signals when some content in this handler is no longer at the required ready state
         *
         * @param key The unique key for this set of content.
         */
        public void onHideContent(Object key);
    }

    private final ThreadUtils _threadUtils;
    private final Object _key;
    private final ContentReadyListener _listener;
    private final ReadyState _readyState;
    /**
     * Content counts as ready at or past the required state in ReadyState declaration order, so
     * reordering that enum changes what counts as ready.
     */
    private final int _readyStateOrdinal;
    private final List<IContent> _contentList;
    /**
     * While enabled, each content item sits in exactly one of these two sets. While disabled, both
     * sets are empty.
     */
    private final Set<IContent> _pendingContent = new HashSet<IContent>();
    private final Set<IContent> _readyContent = new HashSet<IContent>();
    private boolean _enabled = true;
    /**
     * Records the last notification sent, so show and hide alternate and neither is repeated.
     */
    private boolean _contentShown = false;

    /**
     * Creates a ContentReadyHandler
     *
     * @param key         The unique key for this set of content
     * @param contentList The list of content that must be ready before the listener is called
     * @param listener    The listener to notify when all the content is ready
     * @param readyState  The ready state each content must reach
     * @param threadUtils Used to move dispatches onto the UI thread
     */
    public ContentReadyHandler(Object key, List<IContent> contentList, ContentReadyListener listener, ReadyState readyState, ThreadUtils threadUtils)
    {
        _threadUtils = threadUtils;
        _key = key;
        _listener = listener;
        _contentList = contentList;
        _readyState = readyState;
        _readyStateOrdinal = readyState.ordinal();

        // With an empty list nothing is pending, so onShowContent fires from this constructor.
        for (IContent content : contentList)
        {
            if (content.getLifecycleDelegate().getReadyState().ordinal() >= _readyStateOrdinal) _readyContent.add(content);
            else _pendingContent.add(content);

            // Registers even on content that is already ready, so a later drop below the required
            // state is still seen.
            content.getLifecycleDelegate().addReadyToDisplayHandler(this);
        }

        updateContentShown();
    }

    /**
     * Disabling unregisters and empties both sets but keeps _contentShown and sends no hide.
     * Re-enabling rebuilds the sets from current states, because changes while disabled were
     * missed, then notifies only if the result differs.
     */
    public void setEnabled(boolean enabled)
    {
        if (_enabled != enabled)
        {
            _enabled = enabled;
            for (IContent content : _contentList)
            {
                if (_enabled)
                {
                    if (content.getLifecycleDelegate().getReadyState().ordinal() >= _readyStateOrdinal)
                    {
                        _readyContent.add(content);
                        _pendingContent.remove(content);
                    }
                    else
                    {
                        _pendingContent.add(content);
                        _readyContent.remove(content);
                    }

                    content.getLifecycleDelegate().addReadyToDisplayHandler(this);
                }
                else
                {
                    content.getLifecycleDelegate().removeReadyToDisplayHandler(this);
                    _pendingContent.clear();
                    _readyContent.clear();
                }
            }

            if (_enabled) updateContentShown();
        }
    }

    @Override
    public void onDispatch(final IContent data)
    {
        // Calls from other threads are reposted to the UI thread, so the sets and the listener are
        // only touched there. _enabled is checked after the hop.
        if (!_threadUtils.isMainThread())
        {
            _threadUtils.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    onDispatch(data);
                }
            });
        }
        else if (_enabled)
        {
            // Reads the state at handling time rather than when the signal fired, since a reposted
            // dispatch may arrive late.
            ReadyState readyState = data.getLifecycleDelegate().getReadyState();
            if (readyState.ordinal() >= _readyStateOrdinal)
            {
                _readyContent.add(data);
                _pendingContent.remove(data);
            }
            else
            {
                _pendingContent.add(data);
                _readyContent.remove(data);
            }

            DpsLog.v(DpsLogCategory.FOLIO_VIEW, "ContentReadyHandler.onDispatch(key=%s) readyState=%s/%s, pendingCount=%d, readyCount=%d, %s %s",
                    _key, readyState, _readyState, _pendingContent.size(), _readyContent.size(), data.getClass().getSimpleName(), (data instanceof IOverlayView) ? ((IOverlayView)data).getData().id : null);

            updateContentShown();
        }
    }

    /**
     * Notifies only on transitions. With three items and two ready nothing is sent; when the third
     * becomes ready, show is sent; when one drops back, hide is sent.
     */
    private void updateContentShown()
    {
        if (_pendingContent.isEmpty())
        {
            if (!_contentShown)
            {
                _contentShown = true;
                _listener.onShowContent(_key);
            }
        }
        else
        {
            if (_contentShown)
            {
                _contentShown = false;
                _listener.onHideContent(_key);
            }
        }
    }
}
