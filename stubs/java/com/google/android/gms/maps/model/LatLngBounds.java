/*
 * Stand-in for Google Play services' maps LatLngBounds (NOT Google's code). Written for this
 * project from the way its code uses it: public southwest/northeast fields and a Builder with
 * include(). A box may cross the 180th meridian (southwest.longitude > northeast.longitude).
 */
package com.google.android.gms.maps.model;

public final class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        if (northeast.latitude < southwest.latitude) {
            throw new IllegalArgumentException("southern latitude exceeds northern latitude ("
                    + southwest.latitude + " > " + northeast.latitude + ")");
        }
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean contains(LatLng punto) {
        return punto.latitude >= southwest.latitude && punto.latitude <= northeast.latitude
                && longitudineDentro(punto.longitude);
    }

    private boolean longitudineDentro(double lng) {
        if (southwest.longitude <= northeast.longitude) {
            return lng >= southwest.longitude && lng <= northeast.longitude;
        }
        return lng >= southwest.longitude || lng <= northeast.longitude;
    }

    public LatLng getCenter() {
        double lat = (southwest.latitude + northeast.latitude) / 2.0;
        double ovest = southwest.longitude;
        double est = northeast.longitude;
        if (ovest > est) {
            est += 360.0;
        }
        return new LatLng(lat, (ovest + est) / 2.0);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LatLngBounds)) return false;
        LatLngBounds altro = (LatLngBounds) o;
        return southwest.equals(altro.southwest) && northeast.equals(altro.northeast);
    }

    @Override
    public int hashCode() {
        return 31 * southwest.hashCode() + northeast.hashCode();
    }

    @Override
    public String toString() {
        return "LatLngBounds{southwest=" + southwest + ", northeast=" + northeast + "}";
    }

    /**
     * Grows the smallest box holding every included point. Longitudes take the narrower way round
     * the globe when a point falls outside the current span.
     */
    public static final class Builder {
        private double sud = Double.POSITIVE_INFINITY;
        private double nord = Double.NEGATIVE_INFINITY;
        private double ovest = Double.NaN;
        private double est = Double.NaN;

        public Builder() {
        }

        public Builder include(LatLng punto) {
            sud = Math.min(sud, punto.latitude);
            nord = Math.max(nord, punto.latitude);
            double lng = punto.longitude;
            if (Double.isNaN(ovest)) {
                ovest = lng;
                est = lng;
            } else if (!dentro(lng)) {
                // distance eastwards from est and westwards from ovest, choose the shorter growth
                double versoEst = ((lng - est) % 360.0 + 360.0) % 360.0;
                double versoOvest = ((ovest - lng) % 360.0 + 360.0) % 360.0;
                if (versoOvest < versoEst) {
                    ovest = lng;
                } else {
                    est = lng;
                }
            }
            return this;
        }

        private boolean dentro(double lng) {
            if (ovest <= est) {
                return lng >= ovest && lng <= est;
            }
            return lng >= ovest || lng <= est;
        }

        public LatLngBounds build() {
            if (Double.isNaN(ovest)) {
                throw new IllegalStateException("no included points");
            }
            return new LatLngBounds(new LatLng(sud, ovest), new LatLng(nord, est));
        }
    }
}
