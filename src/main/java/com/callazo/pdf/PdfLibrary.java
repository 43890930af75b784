package com.callazo.pdf;

import android.content.Context;

import com.callazo.debug.log.DpsLog;
import com.callazo.debug.log.DpsLogCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A PDF rendering library: it hands out one shared document per file path and runs the rendering
 * work on its worker thread.
 */
public abstract class PdfLibrary
{
    protected final Context _appContext;
    protected boolean _initialized = false;
    /**
     * The open documents by file path; guarded by this library.
     */
    protected final Map<String, PdfDocument> _pdfDocMap = new HashMap<String, PdfDocument>();

    public PdfLibrary(Context context)
    {
        _appContext = context.getApplicationContext();
    }

    /**
     * Returns the document of the path with one more reference, which the caller releases.
     */
    public abstract PdfDocument newPdfDocument(String filePath);

    public abstract void postToWorkerThread(Runnable runnable);

    /**
     * Told by a document as it starts rendering a page. Takes no lock of this library, since the
     * document is locked.
     */
    public void onGetPageBitmap(PdfDocument document)
    {
        DpsLog.v(DpsLogCategory.PDF, "Rendering a page of %s", document.getFilePath());
    }

    /**
     * Closes and forgets every document; a later newPdfDocument opens the file again.
     */
    public synchronized void releaseResources()
    {
        for (PdfDocument document : new ArrayList<PdfDocument>(_pdfDocMap.values()))
        {
            document.close();
        }
        _pdfDocMap.clear();
    }
}
