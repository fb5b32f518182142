/*
 * Stand-in for Google Play services' AdView (NOT Google's code). Written for this project from the
 * way its code calls it. A real, empty FrameLayout that can be declared in a layout XML (the
 * two-argument constructor); it never shows anything, since this build has no ad network.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdRequest ultimaRichiesta;
    private boolean distrutta = false;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Records the request; no ad is ever loaded, so the view stays empty. */
    public void loadAd(AdRequest adRequest) {
        if (distrutta) {
            return;
        }
        ultimaRichiesta = adRequest;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        distrutta = true;
        ultimaRichiesta = null;
        removeAllViews();
    }

    /** Stand-in only: the last request passed to loadAd (null before any, or after destroy). */
    public AdRequest getLastAdRequest() {
        return ultimaRichiesta;
    }

    /** Stand-in only: whether destroy() was called. */
    public boolean isDestroyed() {
        return distrutta;
    }
}
