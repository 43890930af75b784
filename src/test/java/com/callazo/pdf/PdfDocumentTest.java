/*
 * Exercises the PDF library's shared documents and their page rendering under Robolectric. The
 * library hands out one document per path, and renders run on the library's worker thread. Each
 * rendered page reaches a handler that records the request name, the bitmap size and the thread
 * into _results, which the test polls with timeouts. The steps share one method because each one
 * depends on the document state that the earlier steps leave: the blocked worker, the pending
 * render and the opened flag.
 */
package com.callazo.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Looper;

import com.callazo.image.RefCountedBitmap;
import com.callazo.signal.Signal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PdfDocumentTest {
    /**
     * Filled on the worker thread by the handlers from request and drained by the test thread, so
     * a blocking queue carries results across threads without another lock.
     */
    private final LinkedBlockingQueue<String> _results = new LinkedBlockingQueue<String>();

    @Test
    public void documentRules() throws Exception {
        TetraPdfLibrary library = new TetraPdfLibrary(RuntimeEnvironment.getApplication());
        try {
            // An empty path is rejected before any document is built.
            library.newPdfDocument("");
            fail();
        } catch (IllegalArgumentException expected) {
        }

        // One shared document per path, held until its last reference goes.
        String path = new File("stubs/server/folios/sample1/page.pdf").getAbsolutePath();
        PdfDocument document = library.newPdfDocument(path);
        assertSame(document, library.newPdfDocument(path));
        // Two lookups took two references and only one is released, so the path must still map to
        // the same instance.
        document.Release();
        assertSame(document, library._pdfDocMap.get(path));

        // With the worker busy the first render is still pending: a second one throws, a cancel drops it.
        final CountDownLatch busy = new CountDownLatch(1);
        // Blocks the worker until the latch opens, so every render posted after this stays queued
        // behind it.
        library.postToWorkerThread(new Runnable() {
            @Override
            public void run() {
                try {
                    busy.await();
                } catch (InterruptedException ignored) {
                }
            }
        });
        // Left pending behind the blocked task; its handler must never fire, which the final null
        // poll confirms.
        document.getPageBitmapAsync(request("dropped"));
        try {
            document.getPageBitmapAsync(request("second"));
            fail();
        } catch (UnsupportedOperationException expected) {
        }
        // Cancelling before the latch opens means the queued render finds its request no longer
        // pending when it runs, and it returns without delivering.
        document.cancelGetPageBitmap();
        busy.countDown();

        // The document takes its next requests, queued ones in turn, each page of the size asked for.
        document.getPageBitmapAsync(request("next"));
        // The expected text shows a 30x40 page whose handler ran off the main looper; five seconds
        // leaves time for the worker thread to start.
        assertEquals("next 30x40 worker", _results.poll(5, TimeUnit.SECONDS));
        // The first render after the cancel opened the file, which set _opened.
        assertTrue(document._opened);
        // Unlike getPageBitmapAsync, this can be called while a render is pending; the two results
        // must arrive in call order.
        document.requestPageBitmap(request("queued1"));
        document.requestPageBitmap(request("queued2"));
        assertEquals("queued1 30x40 worker", _results.poll(5, TimeUnit.SECONDS));
        assertEquals("queued2 30x40 worker", _results.poll(5, TimeUnit.SECONDS));
        // Nothing else arrives, and "dropped" never did.
        assertNull(_results.poll(100, TimeUnit.MILLISECONDS));

        // Releasing empties the map and closes the document, so the next lookup builds a new
        // instance.
        library.releaseResources();
        assertTrue(library._pdfDocMap.isEmpty());
        assertFalse(document._opened);
        assertNotSame(document, library.newPdfDocument(path));
    }

    private PdfPageBitmapRequest request(final String name) {
        // Every request asks for page 0 at width 30 and height 40. The handler records " null" for
        // a missing page, or the size followed by main or worker.
        return new PdfPageBitmapRequest(0, 30, 40, new Signal.Handler<RefCountedBitmap>() {
            @Override
            public void onDispatch(RefCountedBitmap page) {
                _results.add(name + (page == null ? " null" : " " + page.getBitmap().getWidth() + "x"
                        + page.getBitmap().getHeight() + (Looper.myLooper() == Looper.getMainLooper() ? " main" : " worker")));
            }
        });
    }
}
