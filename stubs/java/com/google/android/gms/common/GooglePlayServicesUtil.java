/*
 * Stand-in for Google Play services' GooglePlayServicesUtil (NOT Google's code). Written for this
 * project from the way its code calls it. The error dialog is a plain AlertDialog that says Play
 * services are not available; it is only built, the caller decides whether to show it.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services are not available (error " + errorCode + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
