/*
 * Stand-in for Google Play services' OnMapReadyCallback (NOT Google's code).
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
