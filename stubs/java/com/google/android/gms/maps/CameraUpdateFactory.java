/*
 * Stand-in for Google Play services' CameraUpdateFactory (NOT Google's code). Written for this
 * project from the calls its code makes (newLatLng, newLatLngZoom, newCameraPosition), plus
 * newLatLngBounds, which fits a box into the view with Web-Mercator math.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /** Moves the target, keeping zoom, tilt and bearing. */
    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate(new CameraUpdate.Calcolo() {
            @Override
            public CameraPosition applica(CameraPosition attuale, int larghezza, int altezza, float densita) {
                return new CameraPosition(latLng, attuale.zoom, attuale.tilt, attuale.bearing);
            }
        });
    }

    /** Moves the target and sets the zoom, keeping tilt and bearing. */
    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate(new CameraUpdate.Calcolo() {
            @Override
            public CameraPosition applica(CameraPosition attuale, int larghezza, int altezza, float densita) {
                return new CameraPosition(latLng, zoom, attuale.tilt, attuale.bearing);
            }
        });
    }

    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        return new CameraUpdate(new CameraUpdate.Calcolo() {
            @Override
            public CameraPosition applica(CameraPosition attuale, int larghezza, int altezza, float densita) {
                return cameraPosition;
            }
        });
    }

    /**
     * Centres the box and takes the largest zoom at which it fits inside the view less padding
     * pixels on each side; tilt and bearing go back to 0.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate(new CameraUpdate.Calcolo() {
            @Override
            public CameraPosition applica(CameraPosition attuale, int larghezza, int altezza, float densita) {
                double ovest = bounds.southwest.longitude;
                double est = bounds.northeast.longitude;
                if (est < ovest) {
                    est += 360.0;
                }
                double frazioneX = (est - ovest) / 360.0;
                double yNord = Projection.yNormalizzata(bounds.northeast.latitude);
                double ySud = Projection.yNormalizzata(bounds.southwest.latitude);
                double frazioneY = ySud - yNord;
                double spazioX = Math.max(1, larghezza - 2 * padding);
                double spazioY = Math.max(1, altezza - 2 * padding);
                double zoom = GoogleMap.ZOOM_MASSIMO;
                if (frazioneX > 0) {
                    zoom = Math.min(zoom, log2(spazioX / (frazioneX * Projection.dimensioneMondo(0f, densita))));
                }
                if (frazioneY > 0) {
                    zoom = Math.min(zoom, log2(spazioY / (frazioneY * Projection.dimensioneMondo(0f, densita))));
                }
                LatLng centro = new LatLng(Projection.latitudineDaY((yNord + ySud) / 2.0),
                        (ovest + est) / 2.0);
                return new CameraPosition(centro, (float) zoom, 0f, 0f);
            }
        });
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2.0);
    }
}
