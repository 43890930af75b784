package com.callazo.library.preview;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Order of preview loads: covers in view come before covers near the view, and within one reason
 * the latest request comes first, because it belongs to the covers shown most recently.
 */
public class PreviewLoadPriority implements Comparable<PreviewLoadPriority> {
    /**
     * Declared from the most to the least urgent.
     */
    public enum LoadReason {
        IN_VIEW,
        NEAR_VIEW
    }

    private static final AtomicLong _sequence = new AtomicLong();

    private final LoadReason _reason;
    private final long _order;

    private PreviewLoadPriority(LoadReason reason, long order) {
        _reason = reason;
        _order = order;
    }

    @Override
    public int compareTo(PreviewLoadPriority other) {
        if (_reason != other._reason) {
            return _reason.compareTo(other._reason);
        }
        // A later request sorts first.
        return Long.compare(other._order, _order);
    }

    /**
     * Hands out priorities of one reason. Priorities from all generators share one sequence, so
     * they compare across generators.
     */
    public static class PreviewLoadPriorityGenerator {
        private final LoadReason _reason;

        public PreviewLoadPriorityGenerator(LoadReason reason) {
            _reason = reason;
        }

        public PreviewLoadPriority next() {
            return new PreviewLoadPriority(_reason, _sequence.incrementAndGet());
        }
    }
}
