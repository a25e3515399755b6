// Stand-in for Google Play services' GooglePlayServicesUtil: a plain stand-in, written from the
// app's callers. The host program is taken as present, so availability is always SUCCESS and no
// other code (hence no recoverable error) ever comes up.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {}

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public static boolean isUserRecoverableError(int errorCode) {
        // Always false here; the SDK answers true for codes a user can fix, such as a missing or
        // outdated install.
        return false;
    }

    /** Null for SUCCESS; otherwise a plain dialog naming the code. */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        if (errorCode == ConnectionResult.SUCCESS) return null;
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services error " + errorCode)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
