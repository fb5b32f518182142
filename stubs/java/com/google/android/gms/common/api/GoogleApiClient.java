/*
 * Stand-in for Google Play services' GoogleApiClient (NOT Google's code). Written for this project
 * from the way its code calls it. There are no Play services here: connect() always reports
 * SERVICE_MISSING (without a resolution) to the failure listener, on the main thread.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final ConnectionCallbacks callbacks;
    private final OnConnectionFailedListener failedListener;
    private boolean connessione = false;

    public GoogleApiClient(Context context, ConnectionCallbacks callbacks,
                           OnConnectionFailedListener failedListener) {
        this.callbacks = callbacks;
        this.failedListener = failedListener;
    }

    public void connect() {
        if (connessione) {
            return;
        }
        connessione = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!connessione) {
                    return;
                }
                connessione = false;
                if (failedListener != null) {
                    failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
                }
            }
        });
    }

    public void disconnect() {
        connessione = false;
    }

    /** Never true: there is nothing to connect to. */
    public boolean isConnected() {
        return false;
    }

    public boolean isConnecting() {
        return connessione;
    }
}
