/*
 * Stand-in for Google Play services' maps Marker (NOT Google's code). Written for this project from
 * the way its code calls it. A marker belongs to the GoogleMap stand-in that created it in
 * addMarker; it keeps position, title, snippet, icon, draggable and visible, and remove() takes it
 * off that map. Two Marker objects are equal when they have the same id.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

    private final GoogleMap mappa;
    private final String id;
    private LatLng position;
    private String title;
    private String snippet;
    private BitmapDescriptor icon;
    private boolean draggable;
    private boolean visible;
    private boolean rimosso = false;

    /** Called by GoogleMap.addMarker; the project never creates markers directly. */
    public Marker(GoogleMap mappa, String id, MarkerOptions opzioni) {
        if (opzioni.getPosition() == null) {
            throw new IllegalArgumentException("no position in MarkerOptions");
        }
        this.mappa = mappa;
        this.id = id;
        this.position = opzioni.getPosition();
        this.title = opzioni.getTitle();
        this.snippet = opzioni.getSnippet();
        this.icon = opzioni.getIcon();
        this.draggable = opzioni.isDraggable();
        this.visible = opzioni.isVisible();
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("latlng cannot be null");
        }
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    /** Stand-in only: the icon given in MarkerOptions or setIcon (null = default marker). */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public boolean isVisible() {
        return visible;
    }

    /** Hiding a marker also closes its info window. */
    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) {
            hideInfoWindow();
        }
    }

    /** Asks the map to open this marker's info window (closing any other one). */
    public void showInfoWindow() {
        if (!rimosso && visible) {
            mappa.showInfoWindowOf(this);
        }
    }

    public void hideInfoWindow() {
        if (!rimosso) {
            mappa.hideInfoWindowOf(this);
        }
    }

    public boolean isInfoWindowShown() {
        return !rimosso && mappa.getInfoWindowMarker() == this;
    }

    /** Takes the marker off its map; later calls on it change nothing on the map. */
    public void remove() {
        if (!rimosso) {
            mappa.hideInfoWindowOf(this);
            mappa.removeMarker(this);
            rimosso = true;
        }
    }

    /** Stand-in only: whether remove() was called or the map was cleared since it was added. */
    public boolean isRemoved() {
        return rimosso;
    }

    /** Called by GoogleMap.clear(), which drops every marker at once. */
    public void markRemoved() {
        rimosso = true;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Marker && id.equals(((Marker) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return "Marker{" + id + " " + position + " " + title + "}";
    }
}
