package com.callazo.pdf;

import android.graphics.Bitmap;

import com.callazo.image.RefCountedBitmap;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One PDF file of a library, shared by reference count: the last Release closes it and takes it
 * out of its library. It renders one page at a time; requestPageBitmap queues the requests that
 * arrive while a render is pending.
 */
public abstract class PdfDocument
{
    protected final PdfLibrary _pdfLibrary;
    protected final String _filePath;
    protected final AtomicBoolean _renderPending = new AtomicBoolean(false);
    protected volatile boolean _opened = false;
    /**
     * Guarded by the library, like its document map.
     */
    private int _refCount = 0;
    /**
     * Guarded by this document.
     */
    private final Deque<PdfPageBitmapRequest> _waitingRequests = new ArrayDeque<PdfPageBitmapRequest>();
    private PdfPageBitmapRequest _requestInRender = null;

    public PdfDocument(PdfLibrary pdfLibrary, String filePath)
    {
        _pdfLibrary = pdfLibrary;
        _filePath = filePath;
    }

    public String getFilePath()
    {
        return _filePath;
    }

    public void AddRef()
    {
        synchronized (_pdfLibrary)
        {
            _refCount++;
        }
    }

    public void Release()
    {
        boolean closeNow;
        synchronized (_pdfLibrary)
        {
            closeNow = --_refCount == 0;
            if (closeNow) _pdfLibrary._pdfDocMap.remove(_filePath, this);
        }
        if (closeNow) close();
    }

    /**
     * Drops the pending render and the waiting requests; the next request opens the file again.
     */
    public synchronized void close()
    {
        _opened = false;
        _renderPending.set(false);
        _waitingRequests.clear();
        _requestInRender = null;
    }

    /**
     * Starts rendering the request; throws when a render is already pending.
     */
    public abstract void getPageBitmapAsync(PdfPageBitmapRequest request);

    /**
     * Renders on the calling thread, or returns null when this library cannot.
     */
    public abstract RefCountedBitmap getPageBitmapSync(PdfPageBitmapRequest request);

    /**
     * Cancels the pending render, if any: its callback is not called.
     */
    public abstract void cancelGetPageBitmap();

    /**
     * Renders the request now, or after the requests before it.
     */
    public synchronized void requestPageBitmap(PdfPageBitmapRequest request)
    {
        _waitingRequests.add(request);
        if (!_renderPending.get()) startNextRequest();
    }

    /**
     * Takes back a request of requestPageBitmap: a waiting one leaves the queue, the one in render
     * is cancelled. Its callback is not called.
     */
    public synchronized void withdrawPageBitmapRequest(PdfPageBitmapRequest request)
    {
        if (!_waitingRequests.remove(request) && request == _requestInRender)
        {
            _requestInRender = null;
            cancelGetPageBitmap();
            startNextRequest();
        }
    }

    /**
     * Called by the renderer, holding this document's lock, with the page of the pending render
     * (null when it could not be rendered): the document takes its next request and the request's
     * callback gets the page.
     */
    public synchronized void onPageBitmapRendered(PdfPageBitmapRequest request, Bitmap bitmap)
    {
        _renderPending.set(false);
        if (request == _requestInRender) _requestInRender = null;
        startNextRequest();
        request.callback.onDispatch(bitmap == null ? null : new RefCountedBitmap(bitmap, null));
    }

    private void startNextRequest()
    {
        PdfPageBitmapRequest next = _waitingRequests.poll();
        if (next != null)
        {
            _requestInRender = next;
            getPageBitmapAsync(next);
        }
    }
}
