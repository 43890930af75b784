package com.callazo.content.overlays;

import com.callazo.content.IContent;
import com.callazo.foliomodel.WebviewOverlay;

/**
 * Content that shows one overlay of an article.
 */
public interface IOverlayView extends IContent
{
    public WebviewOverlay getData();
}
