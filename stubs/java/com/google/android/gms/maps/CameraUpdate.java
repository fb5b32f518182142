/*
 * Stand-in for Google Play services' CameraUpdate (NOT Google's code): a change of camera made by
 * CameraUpdateFactory and applied by GoogleMap.moveCamera/animateCamera, which passes the current
 * camera and the view size.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    interface Calcolo {
        CameraPosition applica(CameraPosition attuale, int larghezza, int altezza, float densita);
    }

    private final Calcolo calcolo;

    CameraUpdate(Calcolo calcolo) {
        this.calcolo = calcolo;
    }

    CameraPosition applica(CameraPosition attuale, int larghezza, int altezza, float densita) {
        return calcolo.applica(attuale, larghezza, altezza, densita);
    }
}
