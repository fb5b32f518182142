/*
 * Stand-in for Google Play services' maps BitmapDescriptorFactory (NOT Google's code). Written for
 * this project from the way its code calls it: defaultMarker(hue) and fromBitmap(bitmap).
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    /** The hue is taken round the colour wheel into [0, 360). */
    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(null, ((hue % 360f) + 360f) % 360f);
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        if (image == null) {
            throw new NullPointerException("image must not be null");
        }
        return new BitmapDescriptor(image, Float.NaN);
    }
}
