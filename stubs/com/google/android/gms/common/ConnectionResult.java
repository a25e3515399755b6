// Stand-in for Google Play services' ConnectionResult: a plain stand-in, written from the app's
// callers (only the SUCCESS code is read).
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;

    private ConnectionResult() {}
}
