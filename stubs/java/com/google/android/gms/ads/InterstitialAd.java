/*
 * Stand-in for Google Play services' InterstitialAd (NOT Google's code). Written for this project
 * from the way its code calls it. This build has no ad network: every load fails with "no fill",
 * reported asynchronously on the main thread to the listener set at that time, so show() never
 * displays anything.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {

    private final Context context;
    private String adUnitId;
    private AdListener adListener;
    private boolean caricato = false;
    private int richiesteCaricamento = 0;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void loadAd(AdRequest adRequest) {
        richiesteCaricamento++;
        caricato = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public boolean isLoaded() {
        return caricato;
    }

    /** Nothing is ever loaded, so nothing is shown. */
    public void show() {
    }

    /** Stand-in only: how many times loadAd was called. */
    public int getLoadRequestCount() {
        return richiesteCaricamento;
    }
}
