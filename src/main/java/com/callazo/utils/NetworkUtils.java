/*
 * Wraps ConnectivityManager to give the active network and the online state. It relays each
 * connectivity broadcast through a signal. The receiver is registered once, in the constructor,
 * for the lifetime of the context.
 */
package com.callazo.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.callazo.signal.Signal;
import com.callazo.signal.SignalFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Connectivity state, and a signal that dispatches the active network on each connectivity
 * broadcast.
 */
@Singleton
public class NetworkUtils {
    private final ConnectivityManager _connectivityManager;
    private final SignalFactory.SignalImpl<NetworkInfo> _networkChangedSignal;

    @Inject
    public NetworkUtils(Context context, SignalFactory signalFactory) {
        _connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        _networkChangedSignal = signalFactory.createSignal();
        // With this registerReceiver overload, onReceive, and so every handler, runs on the main
        // thread.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Dispatches the active network queried when the broadcast arrives, not the
                // broadcast's extras. The value is null when there is no active network.
                _networkChangedSignal.dispatch(getNetworkInfo());
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public NetworkInfo getNetworkInfo() {
        return _connectivityManager.getActiveNetworkInfo();
    }

    public boolean isOnline() {
        NetworkInfo networkInfo = getNetworkInfo();
        // A network can be active but still connecting; only a connected one counts as online.
        return networkInfo != null && networkInfo.isConnected();
    }

    public Signal<NetworkInfo> getNetworkChangedSignal() {
        return _networkChangedSignal;
    }
}
