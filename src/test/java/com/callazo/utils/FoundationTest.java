/*
 * Tests small foundation pieces: signal dispatch, a hash map that signals which keys changed,
 * whether a URI can resolve given the network state, and settings lookup. Every test builds fresh
 * objects around the shared application context. The URI test clears the shadow connectivity's
 * active network, and the settings test sets a system property that it clears again in a finally
 * block.
 */
package com.callazo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.callazo.MainApplication;
import com.callazo.configuration.SettingsService;
import com.callazo.signal.Signal;
import com.callazo.signal.SignalFactory;
import com.callazo.signal.collection.SignalingHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

    @Test
    public void signalRunsOnceHandlersOnceAndToleratesRemovingNull() {
        SignalFactory.SignalImpl<String> signal = new SignalFactory().createSignal();
        final List<String> seen = new ArrayList<String>();
        Signal.Handler<String> always = new Signal.Handler<String>() {
            @Override
            public void onDispatch(String value) {
                seen.add("always " + value);
            }
        };
        // Stays registered until it is removed by hand, while the addOnce handler below is dropped
        // after its first dispatch.
        signal.add(always);
        signal.addOnce(new Signal.Handler<String>() {
            @Override
            public void onDispatch(String value) {
                seen.add("once " + value);
            }
        });
        // Removing null must neither throw nor affect the handlers already added.
        signal.remove(null);
        signal.dispatch("a");
        signal.dispatch("b");
        signal.remove(always);
        signal.dispatch("c");
        // Trace: "a" reaches both handlers in the order they were added, "b" reaches only the
        // lasting one, and "c" reaches none because that handler was removed.
        assertEquals(Arrays.asList("always a", "once a", "always b"), seen);
    }

    @Test
    public void signalingHashMapDispatchesOnlyChangedKeys() {
        SignalingHashMap<String, Integer> map = new SignalingHashMap<String, Integer>();
        final List<Set<String>> changes = new ArrayList<Set<String>>();
        map.getChangedSignal().add(new Signal.Handler<Set<String>>() {
            @Override
            public void onDispatch(Set<String> keys) {
                changes.add(keys);
            }
        });
        // A single boxed instance is reused for every put of "a". Separate boxing of 1000 is not
        // guaranteed to give the same object, and this keeps each repeat identical whatever
        // comparison the map uses.
        Integer one = 1000;
        map.put("a", one);
        // Storing the same value again under "a" must not dispatch.
        map.put("a", one);
        Map<String, Integer> batch = new HashMap<String, Integer>();
        batch.put("a", one);
        batch.put("b", 2000);
        batch.put("c", 3000);
        // "a" is unchanged, so this dispatches once with only "b" and "c".
        map.putAll(batch);
        // "b" is removed and the absent "x" is ignored, giving one dispatch of just "b".
        map.removeAll(Arrays.asList("b", "x"));
        // Neither key is present, so neither this call nor the next remove dispatches.
        map.removeAll(Arrays.asList("x", "y"));
        map.remove("x");

        // Three dispatches in all: {a}, {b, c}, {b}.
        assertEquals(3, changes.size());
        assertEquals(java.util.Collections.singleton("a"), changes.get(0));
        assertEquals(new java.util.HashSet<String>(Arrays.asList("b", "c")), changes.get(1));
        assertEquals(java.util.Collections.singleton("b"), changes.get(2));
        assertEquals(new java.util.HashSet<String>(Arrays.asList("a", "c")), map.keySet());
    }

    @Test
    public void httpUrisResolveOnlyWhileOnline() {
        NetworkUtils networkUtils = new NetworkUtils(MainApplication.getAppContext(), new SignalFactory());
        Uri http = Uri.parse("http://localhost/page.html");
        // Robolectric's default connectivity reports a network, so an http URI resolves.
        assertTrue(UriUtils.isResolvableUri(http, networkUtils));

        ConnectivityManager connectivityManager = (ConnectivityManager) MainApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as offline.
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        assertFalse(UriUtils.isResolvableUri(http, networkUtils));
        // The navto scheme still resolves offline, while a relative name with no scheme does not.
        assertTrue(UriUtils.isResolvableUri(Uri.parse("navto://story"), networkUtils));
        assertFalse(UriUtils.isResolvableUri(Uri.parse("story.html"), networkUtils));
    }

    @Test
    public void settingsAnswerNullForAMissingKeyAndTakeSystemProperties() {
        SettingsService settings = new SettingsService(MainApplication.getAppContext());
        // getBoolean returns a Boolean object: null for an unknown key rather than false.
        assertNull(settings.getBoolean("NoSuchSetting"));
        assertEquals(Boolean.TRUE, settings.getBoolean("AutoHideEntitlementBanner"));
        assertFalse(settings.isAdobeContentViewer());
        // The content-viewer check reads this system property, which is cleared in finally so
        // later tests in the same JVM don't see it.
        System.setProperty("IsContentViewer", "true");
        try {
            assertTrue(settings.isAdobeContentViewer());
        } finally {
            System.clearProperty("IsContentViewer");
        }
    }
}
