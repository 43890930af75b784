package com.callazo.signal.collection;

import com.callazo.signal.Signal;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * A Map that dispatches the keys of each change: added, replaced or removed entries.
 */
public interface SignalingMap<K, V> extends Map<K, V> {
    Signal<Set<K>> getChangedSignal();

    void removeAll(Collection<K> keys);
}
