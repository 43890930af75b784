/*
 * Runs background work on a fixed pool of four threads shared through the singleton; execute
 * queues each Runnable until a pool thread is free.
 */
package com.callazo.utils.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The application's pool of background threads.
 */
@Singleton
public class BackgroundExecutor {
    private final ExecutorService _executor = Executors.newFixedThreadPool(4);

    @Inject
    public BackgroundExecutor() {
    }

    public void execute(Runnable runnable) {
        _executor.execute(runnable);
    }
}
