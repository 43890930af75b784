/*
 * Loads an HTML asset into a web view and reports LOADING, then READY, through its
 * ContentLifecycle. Attaching subscribes to the activity lifecycle signals and calls loadContent,
 * which acts only while the state is NOT_READY; onPageFinished moves it to READY. Detaching only
 * unsubscribes. The state and page are left as they are, so a later attach finds the state past
 * NOT_READY and does not reload.
 */
package com.callazo.content;

import android.app.Activity;
import android.content.Context;

import com.callazo.content.LoadPriority.ContentType;
import com.callazo.content.delegates.ContentLifecycle;
import com.callazo.content.delegates.IContentLifecycle;
import com.callazo.content.delegates.IContentLifecycle.ReadyState;
import com.callazo.debug.log.DpsLog;
import com.callazo.debug.log.DpsLogCategory;
import com.callazo.foliomodel.HtmlAsset;
import com.callazo.jsapi.ReadingApiMediator;
import com.callazo.signal.Signal;
import com.callazo.signal.SignalFactory;
import com.callazo.utils.ActivityLifecycleService;
import com.callazo.webview.DpsAbstractWebView;

/**
 * Shows an HTML asset of an article, at its named anchor when one is given. It loads once attached
 * to a window and is READY when the page has finished loading. Trusted content gets the reading
 * API. While attached it pauses and resumes with the activity that shows it.
 */
public class HtmlAssetView extends DpsAbstractWebView implements IContent
{
    private final HtmlAsset _asset;
    private final ContentType _contentType;
    private final String _anchor;
    private final ActivityLifecycleService _activityLifecycleService;
    private final ContentLifecycle _lifecycle;

    private final Signal.Handler<Activity> _pausedHandler = new Signal.Handler<Activity>()
    {
        @Override
        public void onDispatch(Activity activity)
        {
            // The service dispatches for every activity. The identity check pauses this view only
            // for the activity it was created with; a view given a non-Activity context never
            // matches.
            if (activity == getContext()) onPause();
        }
    };

    private final Signal.Handler<Activity> _resumedHandler = new Signal.Handler<Activity>()
    {
        @Override
        public void onDispatch(Activity activity)
        {
            if (activity == getContext()) onResume();
        }
    };

    public HtmlAssetView(Context context, HtmlAsset asset, ContentType contentType, String anchor, boolean trusted,
                         SignalFactory signalFactory, ActivityLifecycleService activityLifecycleService)
    {
        // Passes no XML attributes, since this view is only built in code.
        super(context, null);
        _asset = asset;
        _contentType = contentType;
        _anchor = anchor;
        _activityLifecycleService = activityLifecycleService;
        _lifecycle = new ContentLifecycle(this, signalFactory);
        // Untrusted assets get no mediator, so their pages lack the reading API.
        if (trusted) setJsApiMediator(new ReadingApiMediator(this));
    }

    @Override
    public IContentLifecycle getLifecycleDelegate()
    {
        return _lifecycle;
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Subscribed only while attached, so a detached view is never paused or resumed by
        // activity changes.
        _activityLifecycleService.getPausedSignal().add(_pausedHandler);
        _activityLifecycleService.getResumedSignal().add(_resumedHandler);
        loadContent();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // Unsubscribed before the superclass detaches, so no lifecycle handler reaches a view that
        // is being torn down.
        _activityLifecycleService.getPausedSignal().remove(_pausedHandler);
        _activityLifecycleService.getResumedSignal().remove(_resumedHandler);
        super.onDetachedFromWindow();
    }

    /**
     * Loads the page once; false when it is already loading or loaded.
     */
    @Override
    public boolean loadContent()
    {
        if (_lifecycle.getReadyState() != ReadyState.NOT_READY) return false;
        String url = _asset.uri.toString();
        // A null or empty anchor adds no fragment. Otherwise the anchor is appended after '#':
        // anchor "sec2" turns ".../page.html" into ".../page.html#sec2".
        if (_anchor != null && !_anchor.isEmpty()) url += "#" + _anchor;
        DpsLog.d(DpsLogCategory.HTML, "HtmlAssetView (%s) loading %s", _contentType, url);
        // The state moves to LOADING before loadUrl, so a second call made meanwhile returns false
        // instead of loading again.
        _lifecycle.setReadyState(ReadyState.LOADING);
        loadUrl(url);
        return true;
    }

    @Override
    public boolean isUserInteractionEnabled()
    {
        return true;
    }

    @Override
    public void onPageFinished()
    {
        super.onPageFinished();
        // READY is set after the superclass has handled the finished page.
        _lifecycle.setReadyState(ReadyState.READY);
    }
}
