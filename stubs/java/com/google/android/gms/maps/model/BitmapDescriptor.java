/*
 * Stand-in for Google Play services' maps BitmapDescriptor (NOT Google's code). Holds either the
 * bitmap of a custom icon or the hue of a default marker, so tests can see what icon a marker got.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap bitmap;
    private final float hue;

    BitmapDescriptor(Bitmap bitmap, float hue) {
        this.bitmap = bitmap;
        this.hue = hue;
    }

    /** Stand-in only: the bitmap of a custom icon, null for a default marker. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** Stand-in only: the hue (0..360) of a default marker, NaN for a custom icon. */
    public float getHue() {
        return hue;
    }
}
