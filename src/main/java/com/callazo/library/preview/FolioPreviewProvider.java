/*
 * Callers go through loadPreview: a cache hit answers at once on the calling thread, while a miss
 * queues a Request and posts one _loadNext run to the background executor. Each run polls the most
 * urgent queued request, decodes the image from an http or file location, caches it under the
 * folio id and posts the handler call to the UI thread. The queue and the cache are shared between
 * callers and the executor's threads.
 */
package com.callazo.library.preview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.LruCache;

import com.callazo.debug.log.DpsLog;
import com.callazo.debug.log.DpsLogCategory;
import com.callazo.model.Folio;
import com.callazo.utils.UriUtils;
import com.callazo.utils.concurrent.BackgroundExecutor;
import com.callazo.utils.concurrent.ThreadUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.PriorityBlockingQueue;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Loads folio preview images off the main thread, most urgent request first, and keeps the
 * decoded bitmaps in a memory cache keyed by folio id.
 */
@Singleton
public class FolioPreviewProvider {
    /**
     * Called on the main thread with a loaded preview.
     */
    public interface PreviewHandler {
        void onPreviewLoaded(Folio folio, Bitmap preview);
    }

    /**
     * Used for both the connect and the read timeout of http previews.
     */
    private static final int CONNECT_TIMEOUT_MS = 15000;

    @Inject BackgroundExecutor _executor;
    @Inject ThreadUtils _threadUtils;

    /**
     * Ordered by Request.compareTo, so poll returns the request whose priority sorts first.
     */
    private final PriorityBlockingQueue<Request> _requests = new PriorityBlockingQueue<Request>();

    // An eighth of the heap, in bytes.
    private final LruCache<String, Bitmap> _cache = new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
        @Override
        protected int sizeOf(String folioId, Bitmap bitmap) {
            // Counts each bitmap by its bytes, so the cache limit, also in bytes, bounds the
            // memory it holds.
            return bitmap.getByteCount();
        }
    };

    /**
     * Each queued request gets one run of this; the run takes whichever request is most urgent
     * at that time, so later urgent requests overtake earlier ones.
     */
    private final Runnable _loadNext = new Runnable() {
        @Override
        public void run() {
            Request request = _requests.poll();
            if (request != null) {
                load(request);
            }
        }
    };

    @Inject
    FolioPreviewProvider() {
    }

    /**
     * Hands a cached preview to the handler at once; otherwise queues a load. The handler may be
     * null to only fill the cache.
     */
    public void loadPreview(Folio folio, PreviewLoadPriority priority, PreviewHandler handler) {
        // Folios without a preview location are ignored, and the handler is never called for them.
        if (folio.getPreviewUrl() == null) {
            return;
        }
        Bitmap cached = _cache.get(folio.getId());
        if (cached != null) {
            if (handler != null) {
                handler.onPreviewLoaded(folio, cached);
            }
            return;
        }
        // Two calls for the same uncached folio queue two requests; the later run may find the
        // earlier one's bitmap in the cache and skip decoding.
        _requests.add(new Request(folio, priority, handler));
        _executor.execute(_loadNext);
    }

    private void load(final Request request) {
        final Folio folio = request.folio;
        // Checks the cache again, since an earlier request for the same folio may have filled it
        // after this one was queued.
        Bitmap bitmap = _cache.get(folio.getId());
        if (bitmap == null) {
            bitmap = decode(folio.getPreviewUrl());
            // A failed load drops the request: the handler is not called and nothing is cached, so
            // a later loadPreview tries again.
            if (bitmap == null) {
                return;
            }
            _cache.put(folio.getId(), bitmap);
        }
        if (request.handler != null) {
            final Bitmap preview = bitmap;
            // The handler always runs on the UI thread here, so it may update views.
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    request.handler.onPreviewLoaded(folio, preview);
                }
            });
        }
    }

    private Bitmap decode(String previewUrl) {
        Uri uri = Uri.parse(previewUrl);
        InputStream stream = null;
        HttpURLConnection connection = null;
        try {
            // The two UriUtils checks choose network or file reading; any other location is logged
            // and gives null.
            if (UriUtils.isHttpUri(uri)) {
                connection = (HttpURLConnection) new URL(previewUrl).openConnection();
                connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
                connection.setReadTimeout(CONNECT_TIMEOUT_MS);
                // Any response code other than 200 gives no bitmap.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    DpsLog.w(DpsLogCategory.LIBRARY, "Preview %s answered %d", previewUrl, connection.getResponseCode());
                    return null;
                }
                stream = connection.getInputStream();
            } else if (UriUtils.isFileUri(uri)) {
                stream = new FileInputStream(uri.getPath());
            } else {
                DpsLog.w(DpsLogCategory.LIBRARY, "Unsupported preview location %s", previewUrl);
                return null;
            }
            // decodeStream returns null for data it cannot decode, which is logged and returned as
            // a failed load.
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            if (bitmap == null) {
                DpsLog.w(DpsLogCategory.LIBRARY, "Preview %s is not an image", previewUrl);
            }
            return bitmap;
        } catch (IOException e) {
            DpsLog.w(DpsLogCategory.LIBRARY, e, "Could not load preview %s", previewUrl);
            return null;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    DpsLog.w(DpsLogCategory.LIBRARY, e, "Could not close preview %s", previewUrl);
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static class Request implements Comparable<Request> {
        final Folio folio;
        final PreviewLoadPriority priority;
        final PreviewHandler handler;

        Request(Folio folio, PreviewLoadPriority priority, PreviewHandler handler) {
            this.folio = folio;
            this.priority = priority;
            this.handler = handler;
        }

        @Override
        public int compareTo(Request other) {
            // Orders by priority only: PreviewLoadPriority puts IN_VIEW before NEAR_VIEW and newer
            // before older, so the queue head is the most recent in-view request.
            return priority.compareTo(other.priority);
        }
    }
}
