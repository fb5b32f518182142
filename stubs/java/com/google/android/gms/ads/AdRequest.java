/*
 * Stand-in for Google Play services' AdRequest (NOT Google's code). Written for this project from
 * the way its code calls it: new AdRequest.Builder().build(). No ad network exists in this build.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    /** Error code passed to AdListener.onAdFailedToLoad: there is no ad to serve. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
