/*
 * Plain stand-in for the outside PDF renderer library, which cannot be had here. It has no native
 * code: only the members that the app's TetraPdfLibrary and TetraPdfDocument call.
 */
package com.adobe.reader;

import android.content.Context;

import com.callazo.pdf.TetraPdfLibrary;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the library's viewer: it runs the posted work in order on one worker thread, which
 * ends when idle.
 */
public class ARViewer
{
    private final ThreadPoolExecutor _worker = new ThreadPoolExecutor(1, 1, 5, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), new ThreadFactory()
    {
        @Override
        public Thread newThread(Runnable runnable)
        {
            Thread thread = new Thread(runnable, "PdfWorker");
            thread.setDaemon(true);
            return thread;
        }
    });

    public ARViewer(Context context, TetraPdfLibrary library)
    {
        _worker.allowCoreThreadTimeOut(true);
    }

    public void postToWorkerThread(Runnable runnable)
    {
        _worker.execute(runnable);
    }

    /**
     * The stand-in keeps no cache to trim.
     */
    public void trimCache(ARDocViewManager docViewManager)
    {
    }
}
