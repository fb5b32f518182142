/*
 * Stand-in for Google Play services' GoogleMap (NOT Google's code). Written for this project from
 * the way its code calls it. Nothing is drawn; the map keeps its state so that runs and tests can
 * look at it:
 *  - the markers added (getMarkers()), each with a map-unique id "m0", "m1", ... that clear() does
 *    not reuse;
 *  - the camera (moveCamera/animateCamera; animation ends at once at the final camera), clamped to
 *    zoom ZOOM_MINIMO..ZOOM_MASSIMO; getProjection() works from the camera and the MapView size
 *    (the display size while the view is not laid out yet);
 *  - map type, traffic, my-location layer (needs a location permission, like the real one, else
 *    SecurityException) and UiSettings;
 *  - the registered listeners. A camera change is reported to OnCameraChangeListener on the main
 *    thread after the move (several moves before it runs give one call with the last camera).
 * Gesture simulation for runs and tests, calling the listeners as a user's touch would:
 * clickMarker, clickInfoWindow, longClick, dragMarker.
 */
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {

    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    static final float ZOOM_MINIMO = 2f;
    static final float ZOOM_MASSIMO = 21f;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final MapView vista;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<Marker>();
    private int prossimoId = 0;

    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), ZOOM_MINIMO, 0f, 0f);
    private boolean notificaCameraInAttesa = false;

    private int mapType = MAP_TYPE_NORMAL;
    private boolean trafficEnabled = false;
    private boolean myLocationEnabled = false;
    private final UiSettings uiSettings = new UiSettings();

    private Marker markerInfoWindow;
    private View vistaInfoWindow;

    private OnCameraChangeListener onCameraChangeListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnMapLongClickListener onMapLongClickListener;
    private OnMarkerDragListener onMarkerDragListener;
    private InfoWindowAdapter infoWindowAdapter;

    GoogleMap(MapView vista) {
        this.vista = vista;
    }

    // ------------------------------------------------------------------ markers

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, "m" + (prossimoId++), options);
        markers.add(marker);
        return marker;
    }

    /** Removes every marker (their ids are not reused) and closes the info window. */
    public void clear() {
        chiudiInfoWindow();
        for (Marker m : markers) {
            m.markRemoved();
        }
        markers.clear();
    }

    /** Stand-in only: the markers on the map now, in the order they were added. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<Marker>(markers));
    }

    /** Used by Marker.remove(). */
    public void removeMarker(Marker marker) {
        markers.remove(marker);
    }

    /**
     * Used by Marker.showInfoWindow(): closes any open window, then builds this marker's window
     * through the InfoWindowAdapter (getInfoWindow, then getInfoContents when that gives null) or,
     * without an adapter, a default view of title and snippet. A marker without title and adapter
     * gets no window.
     */
    public void showInfoWindowOf(Marker marker) {
        if (!markers.contains(marker)) {
            return;
        }
        chiudiInfoWindow();
        markerInfoWindow = marker;
        View v = null;
        if (infoWindowAdapter != null) {
            v = infoWindowAdapter.getInfoWindow(marker);
            if (v == null) {
                v = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (v == null) {
            if (marker.getTitle() == null) {
                markerInfoWindow = null;
                return;
            }
            v = vistaInfoWindowPredefinita(marker);
        }
        // the adapter may have removed the marker or opened another window meanwhile
        if (markerInfoWindow == marker && markers.contains(marker)) {
            vistaInfoWindow = v;
        }
    }

    /** Used by Marker.hideInfoWindow(). */
    public void hideInfoWindowOf(Marker marker) {
        if (markerInfoWindow == marker) {
            chiudiInfoWindow();
        }
    }

    private void chiudiInfoWindow() {
        markerInfoWindow = null;
        vistaInfoWindow = null;
    }

    private View vistaInfoWindowPredefinita(Marker marker) {
        Context context = vista.getContext();
        LinearLayout l = new LinearLayout(context);
        l.setOrientation(LinearLayout.VERTICAL);
        TextView titolo = new TextView(context);
        titolo.setText(marker.getTitle());
        l.addView(titolo);
        if (marker.getSnippet() != null) {
            TextView snippet = new TextView(context);
            snippet.setText(marker.getSnippet());
            l.addView(snippet);
        }
        return l;
    }

    /** Stand-in only: the marker whose info window is open, or null. */
    public Marker getInfoWindowMarker() {
        return markerInfoWindow;
    }

    /** Stand-in only: the view built for the open info window, or null. */
    public View getInfoWindowView() {
        return vistaInfoWindow;
    }

    // ------------------------------------------------------------------ camera

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition nuova = update.applica(camera, larghezzaVista(), altezzaVista(), densita());
        float zoom = Math.max(ZOOM_MINIMO, Math.min(ZOOM_MASSIMO, nuova.zoom));
        double lat = Math.max(-Projection.LATITUDINE_MAX, Math.min(Projection.LATITUDINE_MAX,
                nuova.target.latitude));
        float tilt = Math.max(0f, Math.min(90f, nuova.tilt));
        camera = new CameraPosition(new LatLng(lat, nuova.target.longitude), zoom, tilt, nuova.bearing);
        notificaCamera();
    }

    /** No animation here: the camera reaches the final position at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    private void notificaCamera() {
        if (notificaCameraInAttesa) {
            return;
        }
        notificaCameraInAttesa = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                notificaCameraInAttesa = false;
                if (onCameraChangeListener != null) {
                    onCameraChangeListener.onCameraChange(camera);
                }
            }
        });
    }

    public Projection getProjection() {
        return new Projection(camera, larghezzaVista(), altezzaVista(), densita());
    }

    private DisplayMetrics metriche() {
        return vista.getResources().getDisplayMetrics();
    }

    private int larghezzaVista() {
        return vista.getWidth() > 0 ? vista.getWidth() : Math.max(1, metriche().widthPixels);
    }

    private int altezzaVista() {
        return vista.getHeight() > 0 ? vista.getHeight() : Math.max(1, metriche().heightPixels);
    }

    private float densita() {
        float d = metriche().density;
        return d > 0 ? d : 1f;
    }

    // ------------------------------------------------------------------ settings

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    /** Turning the my-location layer on needs ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled) {
            Context context = vista.getContext();
            if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION "
                        + "or ACCESS_COARSE_LOCATION");
            }
        }
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    // ------------------------------------------------------------------ listeners

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        onMapLongClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        onMarkerDragListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    // ------------------------------------------------------------------ simulated gestures

    /**
     * Stand-in only: a tap on the marker. The OnMarkerClickListener runs first; when there is none
     * or it returns false, the default follows: the camera centres on the marker and its info
     * window opens. Returns false (nothing happens) for a marker that is not visible on this map.
     */
    public boolean clickMarker(Marker marker) {
        if (!markers.contains(marker) || !marker.isVisible()) {
            return false;
        }
        boolean gestito = onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
        if (!gestito) {
            moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
            marker.showInfoWindow();
        }
        return true;
    }

    /**
     * Stand-in only: a tap on the open info window of the marker. Returns false when that marker's
     * window is not open (there is nothing to tap).
     */
    public boolean clickInfoWindow(Marker marker) {
        if (markerInfoWindow == null || !markerInfoWindow.equals(marker)) {
            return false;
        }
        if (onInfoWindowClickListener != null) {
            onInfoWindowClickListener.onInfoWindowClick(markerInfoWindow);
        }
        return true;
    }

    /** Stand-in only: a long press on the map at the given point. */
    public void longClick(LatLng point) {
        if (onMapLongClickListener != null) {
            onMapLongClickListener.onMapLongClick(point);
        }
    }

    /**
     * Stand-in only: a drag of the marker to the given point: drag start, the move, one drag
     * update, drag end. Returns false (nothing happens) for a marker that is not draggable or not
     * visible on this map.
     */
    public boolean dragMarker(Marker marker, LatLng destinazione) {
        if (!markers.contains(marker) || !marker.isDraggable() || !marker.isVisible()) {
            return false;
        }
        hideInfoWindowOf(marker);
        if (onMarkerDragListener != null) {
            onMarkerDragListener.onMarkerDragStart(marker);
        }
        marker.setPosition(destinazione);
        if (onMarkerDragListener != null) {
            onMarkerDragListener.onMarkerDrag(marker);
            onMarkerDragListener.onMarkerDragEnd(marker);
        }
        return true;
    }
}
