/*
 * Keeps one process-wide instance that holds a Context and uses it to ask ConnectivityManager
 * whether the active network is up. initializeInstance must run before getInstance, which
 * otherwise throws IllegalStateException.
 */
package com.zalteno.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkConnection {

    private Context context;

    private static NetworkConnection instance;

    public NetworkConnection(Context context) {
        this.context = context;
    }

    public static synchronized void initializeInstance(Context context) {
        // Later calls are ignored, so the Context from the first call is the one kept.
        if (instance == null) {
            instance = new NetworkConnection(context);
        }
    }

    public static synchronized NetworkConnection getInstance() {
        if (instance == null) {
            throw new IllegalStateException(NetworkConnection.class.getSimpleName() +
                    " is not initialized, call initializeInstance(..) method first.");
        }

        return instance;
    }

    public boolean checkConnection() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network gives false, and a network that is still connecting counts as
        // connected.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }
}
