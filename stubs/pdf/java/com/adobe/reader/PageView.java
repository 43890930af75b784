/*
 * Plain stand-in for the outside PDF renderer library, which cannot be had here. It has no native
 * code: only the members that the app's TetraPdfLibrary and TetraPdfDocument call.
 */
package com.adobe.reader;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import com.callazo.pdf.PdfPageBitmapRequest;
import com.callazo.pdf.TetraPdfDocument;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Stand-in for the library's page renderer of one document. Opening checks that the file is a PDF
 * (it starts with "%PDF"); a page is a plain bitmap of the requested size, a white page with a
 * grey border. The work runs on the library's worker thread and each page goes back through the
 * document, unless its render was cancelled or the document closed in the meantime.
 */
public class PageView
{
    private static final String TAG = "PdfStandIn";
    private static final byte[] PDF_MAGIC = "%PDF".getBytes(StandardCharsets.US_ASCII);

    private final TetraPdfDocument _document;
    /**
     * Guarded by the document, whose lock covers getPageBitmapAsync and close.
     */
    private PdfPageBitmapRequest _pendingRequest = null;

    public PageView(TetraPdfDocument document)
    {
        _document = document;
    }

    public void openDocument(PdfPageBitmapRequest request)
    {
        post(request, true);
    }

    public void getPageBitmap(PdfPageBitmapRequest request)
    {
        post(request, false);
    }

    public void cancelGetPageBitmap()
    {
        synchronized (_document)
        {
            _pendingRequest = null;
        }
    }

    /**
     * The stand-in holds no open file, so closing only drops the pending render.
     */
    public void closeDocument()
    {
        cancelGetPageBitmap();
    }

    private void post(final PdfPageBitmapRequest request, final boolean open)
    {
        synchronized (_document)
        {
            _pendingRequest = request;
        }
        _document.postToWorkerThread(new Runnable()
        {
            @Override
            public void run()
            {
                synchronized (_document)
                {
                    if (_pendingRequest != request) return;
                }
                Bitmap page = (!open || open()) ? renderPage(request) : null;
                deliver(request, page);
            }
        });
    }

    private boolean open()
    {
        byte[] head = new byte[PDF_MAGIC.length];
        try (InputStream in = new FileInputStream(_document.getFilePath()))
        {
            if (in.read(head) == head.length && Arrays.equals(head, PDF_MAGIC))
            {
                _document.onOpened();
                return true;
            }
            Log.e(TAG, "Not a PDF file: " + _document.getFilePath());
        }
        catch (IOException e)
        {
            Log.e(TAG, "Cannot open " + _document.getFilePath(), e);
        }
        return false;
    }

    private Bitmap renderPage(PdfPageBitmapRequest request)
    {
        Bitmap page = Bitmap.createBitmap(request.width, request.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(page);
        canvas.drawColor(Color.WHITE);
        Paint border = new Paint();
        border.setStyle(Paint.Style.STROKE);
        border.setColor(Color.GRAY);
        float borderWidth = Math.max(1, Math.min(request.width, request.height) / 100);
        border.setStrokeWidth(borderWidth);
        canvas.drawRect(borderWidth / 2, borderWidth / 2, request.width - borderWidth / 2, request.height - borderWidth / 2, border);
        return page;
    }

    private void deliver(PdfPageBitmapRequest request, Bitmap page)
    {
        synchronized (_document)
        {
            if (_pendingRequest != request)
            {
                if (page != null) page.recycle();
                return;
            }
            _pendingRequest = null;
            _document.onPageBitmapRendered(request, page);
        }
    }
}
