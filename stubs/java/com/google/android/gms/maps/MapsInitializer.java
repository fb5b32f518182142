/*
 * Stand-in for Google Play services' MapsInitializer (NOT Google's code). The map stand-ins need
 * no set-up, so initialize only records that it ran and reports success.
 */
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {

    private static boolean inizializzato = false;

    private MapsInitializer() {
    }

    public static synchronized int initialize(Context context) {
        inizializzato = true;
        return ConnectionResult.SUCCESS;
    }

    /** Stand-in only. */
    public static synchronized boolean isInitialized() {
        return inizializzato;
    }
}
