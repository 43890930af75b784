/*
 * Creates signals that keep their handlers in lists and call them synchronously on the thread that
 * dispatches. add, addOnce and remove change the lists under the signal's lock. dispatch copies
 * the handlers under that lock and calls them outside it. A handler can therefore add or remove
 * handlers while it runs, and those changes apply from the next dispatch.
 */
package com.callazo.signal;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SignalFactory {
    @Inject
    public SignalFactory() {
    }

    public <T> SignalImpl<T> createSignal() {
        return new SignalImpl<T>();
    }

    /**
     * Dispatches synchronously on the calling thread, over a copy of the handlers taken when the
     * dispatch starts.
     */
    public static class SignalImpl<T> implements Signal<T> {
        private final List<Handler<T>> _handlers = new ArrayList<Handler<T>>();
        private final List<Handler<T>> _onceHandlers = new ArrayList<Handler<T>>();

        public SignalImpl() {
        }

        @Override
        public synchronized void add(Handler<T> handler) {
            // Null and duplicate handlers are ignored, so one handler is called at most once per
            // dispatch.
            if (handler != null && !_handlers.contains(handler)) {
                _handlers.add(handler);
            }
        }

        @Override
        public synchronized void addOnce(Handler<T> handler) {
            // A once-handler also goes in the regular list, so dispatch calls it like any other;
            // _onceHandlers only marks which handlers to drop afterwards.
            add(handler);
            if (handler != null && !_onceHandlers.contains(handler)) {
                _onceHandlers.add(handler);
            }
        }

        @Override
        public synchronized void remove(Handler<T> handler) {
            _handlers.remove(handler);
            _onceHandlers.remove(handler);
        }

        public void dispatch(T value) {
            List<Handler<T>> handlers;
            synchronized (this) {
                handlers = new ArrayList<Handler<T>>(_handlers);
                // Once-handlers leave the list before any handler is called. Example: after
                // addOnce(h), dispatch(a) calls h and dispatch(b) does not.
                _handlers.removeAll(_onceHandlers);
                _onceHandlers.clear();
            }
            for (Handler<T> handler : handlers) {
                handler.onDispatch(value);
            }
        }
    }
}
