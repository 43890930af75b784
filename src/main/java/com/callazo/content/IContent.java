package com.callazo.content;

import com.callazo.content.delegates.IContentLifecycle;

/**
 * A view of folio content whose readiness to be shown is reported by its lifecycle delegate.
 */
public interface IContent
{
    public IContentLifecycle getLifecycleDelegate();
}
