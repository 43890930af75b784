/*
 * Holds the paused and resumed signals for activities. The fields are package-private so
 * DpsActivity in the same package can dispatch on them. Other code reaches them only through the
 * getters, typed as Signal, which lets it add and remove handlers.
 */
package com.callazo.utils;

import android.app.Activity;

import com.callazo.signal.Signal;
import com.callazo.signal.SignalFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Tells views when the activity that shows them pauses or resumes; DpsActivity dispatches.
 */
@Singleton
public class ActivityLifecycleService {
    final SignalFactory.SignalImpl<Activity> _pausedSignal;
    final SignalFactory.SignalImpl<Activity> _resumedSignal;

    @Inject
    public ActivityLifecycleService(SignalFactory signalFactory) {
        _pausedSignal = signalFactory.createSignal();
        _resumedSignal = signalFactory.createSignal();
    }

    public Signal<Activity> getPausedSignal() {
        return _pausedSignal;
    }

    public Signal<Activity> getResumedSignal() {
        return _resumedSignal;
    }
}
