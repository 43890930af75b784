package com.callazo.pdf;

import com.callazo.image.RefCountedBitmap;
import com.callazo.signal.Signal;

/**
 * A request for one page bitmap of a PDF document. The callback gets the bitmap (its receiver holds
 * the one reference) or null when the page could not be rendered; it runs on the PDF worker thread
 * while the document is locked, so it must only hand the bitmap on.
 */
public class PdfPageBitmapRequest
{
    public final int pageIndex;
    public final int width;
    public final int height;
    public final Signal.Handler<RefCountedBitmap> callback;

    public PdfPageBitmapRequest(int pageIndex, int width, int height, Signal.Handler<RefCountedBitmap> callback)
    {
        this.pageIndex = pageIndex;
        this.width = width;
        this.height = height;
        this.callback = callback;
    }
}
