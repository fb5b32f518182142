/*
 * Stand-in for Google Play services' AdListener (NOT Google's code). Written for this project from
 * the methods its code overrides. All callbacks default to doing nothing.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
