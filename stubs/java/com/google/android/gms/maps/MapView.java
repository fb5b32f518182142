/*
 * Stand-in for Google Play services' MapView (NOT Google's code). Written for this project from the
 * way its code calls it. A real, empty FrameLayout (usable in a layout XML) that owns one GoogleMap
 * stand-in. getMapAsync hands the map to the callback later on the main thread, once onCreate has
 * been called (as the real view needs the lifecycle forwarded). The lifecycle state is kept.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

    public static final int STATO_NUOVA = 0;
    public static final int STATO_CREATA = 1;
    public static final int STATO_ATTIVA = 2;
    public static final int STATO_IN_PAUSA = 3;
    public static final int STATO_DISTRUTTA = 4;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> inAttesa = new ArrayList<OnMapReadyCallback>();
    private GoogleMap mappa;
    private int stato = STATO_NUOVA;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MapView(Context context, GoogleMapOptions options) {
        super(context);
    }

    public void onCreate(Bundle savedInstanceState) {
        if (stato == STATO_NUOVA) {
            stato = STATO_CREATA;
        }
        consegna();
    }

    public void onResume() {
        if (stato != STATO_DISTRUTTA) {
            stato = STATO_ATTIVA;
        }
    }

    public void onPause() {
        if (stato != STATO_DISTRUTTA) {
            stato = STATO_IN_PAUSA;
        }
    }

    public void onDestroy() {
        stato = STATO_DISTRUTTA;
        inAttesa.clear();
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (stato == STATO_DISTRUTTA) {
            return;
        }
        inAttesa.add(callback);
        consegna();
    }

    private void consegna() {
        if (stato == STATO_NUOVA || stato == STATO_DISTRUTTA || inAttesa.isEmpty()) {
            return;
        }
        final List<OnMapReadyCallback> daChiamare = new ArrayList<OnMapReadyCallback>(inAttesa);
        inAttesa.clear();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (stato == STATO_DISTRUTTA) {
                    return;
                }
                for (OnMapReadyCallback c : daChiamare) {
                    c.onMapReady(getMappa());
                }
            }
        });
    }

    /** Stand-in only: the map of this view (created on first use), without waiting. */
    public GoogleMap getMappa() {
        if (mappa == null) {
            mappa = new GoogleMap(this);
        }
        return mappa;
    }

    /** Stand-in only: STATO_NUOVA, _CREATA, _ATTIVA, _IN_PAUSA or _DISTRUTTA. */
    public int getStato() {
        return stato;
    }
}
