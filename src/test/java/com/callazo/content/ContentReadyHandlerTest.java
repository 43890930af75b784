/*
 * Checks ContentReadyHandler with two stub contents whose ContentLifecycle ready states the test
 * sets directly. The listener records every show and hide, and for a show whether it ran on the
 * main looper. A change made on a worker thread reaches the listener only after the main looper is
 * idled, while later changes made on the main thread arrive at once.
 */
package com.callazo.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.callazo.content.delegates.ContentLifecycle;
import com.callazo.content.delegates.IContentLifecycle;
import com.callazo.content.delegates.IContentLifecycle.ReadyState;
import com.callazo.signal.SignalFactory;
import com.callazo.utils.concurrent.ThreadUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContentReadyHandlerTest {

    @Test
    public void showsWhenAllReadyHidesWhenOneDropsAndMovesOtherThreadsToMain() throws Exception {
        Content a = new Content();
        final Content b = new Content();
        final List<String> events = new ArrayList<String>();
        ContentReadyHandler.ContentReadyListener listener = new ContentReadyHandler.ContentReadyListener() {
            @Override
            public void onShowContent(Object key) {
                events.add("show " + key + (Looper.myLooper() == Looper.getMainLooper()));
            }

            @Override
            public void onHideContent(Object key) {
                events.add("hide " + key);
            }
        };
        new ContentReadyHandler("page", Arrays.<IContent>asList(a, b), listener, ReadyState.READY, new ThreadUtils());

        // a is ready and b still loading, so not every content has reached READY and nothing is
        // shown yet.
        a._lifecycle.setReadyState(ReadyState.READY);
        b._lifecycle.setReadyState(ReadyState.LOADING);
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                b._lifecycle.setReadyState(ReadyState.READY);
            }
        });
        worker.start();
        worker.join();
        assertTrue(events.isEmpty());
        ShadowLooper.idleMainLooper();
        // The show came through the main looper: the appended true means the listener ran on the
        // main thread, for the key page.
        assertEquals(Arrays.asList("show pagetrue"), events);

        a._lifecycle.setReadyState(ReadyState.LOADING);
        a._lifecycle.setReadyState(ReadyState.NOT_READY);
        // Dropping a from READY to LOADING hides once; the further drop to NOT_READY adds no
        // second hide, because the page is already hidden.
        assertEquals(Arrays.asList("show pagetrue", "hide page"), events);
    }

    private static class Content implements IContent {
        final ContentLifecycle _lifecycle = new ContentLifecycle(this, new SignalFactory());

        @Override
        public IContentLifecycle getLifecycleDelegate() {
            return _lifecycle;
        }
    }
}
