package com.callazo.signal;

/**
 * A list of handlers that are told of each dispatched value.
 */
public interface Signal<T> {
    interface Handler<T> {
        void onDispatch(T value);
    }

    void add(Handler<T> handler);

    /**
     * The handler is removed before the first dispatch that reaches it.
     */
    void addOnce(Handler<T> handler);

    /**
     * A null or unknown handler is ignored.
     */
    void remove(Handler<T> handler);
}
