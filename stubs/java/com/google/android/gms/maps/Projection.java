/*
 * Stand-in for Google Play services' maps Projection (NOT Google's code). A snapshot of the camera
 * and the view size when GoogleMap.getProjection() was called, converting with plain Web-Mercator
 * math: the world is 256 dp wide at zoom 0 and doubles per zoom level; the camera target sits at
 * the centre of the view. Tilt and bearing are ignored (north up, seen from straight above).
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    /** Latitude where the square Web-Mercator world ends. */
    static final double LATITUDINE_MAX = 85.05112878;

    private final int larghezza;
    private final int altezza;
    /** World width in pixels at the camera zoom. */
    private final double mondo;
    /** Camera target in world pixels. */
    private final double centroX;
    private final double centroY;

    Projection(CameraPosition camera, int larghezza, int altezza, float densita) {
        this.larghezza = larghezza;
        this.altezza = altezza;
        this.mondo = dimensioneMondo(camera.zoom, densita);
        this.centroX = xNormalizzata(camera.target.longitude) * mondo;
        this.centroY = yNormalizzata(camera.target.latitude) * mondo;
    }

    static double dimensioneMondo(float zoom, float densita) {
        return 256.0 * densita * Math.pow(2.0, zoom);
    }

    /** Longitude to 0..1 across the world, west to east. */
    static double xNormalizzata(double longitudine) {
        return (longitudine + 180.0) / 360.0;
    }

    /** Latitude to 0..1 down the world, north to south. */
    static double yNormalizzata(double latitudine) {
        double lat = Math.max(-LATITUDINE_MAX, Math.min(LATITUDINE_MAX, latitudine));
        double seno = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1.0 + seno) / (1.0 - seno)) / (4.0 * Math.PI);
    }

    static double latitudineDaY(double yNormalizzata) {
        double y = Math.max(0.0, Math.min(1.0, yNormalizzata));
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * y))));
    }

    public Point toScreenLocation(LatLng location) {
        double dx = xNormalizzata(location.longitude) * mondo - centroX;
        // the shorter way round the globe
        if (dx > mondo / 2) {
            dx -= mondo;
        } else if (dx < -mondo / 2) {
            dx += mondo;
        }
        double dy = yNormalizzata(location.latitude) * mondo - centroY;
        return new Point((int) Math.round(larghezza / 2.0 + dx), (int) Math.round(altezza / 2.0 + dy));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = (centroX + (point.x - larghezza / 2.0)) / mondo;
        double y = (centroY + (point.y - altezza / 2.0)) / mondo;
        return new LatLng(latitudineDaY(y), x * 360.0 - 180.0);
    }

    /**
     * The four corners of the view and their box. When the view is wider than the whole world, the
     * box spans every longitude (-180 to 180).
     */
    public VisibleRegion getVisibleRegion() {
        LatLng farLeft = fromScreenLocation(new Point(0, 0));
        LatLng farRight = fromScreenLocation(new Point(larghezza, 0));
        LatLng nearLeft = fromScreenLocation(new Point(0, altezza));
        LatLng nearRight = fromScreenLocation(new Point(larghezza, altezza));
        LatLngBounds box;
        if (larghezza >= mondo) {
            box = new LatLngBounds(new LatLng(nearLeft.latitude, -180.0),
                    new LatLng(farRight.latitude, 180.0));
        } else {
            box = new LatLngBounds(new LatLng(nearLeft.latitude, nearLeft.longitude),
                    new LatLng(farRight.latitude, farRight.longitude));
        }
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, box);
    }
}
