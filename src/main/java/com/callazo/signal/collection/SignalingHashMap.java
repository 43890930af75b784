/*
 * A HashMap whose changing calls report the changed keys through a signal. The dispatch comes
 * after the map itself has changed, so handlers see the new state, and it runs on the caller's
 * thread. A change is judged by key presence and value identity (!=), not equals, so putting an
 * equal but distinct value counts as a change. Bulk calls gather their keys into one set and
 * dispatch it once.
 */
package com.callazo.signal.collection;

import com.callazo.signal.Signal;
import com.callazo.signal.SignalFactory;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * HashMap that dispatches the keys changed by each call, once per call; a call that changes
 * nothing dispatches nothing.
 */
public class SignalingHashMap<K, V> extends HashMap<K, V> implements SignalingMap<K, V> {
    private final SignalFactory.SignalImpl<Set<K>> _changedSignal = new SignalFactory.SignalImpl<Set<K>>();

    public SignalingHashMap() {
    }

    @Override
    public Signal<Set<K>> getChangedSignal() {
        return _changedSignal;
    }

    @Override
    public V put(K key, V value) {
        // Example: putting the same instance again dispatches nothing, while a new key or a
        // different instance dispatches {key}. An absent key counts as a change even when the
        // value is null.
        boolean changed = !containsKey(key) || get(key) != value;
        V old = super.put(key, value);
        if (changed) {
            dispatch(java.util.Collections.singleton(key));
        }
        return old;
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> map) {
        Set<K> changed = new HashSet<K>();
        for (Map.Entry<? extends K, ? extends V> entry : map.entrySet()) {
            // Compared before super.putAll, because afterwards every entry would match its value.
            if (!containsKey(entry.getKey()) || get(entry.getKey()) != entry.getValue()) {
                changed.add(entry.getKey());
            }
        }
        super.putAll(map);
        dispatch(changed);
    }

    @Override
    @SuppressWarnings("unchecked")
    public V remove(Object key) {
        // Presence is read before removal because remove returns null both for a missing key and
        // for a key mapped to null, so old cannot tell the two apart.
        boolean present = containsKey(key);
        V old = super.remove(key);
        if (present) {
            dispatch(java.util.Collections.singleton((K) key));
        }
        return old;
    }

    @Override
    public void removeAll(Collection<K> keys) {
        Set<K> removed = new HashSet<K>();
        for (K key : keys) {
            if (containsKey(key)) {
                super.remove(key);
                removed.add(key);
            }
        }
        dispatch(removed);
    }

    @Override
    public void clear() {
        // Copied before clearing, because keySet is a live view that clear would empty.
        Set<K> removed = new HashSet<K>(keySet());
        super.clear();
        dispatch(removed);
    }

    private void dispatch(Set<K> keys) {
        // Empty sets are skipped, so calls that change nothing dispatch nothing, such as a putAll
        // of identical instances or a clear on an empty map.
        if (!keys.isEmpty()) {
            _changedSignal.dispatch(keys);
        }
    }
}
