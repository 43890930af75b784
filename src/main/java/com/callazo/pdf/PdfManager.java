package com.callazo.pdf;

import android.content.Context;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Holds the app's PDF library, made on first use.
 */
@Singleton
public class PdfManager
{
    private final Context _context;
    private PdfLibrary _pdfLibrary = null;

    @Inject
    public PdfManager(Context context)
    {
        _context = context;
    }

    public synchronized PdfLibrary getPdfLibrary()
    {
        if (_pdfLibrary == null) _pdfLibrary = new TetraPdfLibrary(_context);
        return _pdfLibrary;
    }

    /**
     * Closes the library's documents and trims its cache.
     */
    public synchronized void releaseResources()
    {
        if (_pdfLibrary != null) _pdfLibrary.releaseResources();
    }
}
